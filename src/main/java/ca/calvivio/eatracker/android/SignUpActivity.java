/*
 * Collects an email address and password, checks them on the device, and sends a sign-up request
 * through RESTIntentService, tagged with SignUpReceiver's action so the result comes back to that
 * receiver. On status 200 the receiver stores the returned authorization key, sets the effective
 * date to now and restarts this activity single-top. That restart lands in onNewIntent, which
 * saves the entered credentials and opens ProfileActivity in a fresh task. Any other status
 * re-enables the sign-in menu item, so onCreateOptionsMenu must have stored acitvityMenu before a
 * sign-up is sent. Results are only handled between onResume and onPause, while the receiver is
 * registered.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.User;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.util.Calendar;

/**
 * An activity that allows a new user to sign up
 * 
 */
public class SignUpActivity extends FragmentActivity {

	/**
	 * Runs as an inner class so it can reach the activity's preferences, fragment manager and
	 * menu.
	 */
	public class SignUpReceiver extends BroadcastReceiver {
		public static final String ACTION_SIGNUP = "ca.calvivio.eatracker.android.SignUpActivity.SignUpBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATUS_CODE reads as 0, which falls into the generic failure branch.
			int result = intent.getIntExtra("STATUS_CODE", 0);
			if (result == 200) {
				// Save the Authorization Key to shared Preferences
				SharedPreferences settings = getSharedPreferences(
						"AUTHORIZATION", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Strips every double quote from the returned body, so a JSON string such as "abc"
				// with quotes is stored as abc; a missing RETURN extra would fail here.
				editor.putString("authorization_code", intent
						.getStringExtra("RETURN").replace("\"", ""));
				editor.apply();
				// Success
				Calendar now = Calendar.getInstance();
				DateHelper.setEffectiveDate(SignUpActivity.this, now.getTime());
				Intent restart = new Intent(context, SignUpActivity.class);
				// With this activity on top, SINGLE_TOP delivers the intent to onNewIntent on the
				// current instance instead of creating a new one.
				restart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(restart);

			} else if (result == 409) {
				// Email Already Exists
				Toast.makeText(getApplicationContext(),
						R.string.error_email_in_use, Toast.LENGTH_SHORT).show();

			} else {
				// Other failure: report a missing connection
				if (!NetworkConnectivity
						.isInternetAvailable(getApplicationContext())) {
					DialogFragment dialog = new NetworkConnectivity.ConnectionErrorFragment();
					dialog.show(getSupportFragmentManager(), "ConnectionError");
				}
			}
			// Covers both 409 and every other failure, including the no-connection case.
			if (result != 200) {
				// Let the user correct the entries and sign up again
				acitvityMenu.findItem(R.id.action_sign_in).setEnabled(true);
			}
		}
	}

	private SignUpReceiver signUpReceiver;
	private Menu acitvityMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_up);
		setupActionBar();

		signUpReceiver = new SignUpReceiver();

		String text = getResources().getText(R.string.label_sign_in_caption)
				.toString();
		WebView webview = (WebView) findViewById(R.id.webview_sign_up_caption);
		webview.loadData(text, "text/html; charset=utf-8", "utf-8");
		// Colour 0 is fully transparent, so the layout background shows through the caption.
		webview.setBackgroundColor(0);

	}

	/**
	 * Set up the {@link android.app.ActionBar}, if present.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				SignUpReceiver.ACTION_SIGNUP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		RESTIntentService.registerAppReceiver(this, signUpReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; a broadcast arriving while paused is not
		// received.
		unregisterReceiver(signUpReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.sign_in, menu);
		// Kept so inputCheck and the receiver can re-enable the sign-in item later.
		acitvityMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_sign_in:
			// Disabled to block repeat submissions; every validation failure and every non-200
			// response turns it back on.
			item.setEnabled(false);
			EditText passwordText = (EditText) findViewById(R.id.editTextPasswordSignUp);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
			inputCheck();
			return true;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the fields still on screen, so it must run before this activity is cleared from
		// the task.
		savePreferences();
		Intent next = new Intent(this, ProfileActivity.class);
		// NEW_TASK with CLEAR_TASK removes the sign-up screen from the back stack.
		next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		next.putExtra("default", true);
		startActivity(next);
	}

	private void savePreferences() {
		EditText emailText = (EditText) findViewById(R.id.editTextEmailSignUp);
		EditText passwordText = (EditText) findViewById(R.id.editTextPasswordSignUp);
		SharedPreferences settings = getSharedPreferences("LOGIN", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("email", emailText.getText().toString());
		editor.putString("password", passwordText.getText().toString());
		editor.putBoolean("remember", true);
		editor.apply();
	}

	private void signup() {
		EditText emailText = (EditText) findViewById(R.id.editTextEmailSignUp);
		EditText passwordText = (EditText) findViewById(R.id.editTextPasswordSignUp);

		User user = new User();
		user.email = emailText.getText().toString();
		user.password = passwordText.getText().toString();
		user.lang = LanguageHelper.GetLanguage(getResources()
				.getConfiguration().locale.getLanguage());

		startService(RESTIntentService.newIntent(this, SignUpReceiver.ACTION_SIGNUP,
				"SignUp", user.toJson()));
	}

	public void inputCheck() {
		EditText emailText = (EditText) findViewById(R.id.editTextEmailSignUp);
		EditText passwordText = (EditText) findViewById(R.id.editTextPasswordSignUp);
		String email = emailText.getText().toString();
		String password = passwordText.getText().toString();
		MenuItem signIn = acitvityMenu.findItem(R.id.action_sign_in);

		// Checks run in order and stop at the first failure, showing only one message each time.
		if (email.length() <= 0) {
			Toast.makeText(getApplicationContext(),
					R.string.toast_enter_email, Toast.LENGTH_SHORT).show();
			if (signIn != null) {
				signIn.setEnabled(true);
			}
		} else if (!email.contains("@")
				|| email.lastIndexOf(".") < email.indexOf("@")) {
			Toast.makeText(getApplicationContext(),
					R.string.toast_invalid_email, Toast.LENGTH_SHORT).show();
			if (signIn != null) {
				signIn.setEnabled(true);
			}
		} else if (password.length() == 0) {
			Toast.makeText(getApplicationContext(),
					R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
			if (signIn != null) {
				signIn.setEnabled(true);
			}
		} else if (!User.IsPasswordStrong(password)) {
			DialogFragment dialog = new DialogFragments.PasswordStrengthFragment();
			dialog.show(getSupportFragmentManager(), "PasswordStrengthMessage");
			if (signIn != null) {
				signIn.setEnabled(true);
			}
		} else {
			// Only reached when every check passes, so the menu item stays disabled until the
			// receiver answers.
			signup();
		}
	}
}
