/*
 * Shows one message passed in as JSON under MESSAGE_ITEM and lets the user delete it. The delete
 * menu item sends a DeleteMessage request carrying the message id, tagged with
 * DeleteMessageReceiver's action. On status 200 the receiver restarts this activity single-top,
 * and onNewIntent shows a toast and returns to DashboardActivity with a request to refresh its
 * messages. Because it extends _EATRACKER_ACTIVITY, the shared logout receiver and action bar
 * handling also run here.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETMessage;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

/**
 * An activity to view a message
 * 
 */
public class ViewMessageActivity extends _EATRACKER_ACTIVITY {

	public class DeleteMessageReceiver extends BroadcastReceiver {
		public static final String ACTION_DELETE_MESSAGE = "ca.calvivio.eatracker.android.ViewMessageActivity.DeleteMessageReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATUS_CODE reads as 0 and is treated as a failure; the dialog appears
			// only when no connection is available.
			int result = intent.getIntExtra("STATUS_CODE", 0);
			if (result == 200) {
				Intent restart = new Intent(context, ViewMessageActivity.class);
				// SINGLE_TOP routes the success to onNewIntent on this instance.
				restart.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(restart);				
			} else {
				if (!NetworkConnectivity
						.isInternetAvailable(getApplicationContext())) {
					DialogFragment dialog = new NetworkConnectivity.ConnectionErrorFragment();
					dialog.show(getSupportFragmentManager(), "ConnectionError");
				}
			}
		}
	}

	/**
	 * Filled only when extras are present, and DeleteMessage reads its message_id.
	 */
	ETMessage etMessage;
	private DeleteMessageReceiver deleteMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_message);
		// Show the Up button in the action bar.
		setupActionBar();
		deleteMessageReceiver = new DeleteMessageReceiver();

		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			NavUtils.navigateUpFromSameTask(this);
			// Returns before the views are filled, leaving etMessage null.
			return;
		}

		etMessage = RESTHelper.get().fromJson(
				extras.getString("MESSAGE_ITEM"),
				ETMessage.class);

		TextView messageTitle = (TextView) findViewById(R.id.text_message_title);
		messageTitle.setText(etMessage.getMessageTitle(this));

		TextView messageSubTitle = (TextView) findViewById(R.id.text_message_subtitle);
		messageSubTitle.setText(etMessage.getMessageSubTitle());

		TextView messageDate = (TextView) findViewById(R.id.text_message_date);
		messageDate.setText(etMessage.date);

		WebView messageDetails = (WebView) findViewById(R.id.text_message);
		// Renders the details as HTML in a WebView instead of a TextView.
		messageDetails.loadData(etMessage.getMessageDetails(), "text/html",
				null);
		// Colour 0 is fully transparent, so the activity background shows behind the text.
		messageDetails.setBackgroundColor(0);

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				DeleteMessageReceiver.ACTION_DELETE_MESSAGE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered alongside the base class's logout receiver, which super.onResume registers
		// first.
		registerReceiver(deleteMessageReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(deleteMessageReceiver);
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.message_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete_message:
			// Breaks rather than returning, so the item also reaches the base handler, which has
			// no case for it and passes it on.
			DeleteMessage();
			break;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Toast.makeText(getApplicationContext(),R.string.toast_message_deleted, Toast.LENGTH_SHORT).show();
		Intent next = new Intent(this, DashboardActivity.class);
		// CLEAR_TOP finishes this screen and anything above an existing dashboard instance.
		next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		next.putExtra(DashboardActivity.RETURN_TYPE, DashboardActivity.REFRESH_MESSAGES_DASHBOARD);
		startActivity(next);
	}

	private void DeleteMessage() {
		ETQuery query = new ETQuery();
		// Only the id is sent; the rest of the message is not part of the request.
		query.message_id = etMessage.message_id;

		startService(RESTIntentService.newIntent(this, DeleteMessageReceiver.ACTION_DELETE_MESSAGE, 
				"DeleteMessage",query.toJson()));
	}

	public void viewPendingClick(View view) {
	}
}
