/*
 * Searches foods, favourites (pantry), saved meals, recipes and vitamins through a background REST
 * service, lists the results and opens FoodAddActivity for a tapped row. A submitted query or one
 * of four buttons sets searchType, and Search() starts RESTIntentService with that type and a JSON
 * ETQuery. The service's broadcast reaches the inner FoodSearchReceiver, which is registered only
 * between onResume and onPause. On status 200 the receiver restarts this activity as single-top,
 * passing the JSON and a return code. onNewIntent decodes the JSON into the matching array field,
 * and UpdateList rebuilds the list from it, so searchType must not change between request and
 * reply.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import ca.calvivio.eatracker.android.objects.ETFoodSearch;
import ca.calvivio.eatracker.android.objects.ETPantry;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.objects.ETRecipe;
import ca.calvivio.eatracker.android.objects.ETUserMeal;
import ca.calvivio.eatracker.android.rowadapter.FoodListviewRowAdapter;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

public class FoodSearchActivity extends FragmentActivity {

    /**
     * Created once in onCreate and reused for every register/unregister pair, so the same instance
     * is passed to both calls.
     */
    private FoodSearchReceiver foodSearchReceiver;

    /**
     * Values sent as the FOOD_TYPE extra to FoodAddActivity, telling it how to read FOOD_ITEM.
     * REFRESH_SEARCH is a RETURN_TYPE value instead; being 0, the getIntExtra default, it also
     * applies to any self-intent without RETURN_TYPE.
     */
    public static final int FOOD_SEARCH = 1;
    public static final int PANTRY = 2;
    public static final int USER_MEAL = 3;
    public static final int RECIPE = 4;
    public static final int VITAMIN = 5;
    public static final int REFRESH_SEARCH = 0;

    /**
     * Sent to RESTIntentService as the search type and kept in searchType. The receiver compares
     * these case-insensitively, but UpdateList and showNoItems compare exactly, so the stored
     * value must be one of these exactly as written.
     */
    private static final String SEARCH_TYPE_FOOD_SEARCH = "FoodSearch";
    private static final String SEARCH_TYPE_PANTRY_SEARCH = "PantrySearch";
    private static final String SEARCH_TYPE_MEAL_SEARCH = "MealSearch";
    private static final String SEARCH_TYPE_RECIPE_SEARCH = "RecipeSearch";
    private static final String SEARCH_TYPE_VITAMIN_SEARCH = "VitaminSearch";

    /**
     * Codes the receiver puts in RETURN_TYPE; onNewIntent uses them to choose which array the JSON
     * in RETURN_VALUE is decoded into.
     */
    private static final int RETURN_FOOD_SEARCH = 1;
    private static final int RETURN_MY_PANTRY = 2;
    private static final int RETURN_MY_MEALS = 3;
    private static final int RETURN_MY_RECIPES = 4;
    private static final int RETURN_VITAMINS = 5;

    private static final String RETURN_TYPE = "RETURN_TYPE";
    private static final String RETURN_VALUE = "RETURN_VALUE";

    //Food search variables
    ETFoodSearch[] etFoodSearch;
    /**
     * Last decoded results per type; each is null until its first reply and is only overwritten by
     * a reply of its own type. Food and vitamin results share etFoodSearch.
     */
    ETPantry[] etPantry;
    ETUserMeal[] etUserMeal;
    ETRecipe[] etRecipe;

    /**
     * Buttons change only searchType, so button searches still send the last submitted text as
     * search_text, or null if nothing was submitted yet.
     */
    private String searchType;
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_search);

        // Show the Up button in the action bar.
        setupActionBar();

        // Only built here; registration waits for onResume.
        foodSearchReceiver = new FoodSearchReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register for database query results
        IntentFilter foodSearchFilter = new IntentFilter(FoodSearchReceiver.ACTION_FOOD_SEARCH);
        foodSearchFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered only while resumed, so a reply broadcast arriving while paused is missed and
        // its results are not shown.
        registerReceiver(foodSearchReceiver, foodSearchFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a stopped state reruns the last search so the list is fetched again.
        Search();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(foodSearchReceiver);
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        /* Associate searchable configuration with the SearchView */
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A typed query always runs a plain food search, so all button highlights are cleared
            // first; the keyboard is hidden after the request. Returning true marks the submit as
            // handled by this listener.
            public boolean onQueryTextSubmit(String query) {

                clearButtons();
                searchQuery = query;
                searchType = SEARCH_TYPE_FOOD_SEARCH;
                Search();

                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                return true;
            }

            // Doing nothing here means searches run only on submit, not on each keystroke.
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An intent with no RETURN_TYPE reads 0, which is REFRESH_SEARCH, so it reruns the search.
        int type = intent.getIntExtra(RETURN_TYPE, 0);

        switch (type) {
            case REFRESH_SEARCH:
                Search();
                break;
            case RETURN_FOOD_SEARCH:
                etFoodSearch = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETFoodSearch[].class);
                break;
            case RETURN_MY_PANTRY:
                etPantry = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETPantry[].class);
                break;
            case RETURN_MY_MEALS:
                etUserMeal = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETUserMeal[].class);
                break;
            case RETURN_MY_RECIPES:
                etRecipe = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETRecipe[].class);
                break;
            case RETURN_VITAMINS:
                // Vitamin results share the ETFoodSearch shape and field with food results, so
                // UpdateList's final branch lists both.
                etFoodSearch = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETFoodSearch[].class);
                break;
        }
        // Runs in every case, including refresh, so the list is redrawn at once from the current
        // arrays, before any refreshed reply arrives.
        UpdateList();
    }

    /**
     * Each button handler keeps the same order: reset all highlights, highlight the tapped button,
     * set searchType, then request. The type has to be set before Search() because both the
     * receiver and UpdateList read it when the reply comes.
     */
    public void getFoodFavouritesButtonClick(View view) {
        clearButtons();

        Button button = (Button) findViewById(R.id.favouritesButton);
        button.setBackgroundColor(getResources().getColor(R.color.blue_signup));

        searchType = SEARCH_TYPE_PANTRY_SEARCH;
        Search();
    }

    public void getMyMealsButtonClick(View view) {
        clearButtons();

        Button button = (Button) findViewById(R.id.myMealsButton);
        button.setBackgroundColor(getResources().getColor(R.color.blue_signup));

        searchType = SEARCH_TYPE_MEAL_SEARCH;
        Search();
    }

    public void getMyRecipesButtonClick(View view) {
        clearButtons();

        Button button = (Button) findViewById(R.id.myRecipesButton);
        button.setBackgroundColor(getResources().getColor(R.color.blue_signup));

        searchType = SEARCH_TYPE_RECIPE_SEARCH;
        Search();
    }

    /**
     * Vitamin replies come back as RETURN_VITAMINS but are listed and tapped like food results.
     */
    public void getVitaminsButtonClick(View view) {
        clearButtons();

        Button button = (Button) findViewById(R.id.vitaminsButton);
        button.setBackgroundColor(getResources().getColor(R.color.blue_signup));

        searchType = SEARCH_TYPE_VITAMIN_SEARCH;
        Search();
    }

    /**
     * Sets all four buttons transparent; a typed search has no button, so it leaves none
     * highlighted.
     */
    public void clearButtons()
    {
        Button button = (Button) findViewById(R.id.favouritesButton);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));

        button = (Button) findViewById(R.id.myMealsButton);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));

        button = (Button) findViewById(R.id.myRecipesButton);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));

        button = (Button) findViewById(R.id.vitaminsButton);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // Search database
    private void Search() {

        ETQuery query = new ETQuery();
        query.search_text = searchQuery;
        // Language comes from the device locale's language code, passed through
        // LanguageHelper.GetLanguage.
        query.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
        // Starts at position 1 with the largest int as max, so the query itself sets no smaller
        // limit on results.
        query.start = 1;
        query.max = Integer.MAX_VALUE;

        // The action names the broadcast the service answers with; searchType and the JSON query
        // travel in the intent. The reply arrives later through FoodSearchReceiver.
        startService(RESTIntentService.newIntent(this, FoodSearchReceiver.ACTION_FOOD_SEARCH, searchType,
                query.toJson()));
    }

    /**
     * Precondition: searchType is non-null and the array for it has been decoded. An empty array
     * shows the empty-state layout and returns before any adapter is built. Every type other than
     * pantry, meal or recipe, meaning food and vitamin, falls to etFoodSearch.
     */
    private void UpdateList() {

        FoodListviewRowAdapter adapter;

        if (searchType.equals(SEARCH_TYPE_PANTRY_SEARCH)) {
            if (etPantry.length <= 0) {
                showNoItems(SEARCH_TYPE_PANTRY_SEARCH);
                return;
            }

            showItems();
            adapter = new FoodListviewRowAdapter(this, etPantry);
        } else if (searchType.equals(SEARCH_TYPE_MEAL_SEARCH)) {
            if (etUserMeal.length <= 0) {
                showNoItems(SEARCH_TYPE_MEAL_SEARCH);
                return;
            }

            showItems();
            adapter = new FoodListviewRowAdapter(this, etUserMeal);
        } else if (searchType.equals(SEARCH_TYPE_RECIPE_SEARCH)) {
            if (etRecipe.length <= 0) {
                showNoItems(SEARCH_TYPE_RECIPE_SEARCH);
                return;
            }

            showItems();
            adapter = new FoodListviewRowAdapter(this, etRecipe);
        } else {
            if (etFoodSearch.length <= 0) {
                // An empty string matches no type in showNoItems, so food and vitamin searches get
                // the generic no-results text with no icon.
                showNoItems("");
                return;
            }

            showItems();
            adapter = new FoodListviewRowAdapter(this, etFoodSearch);
        }

        ListView listview = (ListView) findViewById(R.id.listview_food_search);
        listview.setAdapter(adapter);

        // position indexes the same array the adapter was built from; onNewIntent always calls
        // UpdateList after replacing an array, which keeps the two in step.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Intent intent = new Intent(FoodSearchActivity.this, FoodAddActivity.class);

                if (searchType.equals(SEARCH_TYPE_PANTRY_SEARCH)) {
                    intent.putExtra("FOOD_TYPE", PANTRY);
                    intent.putExtra("FOOD_ITEM", etPantry[position].toJson());
                } else if (searchType.equals(SEARCH_TYPE_MEAL_SEARCH)) {
                    intent.putExtra("FOOD_TYPE", USER_MEAL);
                    intent.putExtra("FOOD_ITEM", etUserMeal[position].toJson());
                } else if (searchType.equals(SEARCH_TYPE_RECIPE_SEARCH)) {
                    intent.putExtra("FOOD_TYPE", RECIPE);
                    intent.putExtra("FOOD_ITEM", etRecipe[position].toJson());
                } else if(etFoodSearch[position].user_meal_id > 0) {

                    ETUserMeal etUserMeal = new ETUserMeal();
                    etUserMeal.user_meal_id = etFoodSearch[position].user_meal_id;
                    etUserMeal.meal_name = etFoodSearch[position].user_meal_name;
                    etUserMeal.quantity_measurement_id = 1;
                    etUserMeal.meal_ingredients = etFoodSearch[position].meal_ingredients;

                    intent.putExtra("FOOD_TYPE", USER_MEAL);
                    intent.putExtra("FOOD_ITEM", etUserMeal.toJson());
                } else if (searchType.equals(SEARCH_TYPE_VITAMIN_SEARCH)) {
                    // Return vitamin details
                    intent.putExtra("FOOD_TYPE", VITAMIN);
                    intent.putExtra("FOOD_ITEM", etFoodSearch[position].toJson());
                } else {
                    intent.putExtra("FOOD_TYPE", FOOD_SEARCH);
                    intent.putExtra("FOOD_ITEM", etFoodSearch[position].toJson());
                }

                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * showItems and showNoItems swap the list and the empty-state layout so that only one is
     * visible at a time.
     */
    private void showItems() {

        ListView listview = (ListView) findViewById(R.id.listview_food_search);
        listview.setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_items);
        layout.setVisibility(View.GONE);
    }

    /**
     * The parameter hides the field of the same name; it only selects the icon and message.
     * Passing 0 for every drawable removes the icon for food and vitamin searches.
     */
    private void showNoItems(String searchType) {

        ListView listview = (ListView) findViewById(R.id.listview_food_search);
        listview.setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_items);
        layout.setVisibility(View.VISIBLE);

        TextView text = (TextView) findViewById(R.id.text_no_items);

        if (searchType.equals(SEARCH_TYPE_PANTRY_SEARCH)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favourite, 0, 0);
            text.setText(R.string.label_no_favourite);
        } else if (searchType.equals(SEARCH_TYPE_MEAL_SEARCH)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_meal, 0, 0);
            text.setText(R.string.label_no_meal);
        } else if (searchType.equals(SEARCH_TYPE_RECIPE_SEARCH)) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_recipe, 0, 0);
            text.setText(R.string.label_no_recipe);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            text.setText(R.string.label_no_results);
        }
    }

    /**
     * Receives only while registered, and reads the outer searchType as it is when the reply
     * arrives, not when the request was sent.
     */
    public class FoodSearchReceiver extends BroadcastReceiver {
        public static final String ACTION_FOOD_SEARCH = "ca.calvivio.eatracker.android.FoodSearchActivity.FoodSearchBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing STATUS_CODE reads as 0 and is treated as a failure.
            int statuscode = intent.getIntExtra("STATUS_CODE", 0);
            if (statuscode == 200) {

                int intentType = 0;

                // If searchType matches none of these, intentType stays 0 (REFRESH_SEARCH), and
                // onNewIntent reruns the search instead of decoding.
                if (searchType.equalsIgnoreCase(SEARCH_TYPE_FOOD_SEARCH)) {
                    intentType = RETURN_FOOD_SEARCH;
                } else if (searchType.equalsIgnoreCase(SEARCH_TYPE_PANTRY_SEARCH)) {
                    intentType = RETURN_MY_PANTRY;
                } else if (searchType.equalsIgnoreCase(SEARCH_TYPE_MEAL_SEARCH)) {
                    intentType = RETURN_MY_MEALS;
                } else if (searchType.equalsIgnoreCase(SEARCH_TYPE_RECIPE_SEARCH)) {
                    intentType = RETURN_MY_RECIPES;
                } else if (searchType.equalsIgnoreCase(SEARCH_TYPE_VITAMIN_SEARCH)) {
                    intentType = RETURN_VITAMINS;
                }

                Intent newintent = new Intent(context, FoodSearchActivity.class);
                // With SINGLE_TOP the running instance on top gets this intent through onNewIntent
                // instead of a new instance, so searchType and the arrays stay. The RETURN JSON is
                // passed on unchanged for onNewIntent to parse.
                newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                newintent.putExtra(RETURN_TYPE, intentType);
                newintent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));

                context.startActivity(newintent);
            } else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {

                NetworkConnectivity.ConnectionErrorFragment dialog = new NetworkConnectivity.ConnectionErrorFragment();
                dialog.show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }
}
