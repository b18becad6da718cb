/*
 * A base for the app's logged-in screens that shares action bar navigation, the background
 * watermark and logout handling. A LogoutReceiver is created in onCreate, registered in onResume
 * and unregistered in onPause, so subclasses must call super in all three. Menu items start their
 * target activity with CLEAR_TOP and SINGLE_TOP, reusing an existing instance instead of stacking
 * another copy. Logout sends a Logout request tagged with the receiver's action. Any broadcast
 * with that action then clears the saved login and returns to LoginActivity.
 */
package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import ca.calvivio.eatracker.android.util.BackgroundHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

/**
 * Base activity that provides common Action Bar items and common portions of
 * code. The background watermark is set here, and activities offered from the
 * Action Bar are started from here.
 */
public abstract class _EATRACKER_ACTIVITY extends FragmentActivity {
	public class LogoutReceiver extends BroadcastReceiver {
		public static final String ACTION_LOGOUT = "ca.calvivio.eatracker.android.EATRACKERActivity.LogoutBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Ignores the status and extras, so any logout broadcast logs the user out; clearing
			// removes every LOGIN key, including the email, password and remember flag saved at
			// sign-up.
			SharedPreferences settings = getSharedPreferences("LOGIN", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.apply();
			Intent restart = new Intent(context, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
			// a logged-in screen.
			restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(restart);
		}
	}

	private LogoutReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logoutReceiver = new LogoutReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				LogoutReceiver.ACTION_LOGOUT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(logoutReceiver, filter);
		// Reapplied on every resume against the window's root view.
		BackgroundHelper.SetBackground(this, getWindow().getDecorView()
				.getRootView());
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(logoutReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_dashboard:
			Intent dash = new Intent(this, DashboardActivity.class);
			// CLEAR_TOP finishes screens above an existing dashboard, and SINGLE_TOP reuses that
			// instance instead of recreating it.
			dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dash);
			return true;
		case R.id.action_settings:
			settings(this);
			return true;
		case R.id.action_add_food:
			Intent inputFood = new Intent(this, FoodSearchActivity.class);
			inputFood.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(inputFood);
			return true;
		case R.id.action_add_activity:
            Intent inputActivity = new Intent(this, ActivitySearchActivity.class);
            inputActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(inputActivity);
			return true;
		case R.id.action_add_goal:
			Intent addGoal = new Intent(this, GoalAddActivity.class);
			addGoal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(addGoal);
			return true;			
		case R.id.action_logout:
			logout(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Starts the settings activity
	 * 
	 * @param activity the calling activity
	 */
	public void settings(Activity activity) {
		// The parameter serves only as the intent's context; startActivity is called on this
		// activity.
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Logout - requests the logout; the receiver then clears the credentials
	 * and restarts the login activity
	 * 
	 * @param activity the calling activity
	 */
	public void logout(Activity activity) {
		// Sends an empty body; the logout itself takes effect only when the receiver gets the
		// broadcast back.
		startService(RESTIntentService.newIntent(activity, LogoutReceiver.ACTION_LOGOUT,"Logout",""));
	}
}
