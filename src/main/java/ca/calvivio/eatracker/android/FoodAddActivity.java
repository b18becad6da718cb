/*
 * Lets the user log one food to the daily menu by choosing a quantity, a unit and a time of day,
 * then sending the request through RESTIntentService. onCreate decodes the FOOD_ITEM JSON extra
 * into the object that matches FOOD_TYPE and seeds etQuery. For ingredient foods it also requests
 * the unit list, which FoodUOMReceiver hands back by relaunching this activity single-top so that
 * onNewIntent stores it. The picker dialogs write their choices back into etQuery or the user meal
 * through a weak reference to the activity. A successful add relaunches the activity with
 * FOOD_ADDED_SUCCESS, and that backs out through onBackPressed, which also syncs the pantry
 * favourite.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ETFoodSearch;
import ca.calvivio.eatracker.android.objects.ETMeasurement;
import ca.calvivio.eatracker.android.objects.ETPantry;
import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.objects.ETRecipe;
import ca.calvivio.eatracker.android.objects.ETUserMeal;
import ca.calvivio.eatracker.android.rowadapter.MealIngredientListviewRowAdapter;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.LanguageHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;
import ca.calvivio.eatracker.android.util.TextHelper;
import ca.calvivio.eatracker.android.util.TryParse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

public class FoodAddActivity extends FragmentActivity {

    /**
     * Extra keys that the receivers put on the relaunch intent and that onNewIntent reads back.
     */
    private static final String RETURN_VALUE = "RETURN_VALUE";
    private static final String RETURN_TYPE = "RETURN_TYPE";

    /**
     * Values for RETURN_TYPE that select the branch in onNewIntent; a missing extra reads as 0 and
     * matches neither.
     */
    private static final int RETURN_UOM = 1;
    private static final int FOOD_ADDED_SUCCESS = 2;

    /**
     * Both receivers are created in onCreate before the early return for missing extras. They are
     * registered in onResume and unregistered in onPause.
     */
    private AddFoodDailyMenuReceiver addFoodReceiver;
    private FoodUOMReceiver foodUOMReceiver;

    /**
     * Only the field that matches FOOD_TYPE is filled in onCreate, and the others stay null.
     */
    ETFoodSearch etFoodSearch;
    ETPantry etPantry;
    ETUserMeal etUserMeal;
    ETRecipe etRecipe;
    MealIngredientListviewRowAdapter adapter;

    /**
     * Units offered by the how-much picker. On the ingredient paths this stays null until the
     * FoodUOM reply arrives through onNewIntent.
     */
    ArrayList<ETMeasurement> etMeasurement;

    /**
     * Request body shared by the add, favourites and meal requests. Its fields are filled step by
     * step by onCreate and the picker callbacks.
     */
    ETQuery etQuery;

    /**
     * Service operation name sent by AddToDailyMenu, chosen by FOOD_TYPE.
     */
    private String addType;

    CheckBox chkFavourite;
    TextView tvFor;
    TextView tvHowMuch;

    /**
     * Set true only on the paths where the favourites bar stays visible: a plain ingredient search
     * hit and a pantry item.
     */
    boolean updateFavourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_add);
        // Show the Up button in the action bar.
        setupActionBar();

        foodUOMReceiver = new FoodUOMReceiver();
        addFoodReceiver = new AddFoodDailyMenuReceiver();

        tvHowMuch = (TextView) findViewById(R.id.text_how_much);
        tvFor = (TextView) findViewById(R.id.text_for);
        chkFavourite = (CheckBox) findViewById(R.id.check_favourite);
        LinearLayout layoutFavourites = (LinearLayout) findViewById(R.id.view_food_favourite_bar);

        updateFavourites = false;

        // Without extras there is nothing to add, so the activity goes up and returns before
        // etQuery or any food object is set.
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            NavUtils.navigateUpFromSameTask(this);
            return;
        }
        TextView tvLabelFoodItem = (TextView) findViewById(R.id.label_food_item);

        etQuery = new ETQuery();
        etQuery.date = DateHelper.getEffectiveDateString(this);

        // Carries the numeric food type as a decimal string.
        etQuery.search_text = String.valueOf(extras.getInt("FOOD_TYPE"));

        // Any type other than PANTRY, USER_MEAL or RECIPE is read as an ETFoodSearch, including a
        // missing extra, which reads as 0.
        switch (extras.getInt("FOOD_TYPE")) {

            default:

                etFoodSearch = RESTHelper.get().fromJson(extras.getString("FOOD_ITEM"), ETFoodSearch.class);
                etQuery.ingredient_search_id = etFoodSearch.ingredient_search_id;
                etQuery.user_meal_id = etFoodSearch.user_meal_id;

                // A search hit with a positive user_meal_id is a saved meal. It hides the
                // favourites bar and uses local serving units, so no server round trip is made.
                if(etQuery.user_meal_id > 0) {
                    tvLabelFoodItem.setText(etFoodSearch.user_meal_name);
                    layoutFavourites.setVisibility(View.GONE);

                    etMeasurement = ETMeasurement.UOMListServings();
                } else {
                    tvLabelFoodItem.setText(etFoodSearch.ingredient_search_name);
                    // The checkbox starts from the hit's sort_order. Its state at exit decides
                    // whether UpdateFavourites adds the item to the pantry or removes it.
                    chkFavourite.setChecked(etFoodSearch.sort_order == 2);

                    updateFavourites = true;

                    GetUOM(etFoodSearch.ingredient_search_id, etFoodSearch.ingredient_category_id);
                }
                addType = "LogAddFoodDailyMenu";

                break;

            case FoodSearchActivity.PANTRY:

                etPantry = RESTHelper.get().fromJson(extras.getString("FOOD_ITEM"), ETPantry.class);
                etQuery.ingredient_search_id = etPantry.ingredient_search_id;
                tvLabelFoodItem.setText(etPantry.ingredient_search_name);

                // Pantry items start checked, so unchecking and leaving sends RemoveFoodPantry.
                chkFavourite.setChecked(true);

                updateFavourites = true;

                GetUOM(etPantry.ingredient_search_id, etPantry.ingredient_category_id);
                addType = "LogAddFoodDailyMenu";

                break;

            case FoodSearchActivity.USER_MEAL:

                etUserMeal = RESTHelper.get().fromJson(extras.getString("FOOD_ITEM"), ETUserMeal.class);
                etQuery.user_meal_id = etUserMeal.user_meal_id;
                // The assignment stores the meal in etQuery and returns it for the label. Because
                // etQuery.user_meal and etUserMeal are the same object, ingredient edits from
                // UpdateUserMeal end up in etQuery.toJson().
                tvLabelFoodItem.setText((etQuery.user_meal = etUserMeal).meal_name);


                layoutFavourites.setVisibility(View.GONE);

                etMeasurement = ETMeasurement.UOMListServings(etUserMeal.quantity_measurement_id);
                addType = "LogAddUserMealDailyMenu";
                ListMealIngredients();
                break;

            case FoodSearchActivity.RECIPE:

                etRecipe = RESTHelper.get().fromJson(extras.getString("FOOD_ITEM"), ETRecipe.class);
                // The recipe id travels in ingredient_search_id.
                etQuery.ingredient_search_id = etRecipe.recipe_id;
                tvLabelFoodItem.setText(etRecipe.recipe_name);

                layoutFavourites.setVisibility(View.GONE);
                etMeasurement = ETMeasurement.UOMListServings(etRecipe.quantity_measurement_id);
                addType = "LogAddRecipeDailyMenu";
                break;
        }

        // set default 'for' value
        int iHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Default meal slot by hour of day: 0 to 11 gives position 0, 12 to 17 gives 2, and 18 to
        // 23 gives 4. For example, at 14:30 the position is 2, so UpdateFor sets meal_id to 3.
        int iForSpinnerPosition = 0;
        if(iHour >= 12 && iHour <= 17) {
            iForSpinnerPosition = 2;
        }
        else if(iHour >= 18 && iHour <= 23) {
            iForSpinnerPosition = 4;
        }

        UpdateFor(iForSpinnerPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default category is added to each filter alongside its action.
        IntentFilter filter = new IntentFilter(FoodUOMReceiver.ACTION_FOOD_UOM);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(foodUOMReceiver, filter);

        IntentFilter filter2 = new IntentFilter(AddFoodDailyMenuReceiver.ACTION_ADD_FOOD);
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        registerAppReceiver(addFoodReceiver, filter2);
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps cannot
     * reach it. Older versions use the plain overload.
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

        // Replies broadcast while the activity is paused are not received by these receivers.
        unregisterReceiver(foodUOMReceiver);
        unregisterReceiver(addFoodReceiver);
    }

    @Override
    public void onBackPressed() {
        // Favourites are synced before leaving. This path is reached by the back key, by the Up
        // button and by FOOD_ADDED_SUCCESS.
        UpdateFavourites();
        super.onBackPressed();
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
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

        getMenuInflater().inflate(R.menu.add_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up is routed through onBackPressed so that the favourites update still runs.
            case android.R.id.home:

                onBackPressed();
                return true;

            // After starting the add, control falls through to the superclass result.
            case R.id.action_add:

                AddToDailyMenu();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        switch(intent.getIntExtra(RETURN_TYPE, 0)) {

            case RETURN_UOM:

                // Replaces the unit list outright. etQuery.measurement_id is left unchanged, so it
                // stays 0 until a unit is confirmed in the picker.
                etMeasurement = new ArrayList<ETMeasurement>(Arrays.asList(
                        RESTHelper.get().fromJson(intent.getStringExtra(RETURN_VALUE), ETMeasurement[].class)));
                break;

            case FOOD_ADDED_SUCCESS:

                // The add succeeded, so the activity leaves through the same path as back.
                onBackPressed();
                break;
        }
    }

    /**
     * Shows the meal's ingredient list in place of the last divider. The adapter list is a new
     * ArrayList that holds the same ingredient objects, so changes made by UpdateUserMeal show up
     * after notifyDataSetChanged.
     */
    private void ListMealIngredients() {

        View viewFoodLast = findViewById(R.id.view_food_last_divider);
        LinearLayout layoutIngredients = (LinearLayout) findViewById(R.id.layout_ingredients);

        viewFoodLast.setVisibility(View.GONE);
        layoutIngredients.setVisibility(View.VISIBLE);

        adapter = new MealIngredientListviewRowAdapter(this, new ArrayList<>(Arrays.asList(etUserMeal.meal_ingredients)));
        ListView lvMealIngredient = (ListView) findViewById(R.id.listview_meal_ingredients);
        lvMealIngredient.setAdapter(adapter);
        lvMealIngredient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Builds the clicked ingredient's unit names for the spinner. The dialog also gets
                // the row position, the current quantity and the current unit name, so it can
                // preselect the unit and write back to the right ingredient.
                final String[] arrayUOM = new String[etUserMeal.meal_ingredients[position].measurements.length];

                for (int i = 0; i < etUserMeal.meal_ingredients[position].measurements.length; i++) {

                    arrayUOM[i] = etUserMeal.meal_ingredients[position].measurements[i].measurement_unit_of_measure;

                }

                DialogFragment newFragment = new MealIngredientUnitPickerFragment();

                Bundle args = new Bundle();
                args.putStringArray("uom", arrayUOM);
                args.putInt("ingredient_position", position);
                args.putFloat("value", etUserMeal.meal_ingredients[position].quantity);
                args.putString("units", etUserMeal.meal_ingredients[position].measurement_unit_of_measure);
                newFragment.setArguments(args);

                newFragment.show(getSupportFragmentManager(), "MealIngredientUnitPicker");
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the service for an ingredient's units in the device language. The reply is broadcast
     * with ACTION_FOOD_UOM, which FoodUOMReceiver turns into a RETURN_UOM relaunch.
     */
    private void GetUOM(int ingredient_search_id, int ingredient_category_id) {

        ETQuery foodQuery = new ETQuery();

        foodQuery.ingredient_search_id = ingredient_search_id;
        foodQuery.ingredient_category_id = ingredient_category_id;
        foodQuery.language = LanguageHelper.GetLanguage(getResources().getConfiguration().locale.getLanguage());

        Intent searchIntent = RESTIntentService.newIntent(
                this,
                FoodUOMReceiver.ACTION_FOOD_UOM,
                "FoodUOM",
                foodQuery.toJson());

        startService(searchIntent);

    }

    /**
     * The operation is chosen from the checkbox at the moment of leaving, and the whole etQuery is
     * sent as its body.
     */
    private void UpdateFavourites() {

        if (updateFavourites) {
            // An empty string is passed as the reply action here.
            Intent favouritesIntent = RESTIntentService.newIntent(
                    this,
                    "",
                    (chkFavourite.isChecked() ? "AddFoodPantry" : "RemoveFoodPantry"),
                    etQuery.toJson());

            startService(favouritesIntent);
        }
    }

    /**
     * Writes the quantity and the unit picked from that ingredient's own measurement list. The
     * spinner position indexes measurements, and both the unit id and its name are copied so that
     * the row and the request agree.
     */
    private void UpdateUserMeal(int position, float quantity, int measurementSpinnerPosition) {

        etUserMeal.meal_ingredients[position].quantity = quantity;
        etUserMeal.meal_ingredients[position].quantity_measurement_id = etUserMeal.meal_ingredients[position].measurements[measurementSpinnerPosition].measurement_id;
        etUserMeal.meal_ingredients[position].measurement_unit_of_measure = etUserMeal.meal_ingredients[position].measurements[measurementSpinnerPosition].measurement_unit_of_measure;

        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the quantity and the measurement id of the picked unit in etQuery. The label shows
     * the quantity formatted by TextHelper, then a space and the unit name.
     */
    private void UpdateHowMuch(float quantity, int measurementSpinnerPosition) {

        etQuery.quantity = quantity;
        etQuery.measurement_id = etMeasurement.get(measurementSpinnerPosition).measurement_id;

        tvHowMuch.setText(TextHelper.floatStringNoTrailingZeros(quantity) + " " + etMeasurement.get(measurementSpinnerPosition).measurement_unit_of_measure);
    }

    /**
     * meal_id is one-based: position 0 in time_of_day becomes meal_id 1. pickForClick subtracts 1
     * to reselect the same row.
     */
    private void UpdateFor(int position) {

        etQuery.meal_id = position + 1;

        String[] arrayFor = getResources().getStringArray(R.array.time_of_day);

        tvFor.setText(arrayFor[position]);
    }

    private void AddToDailyMenu() {

        // Quantity, unit and meal slot must all be positive. measurement_id is still 0 until the
        // how-much dialog is confirmed, so adding before that shows the error toast.
        if (etQuery.quantity <= 0 || etQuery.measurement_id <= 0 || etQuery.meal_id <= 0) {

            Toast.makeText(getApplicationContext(), R.string.error_empty_fields, Toast.LENGTH_SHORT).show();
        }
        else {

            Intent addIntent = RESTIntentService.newIntent(
                    this,
                    AddFoodDailyMenuReceiver.ACTION_ADD_FOOD,
                    addType,
                    etQuery.toJson());

            startService(addIntent);
        }
    }

    public void pickHowMuchClick(View view) {

        // Until the FoodUOM reply arrives, an ingredient has no units to pick from.
        if (etMeasurement == null) {
            return;
        }

        // Preselects the unit whose id matches the current measurement_id. When none matches, the
        // first unit is selected.
        final String[] arrayUOM = new String[etMeasurement.size()];
        int iSpinnerPosition = 0;

        for(int i=0; i < etMeasurement.size(); i++) {

            arrayUOM[i] = etMeasurement.get(i).measurement_unit_of_measure;

            if (etQuery.measurement_id == etMeasurement.get(i).measurement_id) {
                iSpinnerPosition = i;
            }
        }

        DialogFragment newFragment = new UOMPickerFragment();

        Bundle args = new Bundle();
        args.putStringArray("uom", arrayUOM);
        args.putInt("units", iSpinnerPosition);
        newFragment.setArguments(args);

        newFragment.show(getSupportFragmentManager(), "UOMPicker");
    }

    public static class UOMPickerFragment extends DialogFragment {

        /**
         * Captured in onCreateDialog and used by the OK callback to reach the activity's private
         * update methods.
         */
        private WeakReference<FoodAddActivity> mActivity;

        private Spinner spinner;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mActivity = new WeakReference<FoodAddActivity>((FoodAddActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_how_much);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edittext_and_spinner, null);
            builder.setView(view);

            spinner = (Spinner) view.findViewById(R.id.editText_and_spinner_spinner);
            editText = (EditText) view.findViewById(R.id.editText_and_spinner_editText);

            Bundle args = getArguments();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_spinner_item,
                    args.getStringArray("uom"));

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // Here "units" is a spinner index computed by pickHowMuchClick.
            spinner.setSelection(args.getInt("units"));

            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Sends the typed text, parsed by TryParse.Float0, and the spinner position.
                    // UpdateHowMuch turns the position into a measurement id.
                    mActivity.get().UpdateHowMuch(TryParse.Float0(editText.getText().toString()), spinner.getSelectedItemPosition());
                }
            }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    getDialog().cancel();
                }
            });

            Dialog dialog =  builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return dialog;
        }
    }

    public static class MealIngredientUnitPickerFragment extends DialogFragment {

        private WeakReference<FoodAddActivity> mActivity;

        private Spinner spinner;
        private EditText editText;
        private int meal_ingredient_position = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mActivity = new WeakReference<FoodAddActivity>((FoodAddActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_how_much);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edittext_and_spinner, null);
            builder.setView(view);

            spinner = (Spinner) view.findViewById(R.id.editText_and_spinner_spinner);
            editText = (EditText) view.findViewById(R.id.editText_and_spinner_editText);

            Bundle args = getArguments();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_spinner_item,
                    args.getStringArray("uom"));

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // Here "units" is a unit name, which is mapped back to its spinner index through the
            // adapter.
            spinner.setSelection(adapter.getPosition(args.getString("units")));

            // The ingredient position is read only when a user meal is loaded; otherwise it keeps
            // its default of 0.
            if (mActivity.get().etUserMeal != null) {
                meal_ingredient_position = args.getInt("ingredient_position");
            }

            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    FoodAddActivity activity =  mActivity.get();
                    // Writes the result straight into the shared meal object at the row that was
                    // clicked.
                    activity.UpdateUserMeal(meal_ingredient_position,
                                TryParse.Float0(editText.getText().toString()),
                                spinner.getSelectedItemPosition());
                }
            }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    getDialog().cancel();
                }
            });

            Dialog dialog =  builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return dialog;
        }
    }

    public void pickForClick(View view) {

        DialogFragment newFragment = new TimeOfDayPickerFragment();

        Bundle args = new Bundle();
        // Converts the one-based meal_id back to a spinner index.
        args.putInt("for", etQuery.meal_id - 1);
        newFragment.setArguments(args);

        newFragment.show(getSupportFragmentManager(), "TimeOfDayPicker");
    }

    /**
     * Shows the time_of_day choices. The OK button passes the selected index to UpdateFor.
     */
    public static class TimeOfDayPickerFragment extends DialogFragment {

        private WeakReference<FoodAddActivity> mActivity;

        private Spinner spinner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            mActivity = new WeakReference<FoodAddActivity>((FoodAddActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_for);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_spinner, null);
            builder.setView(view);

            spinner = (Spinner) view.findViewById(R.id.spinner_spinner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.time_of_day, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    mActivity.get().UpdateFor(spinner.getSelectedItemPosition());
                }
            }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    getDialog().cancel();
                }
            });

            // The selection is applied after the adapter is set, so that the index refers to
            // loaded items.
            Bundle args = getArguments();
            spinner.setSelection(args.getInt("for"));

            return builder.create();
        }
    }

    /**
     * Inner class, so it can reach the activity's return-type constants.
     */
    public class FoodUOMReceiver extends BroadcastReceiver {

        /**
         * Must match the reply action that GetUOM passes to the service.
         */
        public static final String ACTION_FOOD_UOM = "ca.calvivio.eatracker.android.FoodAddActivity.FoodUOM";

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only HTTP 200 replies are forwarded. The JSON unit array from the "RETURN" extra is
            // passed along as RETURN_VALUE.
            if(intent.getIntExtra("STATUS_CODE", 0) == HttpsURLConnection.HTTP_OK) {
                Intent foodUOMIntent = new Intent(context, FoodAddActivity.class);
                // SINGLE_TOP makes the relaunch reach onNewIntent of the instance already on top
                // instead of creating a new one.
                foodUOMIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // return UOM data to activity
                foodUOMIntent.putExtra(RETURN_TYPE, RETURN_UOM);
                foodUOMIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));
                context.startActivity(foodUOMIntent);
            }
        }
    }

    public class AddFoodDailyMenuReceiver extends BroadcastReceiver {

        public static final String ACTION_ADD_FOOD = "ca.calvivio.eatracker.android.FoodAddActivity.AddFood";

        @Override
        public void onReceive(Context context, Intent intent) {

            // On success the activity is relaunched with FOOD_ADDED_SUCCESS, which closes it
            // through onBackPressed, and a confirmation toast is shown.
            if(intent.getIntExtra("STATUS_CODE", 0) == HttpsURLConnection.HTTP_OK) {
                Intent addFoodIntent = new Intent(context, FoodAddActivity.class);
                addFoodIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Signal activity to close
                addFoodIntent.putExtra(RETURN_TYPE, FOOD_ADDED_SUCCESS);
                context.startActivity(addFoodIntent);

                Toast.makeText(getApplicationContext(), R.string.toast_food_added, Toast.LENGTH_SHORT).show();
            }
            else {

                // On a failed reply, the connection error dialog is shown only when no internet
                // connection is available.
                if(!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {

                    NetworkConnectivity.ConnectionErrorFragment dialog = new NetworkConnectivity.ConnectionErrorFragment();
                    dialog.show(getSupportFragmentManager(), "ConnectionError");
                }
            }
        }
    }
}
