/*
 * Lets the user log a duration against one activity chosen on the search screen and mark it as a
 * favourite or not. onCreate turns the ACTIVITY_TYPE and ACTIVITY_ITEM extras into an ETQuery. The
 * add action sends that query to RESTIntentService, whose reply arrives on
 * AddDailyActivityReceiver while the screen is resumed. A successful reply relaunches this same
 * instance through onNewIntent, which runs onBackPressed. Every back press first sends the
 * favourite add or remove request, then closes the screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETActivitySearch;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.net.HttpURLConnection;

public class ActivityAddActivity extends FragmentActivity
{
    /**
     * The receiver puts this RETURN_TYPE value on its callback intent; onNewIntent closes the
     * screen only on this value, and a missing extra reads as 0.
     */
    private static final int ACTIVITY_ADDED_SUCCESS = 1;
    private static final String RETURN_TYPE = "RETURN_TYPE";
    private AddDailyActivityReceiver addActivityReceiver;
    ETQuery etQuery;
    ETActivitySearch etActivitySearch;
    CheckBox chkFavourite;
    EditText etDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_add);

        setupActionBar();

        addActivityReceiver = new AddDailyActivityReceiver();
        etDuration = (EditText) findViewById(R.id.edit_duration);
        chkFavourite = (CheckBox) findViewById(R.id.check_favourite);

        Bundle extras = getIntent().getExtras();
        if (extras == null)
        {
            // Without extras there is no activity to show, so the screen navigates up and returns
            // early, leaving etQuery and etActivitySearch null.
            NavUtils.navigateUpFromSameTask(this);
            return;
        }
        TextView txtActivity = (TextView) findViewById(R.id.label_activity_item);
        etQuery = new ETQuery();
        etQuery.date = DateHelper.getEffectiveDateString(this);
        // The int ACTIVITY_TYPE extra is sent as text; for example, FAVOURITE_ACTIVITY (2) from
        // the search screen becomes "2".
        etQuery.search_text = String.valueOf(extras.getInt("ACTIVITY_TYPE"));
        etActivitySearch = RESTHelper.get().fromJson(extras.getString("ACTIVITY_ITEM"), ETActivitySearch.class);
        etQuery.activity_id = etActivitySearch.activity_id;
        txtActivity.setText(etActivitySearch.activity_name);
        // A positive user_activity_id is read as the item already being a favourite, so the box
        // starts ticked.
        chkFavourite.setChecked(etActivitySearch.user_activity_id > 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter(AddDailyActivityReceiver.ACTION_ADD_ACTIVITY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and removed in onPause, so replies only reach the receiver while this
        // screen is in the foreground.
        registerReceiver(addActivityReceiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver(addActivityReceiver);
    }

    @Override
    public void onBackPressed(){
        // Runs on every back or up press and after a successful add, sending the checkbox's
        // current state whether or not the user changed it.
        UpdateFavourites();
        super.onBackPressed();
    }

    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                this.onBackPressed();
                return true;
            }
            case R.id.action_add:
            {
                AddToDailyActivity();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        int returnType = intent.getIntExtra(RETURN_TYPE, 0);
        if (returnType == ACTIVITY_ADDED_SUCCESS)
        {
            onBackPressed();
        }
    }

    private void UpdateFavourites()
    {
        if (etActivitySearch != null)
        {
            // The checkbox alone chooses between the add and remove requests; the empty string
            // takes the place of the broadcast action that the add request passes.
            startService(RESTIntentService.newIntent(this,
                    "",
                    (chkFavourite.isChecked())
                            ? "AddActivityFavourite"
                            : "RemoveActivityFavourite",
                    etQuery.toJson()));
        }
    }

    private void AddToDailyActivity()
    {
        try
        {
            // An empty or non-numeric duration throws NumberFormatException and becomes 0; for
            // example, "abc" gives 0 and "30" gives 30.0.
            etQuery.quantity = Float.parseFloat(etDuration.getText().toString());
        }
        catch (NumberFormatException nfe)
        {
            etQuery.quantity = 0f;
        }

        // makes sure user entered something before adding item to database
        if ((etQuery.quantity <= 0) || (etQuery.activity_id <= 0))
        {
            // A zero or negative duration such as "-5", or an activity_id of 0 or less, stops here
            // with a toast and sends nothing.
            Toast.makeText(getApplicationContext(), R.string.error_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        // Passes ACTION_ADD_ACTIVITY, the action the receiver's filter in onResume listens for.
        startService(RESTIntentService.newIntent(this,
                AddDailyActivityReceiver.ACTION_ADD_ACTIVITY,
                "LogAddActivityDailyActivity",
                etQuery.toJson()));

    }

    public class AddDailyActivityReceiver extends BroadcastReceiver
    {
        public static final String ACTION_ADD_ACTIVITY = "ca.calvivio.eatracker.android.ActivityAddActivity.AddActivity";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            // Check HTTP status code
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // Starting this class with FLAG_ACTIVITY_SINGLE_TOP while it is on top delivers
                // the intent to onNewIntent of the running instance instead of creating a new one.
                Intent CallbackIntent = new Intent(context, ActivityAddActivity.class);
                CallbackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CallbackIntent.putExtra(RETURN_TYPE, ACTIVITY_ADDED_SUCCESS);
                context.startActivity(CallbackIntent);
                Toast.makeText(getApplicationContext(), R.string.toast_activity_added, Toast.LENGTH_SHORT).show();
            }
            // we check if the internet error happened only if not HTTP code OK
            else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext()))
            {
                // Network availability is only checked after a non-OK status; if the network is
                // up, the failure produces no message.
                new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }
}
