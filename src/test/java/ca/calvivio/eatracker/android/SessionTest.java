/*
 * Checks session handling through the AUTHORIZATION and LOGIN preferences, which the tests write
 * and read directly. An authorization code that does not work is replaced only when the stored
 * credentials can sign in again. Logging out clears the stored email and returns to the login
 * screen. A failed call with no active network shows the connection-error fragment.
 */
package ca.calvivio.eatracker.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20, 21 and 22: logging out, staying signed in, and a call without a connection. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences authorization = context.getSharedPreferences("AUTHORIZATION", 0);

    @Test
    public void aRevokedCodeIsRenewedFromTheStoredCredentials() {
        Host.signedInBefore("demo@example.com", "Demo1234");
        // A code that sign-in never produced makes the profile load go through the renewal path.
        authorization.edit().putString("authorization_code", "revoked").commit();
        ProfileActivity profile = host.start(ProfileActivity.class);
        assertEquals("Dana", Views.text(profile, R.id.text_first_name));
        // The profile loaded and the stored code changed, so a new code was obtained from the
        // stored credentials.
        assertNotEquals("revoked", authorization.getString("authorization_code", ""));

        // With a wrong stored password, renewal fails: the name stays empty and the stored code is
        // left as it was.
        Host.signedInBefore("demo@example.com", "wrong");
        authorization.edit().putString("authorization_code", "revoked").commit();
        ProfileActivity refused = host.start(ProfileActivity.class);
        assertEquals("", Views.text(refused, R.id.text_first_name));
        assertEquals("revoked", authorization.getString("authorization_code", ""));
    }

    @Test
    public void logoutRevokesTheCodeClearsTheCredentialsAndShowsTheLoginScreen() {
        Host.signedInBefore("demo@example.com", "Demo1234");
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        // The code is read before logout so it can be compared with the one left stored
        // afterwards.
        String code = authorization.getString("authorization_code", "");
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
        // Logout empties the stored email, so no credentials remain for a renewal.
        assertEquals("", context.getSharedPreferences("LOGIN", 0).getString("email", ""));

        // The old code no longer opens the profile, and no credentials are left to sign in again.
        assertEquals(code, authorization.getString("authorization_code", ""));
        ProfileActivity profile = host.start(ProfileActivity.class);
        assertEquals("", Views.text(profile, R.id.text_first_name));
    }

    @Test
    public void aFailedCallWithoutANetworkShowsTheConnectionError() {
        // The call fails because the server is stopped, and the null active network makes the
        // device look offline.
        host.server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SignInActivity signIn = host.start(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.editTextEmail)).setText("demo@example.com");
        ((EditText) signIn.findViewById(R.id.editTextPassword)).setText("Demo1234");
        shadowOf(signIn).clickMenuItem(R.id.action_sign_in);
        host.settle();
        // The connection error is shown as a fragment found by its tag, not as a toast.
        assertNotNull(signIn.getSupportFragmentManager().findFragmentByTag("ConnectionError"));
    }
}
