/*
 * Searches activities by text, or lists the user's favourite activities, and opens
 * ActivityAddActivity for the row tapped. A submitted query or the favourites button sets
 * searchQuery and searchType, and Search sends them to RESTIntentService as an ETQuery.
 * ActivitySearchReceiver gets the reply while the screen is resumed and relaunches this same
 * instance with the JSON result. onNewIntent parses that result into etActivitySearch, and
 * UpdateList fills the list view or shows a no-items message. searchType is shared by all these
 * steps and chooses the request, the return code, the empty message and the extra sent on a row
 * tap.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import ca.calvivio.eatracker.android.objects.ETActivitySearch;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.rowadapter.ActivityListviewRowAdapter;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivitySearchActivity extends FragmentActivity
{
    /**
     * Holds the latest search results; it is replaced on each result intent and read by position
     * in the row-click handler.
     */
    ArrayList<ETActivitySearch> etActivitySearch;

    /**
     * RETURN_TYPE value 0 is also what onNewIntent reads when the extra is missing, so such an
     * intent re-runs Search.
     */
    public static final int REFRESH_SEARCH = 0;
    /**
     * Sent as ACTIVITY_TYPE to ActivityAddActivity for rows from a text search.
     */
    public static final int ACTIVITY_SEARCH = 1;
    /**
     * Sent as ACTIVITY_TYPE to ActivityAddActivity.
     */
    public static final int FAVOURITE_ACTIVITY = 2;

    private static final String RETURN_TYPE = "RETURN_TYPE";
    private static final String RETURN_VALUE = "RETURN_VALUE";
    /**
     * Each of these two strings is both a searchType value and the request name passed to
     * RESTIntentService.
     */
    private static final String SEARCH_TYPE_ACTIVITY_SEARCH = "ActivitySearch";
    private static final String SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH = "FavouriteActivitySearch";
    /**
     * Return codes that the receiver chooses from searchType and that onNewIntent switches on.
     */
    private static final int RETURN_ACTIVITY_SEARCH = 1;
    private static final int RETURN_FAVOURITE_ACTIVITY_SEARCH = 2;

    private String searchQuery;
    private String searchType;
    private ActivitySearchReceiver activitySearchReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_search);

        setupActionBar();
        activitySearchReceiver = new ActivitySearchReceiver();
    }

    @Override
    public void onResume(){
        super.onResume();

        IntentFilter filter = new IntentFilter(ActivitySearchReceiver.ACTION_ACTIVITY_SEARCH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and removed in onPause, so search replies are handled only while the
        // screen is in the foreground.
        registerReceiver(activitySearchReceiver, filter);
    }

    @Override
    protected void onRestart(){
        super.onRestart();

        // Repeats the last search with the current searchQuery and searchType when the screen
        // comes back from being stopped, for example after ActivityAddActivity closes, so
        // favourite changes made there show up.
        Search();
    }

    @Override
    public void onPause(){
        super.onPause();

        unregisterReceiver(activitySearchReceiver);
    }

    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // Retrieve the SearchView and plug in the search definition
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {

                // A text search removes the favourites button highlight before searchType switches
                // to text search.
                clearButtons();

                searchQuery = s;
                searchType = SEARCH_TYPE_ACTIVITY_SEARCH;

                Search();

                // Hide soft keyboard
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true marks the submit as handled, so the SearchView does not perform
                // its own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // Up goes to the parent activity through NavUtils rather than back through the task's
            // history.
            case android.R.id.home:
                //Respond to the NavigationBar's home/up option
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unused")
    @Override
    protected void onNewIntent(Intent intent)
    {
        int returntype = intent.getIntExtra(RETURN_TYPE, 0);
        switch (returntype)
        {
            case REFRESH_SEARCH:
            {
                // When RETURN_TYPE is missing or 0, the search is sent again, and UpdateList still
                // runs below on the current list.
                Search();
                break;
            }
            case RETURN_ACTIVITY_SEARCH:
            {
                // RETURN_VALUE holds the reply's JSON array, which is parsed into
                // ETActivitySearch[] and copied into a new ArrayList. Both result codes parse the
                // same way; searchType, not the code, later decides how the list is shown.
                etActivitySearch = new ArrayList<>(Arrays.asList(
                        RESTHelper.get().fromJson(
                                intent.getStringExtra(RETURN_VALUE),
                                ETActivitySearch[].class)));
                break;
            }
            case RETURN_FAVOURITE_ACTIVITY_SEARCH:
            {
                etActivitySearch = new ArrayList<>(Arrays.asList(
                        RESTHelper.get().fromJson(
                                intent.getStringExtra(RETURN_VALUE),
                                ETActivitySearch[].class)));
                break;
            }

        }
        // Runs for every return type, including REFRESH_SEARCH, so the list shows whatever
        // etActivitySearch holds at this point.
        UpdateList();
    }

    public void getActivityFavouritesButtonClick(View view)
    {
        clearButtons();

        Button btnAllFavourites = (Button)findViewById(R.id.favouritesButton);
        // Highlighting the button marks favourites as the active mode; searchQuery is left as it
        // was and still goes into the query.
        btnAllFavourites.setBackgroundColor(getResources().getColor(R.color.blue_signup));

        searchType = SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH;
        Search();
    }

    public void clearButtons()
    {
        Button btnAllFavourites = (Button)findViewById(R.id.favouritesButton);
        btnAllFavourites.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Builds the request from fields rather than parameters, so callers set searchQuery and
     * searchType first. Start 1 with max Integer.MAX_VALUE asks for all matching rows in one
     * reply, and the language comes from the device locale through LanguageHelper.
     */
    private void Search()
    {
        ETQuery query = new ETQuery();
        query.search_text = searchQuery;
        query.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
        query.start = 1;
        query.max = Integer.MAX_VALUE;

        startService(RESTIntentService.newIntent(this,
                ActivitySearchReceiver.ACTION_ACTIVITY_SEARCH,
                searchType,
                query.toJson()));
    }

    private void UpdateList()
    {
        ActivityListviewRowAdapter adapter;
        // Both branches build the same adapter and differ only in which empty-list message
        // showNoItems gets. An empty list hides the list view and returns before any adapter is
        // set.
        if (searchType.equals(SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH))
        {
            if (etActivitySearch.size() <= 0)
            {
                showNoItems(SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH);
                return;
            }
            showItems();

            // create a rowAdapter for the ListView
            adapter = new ActivityListviewRowAdapter(this, etActivitySearch);
        }
        else
        // activity search
        {
            if (etActivitySearch.size() <= 0)
            {
                showNoItems("");
                return;
            }
            showItems();

            // create a rowAdapter for the ListView
            adapter = new ActivityListviewRowAdapter(this, etActivitySearch);
        }

        // assign the adapter to ListView
        ListView listView = (ListView) findViewById(R.id.listview_activity_search);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(ActivitySearchActivity.this, ActivityAddActivity.class);
                // searchType is read when the row is tapped, not when the list was built, and
                // picks FAVOURITE_ACTIVITY (2) or ACTIVITY_SEARCH (1) as ACTIVITY_TYPE. The item
                // itself goes as JSON in ACTIVITY_ITEM for ActivityAddActivity to parse back.
                if (searchType.equals(SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH))
                {
                    intent.putExtra("ACTIVITY_TYPE", FAVOURITE_ACTIVITY);
                    intent.putExtra("ACTIVITY_ITEM", etActivitySearch.get(position).toJson());
                }
                else
                {
                    intent.putExtra("ACTIVITY_TYPE", ACTIVITY_SEARCH);
                    intent.putExtra("ACTIVITY_ITEM", etActivitySearch.get(position).toJson());
                }
                ActivitySearchActivity.this.startActivity(intent);
            }
        });
        // we need to update the rowAdapter
        adapter.notifyDataSetChanged();
    }

    private void showItems()
    {
        ((ListView)findViewById(R.id.listview_activity_search)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.layout_activity_no_items)).setVisibility(View.GONE);
    }

    private void showNoItems(String type)
    {
        ((ListView)findViewById(R.id.listview_activity_search)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.layout_activity_no_items)).setVisibility(View.VISIBLE);
        TextView txtNoItems = (TextView)findViewById(R.id.text_no_items);

        // Favourites get an icon drawn above the message; any other type clears the compound
        // drawables, so an icon left from an earlier favourites result does not stay.
        if (type.equals(SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH))
        {
            txtNoItems.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
            txtNoItems.setText(R.string.label_no_favourite);
        }
        else
        {
            txtNoItems.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            txtNoItems.setText(R.string.label_no_results);
        }
    }

    public class ActivitySearchReceiver extends BroadcastReceiver
    {
        public static final String ACTION_ACTIVITY_SEARCH = "ca.calvivio.eatracker.android.ActivitySearchActivity.ActivitySearchBroadcastReceiver";

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {

            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            // Check HTTP status code
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                int returnType = 0;
                // If searchType matches neither name, returnType stays 0 and onNewIntent handles
                // it as REFRESH_SEARCH.
                if (searchType.equalsIgnoreCase(SEARCH_TYPE_ACTIVITY_SEARCH)){
                    returnType = RETURN_ACTIVITY_SEARCH;
                }
                else if (searchType.equalsIgnoreCase(SEARCH_TYPE_FAVOURITE_ACTIVITY_SEARCH)){
                    returnType = RETURN_FAVOURITE_ACTIVITY_SEARCH;
                }

                Intent CallbackIntent = new Intent(context, ActivitySearchActivity.class);
                // SINGLE_TOP delivers the callback to onNewIntent of the running instance, and the
                // "RETURN" JSON is passed through unparsed.
                CallbackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                CallbackIntent.putExtra(RETURN_TYPE, returnType);
                CallbackIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));

                context.startActivity(CallbackIntent);
            }
            // we check if the internet error happened only if not HTTP code OK
            else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext()))
            {
                // Shown only when the status is not OK and no connection is found; other failures
                // leave the list unchanged.
                new NetworkConnectivity.ConnectionErrorFragment().show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }

}
