/*
 * Exercises the profile screen after a sign-in done in @Before for every test. It covers loading
 * details, editing rows through dialogs, refusing a postal code that does not match the province,
 * fixing the province, saving, reloading, Cancel, and changing the email and the password. The
 * helpers edit, done and changePassword each perform an action and then call host.settle() before
 * any result is read. Keep that order: click, settle, answer the dialog, settle.
 */
package ca.calvivio.eatracker.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ca.calvivio.eatracker.android.objects.ETUserAndDetail;
import ca.calvivio.eatracker.android.util.RESTHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 6 and 7: the profile screen, and changing the email and the password from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit creates a new test instance for each method, so every test gets its own Host.
     */
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    /**
     * The first settle is needed so the dialog exists before answerDialog reads the latest dialog;
     * the second lets the answer take effect before the caller asserts.
     */
    private void edit(ProfileActivity profile, int labelId, int fieldId, String text) {
        Views.clickText(profile, labelId);
        host.settle();
        Views.answerDialog(fieldId, text);
        host.settle();
    }

    private void done(ProfileActivity profile) {
        // Done and Cancel live in the action bar's custom view rather than the options menu, so
        // they are clicked directly.
        profile.getActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        host.settle();
    }

    private int highlight(ProfileActivity profile, int rowId) {
        // The row's background must be a ColorDrawable, or the cast throws; callers compare the
        // result with colour resources.
        return ((ColorDrawable) profile.findViewById(rowId).getBackground()).getColor();
    }

    @Test
    public void profileLoadsEditsRefusesAPostalCodeOfAnotherProvinceAndSaves() {
        ProfileActivity profile = host.start(ProfileActivity.class);
        assertEquals("Dana", Views.text(profile, R.id.text_first_name));
        assertEquals("Ontario", Views.text(profile, R.id.text_province));
        // The weight is shown with its unit appended.
        assertEquals("150 lb", Views.text(profile, R.id.text_weight));

        edit(profile, R.string.label_first_name, R.id.editText_editText, "Dora");
        assertEquals("Dora", Views.text(profile, R.id.text_first_name));
        edit(profile, R.string.label_postal_code, R.id.editText_editText, "v6b 1a1");
        // A lower-case entry is shown upper-cased.
        assertEquals("V6B 1A1", Views.text(profile, R.id.text_postal_code));

        done(profile);
        assertEquals(context.getString(R.string.toast_invalid_entries), ShadowToast.getTextOfLatestToast());
        int red = context.getResources().getColor(R.color.red_highlight);
        // With a BC postal code and Ontario as the province, the province row is highlighted red
        // while the postal code row stays transparent, and the screen stays open.
        assertEquals(red, highlight(profile, R.id.listItem_province));
        assertEquals(context.getResources().getColor(R.color.transparent), highlight(profile, R.id.listItem_postal_code));
        assertTrue(host.top() instanceof ProfileActivity);

        Views.clickText(profile, R.string.label_province);
        host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_spinner)).setSelection(
                Arrays.asList(context.getResources().getStringArray(R.array.canadian_province_codes)).indexOf("BC"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // After OK the row shows the province's full name, not its code.
        assertEquals("British Columbia", Views.text(profile, R.id.text_province));

        done(profile);
        assertEquals(context.getString(R.string.toast_profile_updated), ShadowToast.getTextOfLatestToast());
        // Once the entries agree, Done saves and leaves for the dashboard.
        assertTrue(host.top() instanceof DashboardActivity);
        // A freshly started profile shows the edits, so they were stored and not just displayed.
        ProfileActivity reloaded = host.start(ProfileActivity.class);
        assertEquals("Dora", Views.text(reloaded, R.id.text_first_name));
        assertEquals("British Columbia", Views.text(reloaded, R.id.text_province));
    }

    @Test
    public void theServersDatesAreReadAsMilliseconds() {
        ETUserAndDetail detail = RESTHelper.get().fromJson("{\"datetime_updated\":\"/Date(1500000000000)/\"}", ETUserAndDetail.class);
        // The number inside the date text is taken as milliseconds, unchanged, not as seconds.
        assertEquals(1500000000000L, detail.datetime_updated.getTime());
    }

    @Test
    public void cancelGoesBackWhenTheProfileIsComplete() {
        // The login screen is started first so that an activity lies beneath the profile for
        // Cancel to return to.
        host.start(LoginActivity.class);
        ProfileActivity profile = host.start(ProfileActivity.class);
        profile.getActionBar().getCustomView().findViewById(R.id.action_cancel).performClick();
        host.settle();
        // With a complete profile, Cancel simply finishes the activity.
        assertTrue(profile.isDestroyed());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void emailAndPasswordChangeOnlyWhenTheServerAgreesAndStoredCredentialsFollow() {
        ProfileActivity profile = host.start(ProfileActivity.class);
        edit(profile, R.string.label_email, R.id.editText_editText, "other@example.com");
        // An email that is already in use gives the error toast, and the shown email stays the old
        // one.
        assertEquals(context.getString(R.string.error_email_in_use), ShadowToast.getTextOfLatestToast());
        assertEquals("demo@example.com", Views.text(profile, R.id.text_email));
        edit(profile, R.string.label_email, R.id.editText_editText, "dana@example.com");
        assertEquals(context.getString(R.string.toast_email_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("dana@example.com", Views.text(profile, R.id.text_email));

        // A wrong old password is refused before the correct one is accepted; both cases are read
        // from the latest toast.
        changePassword(profile, "wrong", "Newpass12");
        assertEquals(context.getString(R.string.error_incorrect_old_password), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "Demo1234", "Newpass12");
        assertEquals(context.getString(R.string.toast_password_updated), ShadowToast.getTextOfLatestToast());

        // A fresh sign-in with what the app stored reaches the profile.
        context.getSharedPreferences("AUTHORIZATION", 0).edit().clear().commit();
        ProfileActivity reloaded = host.start(ProfileActivity.class);
        assertEquals("dana@example.com", Views.text(reloaded, R.id.text_email));
        // The stored password must already be the new one, so the app rewrote the LOGIN
        // preferences after the change succeeded.
        assertEquals("Newpass12", context.getSharedPreferences("LOGIN", 0).getString("password", ""));
    }

    /**
     * Fills only the first two fields of the three-field dialog, the old and then the new
     * password, and presses OK.
     */
    private void changePassword(ProfileActivity profile, String oldPassword, String newPassword) {
        Views.clickText(profile, R.string.label_change_password);
        host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.threeEditText_editText1)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.threeEditText_editText2)).setText(newPassword);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
