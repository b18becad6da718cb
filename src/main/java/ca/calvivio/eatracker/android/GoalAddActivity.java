/*
 * Lets the user add a goal on one of two pages, either picked from server-supplied lists or typed
 * in, with action-bar tabs kept in step with a swipeable pager. Server calls go through
 * RESTIntentService, and each reply comes back as a broadcast to one of three receivers, which are
 * registered only while the activity is resumed. On HTTP 200, the two lookup receivers restart
 * this activity as single-top, so onNewIntent parses the JSON reply, puts a prompt item first and
 * passes the array to the predefined fragment. The add action is handed to whichever page is
 * showing, and a successful add returns to the dashboard.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETGoalCategory;
import ca.calvivio.eatracker.android.objects.ETGoalPredefined;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;

import java.net.HttpURLConnection;

public class GoalAddActivity extends _EATRACKER_ACTIVITY implements ActionBar.TabListener {
    /**
     * One-based page ids: subtracting 1 gives the pager position used with getItem, and the
     * predefined value also becomes that fragment's root view id.
     */
    public static final int FRAGMENT_ID_PREDEFINED_GOAL = 1;
    public static final int FRAGMENT_ID_CUSTOM_GOAL = 2;

    /**
     * Values of the RETURN_TYPE extra that tell onNewIntent which list the RETURN_VALUE JSON
     * holds; the default 0 matches neither.
     */
    private static final int RETURN_GOAL_CATEGORY = 1;
    private static final int RETURN_GOAL = 2;

    AddGoalPagerAdapter goalAdapter;
    ViewPager pagerAddGoal;

    /**
     * Extra keys for the self-directed intents; RETURN_TYPE is also reused to pass the refresh
     * request to the dashboard.
     */
    private static final String RETURN_TYPE = "RETURN_TYPE";
    private static final String RETURN_VALUE = "RETURN_VALUE";

    private GetGoalCategoryReceiver getGoalCategoryReceiver;
    private GetGoalReceiver getGoalReceiver;
    private AddGoalReceiver addGoalReceiver;

    /**
     * Server lists with a prompt item already at index 0, so each spinner position equals the
     * array index; etGoalPredefined is null when no category is chosen.
     */
    private ETGoalCategory[] etGoalCategory;
    private ETGoalPredefined[] etGoalPredefined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_add);
        // Create the adapter that will return a fragment for add actions
        goalAdapter = new AddGoalPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        pagerAddGoal = (ViewPager) findViewById(R.id.pager_add_goal);
        pagerAddGoal.setAdapter(goalAdapter);

        // When swiping between different sections, select the corresponding
        // tab. We can also use ActionBar.Tab#select() to do this if we have
        // a reference to the Tab.
        final ActionBar actionBar = getActionBar();
        // Without an action bar no tabs are built, but the pager still swipes between both pages.
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Moves the selected tab when the user swipes; onTabSelected does the reverse, moving
            // the pager when a tab is tapped.
            pagerAddGoal.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                }
            });

            // For each of the sections in the app, add a tab to the action bar.
            for (int idx = 0; idx < goalAdapter.getCount(); idx++) {
                actionBar.addTab(actionBar.newTab()
                        .setText(goalAdapter.getPageTitle(idx))
                        .setTabListener(this));
            }
        }

        // Created once here, then registered in onResume and unregistered in onPause, so each
        // register has a matching unregister.
        getGoalCategoryReceiver = new GetGoalCategoryReceiver();
        getGoalReceiver = new GetGoalReceiver();
        addGoalReceiver = new AddGoalReceiver();

        // The category request starts at once, and its reply arrives through
        // GetGoalCategoryReceiver.
        GetGoalCategory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each filter matches the reply action string that is passed to
        // RESTIntentService.newIntent for the matching request.
        IntentFilter filter = new IntentFilter(GetGoalCategoryReceiver.ACTION_GET_GOAL_CATEGORY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(getGoalCategoryReceiver, filter);

        filter = new IntentFilter(GetGoalReceiver.ACTION_GET_GOAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(getGoalReceiver, filter);

        filter = new IntentFilter(AddGoalReceiver.ACTION_ADD_GOAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(addGoalReceiver, filter);
    }

    /**
     * From API 33, registration passes RECEIVER_NOT_EXPORTED so the receivers take only broadcasts
     * from this app; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(getGoalCategoryReceiver);
        unregisterReceiver(getGoalReceiver);
        unregisterReceiver(addGoalReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add:
                // Page 0 is the predefined form and page 1 the custom form; getItem returns the
                // instances the adapter tracks, including restored ones.
                switch (pagerAddGoal.getCurrentItem()) {
                    case 0:
                        GoalAddPredefinedFragment fragmentPredefined = (GoalAddPredefinedFragment) goalAdapter.getItem(FRAGMENT_ID_PREDEFINED_GOAL - 1);
                        fragmentPredefined.AddGoal();
                        break;
                    case 1:
                        GoalAddCustomFragment fragmentCustom = (GoalAddCustomFragment) goalAdapter.getItem(FRAGMENT_ID_CUSTOM_GOAL - 1);
                        fragmentCustom.AddGoal();
                        break;
                }
                break;
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents tagged by the receivers carry RETURN_TYPE; any other intent reads 0 here
        // and is ignored.
        switch (intent.getIntExtra(RETURN_TYPE, 0)) {
            case RETURN_GOAL_CATEGORY:
                String strEtGoalCategory = intent.getStringExtra(RETURN_VALUE);
                // The RETURN_VALUE string is a JSON array parsed into category objects before the
                // prompt item is added.
                etGoalCategory = RESTHelper.get().fromJson(strEtGoalCategory, ETGoalCategory[].class);
                UpdateGoalCategory();
                break;
            case RETURN_GOAL:
                String strEtGoalPredefined = intent.getStringExtra(RETURN_VALUE);
                etGoalPredefined = RESTHelper.get().fromJson(strEtGoalPredefined, ETGoalPredefined[].class);
                UpdateGoal();
                break;
        }
    }

    private void GetGoalCategory() {
        ETQuery query = new ETQuery();
        // The device locale's language code is mapped by LanguageHelper and sent with the query so
        // names come back in that language.
        query.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());

        // Start the service
        startService(RESTIntentService.newIntent(this, GetGoalCategoryReceiver.ACTION_GET_GOAL_CATEGORY,"GetGoalCategory", query.toJson()));
    }

    private void UpdateGoalCategory() {
        // Add "Choose" as first item
        ETGoalCategory etGoalCategoryWithPrompt[] = new ETGoalCategory[etGoalCategory.length + 1];

        ETGoalCategory etPromptItem = new ETGoalCategory();
        // Id 0 marks the prompt, which GetGoal treats as no category chosen.
        etPromptItem.goal_category_id = 0;
        etPromptItem.goal_category_name = this.getString(R.string.prompt_select_category);
        etPromptItem.order = 0;

        etGoalCategoryWithPrompt[0] = etPromptItem;
        System.arraycopy(etGoalCategory, 0, etGoalCategoryWithPrompt, 1, etGoalCategory.length);

        etGoalCategory = etGoalCategoryWithPrompt;

        GoalAddPredefinedFragment fragmentPredefined = (GoalAddPredefinedFragment) goalAdapter.getItem(FRAGMENT_ID_PREDEFINED_GOAL - 1);
        fragmentPredefined.UpdateGoalCategory(etGoalCategory);
    }

    /**
     * Called by the category spinner with the chosen item's id: a positive id fetches that
     * category's goals, while the prompt's id 0 clears the goal list.
     */
    public void GetGoal(int goal_category_id) {
        if (goal_category_id > 0) {
            ETQuery query = new ETQuery();
            query.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
            query.goal_category_id = goal_category_id;

            // Start the service
            startService(RESTIntentService.newIntent(this, GetGoalReceiver.ACTION_GET_GOAL,"GetPredefinedGoals", query.toJson()));
        } else {
            // Passing null through UpdateGoal gives the goal spinner a null adapter, so it shows
            // nothing and the predefined form cannot validate.
            etGoalPredefined = null;
            UpdateGoal();
        }
    }

    private void UpdateGoal() {
        // A null list is passed on unchanged, so no prompt item is added to an empty selection.
        if (etGoalPredefined != null) {
            // Add "Choose" as first item
            ETGoalPredefined etGoalPredefinedWithPrompt[] = new ETGoalPredefined[etGoalPredefined.length + 1];

            ETGoalPredefined etPromptItem = new ETGoalPredefined();
            // Id 0 makes the predefined fragment's ValidateGoal reject the prompt if it is still
            // selected.
            etPromptItem.predefined_goal_id = 0;
            etPromptItem.goal = this.getString(R.string.prompt_select_goal);
            etPromptItem.frequency = 0;

            etGoalPredefinedWithPrompt[0] = etPromptItem;
            System.arraycopy(etGoalPredefined, 0, etGoalPredefinedWithPrompt, 1, etGoalPredefined.length);

            etGoalPredefined = etGoalPredefinedWithPrompt;
        }
        GoalAddPredefinedFragment fragmentPredefined = (GoalAddPredefinedFragment) goalAdapter.getItem(FRAGMENT_ID_PREDEFINED_GOAL - 1);
        fragmentPredefined.UpdateGoal(etGoalPredefined);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        pagerAddGoal.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * getItem always returns the two fragments the pager shows. That lets the activity call methods
     * on the fragments through getItem. An unknown position falls back to the predefined page.
     */
    private class AddGoalPagerAdapter extends FragmentPagerAdapter {
        /**
         * Built before the pager asks for them, so the activity can push data through getItem at
         * any time; instantiateItem may swap them for restored instances.
         */
        GoalAddPredefinedFragment addPredefinedGoal = GoalAddPredefinedFragment.newInstance("1");
        GoalAddCustomFragment addCustomGoal = GoalAddCustomFragment.newInstance("2");

        public AddGoalPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return addPredefinedGoal;
                case 1:
                    return addCustomGoal;
                default:
                    return addPredefinedGoal;
            }
        }

        /**
         * After the activity is recreated, the pager shows the restored fragments instead of the
         * new ones above, so these fields are pointed at them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 1 maps to the custom form and any other position to the predefined form,
            // the same split that getItem uses.
            if (position == 1) {
                addCustomGoal = (GoalAddCustomFragment) fragment;
            } else {
                addPredefinedGoal = (GoalAddPredefinedFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only position 1 gets the custom label; every other position gets the predefined
            // label.
            switch (position) {
                case 1:
                    return getResources().getString(R.string.label_custom);
                default:
                    return getResources().getString(R.string.label_predefined);
            }
        }
    }

    /**
     * On success, the reply is not applied here: the activity is restarted single-top, so an
     * instance already on top receives the JSON in onNewIntent, tagged RETURN_GOAL_CATEGORY.
     */
    public class GetGoalCategoryReceiver extends BroadcastReceiver {
        public static final String ACTION_GET_GOAL_CATEGORY =
                "ca.calvivio.eatracker.android.FoodAddActivity.GetGoalCategoryReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing STATUS_CODE reads as 0 and takes the error branch.
            int httpStatus = intent.getIntExtra("STATUS_CODE", 0);
            switch (httpStatus) {
                case HttpURLConnection.HTTP_OK:
                    Intent directIntent = new Intent(context, GoalAddActivity.class);
                    directIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    directIntent.putExtra(RETURN_TYPE, RETURN_GOAL_CATEGORY);
                    directIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
                    context.startActivity(directIntent);
                    break;
                default:
                    // A non-200 status shows the connection dialog only when there is no internet;
                    // otherwise it is dropped with no message.
                    if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                        NetworkConnectivity.ConnectionErrorFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                        connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
                    }
            }
        }
    }

    /**
     * Same relay as the category receiver, but tags the payload RETURN_GOAL so onNewIntent
     * refreshes the goal spinner.
     */
    public class GetGoalReceiver extends BroadcastReceiver {
        public static final String ACTION_GET_GOAL =
                "ca.calvivio.eatracker.android.FoodAddActivity.GetGoalReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int httpStatus = intent.getIntExtra("STATUS_CODE", 0);
            switch (httpStatus) {
                case HttpURLConnection.HTTP_OK:
                    Intent directIntent = new Intent(context, GoalAddActivity.class);
                    directIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    directIntent.putExtra(RETURN_TYPE, RETURN_GOAL);
                    directIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
                    context.startActivity(directIntent);
                    break;
                default:
                    if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                        NetworkConnectivity.ConnectionErrorFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                        connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
                    }
            }
        }
    }

    /**
     * Handles the reply to the LogAddGoal call sent by either fragment's AddGoal.
     */
    public class AddGoalReceiver extends BroadcastReceiver {
        public static final String ACTION_ADD_GOAL =
                "ca.calvivio.eatracker.android.FoodAddActivity.AddGoalReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int httpStatus = intent.getIntExtra("STATUS_CODE", 0);
            switch (httpStatus) {
                case HttpURLConnection.HTTP_OK:
                    Toast.makeText(getApplicationContext(), R.string.toast_goal_added, Toast.LENGTH_SHORT).show();

                    // CLEAR_TOP with SINGLE_TOP clears any activities above an existing dashboard
                    // in the task, including this one, and hands REFRESH_GOALS_DASHBOARD to it in
                    // RETURN_TYPE.
                    Intent newIntent = new Intent(GoalAddActivity.this, DashboardActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    newIntent.putExtra(RETURN_TYPE, DashboardActivity.REFRESH_GOALS_DASHBOARD);
                    startActivity(newIntent);
                    break;
                default:
                    if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                        NetworkConnectivity.ConnectionErrorFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                        connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
                    }
            }
        }
    }
}
