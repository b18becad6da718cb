/*
 * Collects an email address and asks the REST service to send a password reset for it, then
 * reports the outcome back to this activity. Pressing the action bar's sign-in item disables it,
 * hides the keyboard and calls resetPassword, which starts RESTIntentService with the email and a
 * language code. ResetPasswordReceiver turns the HTTP status into a RETURN_TYPE extra and
 * relaunches this activity single-top. onNewIntent then either shows a toast on success and
 * navigates up, or re-enables the item for another try. acitvityMenu is kept from
 * onCreateOptionsMenu so that onNewIntent can reach that item.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.User;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTIntentService;

/**
 * Activity for providing input for resetting a user's password, and initiating the request.
 */
public class ResetPasswordActivity extends FragmentActivity 
{
    /**
     * Result type value for an unsuccessful reset.
     */
    private static final int RESET_FAIL = 0;
    /**
     * Result type value for a successful reset.
     */
    private static final int RESET_SUCCESS = 1;
    /**
     * Extra key for the RETURN_TYPE value.
     */
    private static final String RETURN_TYPE = "RETURN_TYPE";
    /**
     * Activity's options menu.
     */
    private Menu acitvityMenu;
    /**
     * Broadcast receiver for this activity.
     */
    private ResetPasswordReceiver resetPasswordReceiver;
    /**
     * Called when the activity is first created.
     * @param savedInstanceState Activity's previous state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setupActionBar();
        // Built once; it listens only between onResume and onPause, so a reply that arrives while
        // the activity is paused is not received here.
        resetPasswordReceiver = new ResetPasswordReceiver();
    }
    /**
     * Registers broadcast receivers.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter =
            new IntentFilter(ResetPasswordReceiver.ACTION_RESET_PASSWORD);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter's CATEGORY_DEFAULT is part of the match: a broadcast is accepted only if all
        // its categories are listed here.
        registerReceiver(resetPasswordReceiver, filter);
    }
    /**
     * Unregisters broadcast receivers.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume; unregistering without a matching registration
        // throws.
        unregisterReceiver(resetPasswordReceiver);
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
     * When initially creating the menu, it is saved as a class member variable so
     * it can be accessed when the reset is activated.
     * @param menu Activity's options menu.
     * @return True.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sign_in, menu);
        // Stored so onNewIntent can find action_sign_in later; onNewIntent relies on this having
        // already run.
        acitvityMenu = menu;
        return true;
    }
    /**
     * Initiates reset if the menu's sign in (reset) button has been selected.
     * @param item Selected menu item.
     * @return True if reset button selected, otherwise default behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case android.R.id.home:
                // Up leaves this screen for its declared parent within the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.action_sign_in:
                // Disabled first so repeated taps cannot send duplicate requests while one is
                // pending; onNewIntent re-enables it on any failure.
                item.setEnabled(false);
                EditText emailText =
                    (EditText)findViewById(R.id.editTextResetEmail);
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the email field's window token before the request
                // goes out.
                imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
                resetPassword();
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
        // An intent without RETURN_TYPE defaults to RESET_FAIL, so only an explicit success set by
        // the receiver counts.
        if (intent.getIntExtra(RETURN_TYPE, RESET_FAIL) == RESET_SUCCESS)
        {
            Toast.makeText(getApplicationContext(),
                    R.string.toast_resset_password_sent,
                    Toast.LENGTH_SHORT).show();
            // On success the item is left disabled, because the activity is exited by navigating
            // up to its parent.
            NavUtils.navigateUpFromSameTask(this);
        }
        else
        {
            MenuItem sigInResetButton = 
                acitvityMenu.findItem(R.id.action_sign_in);
            // findItem returns null when the inflated menu has no item with that id; the check
            // skips re-enabling in that case.
            if (sigInResetButton != null)
            {
                sigInResetButton.setEnabled(true);
            }
        }
    }
  /**
   * Performs the reset password using the provided email address.
   */
    private void resetPassword()
    {
        EditText emailText = (EditText) findViewById(R.id.editTextResetEmail);
        User user = new User();
        user.email = emailText.getText().toString();
        // The device locale's language code is passed through LanguageHelper.GetLanguage, and the
        // result is sent along with the email.
        user.lang =
            LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
        // The reply arrives as a broadcast tagged ACTION_RESET_PASSWORD and is handled by
        // ResetPasswordReceiver.
        Intent intent = RESTIntentService.newIntent(
                this, 
                ResetPasswordReceiver.ACTION_RESET_PASSWORD,
                "ResetPassword",
                user.toJson());
        startService(intent);
    }
    /**
     * Broadcast receiver for returnign the result of the reset call.
     */
    public class ResetPasswordReceiver extends BroadcastReceiver
    {
        /**
         * Broadcast receiver action
         */
        public static final String ACTION_RESET_PASSWORD =
            "ca.calvivio.eatracker.android.ResetPasswordActivity.ResetPasswordReceiver";
        /**
         * Reveive a broadcasts from the service and handles the possible return
         * values.
         * @param context Current activity context.
         * @param intent Intent returned when broadcast is received.
         */
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            //Get the status code of the call. This is the HTTP Return Code.
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);
            
            // Every branch relaunches this activity with SINGLE_TOP so the outcome is handled in
            // onNewIntent; only 200 carries RESET_SUCCESS.
            switch (statusCode)
            {
                case 200: //  HttpStatus.SC_OK.
                // 200: the reset request was accepted, so the success flag is sent back.
                Intent returnIntent = new Intent(context, ResetPasswordActivity.class);
                returnIntent.putExtra(RETURN_TYPE, RESET_SUCCESS);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(returnIntent);
                break;
               
                case 409: // HttpStatus.SC_CONFLICT.
                    // 409 is reported to the user as an unknown email address: a failure result
                    // plus a toast.
                    returnIntent = new Intent(context, ResetPasswordActivity.class);
                    returnIntent.putExtra(RETURN_TYPE, RESET_FAIL);
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(returnIntent);
    	            Toast.makeText(getApplicationContext(),
    	                    R.string.error_email_not_found,
    	                    Toast.LENGTH_SHORT).show();
                break;
                
                default:
                    // Any other code, including 0 when STATUS_CODE is missing, shows the
                    // connection error dialog only if no network is available. Otherwise the only
                    // visible effect is the re-enabled item.
                    if (!NetworkConnectivity.isInternetAvailable(getApplicationContext()))
                    {
                       new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
                    }
                    returnIntent = new Intent(context, ResetPasswordActivity.class);
                    returnIntent.putExtra(RETURN_TYPE, RESET_FAIL);
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(returnIntent);
                break;
            }
        }
    }
}
