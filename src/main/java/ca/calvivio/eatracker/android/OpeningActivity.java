/*
 * Acts as a splash screen that shows a retirement notice and, unless the cutoff has passed, signs
 * in silently with stored credentials and routes to the next screen. Confirming the dialog either
 * ends the process or sends an Authenticate request through RESTIntentService, using the email and
 * password saved under the LOGIN preferences. LoginReceiver stores the returned authorization code
 * and relaunches this activity as single-top, which lands in onNewIntent; that method then
 * requests the user's details. GetUserDetailReceiver picks Dashboard, Profile or Login from the
 * status code. Both receivers hear results only while the activity is between onResume and
 * onPause.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import ca.calvivio.eatracker.android.objects.ActiveDate;
import ca.calvivio.eatracker.android.objects.User;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OpeningActivity extends Activity {

	 /**
     * Receiver for results from login attempts.
     */
    private LoginReceiver loginReceiver;
    /**
     * Receiver for results from getting user detail attempts.
     */
    private GetUserDetailReceiver getUserDetailReceiver;
    /**
     * Creates a new instance of this activity.
     * @param savedInstanceState Parcel containing the activity's previously
     * saved state (or null if no state is available).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// The action bar feature is requested before setContentView, as the window requires, only
    	// so the bar can be fetched and hidden; getActionBar can still return null, hence the
    	// check.
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    	ActionBar bar = getActionBar();
    	if (bar != null)
    	{
    		bar.hide();
    	}
    	
        setContentView(R.layout.activity_opening);
        // Receivers are created once here but registered only in onResume, so they receive nothing
        // while the activity is paused.
        loginReceiver = new LoginReceiver();
        getUserDetailReceiver = new GetUserDetailReceiver();
        ImageView image = (ImageView)findViewById(R.id.splash_eatracker_logo);
        image.setImageResource(R.drawable.splash_eatracker_logo_colour);
        image = (ImageView)findViewById(R.id.splash_dc_logo);
        image.setImageResource(R.drawable.splash_dc_logo);
	    
	    // Starts false, so if the parse below throws, the swallowed exception leaves the app on
	    // the normal notice-and-login path rather than shutting down.
	    boolean isDeadPonyUntil = false;
	    
	    // The app is retired after this date.
	    try
	    {
	    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    	Date dead = format.parse("2019-12-16");
	    	Date now = new Date();
	        // The parsed value is local midnight at the start of the cutoff day, so any moment
	        // later that same day already counts as retired.
	        isDeadPonyUntil = now.after(dead);
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    
        // Until Ok is pressed, the only difference between the two modes is the message text
        // picked from the same flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        if (isDeadPonyUntil)
        {
        	builder.setMessage(R.string.shutdown_2);
        }
        else
        {
        	builder.setMessage(R.string.shutdown_1);
        }
        
        // Copied into a final local so the anonymous click listener can capture it.
        final boolean shutdown = isDeadPonyUntil;
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if (shutdown)
				{
		            // Shutdown path: sends the task to the back, then kills this process;
		            // System.exit runs only if the process is still alive after killProcess.
		            moveTaskToBack(true);
		            android.os.Process.killProcess(android.os.Process.myPid());
		            System.exit(1);
				}
				else
				{
					// Reads the credentials written by SignInActivity.savePreferences. When none
					// are stored, both default to empty strings and Authenticate is still sent;
					// any non-200 reply then routes to LoginActivity.
					SharedPreferences pref = getSharedPreferences("LOGIN", MODE_PRIVATE);
					User user = new User();
		            user.email = pref.getString("email", "");
		            user.password = pref.getString("password", "");
		            
		            Intent intent = RESTIntentService.newIntent(
		                    OpeningActivity.this,
		                    LoginReceiver.ACTION_LOGIN,
		                    "Authenticate",
		                    user.toJson());
		            startService(intent);
				}
			}
        });
        // A cancelable dialog can be dismissed with back without running onClick, so neither
        // shutdown nor login starts and the splash stays on screen.
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Binds the broadcast receivers when the activity is ready.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        // The filter lists CATEGORY_DEFAULT; a broadcast for this action matches only if every
        // category it carries is in the filter.
        IntentFilter filter = new IntentFilter(LoginReceiver.ACTION_LOGIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(loginReceiver, filter);
        
        filter = new IntentFilter(GetUserDetailReceiver.ACTION_GET_USER_DETAILS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(getUserDetailReceiver, filter);
    }
    /**
     * Unbinds broadcast receivers from the activity.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Must mirror onResume, since unregistering a receiver that is not registered throws; the
        // two methods stay paired.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(getUserDetailReceiver);
    }
    /**
     * Handles activity creation when a new intent is passed to the activity.
     * @param intent Intent containing start activity parameters.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Reached when LoginReceiver relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP while
        // it is on top; the incoming intent itself is ignored. The effective date that
        // LoginReceiver just set is sent as the ActiveDate payload of GetMyDetails.
        ActiveDate date = new ActiveDate();
        date.date = DateHelper.getEffectiveDateString(this);
        Intent detailIntent = RESTIntentService.newIntent(this, 
        		GetUserDetailReceiver.ACTION_GET_USER_DETAILS,
        		"GetMyDetails",
        		date.toJson());
        
        startService(detailIntent);
    }
    
    /**
     * Broadcast receiver for handling return values from the service.
     */
    public class LoginReceiver extends BroadcastReceiver
    {
        /**
         * Identifier of filter that will prompt this broad cast receiver.
         */
        public static final String ACTION_LOGIN =
            "ca.calvivio.eatracker.android.OpeningActivity.LoginBroadcastReceiver";
        /**
         * Receives a return value from the service.
         * @param context Current activity context.
         * @param intent Intent returned when broadcast is received.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // A missing STATUS_CODE reads as 0 and falls into the failure branch.
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            
            if (statusCode == 200)
            {
            	SharedPreferences pref =
            			getSharedPreferences("AUTHORIZATION", MODE_PRIVATE);
            	SharedPreferences.Editor editor = pref.edit();
            	// Every double quote in the returned body is removed, so a RETURN of "abc123" in
            	// quotes is stored as abc123 under authorization_code.
            	editor.putString("authorization_code", 
            			intent.getStringExtra("RETURN").replace("\"", ""));
            	editor.apply();
            	Calendar cal = Calendar.getInstance();
                // Each successful login resets the effective date to the current moment, so the
                // details request that follows is for now.
                DateHelper.setEffectiveDate(OpeningActivity.this, cal.getTime());
                Intent loginIntent = new Intent(context, OpeningActivity.class);
                // SINGLE_TOP reuses the running instance and routes into onNewIntent instead of
                // onCreate, which would show the notice dialog again.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(loginIntent);
            }
            else
            {
                // Any non-200 reply sends the user to manual sign-in, and clearing the task stops
                // back from returning to the splash.
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                OpeningActivity.this.startActivity(loginIntent);
            }
        }
    }
    
    /**
     * Broadcast receiver for handling return values from the service.
     */
    public class GetUserDetailReceiver extends BroadcastReceiver
    {
        /**
         * Identifier of filter that will prompt this broad cast receiver.
         */
        public static final String ACTION_GET_USER_DETAILS =
            "ca.calvivio.eatracker.android.SignInActivity.GetUserDetailReceiver";
        /**
         * Receives a return value from the service.
         * @param context Current activity context.
         * @param intent Intent returned when broadcast is received.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // 200 opens the dashboard, 409 opens ProfileActivity, and anything else, including a
            // missing code read as 0, falls back to LoginActivity; each start clears the task.
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            
            if (statusCode == 200)
            {
                Intent dashboardIntent = new Intent(OpeningActivity.this,
                        DashboardActivity.class);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                OpeningActivity.this.startActivity(dashboardIntent);
            }
            else if (statusCode == 409)
            {
                Intent dashboardIntent = new Intent(OpeningActivity.this,
                        ProfileActivity.class);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                OpeningActivity.this.startActivity(dashboardIntent);
            }
            else
            {
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                OpeningActivity.this.startActivity(loginIntent);
            }
        }
    }
}
