/*
 * Drives the sign-in screen with an empty email, an empty password, a wrong password and then the
 * right one. It checks the toasts, the stored code and password, and where a sign-in lands: the
 * help screen over the profile on the first sign-in, the dashboard on a later one. It also checks
 * that password reset tells a known email from an unknown one. onlyTheAppReaches is shared with
 * SignUpTest.
 */
package ca.calvivio.eatracker.android;

import android.content.Context;
import android.support.v4.app.NavUtils;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: signing in, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Types both fields, taps the menu item, then settles so the toast or the next screen is in
     * place before the caller asserts.
     */
    private void signIn(SignInActivity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.editTextPassword)).setText(password);
        shadowOf(signIn).clickMenuItem(R.id.action_sign_in);
        host.settle();
    }

    /** Fails when a receiver of that activity can be reached by other apps' broadcasts. */
    static void onlyTheAppReaches(Class<?> activityClass) {
        // Receivers are matched by the enclosing class of the receiver's class, so only inner or
        // anonymous receiver classes declared in that activity are counted.
        int found = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.broadcastReceiver.getClass().getEnclosingClass() == activityClass) {
                // The RECEIVER_NOT_EXPORTED bit must be set in the flags the receiver was
                // registered with.
                assertTrue((wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                found++;
            }
        // The activity must have registered at least one receiver; otherwise the check fails
        // instead of passing vacuously.
        assertTrue(found > 0);
    }

    @Test
    public void signInChecksFieldsAndCredentialsThenOpensProfileOnceAndDashboardAfter() {
        SignInActivity signIn = host.start(SignInActivity.class);
        onlyTheAppReaches(SignInActivity.class);
        signIn(signIn, "", "Demo1234");
        // An empty email is reported even when the password is filled in, and an empty password is
        // reported next.
        assertEquals(context.getString(R.string.toast_empty_email), ShadowToast.getTextOfLatestToast());
        signIn(signIn, "demo@example.com", "");
        assertEquals(context.getString(R.string.toast_empty_password), ShadowToast.getTextOfLatestToast());
        signIn(signIn, "demo@example.com", "wrong");
        assertEquals(context.getString(R.string.error_un_pw), ShadowToast.getTextOfLatestToast());
        // None of the failed attempts left the sign-in screen.
        assertTrue(host.top() instanceof SignInActivity);

        signIn(signIn, "demo@example.com", "Demo1234");
        // A successful sign-in stores a non-empty code and the password as typed.
        assertFalse(context.getSharedPreferences("AUTHORIZATION", 0).getString("authorization_code", "").isEmpty());
        assertEquals("Demo1234", context.getSharedPreferences("LOGIN", 0).getString("password", ""));
        // The first sign-in on the device opens the profile, whose first load opens the help.
        assertTrue(host.top() instanceof HelpActivity);
        // Going back from the help reveals the profile beneath it.
        host.top().onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof ProfileActivity);

        SignInActivity again = host.start(SignInActivity.class);
        // A new sign-in screen is prefilled with the stored email.
        assertEquals("demo@example.com", ((EditText) again.findViewById(R.id.editTextEmail)).getText().toString());
        shadowOf(again).clickMenuItem(R.id.action_sign_in);
        host.settle();
        // Tapping sign-in without typing anything leads straight to the dashboard on a later
        // sign-in.
        assertTrue(host.top() instanceof DashboardActivity);
    }

    @Test
    public void resetPasswordTellsKnownFromUnknownEmails() {
        SignInActivity signIn = host.start(SignInActivity.class);
        Views.clickText(signIn, R.string.label_forgot_password);
        host.settle();
        ResetPasswordActivity reset = (ResetPasswordActivity) host.top();
        // The reset screen declares sign-in as its Up parent.
        assertEquals(SignInActivity.class.getName(), NavUtils.getParentActivityIntent(reset).getComponent().getClassName());

        ((EditText) reset.findViewById(R.id.editTextResetEmail)).setText("nobody@example.com");
        // The reset screen submits through the same action_sign_in menu id.
        shadowOf(reset).clickMenuItem(R.id.action_sign_in);
        host.settle();
        assertEquals(context.getString(R.string.error_email_not_found), ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.editTextResetEmail)).setText("demo@example.com");
        shadowOf(reset).clickMenuItem(R.id.action_sign_in);
        host.settle();
        assertEquals(context.getString(R.string.toast_resset_password_sent), ShadowToast.getTextOfLatestToast());
    }
}
