package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ca.calvivio.eatracker.android.util.BackgroundHelper;
import ca.calvivio.eatracker.android.util.SharedPreferencesData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: each kind of background is saved, and the base activities then show it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences background = context.getSharedPreferences(SharedPreferencesData.BACKGROUND, 0);

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    /** Opens the background choices from the profile and picks one. */
    private MotivationActivity pick(int position) {
        Views.clickText(host.start(ProfileActivity.class), R.string.label_change_background);
        host.settle();
        MotivationActivity motivation = (MotivationActivity) host.top();
        ListView list = (ListView) motivation.findViewById(R.id.listview_motivation);
        list.performItemClick(null, position, position);
        host.settle();
        return motivation;
    }

    private Drawable shownBackground() throws InterruptedException {
        Activity screen = host.start(AcknowledgementActivity.class);
        Drawable shown = screen.getWindow().getDecorView().getBackground();
        // An image motivation is downloaded in the background first.
        for (int i = 0; i < 100 && !(shown instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = screen.getWindow().getDecorView().getBackground();
        }
        return shown;
    }

    @Test
    public void noneAndTheStockImageAreSavedAndShown() throws Exception {
        pick(0);
        assertEquals(SharedPreferencesData.BACKGROUND_TYPE_NONE, background.getString(SharedPreferencesData.BACKGROUND_TYPE, ""));
        assertTrue(host.top() instanceof ProfileActivity);
        assertEquals(context.getResources().getColor(android.R.color.white), ((ColorDrawable) shownBackground()).getColor());

        pick(1);
        assertEquals(SharedPreferencesData.BACKGROUND_TYPE_STOCK, background.getString(SharedPreferencesData.BACKGROUND_TYPE, ""));
        assertEquals(R.drawable.bg_img_01, background.getInt(SharedPreferencesData.BACKGROUND_DATA, 0));
        assertEquals(context.getDrawable(R.drawable.bg_img_01).getConstantState(), shownBackground().getConstantState());
    }

    @Test
    public void aGalleryPhotoIsSavedAsItsFileAndShown() throws Exception {
        File photo = folder.newFile("photo.png");
        ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB), "png", photo);
        MotivationActivity motivation = pick(2);
        Intent request = host.unhandled.remove(0);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(motivation).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle();

        assertEquals(SharedPreferencesData.BACKGROUND_TYPE_GALLERY, background.getString(SharedPreferencesData.BACKGROUND_TYPE, ""));
        assertEquals(photo.getPath(), background.getString(SharedPreferencesData.BACKGROUND_DATA, ""));
        assertEquals(12, ((BitmapDrawable) shownBackground()).getBitmap().getWidth());
    }

    @Test
    public void anImageMotivationIsSavedAsItsAddressAndShown() throws Exception {
        MotivationActivity motivation = pick(3);
        assertEquals("Sunrise at the lake", ((ListView) motivation.findViewById(R.id.listview_motivation)).getItemAtPosition(3));
        // Only the two image motivations are offered, after none, the stock image and the gallery.
        assertEquals(5, ((ListView) motivation.findViewById(R.id.listview_motivation)).getCount());
        assertEquals(SharedPreferencesData.BACKGROUND_TYPE_MOTIVATION, background.getString(SharedPreferencesData.BACKGROUND_TYPE, ""));
        assertEquals(BackgroundHelper.GetMotivationURL(201), background.getString(SharedPreferencesData.BACKGROUND_DATA, ""));
        assertEquals(64, ((BitmapDrawable) shownBackground()).getBitmap().getWidth());
    }
}
