/*
 * Stand-in for the device that runs the app (the start command, see README): starts the API
 * server replacement, points the app at it, opens the manifest's launcher activity under
 * Robolectric and prints what the screen shows.
 */
package ca.calvivio.eatracker.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start();
        System.setProperty("eatracker.api_url", server.apiUrl());
        System.setProperty("eatracker.motivation_url", server.motivationUrl());
        System.out.println("API server replacement at " + server.apiUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        // Unlike a device, which shows the whole screen, only the launched activity's class name
        // and the message of the latest alert dialog are printed, and the activity's own views are
        // never shown.
        System.out.println("Launched " + activity.getClass().getSimpleName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null)
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
    }
}
