/*
 * Stores login credentials, then starts the launcher activity and checks that it only shows the
 * notice dialog. Even with credentials present, it must start neither a service nor another
 * activity.
 */
package ca.calvivio.eatracker.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher shows the retirement notice, and nothing gets past it. */
@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {
    @Test
    public void launcherShowsRetirementNoticeAndSignsNobodyIn() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the credentials are in place before the activity is
        // built and could be used by it.
        context.getSharedPreferences("LOGIN", 0).edit()
                .putString("email", "demo@example.com").putString("password", "Demo1234").commit();
        // The intent comes from the package manager, so this also checks that the manifest makes
        // OpeningActivity the launcher entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(OpeningActivity.class.getName(), launcher.getComponent().getClassName());

        Robolectric.buildActivity(OpeningActivity.class, launcher).setup();
        // Running the main looper's queued work makes sure a dialog or start posted during setup
        // has already happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.shutdown_2), shadowOf(notice).getMessage().toString());
        // Both queues are empty, so no sign-in path was taken from the stored credentials.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
