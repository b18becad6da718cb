/*
 * A JUnit rule that starts the API stub before each test and points the app at it through system
 * properties. It then plays the platform's part. settle loops over the main looper, started
 * activities, finished activities and started services until none is pending. The activity stack
 * is a list of ActivityControllers owned here. Tests reach it through start, top and recreateTop,
 * and must call settle after any UI action so that queued work runs.
 */
package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;
import ca.calvivio.eatracker.stub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the tests what Android would: runs each started RESTIntentService intent against the
 * API server replacement, lets its broadcast reach the registered receivers, and hands each
 * started activity intent on, to onNewIntent of the top activity when it names that class with
 * FLAG_ACTIVITY_SINGLE_TOP, else to a newly created activity. Finished activities leave the stack.
 */
public class Host extends ExternalResource {
    public ApiServer server;
    /** Started intents that name no activity of the app, such as a gallery pick. */
    public final List<Intent> unhandled = new ArrayList<>();
    /** The calls the app made, as method name and body. */
    public final List<String[]> calls = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Override
    protected void before() throws IOException {
        server = ApiServer.start();
        // The URLs are set before any activity starts, so the app's first request already goes to
        // the stub.
        System.setProperty("eatracker.api_url", server.apiUrl());
        System.setProperty("eatracker.motivation_url", server.motivationUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores the credentials as a past sign-in on this device does; the first call signs in with them. */
    public static void signedInBefore(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("LOGIN", 0).edit()
                .putString("email", email).putString("password", password).putBoolean("remember", true).commit();
        // Marks the first-run flag as done, ahead of the first activity start.
        context.getSharedPreferences("FIRST_TIME", 0).edit().putBoolean("first_time_tutorial", false).commit();
    }

    public <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        // The returned activity is whatever is on top after settling, which may be one that the
        // requested activity started or returned to.
        deliver(intent);
        settle();
        return (T) top();
    }

    /** Makes a call through the app's own service, as test data. */
    public void call(String method, Object body) {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, RESTIntentService.class)
                .putExtra(RESTIntentService.PARAM_ACTION, "")
                .putExtra(RESTIntentService.PARAM_METHOD_CALL, method)
                .putExtra(RESTIntentService.PARAM_METHOD_PAREMETERS, RESTHelper.get().toJson(body)));
        // Settling runs the queued service call and delivers its broadcast before returning.
        settle();
    }

    /** The bodies of the calls of that method so far. */
    public List<String> bodies(String method) {
        List<String> bodies = new ArrayList<>();
        for (String[] call : calls)
            if (call[0].equals(method))
                bodies.add(call[1]);
        return bodies;
    }

    /** Recreates the top activity, as a rotation does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreateTop() {
        // The controller recreates the top activity in place, so the stack keeps the same entry.
        stack.get(stack.size() - 1).recreate();
        settle();
        return (T) top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs everything the app has started until nothing is left. */
    public void settle() {
        // Each step handles at most one started activity, one finished activity or one service, in
        // that order. A chain of more than 500 such events throws instead of looping forever.
        for (int step = 0; step < 500; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = application.getNextStartedActivity();
            if (next != null) {
                deliver(next);
            } else if (!removeFinished()) {
                Intent service = application.getNextStartedService();
                if (service == null)
                    return;
                // The call is recorded before it runs, so bodies lists it even if handling it
                // fails.
                calls.add(new String[]{service.getStringExtra(RESTIntentService.PARAM_METHOD_CALL),
                        service.getStringExtra(RESTIntentService.PARAM_METHOD_PAREMETERS)});
                // Building, creating, handling and destroying runs the service's work on the test
                // thread; its broadcast is dispatched on the next idle.
                Robolectric.buildIntentService(RESTIntentService.class, service).create().handleIntent().destroy();
            }
        }
        throw new IllegalStateException("the app keeps starting things");
    }

    private void deliver(Intent intent) {
        // An intent with no component names no activity here, so it is kept for the test to
        // inspect.
        if (intent.getComponent() == null) {
            unhandled.add(intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int index = indexOf(name);
        // The existing activity is reused only when it is already on top, the intent asks for
        // single top, and the task is not being cleared.
        if (singleTop && index >= 0 && index == stack.size() - 1 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
            stack.get(index).newIntent(intent);
            return;
        }
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause().stop();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // destroyAbove(-1) empties the whole stack.
            destroyAbove(-1);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && index >= 0) {
            // For a stack of A, B, C and a clear-top intent for B at index 1: with single top,
            // only C is destroyed and B gets the intent; without it, destroyAbove(0) removes B and
            // C and a new B is built.
            destroyAbove(singleTop ? index : index - 1);
            if (singleTop) {
                stack.get(index).newIntent(intent).restart().resume();
                return;
            }
        }
        try {
            Class<? extends Activity> activityClass = Class.forName(name).asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume.
            stack.add(Robolectric.buildActivity(activityClass, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int indexOf(String className) {
        // Searching from the top makes the highest instance of a class the one that matches.
        for (int i = stack.size() - 1; i >= 0; i--)
            if (stack.get(i).get().getClass().getName().equals(className))
                return i;
        return -1;
    }

    /** Destroys the stopped activities above index. */
    private void destroyAbove(int index) {
        while (stack.size() > index + 1)
            stack.remove(stack.size() - 1).destroy();
    }

    /** Takes finished activities off the stack and resumes the one that comes to the top. */
    private boolean removeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing())
                continue;
            // A finished top is paused, stopped and destroyed, and the newly exposed activity is
            // restarted and resumed. A finished one lower down is already stopped, so it is only
            // destroyed.
            if (i == stack.size() - 1) {
                stack.remove(i).pause().stop().destroy();
                if (!stack.isEmpty())
                    stack.get(stack.size() - 1).restart().resume();
            } else {
                stack.remove(i).destroy();
            }
            // Only one activity is removed per call, so settle idles the looper before looking
            // again.
            return true;
        }
        return false;
    }
}
