/*
 * Lets a user sign in by email and password, keeps the entries in the LOGIN preferences, and after
 * authentication decides between the dashboard, the profile screen, or staying put. The sign-in
 * item runs inputCheck, which rejects empty fields, saves the entries and starts an Authenticate
 * request. LoginReceiver stores the authorization code, sets the effective date to now and
 * relaunches this activity single-top into onNewIntent. onNewIntent either opens ProfileActivity
 * on first use or requests GetMyDetails, whose reply GetUserDetailReceiver routes. Both receivers
 * are registered only while the activity is resumed.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ActiveDate;
import ca.calvivio.eatracker.android.objects.User;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.util.Calendar;

/**
 * Activity for providing input for user signing in, and initiating the request.
 */
public class SignInActivity extends FragmentActivity 
{
    /**
     * Receiver for results from login attempts.
     */
    private LoginReceiver loginReceiver;
    /**
     * Receiver for results from getting user detail attempts (is user authenticated?).
     */
    private GetUserDetailReceiver getUserDetailReceiver;
    /**
     * Called when the activity is first created.
     * @param savedInstanceState Activity's previous state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setupActionBar();
        loginReceiver = new LoginReceiver();
        // Created once; they take part only between the register calls in onResume and the
        // unregister calls in onPause.
        getUserDetailReceiver = new GetUserDetailReceiver();
        
        String loginText =
            getResources().getText(R.string.label_sign_in_caption).toString();
        
        // Extract the webview and display the html
        WebView wv = (WebView)findViewById(R.id.webview_sign_up_caption);
        // The caption resource is loaded as HTML text into the WebView, so its markup is rendered
        // rather than shown literally.
        wv.loadData(loginText, "text/html; charset=utf-8", "utf-8");
        // An ARGB value of zero is fully transparent, so the layout behind shows through the
        // WebView.
        wv.setBackgroundColor(0x00000000);
        // Runs after setContentView so the email and password fields exist to be filled.
        loadPreferences();
    }
    /**
     * Registers broadcast receivers.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter(LoginReceiver.ACTION_LOGIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registration goes through RESTIntentService.registerAppReceiver while onPause
        // unregisters directly; the two must stay paired, or unregisterReceiver throws.
        RESTIntentService.registerAppReceiver(this, loginReceiver, filter);
        filter =
            new IntentFilter(GetUserDetailReceiver.ACTION_GET_USER_DETAILS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        RESTIntentService.registerAppReceiver(this, getUserDetailReceiver, filter);
    }
    /**
     * Unregisters broadcast receivers.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Both receivers are removed here, so a reply that arrives while the activity is paused is
        // not handled.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(getUserDetailReceiver);
    }
    /**
     * Shows the Up button in the action bar.
     */
	private void setupActionBar() 
    {
        ActionBar bar = getActionBar();
        if (bar != null)
        {
            //Show the Up button in the action bar.
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Creates the options menu.
     * @param menu Activity's options menu.
     * @return True.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sign_in, menu);
        return true;
    }
    /**
     * Validates input before completing signing in procedure if the menu's sign in
     * button has been selected.
     * @param item Selected menu item.
     * @return True if sign in button selected, otherwise default behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_sign_in:
                // inputCheck may only show a toast without sending anything; the keyboard is
                // hidden either way.
                inputCheck();
                EditText passwordText = (EditText)findViewById(R.id.editTextPassword);
                InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Handles activity creation when a new intent is passed to the activity.
     * @param intent Intent containing start activity parameters.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // LoginReceiver relaunches here after a 200, so the entries saved again are the ones that
        // just authenticated.
        savePreferences();
        ActiveDate date = new ActiveDate();
        // Carries the effective date string that LoginReceiver just set to now; it is built before
        // the branch but sent only on the details path.
        date.date = DateHelper.getEffectiveDateString(this);
        
        SharedPreferences pref =
                getSharedPreferences("FIRST_TIME", MODE_PRIVATE);
        // A missing first_time_tutorial key counts as true, so a device that never stored it goes
        // straight to ProfileActivity without a details request, with the task cleared.
        if (pref.getBoolean("first_time_tutorial", true)){
        	Intent profileActivity = new Intent(SignInActivity.this, ProfileActivity.class);
        	profileActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        			| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	SignInActivity.this.startActivity(profileActivity);
        } else {
	        // The reply is broadcast with ACTION_GET_USER_DETAILS and routed by
	        // GetUserDetailReceiver.
	        Intent detailIntent = RESTIntentService.newIntent(this, 
	                GetUserDetailReceiver.ACTION_GET_USER_DETAILS,
	                "GetMyDetails",
	                date.toJson());
	        
	        startService(detailIntent);
        }
        
    }
    /**
     * Button click event to launch the password reset activity.
     * @param v Button that was clicked.
     */
    public void resetPasswordButtonClick(View v)
    {
        // Started on top of this activity without flags, so back returns to sign-in.
        Intent resettPasswordIntent =
            new Intent(this, ResetPasswordActivity.class);
        startActivity(resettPasswordIntent);
    }
    
    /**
     * Saves the current email/password values to shared preferences.
     */
    private void savePreferences()
    {
        EditText emailText = (EditText)findViewById(R.id.editTextEmail);
        EditText passwordText = (EditText)findViewById(R.id.editTextPassword);
        
        SharedPreferences pref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The raw field text is stored, with no trimming, under the same keys that OpeningActivity
        // reads for its silent login.
        editor.putString("email", emailText.getText().toString());
        editor.putString("password", passwordText.getText().toString());
        // remember is written true on every save, so the next onCreate refills both fields through
        // loadPreferences.
        editor.putBoolean("remember", true);
        editor.apply();
    }
    /**
     * Loads the email password values from shared preferences if remember has
     * been turned on.
     */
    private void loadPreferences()
    {
        SharedPreferences pref = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // When remember was never saved, the check fails and the fields keep their layout
        // defaults.
        if (pref.getBoolean("remember", false))
        {
            EditText emailText = (EditText)findViewById(R.id.editTextEmail);
            EditText passwordText = 
                (EditText)findViewById(R.id.editTextPassword);
            emailText.setText(pref.getString("email", ""));
            passwordText.setText(pref.getString("password", ""));
        }
    }
    /**
     * Login with the email and password supplied by the user.
     */
    private void login()
    {
        // Reads the fields again rather than taking values from inputCheck; both reads run in the
        // same call chain, so they see the same text.
        EditText emailText = (EditText)findViewById(R.id.editTextEmail);
        EditText passwordText = (EditText)findViewById(R.id.editTextPassword);
        
        User user = new User();
        user.email = emailText.getText().toString();
        user.password = passwordText.getText().toString();
        
        Intent intent = RESTIntentService.newIntent(
                this, 
                LoginReceiver.ACTION_LOGIN,
                "Authenticate",
                user.toJson());
        // The result comes back as a broadcast with ACTION_LOGIN, handled by LoginReceiver.
        startService(intent);
    }
    /**
     * Validates manual user input to ensure that it is not empty before logging in.
     */
    public void inputCheck() 
    {
    	EditText emailText = (EditText)findViewById(R.id.editTextEmail);
		EditText passwordText = (EditText)findViewById(R.id.editTextPassword);
    	// Length checks only, so input made of spaces passes. Email is checked first, so when both
    	// fields are empty only the email toast appears.
    	if (emailText.getText().length() == 0){
    		Toast.makeText(getApplicationContext(), R.string.toast_empty_email, Toast.LENGTH_SHORT).show();
    	} else if (passwordText.getText().length() == 0){
    		Toast.makeText(getApplicationContext(), R.string.toast_empty_password, Toast.LENGTH_SHORT).show();
    	} else {
            // Saved before the request, so the entries are kept even when authentication then
            // fails.
            savePreferences();
            login();
    	}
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
            "ca.calvivio.eatracker.android.SignInActivity.LoginBroadcastReceiver";
        /**
         * Receives a return value from the service.
         * @param context Current activity context.
         * @param intent Intent returned when broadcast is received.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // A missing STATUS_CODE reads as 0 and falls to the last branch.
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            
            if (statusCode == 200)
            {
            	SharedPreferences pref =
            			getSharedPreferences("AUTHORIZATION", MODE_PRIVATE);
            	SharedPreferences.Editor editor = pref.edit();
            	// Every double quote in the returned body is removed, so a RETURN of "abc123" in
            	// quotes is stored as abc123.
            	editor.putString("authorization_code", 
            			intent.getStringExtra("RETURN").replace("\"", ""));
            	editor.apply();
            	Calendar cal = Calendar.getInstance();
                DateHelper.setEffectiveDate(SignInActivity.this, cal.getTime());
                // SINGLE_TOP reuses this instance, so the follow-up runs in onNewIntent rather
                // than in a fresh onCreate.
                Intent dateIntent = new Intent(context, SignInActivity.class);
                dateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(dateIntent);
            }
            else if (statusCode == 401)
            {
                // 401 is reported as a wrong email or password; the user stays on this screen to
                // retry.
                Toast.makeText(getApplicationContext(),
                        R.string.error_un_pw,
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
            	// Any other code shows the connection error dialog only when no network is
            	// detected; otherwise nothing is shown.
            	if (!NetworkConnectivity.isInternetAvailable(getApplicationContext()))
            	{
                   new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
            	}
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
            // A missing STATUS_CODE reads as 0 and is handled like any other failure.
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            
            if (statusCode == 200)
            {
                // 200: the dashboard opens on a fresh task, which drops the sign-in screen from
                // the back stack.
                Intent dashboardIntent = new Intent(SignInActivity.this,
                        DashboardActivity.class);
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SignInActivity.this.startActivity(dashboardIntent);
            }
            else if (statusCode == 409)
            {
                // 409 sends the user to ProfileActivity, again on a cleared task.
                Intent profileIntent = new Intent(SignInActivity.this,
                        ProfileActivity.class);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SignInActivity.this.startActivity(profileIntent);
            }
            else
            {
            	// Other codes surface only a connection error, and only when offline; the user
            	// otherwise stays here with no message.
            	if (!NetworkConnectivity.isInternetAvailable(getApplicationContext()))
            	{
                   new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
            	}
            }
        }
    }
}
