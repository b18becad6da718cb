/*
 * Checks that clicking each information label on the profile screen starts the matching activity,
 * and that each of the five logo views on the acknowledgements screen shows its drawable.
 * Activities are built with Robolectric, and started activities are read from the queue of intents
 * that Robolectric records.
 */
package ca.calvivio.eatracker.android;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the profile leads to Help, About and Acknowledgements, and the last shows its logos. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Test
    public void theProfileLeadsToHelpAboutAndAcknowledgements() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // labels and screens are parallel arrays, so clicking the label at index i must start the
        // screen at the same index; reorder both together.
        int[] labels = {R.string.label_help, R.string.label_about, R.string.label_acknowledgements};
        Class<?>[] screens = {HelpActivity.class, AboutActivity.class, AcknowledgementActivity.class};
        for (int i = 0; i < labels.length; i++) {
            Views.clickText(profile, labels[i]);
            // getNextStartedActivity removes the intent it returns, so each check reads only the
            // intent that its own click produced.
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void acknowledgementsShowFiveLogos() {
        AcknowledgementActivity acknowledgements = Robolectric.buildActivity(AcknowledgementActivity.class).setup().get();
        // views and logos are also paired by index; the test expects each image's tag to hold the
        // drawable resource id it shows.
        int[] views = {R.id.img_dc_logo, R.id.img_public_health, R.id.img_healthesteps, R.id.img_skyes_logo, R.id.img_dairy_farmers_logo};
        int[] logos = {R.drawable.logo_dc, R.drawable.logo_public_health, R.drawable.logo_health_e_steps, R.drawable.logo_sasc, R.drawable.logo_dfc};
        for (int i = 0; i < views.length; i++) {
            ImageView logo = (ImageView) acknowledgements.findViewById(views[i]);
            assertEquals(logos[i], logo.getTag());
            assertNotNull(logo.getDrawable());
            // A positive intrinsic width shows that a real bitmap was loaded, not an empty
            // drawable.
            assertTrue(logo.getDrawable().getIntrinsicWidth() > 0);
        }
    }
}
