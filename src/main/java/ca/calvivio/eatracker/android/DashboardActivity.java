/*
 * Shows one day's food and activity tracking at a time in an endlessly swipeable date pager, and
 * lets a navigation drawer switch the page between a summary view, a daily food view and a daily
 * activity view. Data is never loaded directly. A Get… method starts RESTIntentService with an
 * action string. The receiver registered under that action in onResume handles the reply and
 * relaunches this activity as single-top, with a RETURN_TYPE code and the JSON body. onNewIntent
 * then parses the body into a field, redraws child 0 of the pager and often starts the next
 * request, so each section loads as a serial chain. Deletes remove the row locally first; a
 * successful server reply then triggers a REFRESH code that reloads the whole section.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.calvivio.eatracker.android.infiniteviewpager.InfinitePagerAdapter;
import ca.calvivio.eatracker.android.infiniteviewpager.InfiniteViewPager;
import ca.calvivio.eatracker.android.objects.ActiveDate;
import ca.calvivio.eatracker.android.objects.DailyActivity;
import ca.calvivio.eatracker.android.objects.DailyMenu;
import ca.calvivio.eatracker.android.objects.ETDailyActivity;
import ca.calvivio.eatracker.android.objects.ETDailyActivityTotals;
import ca.calvivio.eatracker.android.objects.ETDailyFGSTotals;
import ca.calvivio.eatracker.android.objects.ETDailyMenu;
import ca.calvivio.eatracker.android.objects.ETMessage;
import ca.calvivio.eatracker.android.objects.ETNutrientTotals;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.objects.ETSummaryTotals;
import ca.calvivio.eatracker.android.rowadapter.DailyActivityRowAdapter;
import ca.calvivio.eatracker.android.rowadapter.DailyMenuRowAdapter;
import ca.calvivio.eatracker.android.rowadapter.MessageDashboardRowAdapter;
import ca.calvivio.eatracker.android.rowadapter.NavitagionDrawerRowAdapter;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.ExtendedListView;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;
import ca.calvivio.eatracker.android.util.TextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DashboardActivity extends _EATRACKER_ACTIVITY {
	/**
	 * Codes carried in the RETURN_TYPE extra: each receiver stamps one on the intent it relaunches
	 * with, and onNewIntent switches on it. The RETURN codes come with a JSON body; the REFRESH
	 * codes carry none and only start a reload.
	 */
	private static final int RETURN_SUMMARY = 1;
	private static final int RETURN_GOALS_DASHBOARD = 2;
	private static final int RETURN_MESSAGES_DASHBOARD = 3;
	public static final int REFRESH_GOALS_DASHBOARD = 4;
	public static final int REFRESH_MESSAGES_DASHBOARD = 5;
	private static final int RETURN_DAILY_MENU_BREAKFAST = 6;
	private static final int RETURN_DAILY_MENU_LUNCH = 7;
	private static final int RETURN_DAILY_MENU_DINNER = 8;
	public static final int REFRESH_DAILY_MENU = 9;
	private static final int RETURN_DAILY_ACTIVITY_LOW = 10;
	private static final int RETURN_DAILY_ACTIVITY_MODERATE = 11;
	private static final int RETURN_DAILY_ACTIVITY_HIGH = 12;
	public static final int REFRESH_DAILY_ACTIVITY = 13;
	private static final int RETURN_NUTRIENT_SUMMARY = 14;
	private static final int RETURN_ACTIVITY_SUMMARY = 15;
	private static final int RETURN_FGS_SUMMARY =16;
	private static final int RETURN_PENDING_GOALS = 17;
	private static final int RETURN_ACEPTED_GOAL = 18;
	private static final int RETURN_REJECTED_GOAL = 19;
	/**
	 * Extra keys shared by the receivers, which write them, and onNewIntent, which reads them;
	 * RETURN_VALUE holds the raw JSON reply.
	 */
	public static final String RETURN_TYPE = "RETURN_TYPE";
	public static final String RETURN_VALUE = "RETURN_VALUE";
	/**
	 * meal_id values that DailyMenuFilter matches against, also passed as the "meal" argument to
	 * DailyMenuOptionsFragment and switched on in DeleteDailyMealItem.
	 */
	private static final int DAILY_MENU_BREAKFAST = 1;
	private static final int DAILY_MENU_MORNING_SNACK = 2;
	private static final int DAILY_MENU_LUNCH = 3;
	private static final int DAILY_MENU_AFTERNOON_SNACK = 4;
	private static final int DAILY_MENU_DINNER = 5;
	private static final int DAILY_MENU_EVENING_SNACK = 6;
	/**
	 * Values passed as the "pal" argument to DailyActivityOptionsFragment and switched on in
	 * DeleteDailyActivityItem to pick one of the three activity lists.
	 */
	private static final int ACTIVITY_LEVEL_LOW = 1;
	private static final int ACTIVITY_LEVEL_MODERATE = 2;
	private static final int ACTIVITY_LEVEL_HIGH = 3;
	/**
	 * One receiver per request type, created once in onCreate, registered in onResume and
	 * unregistered in onPause, so replies only reach the activity while it is in the foreground.
	 */
	private GetSummaryReceiver getSummaryReceiver;
	private GetMessagesDashboardReceiver getMessagesDashboardReceiver;
	private DeleteMessageDashboardReceiver deleteMessageDashboardReceiver;
	private GetNutrientSummaryReceiver getNutrientSummaryReceiver;
	private GetActivitySummaryReceiver getActivitySummaryReceiver;
	private GetFGSSummaryReceiver getFGSSummaryReceiver;
	private GetDailyMenuBreakfastReceiver getDailyMenuBreakfastReceiver;
	private GetDailyMenuLunchReceiver getDailyMenuLunchReceiver;
	private GetDailyMenuDinnerReceiver getDailyMenuDinnerReceiver;
	private RemoveFoodDailyMenuReceiver removeFoodDailyMenuReceiver;
	private GetDailyActivityLowReceiver getDailyActivityLowReceiver;
	private GetDailyActivityModerateReceiver getDailyActivityModerateReceiver;
	private GetDailyActivityHighReceiver getDailyActivityHighReceiver;
	private RemoveActivityDailyActivityReceiver removeActivityDailyActivityReceiver;
	/**
	 * Rows currently shown in each list view; an index in one of these lists is the same as the
	 * row position a click reports, which the delete methods rely on.
	 */
	private ArrayList<ETDailyMenu> etDailyMenuBreakfast;
	private ArrayList<ETDailyMenu> etDailyMenuMorningSnack;
	private ArrayList<ETDailyMenu> etDailyMenuLunch;
	private ArrayList<ETDailyMenu> etDailyMenuAfternoonSnack;
	private ArrayList<ETDailyMenu> etDailyMenuDinner;
	private ArrayList<ETDailyMenu> etDailyMenuEveningSnack;
	private ArrayList<ETDailyActivity> etDailyActivityLow;
	private ArrayList<ETDailyActivity> etDailyActivityModerate;
	private ArrayList<ETDailyActivity> etDailyActivityHigh;
	private ArrayList<ETMessage> etMessageList;
	/**
	 * Latest parsed totals, replaced whole by onNewIntent and read only by the matching Update
	 * method.
	 */
	private ETDailyFGSTotals etDailyFGSTotals;
	private ETNutrientTotals etNutrientTotals;
	private ETDailyActivityTotals etActivityTotals;
	private ETSummaryTotals etSummatyTotals;
	/**
	 * Adapters are rebuilt on every update rather than refreshed in place, so these hold only the
	 * most recent one.
	 */
	private DailyActivityRowAdapter lowActivityAdapter;
	private DailyActivityRowAdapter moderateActivityAdapter;
	private DailyActivityRowAdapter highActivityAdapter;
	private DailyMenuRowAdapter breakfastAdapter;
	private DailyMenuRowAdapter morningSnackAdapter;
	private DailyMenuRowAdapter lunchAdapter;
	private DailyMenuRowAdapter afternoonSnackAdapter;
	private DailyMenuRowAdapter dinnerAdapter;
	private DailyMenuRowAdapter eveningSnackAdapter;
	private MessageDashboardRowAdapter messageAdapter;
	/**
	 * Page-change bookkeeping: flagPageScrollFinished becomes 1 when a scroll settles and
	 * flagPageSelected becomes 1 on a selection; CheckPageChanged combines them. navigationItem is
	 * the drawer position of the visible section (0 summary, 1 food, 2 activity) and indexes
	 * mDrawerItems for the title.
	 */
	DashboardCollectionPagerAdapter mDashboardCollectionPagerAdapter;
	InfiniteViewPager mViewPager;
	int flagPageSelected;
	int flagPageScrollFinished;
	int navigationItem;
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	private ArrayList<String> mDrawerItems;
	/**
	 * Forwards drawer taps to selectItem with the row position, which matches the order of the
	 * navigation_drawer string array.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Builds the drawer and the date pager, creates the receivers, then calls CheckNavigationItem
	 * to load the summary section for the stored effective date. Receivers are registered only
	 * later, in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		flagPageSelected = 0;
		flagPageScrollFinished = 0;
		navigationItem = 0;
		// Drawer labels come from a resource array; selectItem treats positions 0–4 by fixed
		// meaning, so the array order must match.
		mDrawerItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.navigation_drawer)));
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new NavitagionDrawerRowAdapter(this, mDrawerItems));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Invalidating the options menu on open and close makes onPrepareOptionsMenu run again,
		// which hides the add action while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				invalidateOptionsMenu();
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		final ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		// The pager starts on the date DateHelper holds as effective, so reopening the screen
		// returns to the last viewed day.
		mDashboardCollectionPagerAdapter = new DashboardCollectionPagerAdapter(DateHelper.getEffectiveDate(this));
		mViewPager = (InfiniteViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mDashboardCollectionPagerAdapter);
		mViewPager.setPageMargin(20);
		final Context context = this;
		// Page changes write the newly shown date back into DateHelper, and all Get… requests read
		// it from there.
		mViewPager.setOnInfinitePageChangeListener(new InfiniteViewPager.OnInfinitePageChangeListener() {
			@Override
			public void onPageSelected(Object item) {
				// The date is read from the tag set in instantiateItem; findViewById returns the
				// first matching view in the pager's hierarchy.
				LinearLayout layoutDashboard = (LinearLayout) mViewPager.findViewById(R.id.layout_dashboard_calendar);
				DateHelper.setEffectiveDate(context, DateHelper.StringToDateFormat(layoutDashboard.getTag().toString()));
				flagPageSelected = 1;
				// Reloading and logging the change happens only when CheckPageChanged confirms a
				// completed swipe, not on every selection callback.
				if(CheckPageChanged()) {
					CheckNavigationItem();
					Intent rest = RESTIntentService.newIntent(DashboardActivity.this, "LOG_DATE_CHANGE", "LogDateChange", DateHelper.getEffectiveDateString(DashboardActivity.this));
					startService(rest);
				}
			}
			
			@Override
			public void onPageScrolled(Object item, float v, int i) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Marks that a scroll has settled; CheckPageChanged consumes this on the next
				// selection.
				if(state == ViewPager.SCROLL_STATE_IDLE)
					flagPageScrollFinished = 1;
			}
		});
		
		getSummaryReceiver = new GetSummaryReceiver();
		getMessagesDashboardReceiver = new GetMessagesDashboardReceiver();
		deleteMessageDashboardReceiver = new DeleteMessageDashboardReceiver();
		getNutrientSummaryReceiver = new GetNutrientSummaryReceiver();
		getFGSSummaryReceiver = new GetFGSSummaryReceiver();
		getDailyMenuBreakfastReceiver = new GetDailyMenuBreakfastReceiver();
		getDailyMenuLunchReceiver = new GetDailyMenuLunchReceiver();
		getDailyMenuDinnerReceiver = new GetDailyMenuDinnerReceiver();
		removeFoodDailyMenuReceiver = new RemoveFoodDailyMenuReceiver();
		getActivitySummaryReceiver = new GetActivitySummaryReceiver();
		getDailyActivityLowReceiver = new GetDailyActivityLowReceiver();
		getDailyActivityModerateReceiver = new GetDailyActivityModerateReceiver();
		getDailyActivityHighReceiver = new GetDailyActivityHighReceiver();
		removeActivityDailyActivityReceiver = new RemoveActivityDailyActivityReceiver();
		
		// Initial load; navigationItem is 0 here, so this shows the summary section and requests
		// its totals.
		CheckNavigationItem();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's restored open or closed state once
		// the view hierarchy is ready.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The drawer toggle consumes the home button first; of the other items, only the add action is
	 * handled here, and it opens AddPickerFragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(mDrawerToggle.onOptionsItemSelected(item))
			return true;
		else if(item.getItemId() != R.id.action_dashboard_add)
			return super.onOptionsItemSelected(item);
		DialogFragment dlgAdd = new AddPickerFragment();
		dlgAdd.show(getSupportFragmentManager(), "addPicker");
		return true;
	}
	
	/**
	 * Returning from another activity, such as the food or activity search, reloads the current
	 * section so new entries appear.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		CheckNavigationItem();
	}
	
	/**
	 * Each receiver listens only for its own action string plus CATEGORY_DEFAULT. These must stay
	 * in step with the unregister calls in onPause, since unregistering a receiver that was never
	 * registered throws.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter getSummaryReceiverFilter = new IntentFilter(GetSummaryReceiver.ACTION_GET_SUMMARY);
		getSummaryReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getSummaryReceiver, getSummaryReceiverFilter);
		
		IntentFilter getMessagesDashboardReceiverFilter = new IntentFilter(GetMessagesDashboardReceiver.ACTION_GET_MESSAGES_DASHBOARD);
		getMessagesDashboardReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getMessagesDashboardReceiver, getMessagesDashboardReceiverFilter);
		
		IntentFilter deleteMessageDashboardReceiverFilter = new IntentFilter(DeleteMessageDashboardReceiver.ACTION_DELETE_MESSAGE_DASHBOARD);
		deleteMessageDashboardReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(deleteMessageDashboardReceiver, deleteMessageDashboardReceiverFilter);
		
		IntentFilter getNutrientSummaryReceiverFilter = new IntentFilter(GetNutrientSummaryReceiver.ACTION_GET_SUMMARY);
		getNutrientSummaryReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getNutrientSummaryReceiver, getNutrientSummaryReceiverFilter);
		
		IntentFilter getFGSSummaryReceiverFilter = new IntentFilter(GetFGSSummaryReceiver.ACTION_GET_SUMMARY);
		getFGSSummaryReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getFGSSummaryReceiver, getFGSSummaryReceiverFilter);
		
		IntentFilter getDailyMenuBreakfastReceiverFilter = new IntentFilter(GetDailyMenuBreakfastReceiver.ACTION_GET_DAILY_MENU_BREAKFAST);
		getDailyMenuBreakfastReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyMenuBreakfastReceiver, getDailyMenuBreakfastReceiverFilter);
		
		IntentFilter getDailyMenuLunchReceiverFilter = new IntentFilter(GetDailyMenuLunchReceiver.ACTION_GET_DAILY_MENU_LUNCH);
		getDailyMenuLunchReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyMenuLunchReceiver, getDailyMenuLunchReceiverFilter);
		
		IntentFilter getDailyMenuDinnerReceiverFilter = new IntentFilter(GetDailyMenuDinnerReceiver.ACTION_GET_DAILY_MENU_DINNER);
		getDailyMenuDinnerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyMenuDinnerReceiver, getDailyMenuDinnerReceiverFilter);
		
		IntentFilter removeFoodDailyMenuReceiverFilter = new IntentFilter(RemoveFoodDailyMenuReceiver.ACTION_REMOVE_FOOD_DAILY_MENU);
		removeFoodDailyMenuReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(removeFoodDailyMenuReceiver, removeFoodDailyMenuReceiverFilter);
		
		IntentFilter getDailyActivityLowReceiverFilter = new IntentFilter(GetDailyActivityLowReceiver.ACTION_GET_DAILY_ACTIVITY_LOW);
		getDailyActivityLowReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyActivityLowReceiver, getDailyActivityLowReceiverFilter);
	
		IntentFilter getActivitySummaryReceiverFilter = new IntentFilter(GetActivitySummaryReceiver.ACTION_GET_SUMMARY);
		getActivitySummaryReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getActivitySummaryReceiver, getActivitySummaryReceiverFilter);
		
		IntentFilter getDailyActivityModerateReceiverFilter = new IntentFilter(GetDailyActivityModerateReceiver.ACTION_GET_DAILY_ACTIVITY_MODERATE);
		getDailyActivityModerateReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyActivityModerateReceiver, getDailyActivityModerateReceiverFilter);
		
		IntentFilter getDailyActivityHighReceiverFilter = new IntentFilter(GetDailyActivityHighReceiver.ACTION_GET_DAILY_ACTIVITY_HIGH);
		getDailyActivityHighReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(getDailyActivityHighReceiver, getDailyActivityHighReceiverFilter);
		
		IntentFilter removeActivityDailyActivityReceiverFilter = new IntentFilter(RemoveActivityDailyActivityReceiver.ACTION_REMOVE_ACTIVITY_DAILY_ACTIVITY);
		removeActivityDailyActivityReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(removeActivityDailyActivityReceiver, removeActivityDailyActivityReceiverFilter);
	}
	
	/**
	 * Mirrors onResume one for one; replies that arrive while paused are not delivered to these
	 * receivers.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(getSummaryReceiver);
		unregisterReceiver(getMessagesDashboardReceiver);
		unregisterReceiver(deleteMessageDashboardReceiver);
		unregisterReceiver(getNutrientSummaryReceiver);
		unregisterReceiver(getFGSSummaryReceiver);
		unregisterReceiver(getDailyMenuBreakfastReceiver);
		unregisterReceiver(getDailyMenuLunchReceiver);
		unregisterReceiver(getDailyMenuDinnerReceiver);
		unregisterReceiver(removeFoodDailyMenuReceiver);
		unregisterReceiver(getActivitySummaryReceiver);
		unregisterReceiver(getDailyActivityLowReceiver);
		unregisterReceiver(getDailyActivityModerateReceiver);
		unregisterReceiver(getDailyActivityHighReceiver);
		unregisterReceiver(removeActivityDailyActivityReceiver);
	}
	
	/**
	 * Entry point for all server replies, relaunched here by the receivers. An intent without
	 * RETURN_TYPE reads as 0, matches no case and does nothing. Cases that start another request
	 * form the load chains: summary then messages; nutrients, then food-group servings, then
	 * breakfast, lunch and dinner; activity totals, then low, moderate and high lists. For
	 * example, the food section issues six requests in series, each started only after the
	 * previous reply has been drawn.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		int returnType = intent.getIntExtra(RETURN_TYPE, 0);
		switch(returnType) {
			case RETURN_SUMMARY:
				etSummatyTotals = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETSummaryTotals.class);
				UpdateDailySummary();
				GetMessages();
				break;
			case RETURN_MESSAGES_DASHBOARD:
				etMessageList = new ArrayList<ETMessage>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETMessage[].class)));
				UpdateMessageList();
				break;
			case REFRESH_MESSAGES_DASHBOARD:
				GetMessages();
				break;
			case RETURN_DAILY_MENU_BREAKFAST:
				// One reply holds both breakfast and morning-snack rows; DailyMenuFilter splits
				// them by meal_id. Lunch and dinner replies do the same with their snacks.
				ArrayList<ETDailyMenu> etDailyMenu = new ArrayList<ETDailyMenu>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyMenu[].class)));
				etDailyMenuBreakfast = DailyMenuFilter(etDailyMenu, DAILY_MENU_BREAKFAST);
				etDailyMenuMorningSnack = DailyMenuFilter(etDailyMenu, DAILY_MENU_MORNING_SNACK);
				UpdateBreakfast();
				GetLunch();
				break;
			case RETURN_DAILY_MENU_LUNCH:
				etDailyMenu = new ArrayList<ETDailyMenu>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyMenu[].class)));
				etDailyMenuLunch = DailyMenuFilter(etDailyMenu, DAILY_MENU_LUNCH);
				etDailyMenuAfternoonSnack = DailyMenuFilter(etDailyMenu, DAILY_MENU_AFTERNOON_SNACK);
				UpdateLunch();
				GetDinner();
				break;
			case RETURN_DAILY_MENU_DINNER:
				etDailyMenu = new ArrayList<ETDailyMenu>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyMenu[].class)));
				etDailyMenuDinner = DailyMenuFilter(etDailyMenu, DAILY_MENU_DINNER);
				etDailyMenuEveningSnack = DailyMenuFilter(etDailyMenu, DAILY_MENU_EVENING_SNACK);
				UpdateDinner();
				break;
			// A successful food delete reloads the food section from the nutrient totals down, so
			// the totals reflect the removal as well as the lists.
			case REFRESH_DAILY_MENU:
				GetFoodSummary();
				break;
			case RETURN_DAILY_ACTIVITY_LOW:
				etDailyActivityLow = new ArrayList<ETDailyActivity>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyActivity[].class)));
				UpdateLowActivity();
				GetModerateActivity();
				break;
			case RETURN_DAILY_ACTIVITY_MODERATE:
				etDailyActivityModerate = new ArrayList<ETDailyActivity>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyActivity[].class)));
				UpdateModerateActivity();
				GetHighActivity();
				break;
			case RETURN_DAILY_ACTIVITY_HIGH:
				etDailyActivityHigh = new ArrayList<ETDailyActivity>(Arrays.asList(RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyActivity[].class)));
				UpdateHighActivity();
				break;
			// A successful activity delete reloads from the activity totals down through all three
			// lists.
			case REFRESH_DAILY_ACTIVITY:
				GetActivitySummary();
				break;
			case RETURN_NUTRIENT_SUMMARY:
				etNutrientTotals = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETNutrientTotals.class);
				UpdateFoodSummary();
				GetFGSSummary();
				break;
			case RETURN_ACTIVITY_SUMMARY:
				etActivityTotals = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyActivityTotals.class);
				UpdateActivitySummary();
				GetLowActivity();
				break;
			case RETURN_FGS_SUMMARY:
				etDailyFGSTotals = RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETDailyFGSTotals.class);
				UpdateFGSSummary();
				GetBreakfast();
			default:
				break;
		}
	}
	
	/**
	 * Touch on the swipe strip of a page turns pager swiping on; touches on the content sections
	 * call swipeOff, so lists can scroll without changing the day.
	 */
	public void swipeOn(View view) {
		mViewPager.setSwipeable(true);
	}
	
	public void swipeOff(View view) {
		mViewPager.setSwipeable(false);
	}
	
	/**
	 * Returns a new list with only the rows whose meal_id equals menuId, keeping their order; the
	 * input is not changed. For example, rows with meal_id [1, 2, 1] and menuId 1 give rows 0 and
	 * 2, and an empty input gives an empty list.
	 */
	private ArrayList<ETDailyMenu> DailyMenuFilter(ArrayList<ETDailyMenu> dailyMenu, int menuId) {
		ArrayList<ETDailyMenu> dailyMealFilter = new ArrayList<ETDailyMenu>();
		for(int i = 0; i < dailyMenu.size(); i++) {
			if(dailyMenu.get(i).meal_id == menuId)
				dailyMealFilter.add(dailyMenu.get(i));
		}
		return dailyMealFilter;
	}
	
	/**
	 * Returns true only when a scroll had settled and a page has been selected, and it consumes
	 * the settled flag. Trace: IDLE sets flagPageScrollFinished to 1; the next onPageSelected sets
	 * flagPageSelected to 1 and this returns true, resetting the first flag to 0; another
	 * selection without an IDLE in between returns false.
	 */
	private boolean CheckPageChanged() {
		if(flagPageScrollFinished == 1) {
			flagPageScrollFinished = 0;
			if(flagPageSelected == 1) {
				flagPageScrollFinished = 0;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the title from the drawer label, shows the matching section and starts its load chain;
	 * any value other than 1 or 2 falls back to the summary section.
	 */
	private void CheckNavigationItem() {
		setTitle(mDrawerItems.get(navigationItem));
		switch(navigationItem) {
			case 1:
				ShowDailyFood();
				GetFoodSummary();
				break;
			case 2:
				ShowDailyActivity();
				GetActivitySummary();
				break;
			default:
				ShowDashboard();
				GetDailySummary();
				break;
		}
	}
	
	/**
	 * The three Show methods toggle section visibility on pager child 0 only and do nothing while
	 * the pager has no children yet.
	 */
	private void ShowDashboard() {
		View page = mViewPager.getChildAt(0);
		if(page != null) {
			LinearLayout layoutDashboard = (LinearLayout)page.findViewById(R.id.layout_dashboard);
			LinearLayout layoutFood = (LinearLayout)page.findViewById(R.id.layout_food);
			LinearLayout layoutActivity = (LinearLayout)page.findViewById(R.id.layout_activity);
			layoutDashboard.setVisibility(LinearLayout.VISIBLE);
			layoutFood.setVisibility(LinearLayout.GONE);
			layoutActivity.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void ShowDailyFood() {
		View page = mViewPager.getChildAt(0);
		if(page != null) {
			LinearLayout layoutDashboard = (LinearLayout)page.findViewById(R.id.layout_dashboard);
			LinearLayout layoutFood = (LinearLayout)page.findViewById(R.id.layout_food);
			LinearLayout layoutActivity = (LinearLayout)page.findViewById(R.id.layout_activity);
			layoutDashboard.setVisibility(LinearLayout.GONE);
			layoutFood.setVisibility(LinearLayout.VISIBLE);
			layoutActivity.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void ShowDailyActivity() {
		View page = mViewPager.getChildAt(0);
		if(page != null) {
			LinearLayout layoutDashboard = (LinearLayout)page.findViewById(R.id.layout_dashboard);
			LinearLayout layoutFood = (LinearLayout)page.findViewById(R.id.layout_food);
			LinearLayout layoutActivity = (LinearLayout)page.findViewById(R.id.layout_activity);
			layoutDashboard.setVisibility(LinearLayout.GONE);
			layoutFood.setVisibility(LinearLayout.GONE);
			layoutActivity.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * The request body is an ActiveDate holding the effective date string; the third argument
	 * names the server operation, and the action string routes the reply to GetSummaryReceiver.
	 */
	private void GetDailySummary() {
		ActiveDate activeDate = new ActiveDate();
		activeDate.date = DateHelper.getEffectiveDateString(this);
		Intent rest = RESTIntentService.newIntent(this, GetSummaryReceiver.ACTION_GET_SUMMARY, "GetSummaryTotals", activeDate.toJson());
		startService(rest);
	}
	
	/**
	 * Writes the summary totals into pager child 0, with each value formatted by
	 * floatStringNoTrailingZeros, then notifies the pager adapter. It reads etSummatyTotals, so it
	 * must run only after onNewIntent has parsed it.
	 */
	private void UpdateDailySummary() {
		View view = mViewPager.getChildAt(0);
		TextView calories = (TextView)view.findViewById(R.id.summary_calories_value);
		calories.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.energy_total));
		TextView fat = (TextView)view.findViewById(R.id.summary_fat_value);
		fat.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.fat_total));
		TextView protein = (TextView)view.findViewById(R.id.summary_protein_value);
		protein.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.protein_total));
		TextView carbohydrates = (TextView)view.findViewById(R.id.summary_carbohydrates_value);
		carbohydrates.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.carbohydrate_total));
		TextView activity_time = (TextView)view.findViewById(R.id.summary_activity_time_value);
		activity_time.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.total_minutes));
		TextView calories_burned = (TextView)view.findViewById(R.id.summary_calories_burned_value);
		calories_burned.setText(TextHelper.floatStringNoTrailingZeros(etSummatyTotals.calories_burned));
		mDashboardCollectionPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Start of the food section's load chain; the reply leads to RETURN_NUTRIENT_SUMMARY.
	 */
	private void GetFoodSummary() {
		ActiveDate activeDate = new ActiveDate();
		activeDate.date = DateHelper.getEffectiveDateString(this);
		Intent rest = RESTIntentService.newIntent(this, GetNutrientSummaryReceiver.ACTION_GET_SUMMARY, "GetNutrientSummary", activeDate.toJson());
		startService(rest);
	}
	
	/**
	 * Fills the four macronutrient totals of the food section on pager child 0 from
	 * etNutrientTotals.
	 */
	private void UpdateFoodSummary() {
		View view = mViewPager.getChildAt(0);
		TextView calories = (TextView)view.findViewById(R.id.nutrient_summary_calories_value);
		calories.setText(TextHelper.floatStringNoTrailingZeros(etNutrientTotals.energy_total));
		TextView fat = (TextView)view.findViewById(R.id.nutrient_summary_fat_value);
		fat.setText(TextHelper.floatStringNoTrailingZeros(etNutrientTotals.fat_total));
		TextView protein = (TextView)view.findViewById(R.id.nutrient_summary_protein_value);
		protein.setText(TextHelper.floatStringNoTrailingZeros(etNutrientTotals.protein_total));
		TextView carbohydrates = (TextView)view.findViewById(R.id.nutrient_summary_carbohydrates_value);
		carbohydrates.setText(TextHelper.floatStringNoTrailingZeros(etNutrientTotals.carbohydrate_total));
		mDashboardCollectionPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Second step of the food chain, started only from the nutrient-summary reply.
	 */
	private void GetFGSSummary() {
		ActiveDate activeDate = new ActiveDate();
		activeDate.date = DateHelper.getEffectiveDateString(this);
		Intent rest = RESTIntentService.newIntent(this, GetFGSSummaryReceiver.ACTION_GET_SUMMARY, "GetFGSSummary", activeDate.toJson());
		startService(rest);
	}

	/**
	 * Shows food-group servings from etDailyFGSTotals; the fruit-and-vegetable field is filled
	 * from vegetable_servings.
	 */
	private void UpdateFGSSummary() {
		View view = mViewPager.getChildAt(0);
		TextView fruitandveggie = (TextView)view.findViewById(R.id.nutrient_summary_fruit_and_veggie_value);
		fruitandveggie.setText(TextHelper.floatStringNoTrailingZeros(etDailyFGSTotals.vegetable_servings));
		TextView grain = (TextView)view.findViewById(R.id.nutrient_summary_grain_value);
		grain.setText(TextHelper.floatStringNoTrailingZeros(etDailyFGSTotals.grain_servings));
		TextView milk = (TextView)view.findViewById(R.id.nutrient_summary_milk_value);
		milk.setText(TextHelper.floatStringNoTrailingZeros(etDailyFGSTotals.milk_servings));
		TextView meat = (TextView)view.findViewById(R.id.nutrient_summary_meat_value);
		meat.setText(TextHelper.floatStringNoTrailingZeros(etDailyFGSTotals.meat_servings));
		mDashboardCollectionPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Start of the activity section's load chain; the reply leads to RETURN_ACTIVITY_SUMMARY.
	 */
	private void GetActivitySummary() {
		ActiveDate activeDate = new ActiveDate();
		activeDate.date = DateHelper.getEffectiveDateString(this);
		Intent rest = RESTIntentService.newIntent(this, GetActivitySummaryReceiver.ACTION_GET_SUMMARY, "GetActivitySummary", activeDate.toJson());
		startService(rest);
	}
	
	/**
	 * Fills the per-effort minutes, total minutes and calories burned of the activity section from
	 * etActivityTotals.
	 */
	private void UpdateActivitySummary() {
		View view = mViewPager.getChildAt(0);
		TextView low_minutes = (TextView)view.findViewById(R.id.activity_summary_low_effort_value);
		low_minutes.setText(TextHelper.floatStringNoTrailingZeros(etActivityTotals.low_effort_minutes));
		TextView moderate_minutes = (TextView)view.findViewById(R.id.activity_summary_moderate_effort_value);
		moderate_minutes.setText(TextHelper.floatStringNoTrailingZeros(etActivityTotals.moderate_effort_minutes));
		TextView high_minutes = (TextView)view.findViewById(R.id.activity_summary_high_effort_value);
		high_minutes.setText(TextHelper.floatStringNoTrailingZeros(etActivityTotals.high_effort_minutes));
		TextView activity_time = (TextView)view.findViewById(R.id.activity_summary_activity_time_value);
		activity_time.setText(TextHelper.floatStringNoTrailingZeros(etActivityTotals.total_minutes));
		TextView calories_burned = (TextView)view.findViewById(R.id.activity_summary_calories_burned_value);
		calories_burned.setText(TextHelper.floatStringNoTrailingZeros(etActivityTotals.calories_burned));
		mDashboardCollectionPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for the day's messages in the user's language; the locale's language code is mapped by
	 * LanguageHelper before being sent.
	 */
	private void GetMessages() {
		ETQuery etQuery = new ETQuery();
		etQuery.date = DateHelper.getEffectiveDateString(this);
		etQuery.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetMessagesDashboardReceiver.ACTION_GET_MESSAGES_DASHBOARD, "GetTop5MessagesByUserId", etQuery.toJson());
		startService(rest);
	}
	
	/**
	 * Rebuilds the message list from etMessageList and hides the whole messages block when the
	 * list is null or empty, so the section never appears as an empty frame.
	 */
	private void UpdateMessageList() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvMessageList = (ExtendedListView)view.findViewById(R.id.message_list);
		LinearLayout layoutMessages = (LinearLayout)view.findViewById(R.id.layout_messages);
		if(etMessageList != null && etMessageList.size() > 0) {
			messageAdapter = new MessageDashboardRowAdapter(this, etMessageList);
			lvMessageList.setAdapter(messageAdapter);
			messageAdapter.notifyDataSetChanged();
			layoutMessages.setVisibility(LinearLayout.VISIBLE);
		} else {
			lvMessageList.setAdapter(null);
			layoutMessages.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Third step of the food chain; the request carries date and language, and the reply holds
	 * breakfast and morning-snack rows together.
	 */
	private void GetBreakfast() {
		DailyMenu dailyMenu = new DailyMenu();
		dailyMenu.date = DateHelper.getEffectiveDateString(this);
		dailyMenu.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyMenuBreakfastReceiver.ACTION_GET_DAILY_MENU_BREAKFAST, "GetDailyMenuBreakfast2", dailyMenu.toJson());
		startService(rest);
	}
	
	/**
	 * The breakfast list is only emptied when it has no rows, while the morning-snack block is
	 * hidden entirely. UpdateLunch and UpdateDinner follow the same rule for their snacks.
	 */
	private void UpdateBreakfast() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvBreakfastList = (ExtendedListView)view.findViewById(R.id.daily_food_breakfast_list);
		ExtendedListView lvMorningSnackList = (ExtendedListView)view.findViewById(R.id.daily_food_morning_snack_list);
		LinearLayout layoutMorningSnack = (LinearLayout)view.findViewById(R.id.layout_morning_snack);
		if(etDailyMenuBreakfast != null && etDailyMenuBreakfast.size() > 0) {
			breakfastAdapter = new DailyMenuRowAdapter(this, etDailyMenuBreakfast);
			lvBreakfastList.setAdapter(breakfastAdapter);
			breakfastAdapter.notifyDataSetChanged();
		} else
			lvBreakfastList.setAdapter(null);
		if(etDailyMenuMorningSnack != null && etDailyMenuMorningSnack.size() > 0) {
			morningSnackAdapter = new DailyMenuRowAdapter(this, etDailyMenuMorningSnack);
			lvMorningSnackList.setAdapter(morningSnackAdapter);
			morningSnackAdapter.notifyDataSetChanged();
			layoutMorningSnack.setVisibility(LinearLayout.VISIBLE);
		} else {
			lvMorningSnackList.setAdapter(null);
			layoutMorningSnack.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Started only from the breakfast reply; the lunch reply in turn starts GetDinner.
	 */
	private void GetLunch() {
		DailyMenu dailyMenu = new DailyMenu();
		dailyMenu.date = DateHelper.getEffectiveDateString(this);
		dailyMenu.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyMenuLunchReceiver.ACTION_GET_DAILY_MENU_LUNCH, "GetDailyMenuLunch2", dailyMenu.toJson());
		startService(rest);
	}
	
	/**
	 * Same pattern as UpdateBreakfast: the main meal list stays visible when empty, and the
	 * afternoon-snack block is hidden when it has no rows.
	 */
	private void UpdateLunch() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvLunchList = (ExtendedListView)view.findViewById(R.id.daily_food_lunch_list);
		ExtendedListView lvAfternoonSnackList = (ExtendedListView)view.findViewById(R.id.daily_food_afternoon_snack_list);
		LinearLayout layoutAfternoonSnack = (LinearLayout)view.findViewById(R.id.layout_afternoon_snack);
		if(etDailyMenuLunch != null && etDailyMenuLunch.size() > 0) {
			lunchAdapter = new DailyMenuRowAdapter(this, etDailyMenuLunch);
			lvLunchList.setAdapter(lunchAdapter);
			lunchAdapter.notifyDataSetChanged();
		} else
			lvLunchList.setAdapter(null);
		if(etDailyMenuAfternoonSnack != null && etDailyMenuAfternoonSnack.size() > 0) {
			afternoonSnackAdapter = new DailyMenuRowAdapter(this, etDailyMenuAfternoonSnack);
			lvAfternoonSnackList.setAdapter(afternoonSnackAdapter);
			afternoonSnackAdapter.notifyDataSetChanged();
			layoutAfternoonSnack.setVisibility(LinearLayout.VISIBLE);
		} else {
			lvAfternoonSnackList.setAdapter(null);
			layoutAfternoonSnack.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Last request of the food chain; its reply starts nothing further.
	 */
	private void GetDinner() {
		DailyMenu dailyMenu = new DailyMenu();
		dailyMenu.date = DateHelper.getEffectiveDateString(this);
		dailyMenu.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyMenuDinnerReceiver.ACTION_GET_DAILY_MENU_DINNER, "GetDailyMenuDinner2", dailyMenu.toJson());
		startService(rest);
	}
	
	/**
	 * Same pattern as UpdateBreakfast: the main meal list stays visible when empty, and the
	 * evening-snack block is hidden when it has no rows.
	 */
	private void UpdateDinner() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvDinnerList = (ExtendedListView)view.findViewById(R.id.daily_food_dinner_list);
		ExtendedListView lvEveningSnackList = (ExtendedListView)view.findViewById(R.id.daily_food_evening_snack_list);
		LinearLayout layoutEveningSnack = (LinearLayout)view.findViewById(R.id.layout_evening_snack);
		if(etDailyMenuDinner != null && etDailyMenuDinner.size() > 0) {
			dinnerAdapter = new DailyMenuRowAdapter(this, etDailyMenuDinner);
			lvDinnerList.setAdapter(dinnerAdapter);
			dinnerAdapter.notifyDataSetChanged();
		} else
			lvDinnerList.setAdapter(null);
		if(etDailyMenuEveningSnack != null && etDailyMenuEveningSnack.size() > 0) {
			eveningSnackAdapter = new DailyMenuRowAdapter(this, etDailyMenuEveningSnack);
			lvEveningSnackList.setAdapter(eveningSnackAdapter);
			eveningSnackAdapter.notifyDataSetChanged();
			layoutEveningSnack.setVisibility(LinearLayout.VISIBLE);
		} else {
			lvEveningSnackList.setAdapter(null);
			layoutEveningSnack.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * First list request of the activity chain, started from the activity-totals reply; each
	 * level's reply starts the next level.
	 */
	private void GetLowActivity() {
		DailyActivity dailyActivity = new DailyActivity();
		dailyActivity.date = DateHelper.getEffectiveDateString(this);
		dailyActivity.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyActivityLowReceiver.ACTION_GET_DAILY_ACTIVITY_LOW, "GetDailyActivityLow2", dailyActivity.toJson());
		startService(rest);
	}
	
	/**
	 * Unlike the meal lists, an empty but non-null list still gets an adapter; only null clears
	 * it.
	 */
	private void UpdateLowActivity() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvLowActivityList = (ExtendedListView)view.findViewById(R.id.daily_activity_low_list);
		if(etDailyActivityLow != null) {
			lowActivityAdapter = new DailyActivityRowAdapter(this, etDailyActivityLow);
			lvLowActivityList.setAdapter(lowActivityAdapter);
			lowActivityAdapter.notifyDataSetChanged();
		} else
			lvLowActivityList.setAdapter(null);
	}
	
	/**
	 * Started only from the low-activity reply; its own reply starts GetHighActivity.
	 */
	private void GetModerateActivity() {
		DailyActivity dailyActivity = new DailyActivity();
		dailyActivity.date = DateHelper.getEffectiveDateString(this);
		dailyActivity.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyActivityModerateReceiver.ACTION_GET_DAILY_ACTIVITY_MODERATE, "GetDailyActivityModerate2", dailyActivity.toJson());
		startService(rest);
	}
	
	/**
	 * Same rule as UpdateLowActivity: an empty list still gets an adapter, and only null clears
	 * the list view.
	 */
	private void UpdateModerateActivity() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvModerateActivityList = (ExtendedListView)view.findViewById(R.id.daily_activity_moderate_list);
		if(etDailyActivityModerate != null) {
			moderateActivityAdapter = new DailyActivityRowAdapter(this, etDailyActivityModerate);
			lvModerateActivityList.setAdapter(moderateActivityAdapter);
			moderateActivityAdapter.notifyDataSetChanged();
		} else
			lvModerateActivityList.setAdapter(null);
	}
	
	/**
	 * Last request of the activity chain; its reply starts nothing further.
	 */
	private void GetHighActivity() {
		DailyActivity dailyActivity = new DailyActivity();
		dailyActivity.date = DateHelper.getEffectiveDateString(this);
		dailyActivity.lang = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());
		Intent rest = RESTIntentService.newIntent(this, GetDailyActivityHighReceiver.ACTION_GET_DAILY_ACTIVITY_HIGH, "GetDailyActivityHigh2", dailyActivity.toJson());
		startService(rest);
	}
	
	/**
	 * Same rule as UpdateLowActivity for the high-effort list.
	 */
	private void UpdateHighActivity() {
		View view = mViewPager.getChildAt(0);
		ExtendedListView lvHighActivityList = (ExtendedListView)view.findViewById(R.id.daily_activity_high_list);
		if(etDailyActivityHigh != null) {
			highActivityAdapter = new DailyActivityRowAdapter(this, etDailyActivityHigh);
			lvHighActivityList.setAdapter(highActivityAdapter);
			highActivityAdapter.notifyDataSetChanged();
		} else
			lvHighActivityList.setAdapter(null);	
	}
	
	/**
	 * value is the tapped row position, which indexes etMessageList because that list backs the
	 * adapter. The message travels to ViewMessageActivity as JSON under MESSAGE_ITEM.
	 */
	private void ViewMessage(int value) {
		Intent intent = new Intent(DashboardActivity.this, ViewMessageActivity.class);
		intent.putExtra("MESSAGE_ITEM", etMessageList.get(value).toJson());
		startActivity(intent);
	}
	
	/**
	 * The id is read before the row is removed so the request names the right message. Removing
	 * locally hides the row at once, and a successful reply triggers REFRESH_MESSAGES_DASHBOARD,
	 * which refetches the list.
	 */
	private void DeleteMessage(int value) {
		ETQuery etQuery = new ETQuery();
		etQuery.message_id = etMessageList.get(value).message_id;
		Intent rest = RESTIntentService.newIntent(this, DeleteMessageDashboardReceiver.ACTION_DELETE_MESSAGE_DASHBOARD, "DeleteMessage", etQuery.toJson());
		startService(rest);
		etMessageList.remove(value);
		UpdateMessageList();
	}
	
	/**
	 * The first switch reads the id while the row still exists, and the second removes it and
	 * redraws. Each snack shares its meal's Update method, so removing a morning-snack row calls
	 * UpdateBreakfast. For example, meal 4 at value 0 sends the first afternoon-snack row's
	 * daily_menu_id, drops that row and redraws lunch and afternoon snack.
	 */
	private void DeleteDailyMealItem(int meal, int value) {
		ETQuery etQuery = new ETQuery();
		switch(meal) {
			case DAILY_MENU_BREAKFAST:
				etQuery.daily_menu_id = etDailyMenuBreakfast.get(value).daily_menu_id;
				break;
			case DAILY_MENU_MORNING_SNACK:
				etQuery.daily_menu_id = etDailyMenuMorningSnack.get(value).daily_menu_id;
				break;
			case DAILY_MENU_LUNCH:
				etQuery.daily_menu_id = etDailyMenuLunch.get(value).daily_menu_id;
				break;
			case DAILY_MENU_AFTERNOON_SNACK:
				etQuery.daily_menu_id = etDailyMenuAfternoonSnack.get(value).daily_menu_id;
				break;
			case DAILY_MENU_DINNER:
				etQuery.daily_menu_id = etDailyMenuDinner.get(value).daily_menu_id;
				break;
			case DAILY_MENU_EVENING_SNACK:
				etQuery.daily_menu_id = etDailyMenuEveningSnack.get(value).daily_menu_id;
				break;
		}
		Intent rest = RESTIntentService.newIntent(this, RemoveFoodDailyMenuReceiver.ACTION_REMOVE_FOOD_DAILY_MENU, "LogRemoveFoodDailyMenu", etQuery.toJson());
		startService(rest);
		switch(meal) {
			case DAILY_MENU_BREAKFAST:
				etDailyMenuBreakfast.remove(value);
				UpdateBreakfast();
				break;
			case DAILY_MENU_MORNING_SNACK:
				etDailyMenuMorningSnack.remove(value);
				UpdateBreakfast();
				break;
			case DAILY_MENU_LUNCH:
				etDailyMenuLunch.remove(value);
				UpdateLunch();
				break;
			case DAILY_MENU_AFTERNOON_SNACK:
				etDailyMenuAfternoonSnack.remove(value);
				UpdateLunch();
				break;
			case DAILY_MENU_DINNER:
				etDailyMenuDinner.remove(value);
				UpdateDinner();
				break;
			case DAILY_MENU_EVENING_SNACK:
				etDailyMenuEveningSnack.remove(value);
				UpdateDinner();
				break;
		}
	}
	
	/**
	 * Same two-phase order as DeleteDailyMealItem. pal picks one of the three activity lists, and
	 * value indexes it by row position.
	 */
	private void DeleteDailyActivityItem(int pal, int value) {
		ETQuery etQuery = new ETQuery();
		switch(pal) {
			case ACTIVITY_LEVEL_LOW:
				etQuery.daily_activity_id = etDailyActivityLow.get(value).daily_activity_id;
				break;
			case ACTIVITY_LEVEL_MODERATE:
				etQuery.daily_activity_id = etDailyActivityModerate.get(value).daily_activity_id;
				break;
			case ACTIVITY_LEVEL_HIGH:
				etQuery.daily_activity_id = etDailyActivityHigh.get(value).daily_activity_id;
				break;
		}
		Intent rest = RESTIntentService.newIntent(this, RemoveActivityDailyActivityReceiver.ACTION_REMOVE_ACTIVITY_DAILY_ACTIVITY, "LogRemoveActivityDailyActivity", etQuery.toJson());
		startService(rest);
		switch(pal) {
			case ACTIVITY_LEVEL_LOW:
				etDailyActivityLow.remove(value);
				UpdateLowActivity();
				break;
			case ACTIVITY_LEVEL_MODERATE:
				etDailyActivityModerate.remove(value);
				UpdateModerateActivity();
				break;
			case ACTIVITY_LEVEL_HIGH:
				etDailyActivityHigh.remove(value);
				UpdateHighActivity();
				break;
		}
	}
	
	/**
	 * Positions 0–2 switch sections and reload. Position 3 calls settings and position 4 calls
	 * logout, both passing this activity; any other position only closes the drawer.
	 */
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
		if(position < 3) {
			navigationItem = position;
			CheckNavigationItem();
		}
		else if(position == 3)
			settings(this);
		else if(position == 4)
			logout(this);			
	}
	
	/**
	 * Puts the title on the action bar, skipping it when there is none.
	 */
	public void setTitle(CharSequence title) {
		final ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.setTitle(title);
	}
	
	/**
	 * Runs again after each drawer open or close because of invalidateOptionsMenu in the toggle,
	 * so the add action shows only while the drawer is closed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.action_dashboard_add).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Feeds the infinite pager with Date indicators one day apart; dates pass to and from views as
	 * strings through getStringRepresentation and convertToIndicator.
	 */
	private class DashboardCollectionPagerAdapter extends InfinitePagerAdapter<Date> {
		public DashboardCollectionPagerAdapter(Date indicator) {
			super(indicator);
		}
		
		/**
		 * Builds one day's page. The root and the calendar layout are tagged with the date string,
		 * which onPageSelected reads back. Touch listeners switch pager swiping on and off, and
		 * every list gets a click handler that opens an options dialog with its row position.
		 */
		@Override
		public ViewGroup instantiateItem(Date indicator) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ScrollView vPage = (ScrollView) inflater.inflate(R.layout.fragment_dashboard, null);
			vPage.setTag(getStringRepresentation(indicator));
			LinearLayout layoutSwipe = (LinearLayout)vPage.findViewById(R.id.layout_dashboard_swipe);
			// Swiping is re-enabled on ACTION_DOWN over the swipe strip; returning true keeps the
			// gesture there, and other actions are left to other handlers.
			layoutSwipe.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	swipeOn(v);
		                return true;
		            default:
		                return false;
		            }
		        }
		    }); 
			LinearLayout layoutFood = (LinearLayout)vPage.findViewById(R.id.layout_food);
			// Touches on any content section turn swiping off and are consumed, so a swipe that
			// starts over a list does not change the day until the swipe strip is touched again.
			layoutFood.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					swipeOff(view);
					return true;
				}
			});
			LinearLayout layoutActivity = (LinearLayout)vPage.findViewById(R.id.layout_activity);
			layoutActivity.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					swipeOff(view);
					return true;
				}
			});
			LinearLayout layoutDashboard = (LinearLayout)vPage.findViewById(R.id.layout_dashboard);
			layoutDashboard.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					swipeOff(view);
					return true;
				}	
			});
			// Calendar.MONTH is zero-based, so January is 0 when passed to GetMonthName, while
			// DAY_OF_MONTH starts at 1.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(indicator);
			LinearLayout layoutDashboardCalendar = (LinearLayout)vPage.findViewById(R.id.layout_dashboard_calendar);
			layoutDashboardCalendar.setTag(getStringRepresentation(indicator));
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			TextView tvCalendarDay = (TextView)vPage.findViewById(R.id.dashboard_calendar_day);
			tvCalendarDay.setText(Integer.toString(day));
			TextView tvCalendarMonth = (TextView)vPage.findViewById(R.id.dashboard_calendar_month);
			tvCalendarMonth.setText(DateHelper.GetMonthName(month));			
			ExtendedListView mesageList = (ExtendedListView)vPage.findViewById(R.id.message_list);
			// Each list view gets setExpanded(true) before its click handler is attached.
			mesageList.setExpanded(true);
			// The row position goes into the dialog arguments as "value"; the food and activity
			// lists also add a "meal" or "pal" code so one dialog class can serve every list.
			mesageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMessage = new MessageOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("value", value);
					dlgViewMessage.setArguments(args);
					dlgViewMessage.show(getSupportFragmentManager(), "MessageOptions");
				}
			});
			ExtendedListView breakfastList = (ExtendedListView)vPage.findViewById(R.id.daily_food_breakfast_list);
			breakfastList.setExpanded(true);
			breakfastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_BREAKFAST);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "BreakfastOptions");
				}
			});
			ExtendedListView morningsnackList = (ExtendedListView)vPage.findViewById(R.id.daily_food_morning_snack_list);
			morningsnackList.setExpanded(true);
			morningsnackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_MORNING_SNACK);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "MorningSnackOptions");
				}
			});
			ExtendedListView lunchList = (ExtendedListView)vPage.findViewById(R.id.daily_food_lunch_list);
			lunchList.setExpanded(true);
			lunchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_LUNCH);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "LunchOptions");
				}
			});
			ExtendedListView afternoonsnackList = (ExtendedListView)vPage.findViewById(R.id.daily_food_afternoon_snack_list);
			afternoonsnackList.setExpanded(true);
			afternoonsnackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_AFTERNOON_SNACK);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "AfternoonSnackOptions");
				}
			});
			ExtendedListView dinnerList = (ExtendedListView)vPage.findViewById(R.id.daily_food_dinner_list);
			dinnerList.setExpanded(true);
			dinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_DINNER);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "DinnerOptions");
				}
			});
			ExtendedListView eveningsnackList = (ExtendedListView)vPage.findViewById(R.id.daily_food_evening_snack_list);
			eveningsnackList.setExpanded(true);
			eveningsnackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyMenuOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("meal", DAILY_MENU_EVENING_SNACK);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "EveningSnackOptions");
				}
			});
			ExtendedListView lowactivityList = (ExtendedListView)vPage.findViewById(R.id.daily_activity_low_list);
			lowactivityList.setExpanded(true);
			lowactivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyActivityOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("pal", ACTIVITY_LEVEL_LOW);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "DailyActivityOptions");
				}
			});
			ExtendedListView moderateactivityList = (ExtendedListView)vPage.findViewById(R.id.daily_activity_moderate_list);
			moderateactivityList.setExpanded(true);
			moderateactivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyActivityOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("pal", ACTIVITY_LEVEL_MODERATE);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "DailyActivityOptions");
				}
			});
			ExtendedListView highactivityList = (ExtendedListView)vPage.findViewById(R.id.daily_activity_high_list);
			highactivityList.setExpanded(true);
			highactivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int value, long item) {
					DialogFragment dlgViewMenu = new DailyActivityOptionsFragment();
					Bundle args = new Bundle();
					args.putInt("pal", ACTIVITY_LEVEL_HIGH);
					args.putInt("value", value);
					dlgViewMenu.setArguments(args);
					dlgViewMenu.show(getSupportFragmentManager(), "DailyActivityOptions");
				}
			});
			return vPage;
		}
		
		/**
		 * Adds one calendar day to the current indicator; Calendar carries over months and years,
		 * so the 31st of one month steps to the 1st of the next.
		 */
		@Override
		public Date getNextIndicator() {
			Calendar nextDateCalendar = Calendar.getInstance();
			nextDateCalendar.setTime(getCurrentIndicator());
			nextDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
			return nextDateCalendar.getTime();
		}
		
		/**
		 * Subtracts one calendar day the same way, so the 1st steps back to the last day of the
		 * previous month.
		 */
		@Override
		public Date getPreviousIndicator() {
			Calendar previousDateCalendar = Calendar.getInstance();
			previousDateCalendar.setTime(getCurrentIndicator());
			previousDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
			return previousDateCalendar.getTime();
		}

		/**
		 * Must stay the inverse of convertToIndicator, because the tags set from this string are
		 * parsed back into dates on page selection.
		 */
		@Override
		public String getStringRepresentation(Date indicator) {
			return DateHelper.DateStringFormat(indicator);
		}

		@Override
		public Date convertToIndicator(String date) {
			return DateHelper.StringToDateFormat(date);
		}
	}
	
	/**
	 * Options for a tapped activity row; item 0 deletes it using the "pal" and "value" arguments,
	 * and any other item or the negative button cancels. It is static, so it reaches the activity
	 * only through getActivity, held weakly.
	 */
	public static class DailyActivityOptionsFragment extends DialogFragment {
		private WeakReference<DashboardActivity> mActivity;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mActivity = new WeakReference<DashboardActivity>((DashboardActivity)getActivity());
			
			final DashboardActivity activity = mActivity.get();
			final Bundle args = getArguments();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.label_daily_activity_options);
			builder.setItems(R.array.daily_activity_options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case 0:
							// Missing arguments read as 0; a pal of 0 matches none of the activity
							// levels in DeleteDailyActivityItem.
							activity.DeleteDailyActivityItem(args.getInt("pal", 0), args.getInt("value", 0));
							break;
						default:
							getDialog().cancel();
							break;
					}
				}
			});
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getDialog().cancel();
				}
			});
			
			return builder.create();
		}	
	}
	
	/**
	 * Options for a tapped meal row; item 0 deletes it using the "meal" and "value" arguments, and
	 * other choices cancel.
	 */
	public static class DailyMenuOptionsFragment extends DialogFragment {
		private WeakReference<DashboardActivity> mActivity;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mActivity = new WeakReference<DashboardActivity>((DashboardActivity)getActivity());
			
			final DashboardActivity activity = mActivity.get();
			final Bundle args = getArguments();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.label_daily_menu_options);
			builder.setItems(R.array.daily_menu_options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case 0:
							activity.DeleteDailyMealItem(args.getInt("meal", 0), args.getInt("value", 0));
							break;
						default:
							getDialog().cancel();
							break;
					}
				}
			});
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getDialog().cancel();
				}
			});
			
			return builder.create();
		}	
	}
	
	/**
	 * Options for a tapped message: item 0 opens it, item 1 deletes it, and both use the row
	 * position from the "value" argument.
	 */
	public static class MessageOptionsFragment extends DialogFragment {
		private WeakReference<DashboardActivity> mActivity;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mActivity = new WeakReference<DashboardActivity>((DashboardActivity)getActivity());
			
			final DashboardActivity activity = mActivity.get();
			final Bundle args = getArguments();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.label_message_options);
			builder.setItems(R.array.message_options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case 0:
							activity.ViewMessage(args.getInt("value", 0));
							break;
						case 1:
							activity.DeleteMessage(args.getInt("value", 0));
							break;
						default:
							getDialog().cancel();
							break;
					}
				}
			});
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getDialog().cancel();
				}
			});
			
			return builder.create();
		}	
	}
	
	/**
	 * Add dialog reached from the action bar: item 0 opens food search and item 1 opens activity
	 * search. When the user returns, onRestart reloads the current section.
	 */
	public static class AddPickerFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.label_add);
			builder.setItems(R.array.add, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = null;
					switch(which) {
						case 0:
							intent = new Intent(AddPickerFragment.this.getActivity().getBaseContext(), FoodSearchActivity.class);
							startActivity(intent);
							break;
						case 1:
							intent = new Intent(AddPickerFragment.this.getActivity().getBaseContext(), ActivitySearchActivity.class);
							startActivity(intent);
							break;
						default:
							getDialog().cancel();
							break;
					}
				}
			});
			builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getDialog().cancel();
				}
			});
			
			return builder.create();
		}	
	}
	
	/**
	 * The receivers are inner classes so they can show a dialog through this activity's fragment
	 * manager. On status 200 each relaunches DashboardActivity with FLAG_ACTIVITY_SINGLE_TOP, so
	 * the running instance receives onNewIntent with the reply instead of a new instance being
	 * created. Any other status shows the connection-error dialog only when no internet is
	 * available; a missing STATUS_CODE reads as 0 and is treated as a failure.
	 */
	public class GetSummaryReceiver extends BroadcastReceiver {
		/**
		 * Must equal the action GetDailySummary passes to the service and the filter built in
		 * onResume; both reference this constant.
		 */
		public static final String ACTION_GET_SUMMARY = "ca.calvivio.eatracker.android.DashboardActivity.SummaryBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_SUMMARY);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Carries the message list JSON back as RETURN_MESSAGES_DASHBOARD, which redraws the messages
	 * block.
	 */
	public class GetMessagesDashboardReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_MESSAGES_DASHBOARD = "ca.calvivio.eatracker.android.DashboardActivity.GetMessagesDashboardReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_MESSAGES_DASHBOARD);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Sends no body on success; REFRESH_MESSAGES_DASHBOARD makes onNewIntent refetch messages, so
	 * the list reflects the server after the local removal.
	 */
	public class DeleteMessageDashboardReceiver extends BroadcastReceiver {
		public static final String ACTION_DELETE_MESSAGE_DASHBOARD = "ca.calvivio.eatracker.android.DashboardActivity.DeleteMessageDashboardReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, REFRESH_MESSAGES_DASHBOARD);
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays the nutrient totals as RETURN_NUTRIENT_SUMMARY, whose handler continues the food
	 * chain with the food-group request.
	 */
	public class GetNutrientSummaryReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_SUMMARY = "ca.calvivio.eatracker.android.DashboardActivity.NutrientSummaryBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_NUTRIENT_SUMMARY);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays food-group servings as RETURN_FGS_SUMMARY, whose handler starts the breakfast
	 * request.
	 */
	public class GetFGSSummaryReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_SUMMARY = "ca.calvivio.eatracker.android.DashboardActivity.FGSSummaryBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_FGS_SUMMARY);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays activity totals as RETURN_ACTIVITY_SUMMARY, whose handler starts the low-activity
	 * list request.
	 */
	public class GetActivitySummaryReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_SUMMARY = "ca.calvivio.eatracker.android.DashboardActivity.ActivitySummaryBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_ACTIVITY_SUMMARY);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays the combined breakfast and morning-snack rows; onNewIntent splits them by meal_id
	 * before drawing.
	 */
	public class GetDailyMenuBreakfastReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_MENU_BREAKFAST = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyMenuBreakfastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_MENU_BREAKFAST);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays lunch and afternoon-snack rows; the handler then requests dinner.
	 */
	public class GetDailyMenuLunchReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_MENU_LUNCH = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyMenuLunchReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_MENU_LUNCH);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays dinner and evening-snack rows, the last step of the food chain.
	 */
	public class GetDailyMenuDinnerReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_MENU_DINNER = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyMenuDinnerReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_MENU_DINNER);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}

	/**
	 * On success sends REFRESH_DAILY_MENU, which reloads the food section from its totals down; a
	 * failure leaves the locally removed row gone until the next reload.
	 */
	public class RemoveFoodDailyMenuReceiver extends BroadcastReceiver {
		public static final String ACTION_REMOVE_FOOD_DAILY_MENU = "ca.calvivio.eatracker.android.DashboardActivity.RemoveFoodDailyMenuReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, REFRESH_DAILY_MENU);
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays the low-effort activity rows; the handler then requests the moderate list.
	 */
	public class GetDailyActivityLowReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_ACTIVITY_LOW = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyActivityLowReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_ACTIVITY_LOW);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays the moderate-effort rows; the handler then requests the high list.
	 */
	public class GetDailyActivityModerateReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_ACTIVITY_MODERATE = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyActivityModerateReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_ACTIVITY_MODERATE);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * Relays the high-effort rows, the last step of the activity chain.
	 */
	public class GetDailyActivityHighReceiver extends BroadcastReceiver {
		public static final String ACTION_GET_DAILY_ACTIVITY_HIGH = "ca.calvivio.eatracker.android.DashboardActivity.GetDailyActivityHighReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, RETURN_DAILY_ACTIVITY_HIGH);
				activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
	
	/**
	 * On success sends REFRESH_DAILY_ACTIVITY, which reloads the activity totals and all three
	 * lists.
	 */
	public class RemoveActivityDailyActivityReceiver extends BroadcastReceiver {
		public static final String ACTION_REMOVE_ACTIVITY_DAILY_ACTIVITY = "ca.calvivio.eatracker.android.DashboardActivity.RemoveActivityDailyActivityReceiver";
	
		@Override
		public void onReceive(Context context, Intent intent) {
			int statusCode = intent.getIntExtra("STATUS_CODE", 0);
			if (statusCode == 200) {    
				Intent activityIntent = new Intent(context, DashboardActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activityIntent.putExtra(RETURN_TYPE, REFRESH_DAILY_ACTIVITY);
				context.startActivity(activityIntent);
			} else if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
				NetworkConnectivity.ConnectionErrorFragment dlgConnection = new NetworkConnectivity.ConnectionErrorFragment();
				dlgConnection.show(getSupportFragmentManager(), "ConnectionError");
			}
		}
	}
}
