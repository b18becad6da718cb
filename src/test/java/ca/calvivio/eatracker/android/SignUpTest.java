/*
 * Runs the sign-up screen through an email with no @, a weak password and an email already in use,
 * then a valid sign-up. The valid sign-up stores a code and the email and, after the help screen,
 * shows an empty profile marked with the default extra. Cancel on that incomplete profile logs out
 * to the login screen.
 */
package ca.calvivio.eatracker.android;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 5: signing up, then the new account's incomplete profile. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks the action bar's item view itself, not the menu item, so a disabled button fails the
     * assertion instead of being triggered.
     */
    private void signUp(SignUpActivity signUp, String email, String password) {
        ((EditText) signUp.findViewById(R.id.editTextEmailSignUp)).setText(email);
        ((EditText) signUp.findViewById(R.id.editTextPasswordSignUp)).setText(password);
        // The action bar's own Sign up item, which must be enabled to be tapped.
        View action = signUp.getWindow().getDecorView().findViewById(R.id.action_sign_in);
        assertTrue(action.isEnabled());
        action.performClick();
        host.settle();
    }

    @Test
    public void signUpChecksTheEntriesThenOpensAnIncompleteProfile() {
        // The login screen is started first so it lies beneath sign-up on the stack.
        host.start(LoginActivity.class);
        SignUpActivity signUp = host.start(SignUpActivity.class);
        SignInTest.onlyTheAppReaches(SignUpActivity.class);
        signUp(signUp, "new.example.com", "Abc123");
        assertEquals(context.getString(R.string.toast_invalid_email), ShadowToast.getTextOfLatestToast());
        signUp(signUp, "new@example.com", "abcdef");
        // A password of lower-case letters only opens the password strength dialog fragment rather
        // than a toast.
        assertNotNull(signUp.getSupportFragmentManager().findFragmentByTag("PasswordStrengthMessage"));
        // This email differs from the stored one only in case and is still refused as in use.
        signUp(signUp, "Demo@example.com", "Abc123");
        assertEquals(context.getString(R.string.error_email_in_use), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SignUpActivity);

        signUp(signUp, "new@example.com", "Abc123");
        assertFalse(context.getSharedPreferences("AUTHORIZATION", 0).getString("authorization_code", "").isEmpty());
        assertEquals("new@example.com", context.getSharedPreferences("LOGIN", 0).getString("email", ""));
        host.top().onBackPressed(); // the help that the first profile load opens
        host.settle();
        ProfileActivity profile = (ProfileActivity) host.top();
        // The default extra marks the profile opened for a new account.
        assertTrue(profile.getIntent().getBooleanExtra("default", false));
        assertEquals("new@example.com", Views.text(profile, R.id.text_email));
        assertEquals("", Views.text(profile, R.id.text_first_name));
        // A new account's name and birthday rows are empty.
        assertEquals("", Views.text(profile, R.id.text_birthday));

        // An incomplete profile cannot be left with Cancel: the app logs out instead.
        profile.getActionBar().getCustomView().findViewById(R.id.action_cancel).performClick();
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
        // Logging out also emptied the stored email.
        assertEquals("", context.getSharedPreferences("LOGIN", 0).getString("email", ""));
    }
}
