/*
 * Clicks the two labelled entries on the login screen and checks which activity each starts, then
 * checks that the sign-in and sign-up screens both declare the login screen as their Up parent.
 */
package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.support.v4.app.NavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the login screen leads to Sign in and Sign up, and their Up leads back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void leadsToSignInAndSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each assertStarted call removes the next recorded intent, so each check must come right
        // after its own click.
        Views.clickText(login, R.string.label_sign_in);
        assertStarted(login, SignInActivity.class);
        Views.clickText(login, R.string.label_sign_up);
        assertStarted(login, SignUpActivity.class);

        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // NavUtils resolves the parent declared for the activity, so this checks that declaration
        // without pressing Up.
        assertEquals(LoginActivity.class.getName(), NavUtils.getParentActivityIntent(signIn).getComponent().getClassName());
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), NavUtils.getParentActivityIntent(signUp).getComponent().getClassName());
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        // If nothing was started, the returned intent is null and the test fails on the
        // dereference instead of on the assertion.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
