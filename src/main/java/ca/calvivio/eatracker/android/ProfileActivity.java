/*
 * Shows and edits the signed-in user's profile: name, email, password, birth month and year,
 * gender and its related flags, height, weight, activity level, country, province or state, and
 * postal code. onCreate asks RESTIntentService for the profile. GetProfileReceiver then relaunches
 * this single-top activity, so onNewIntent parses the JSON into etUserAndDetail and fills the
 * views. Each row opens a nested DialogFragment that writes into etUserAndDetail through a weak
 * reference and refreshes the views. Done validates and uploads the whole object, while email and
 * password changes go out as separate requests.
 */
package ca.calvivio.eatracker.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.calvivio.eatracker.android.objects.ActiveDate;
import ca.calvivio.eatracker.android.objects.ETUserAndDetail;
import ca.calvivio.eatracker.android.objects.User;
import ca.calvivio.eatracker.android.util.BackgroundHelper;
import ca.calvivio.eatracker.android.util.DateHelper;
import ca.calvivio.eatracker.android.util.NetworkConnectivity;
import ca.calvivio.eatracker.android.util.RESTHelper;
import ca.calvivio.eatracker.android.util.RESTIntentService;
import ca.calvivio.eatracker.android.util.TextHelper;
import ca.calvivio.eatracker.android.util.TryParse;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * etUserAndDetail is the single in-memory profile that every dialog changes and that UpdateProfile
 * uploads. It stays null until the first successful profile fetch reaches onNewIntent. The
 * receivers below are inner classes so they can call this activity's methods directly.
 */
public class ProfileActivity extends FragmentActivity {

    /**
     * Threshold in whole years used by CheckAge. A birth year exactly this many years back passes
     * only when the birth month is not later than the current month.
     */
    private static final int AGE_RESTRICTION = 14;

    /**
     * One instance of each receiver is built in onCreate and kept for the activity's life, because
     * onPause has to unregister the very objects that onResume registered.
     */
    private GetProfileReceiver getProfileReceiver;
    private GetUserDetailReceiver getUserDetailReceiver;
    private SetProfileReceiver setProfileReceiver;
    private LogoutReceiver logoutReceiver;
    private ChangeEmailReceiver changeEmailReceiver;
    private ChangePasswordReceiver changePasswordReceiver;
    /**
     * Package-visible so the static dialog fragments can read and write it through their weak
     * reference to this activity.
     */
    ETUserAndDetail etUserAndDetail;
    /**
     * Holds the address passed to ChangeEmail until ChangeEmailReceiver sees status 200.
     * UpdateEmail then copies it into the profile and the LOGIN preferences.
     */
    String newEmail;
    /**
     * Holds the requested password until ChangePasswordReceiver sees status 200. UpdatePassword
     * then stores it in the LOGIN preferences.
     */
    String newPassword;
    /**
     * These value views are looked up once in onCreate because UpdateTextViews rewrites them after
     * every dialog.
     */
    TextView tvBirthday;
    TextView tvGender;
    TextView tvPregnant;
    TextView tvBreastFeeding;
    TextView tvHeight;
    TextView tvWeight;
    /**
     * Comes from the launching intent's "default" extra. Its only reader is pickBirthdayClick,
     * which makes the date picker open on its fixed starting month and year instead of the stored
     * birthday.
     */
    boolean defaultValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Actionbar setup
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout is passed as the parent with attachToRoot false, so the
        // layout's params are resolved without attaching the view anywhere. The action bar takes
        // it below.
        final View actionBarCustomView = inflater.inflate(R.layout.edit_event_custom_actionbar, new LinearLayout(this), false);
        //update listener
        actionBarCustomView.findViewById(R.id.action_cancel).setOnClickListener(mActionBarListener);
        actionBarCustomView.findViewById(R.id.action_done).setOnClickListener(mActionBarListener);
        //define the actionbar
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar. In that case the custom
        // buttons are inflated but never shown.
        if(actionBar != null) {
            actionBar.setCustomView(actionBarCustomView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // Reset first so that an intent without extras leaves the birthday picker on the stored
        // values.
        defaultValues = false;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            defaultValues = bundle.getBoolean("default", false);
        }

        // Created here rather than in onResume so that the register and unregister calls always
        // use the same instances.
        getUserDetailReceiver = new GetUserDetailReceiver();
        logoutReceiver = new LogoutReceiver();
        getProfileReceiver = new GetProfileReceiver();
        setProfileReceiver = new SetProfileReceiver();
        changeEmailReceiver = new ChangeEmailReceiver();
        changePasswordReceiver = new ChangePasswordReceiver();

        tvBirthday = (TextView) findViewById(R.id.text_birthday);
        tvGender = (TextView) findViewById(R.id.text_gender);
        tvPregnant = (TextView) findViewById(R.id.text_pregnant);
        tvBreastFeeding = (TextView) findViewById(R.id.text_breast_feeding);
        tvHeight = (TextView) findViewById(R.id.text_height);
        tvWeight = (TextView) findViewById(R.id.text_weight);

        // The request body for the profile fetch is the JSON of an ActiveDate carrying
        // DateHelper's effective date string. The Cancel path sends the same body.
        ActiveDate activeDate = new ActiveDate();
        activeDate.date = DateHelper.getEffectiveDateString(this);

        // Fire-and-forget request. The reply comes back as a broadcast with action
        // ACTION_GET_PROFILE, handled by GetProfileReceiver once onResume has registered it.
        startService(RESTIntentService.newIntent(
                this,
                GetProfileReceiver.ACTION_GET_PROFILE,
                "GetMyUserAndDetail",
                activeDate.toJson()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // All six receivers are registered here and removed in onPause. Replies therefore reach
        // this activity only while it is in the foreground, and a reply broadcast while it is
        // paused is not handled by these receivers.
        IntentFilter filter = new IntentFilter(GetUserDetailReceiver.ACTION_GET_USER_DETAILS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(getUserDetailReceiver, filter);

        filter = new IntentFilter(LogoutReceiver.ACTION_LOGOUT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(logoutReceiver, filter);

        filter = new IntentFilter(GetProfileReceiver.ACTION_GET_PROFILE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(getProfileReceiver, filter);

        filter = new IntentFilter(SetProfileReceiver.ACTION_SET_PROFILE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(setProfileReceiver, filter);

        filter = new IntentFilter(ChangeEmailReceiver.ACTION_CHANGE_EMAIL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(changeEmailReceiver, filter);

        filter = new IntentFilter(ChangePasswordReceiver.ACTION_CHANGE_PASSWORD);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(changePasswordReceiver, filter);

        // Refreshed on every resume, so a background picked in MotivationActivity (opened by
        // changeBackgroundClick) shows as soon as the user returns.
        UpdateBackgroundThumbnail();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This must mirror onResume one for one. Android throws IllegalArgumentException when
        // asked to unregister a receiver that is not registered.
        unregisterReceiver(getUserDetailReceiver);
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(getProfileReceiver);
        unregisterReceiver(setProfileReceiver);
        unregisterReceiver(changeEmailReceiver);
        unregisterReceiver(changePasswordReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items use the same id-based handler as the custom action bar buttons.
        return onActionBarItemSelected(item.getItemId());
    }

    /**
     * Done starts validation and upload through UpdateProfile. Cancel throws away local edits by
     * asking the server for the stored details; GetUserDetailReceiver then relaunches this
     * activity with RETURN_DETAIL_OK, to leave the screen, or RETURN_DETAIL_ERROR, to log out. It
     * returns true for every id, so any item is reported as handled.
     */
    private boolean onActionBarItemSelected(int itemId) {
        if (itemId == R.id.action_done) {
            UpdateProfile();
        } else if (itemId == R.id.action_cancel) {
            // Uses the same effective-date JSON body as the initial fetch in onCreate.
            ActiveDate activeDate = new ActiveDate();
            activeDate.date = DateHelper.getEffectiveDateString(this);

            startService(RESTIntentService.newIntent(
                    this,
                    GetUserDetailReceiver.ACTION_GET_USER_DETAILS,
                    "GetMyDetails",
                    activeDate.toJson()));
        }
        return true;
    }

    /**
     * Codes that the receivers put into the RETURN_TYPE extra of their single-top relaunch intent,
     * and that onNewIntent switches on. A missing extra reads as 0, which matches no case, so
     * other intents are ignored.
     */
    private static final int RETURN_USER_AND_DETAIL = 1;
    private static final int RETURN_DETAIL_OK = 2;
    private static final int RETURN_DETAIL_ERROR = 3;
    /**
     * Extra keys shared by the receivers, which write them, and onNewIntent, which reads them.
     */
    private static final String RETURN_TYPE = "RETURN_TYPE";
    private static final String RETURN_VALUE = "RETURN_VALUE";
    @Override
    protected void onNewIntent(Intent intent) {
        int returnType = intent.getIntExtra(RETURN_TYPE, 0);
        switch (returnType) {
            case RETURN_USER_AND_DETAIL:
                // The raw JSON the service returned, forwarded by GetProfileReceiver from its
                // "RETURN" extra.
                String jsonString = intent.getStringExtra(RETURN_VALUE);
                // Replaces the whole profile object, so any dialog edits not yet uploaded are
                // dropped.
                etUserAndDetail = RESTHelper.get().fromJson(jsonString, ETUserAndDetail.class);
                // The order matters: UpdateTextViews also sets the country and postal-code row
                // visibility, UpdateState turns the state code into a name based on the country,
                // and UpdatePostalCode fills the postal code last.
                UpdateTextViews();
                UpdateState();
                UpdatePostalCode();

                // The FIRST_TIME preference defaults to true, so the first successful profile load
                // opens HelpActivity. The flag is written false before the help screen starts, so
                // later loads skip it.
                SharedPreferences sharedPreferences = getSharedPreferences("FIRST_TIME", 0);
                if (sharedPreferences.getBoolean("first_time_tutorial", true)) {
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    ed.putBoolean("first_time_tutorial", false);
                    ed.apply();

                    Intent helpIntent = new Intent(this, HelpActivity.class);
                    startActivity(helpIntent);
                }
                break;
            case RETURN_DETAIL_OK:
                // The Cancel refetch succeeded, so the screen closes without uploading anything.
                onBackPressed();
                break;
            case RETURN_DETAIL_ERROR:
                // The Cancel refetch returned a status other than 200, and the session is ended
                // through the logout request.
                logout(this);
                break;
        }
    }

    /**
     * Returns true when the person is at least AGE_RESTRICTION years old, judged only by year and
     * month against the device clock. The day of the month plays no part.
     */
    private boolean CheckAge(int year, int month) {
        Calendar landmarkDate = Calendar.getInstance();
        int calendarYear = landmarkDate.get(Calendar.YEAR);
        int calendarMonth = landmarkDate.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so it is moved to the 1-based range used by
        // birthdate_month before the subtraction.
        calendarMonth++;

        // For example, with a year difference of exactly 14, a current month of 3 and a birth
        // month of 5, months is -2 and the check fails. With birth month 3, months is 0 and the
        // check passes.
        int years = calendarYear - year;
        int months = calendarMonth - month;

        // Any year difference below the threshold fails whatever the months are, and any
        // difference above it passes.
        if (years < AGE_RESTRICTION)
            return false;

        if (years == AGE_RESTRICTION && months < 0)
            return false;

        //Passed all restrictions, must be old enough.
        return true;
    }

    private void ChangeEmail(String email) {
        if (email.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.toast_enter_email, Toast.LENGTH_SHORT).show();
        } else if (!email.contains("@") || email.lastIndexOf(".") < email.indexOf("@")) {
            Toast.makeText(getApplicationContext(), R.string.toast_invalid_email, Toast.LENGTH_SHORT).show();
        } else {
            // Remembered so that ChangeEmailReceiver can apply it once the server confirms. The
            // profile itself is not changed until then.
            newEmail = email;

            // The request body is a User carrying only the new email.
            User user = new User();
            user.email = newEmail;

            startService(RESTIntentService.newIntent(
                    this,
                    ChangeEmailReceiver.ACTION_CHANGE_EMAIL,
                    "ChangeEmail",
                    user.toJson()));
        }
    }

    /**
     * Called only from ChangeEmailReceiver on status 200. It updates the in-memory profile so a
     * later UpdateProfile upload carries the new address, shows it, and stores it under "email" in
     * the LOGIN preferences that LogoutReceiver clears.
     */
    private void UpdateEmail() {
        etUserAndDetail.email = newEmail;

        TextView email;
        email = (TextView) findViewById(R.id.text_email);
        email.setText(etUserAndDetail.email);

        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", 0);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("email", etUserAndDetail.email);
        ed.apply();
    }

    /**
     * An empty new password gets a toast, and a weak one opens PasswordStrengthFragment; in both
     * cases nothing is sent. The old password is not checked here. A wrong one comes back as
     * status 409, which ChangePasswordReceiver reports.
     */
    private void ChangePassword(String oldPW, String newPW) {
        if (newPW.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.toast_enter_password, Toast.LENGTH_SHORT).show();
        } else if (!User.IsPasswordStrong(newPW)) {
            DialogFragment passwordStrengthFragment = new DialogFragments.PasswordStrengthFragment();
            passwordStrengthFragment.show(getSupportFragmentManager(), "PasswordStrengthMessage");
        } else {
            newPassword = newPW;

            // The body carries the old password in password and the new one in new_password.
            User user = new User();
            user.password = oldPW;
            user.new_password = newPassword;

            startService(RESTIntentService.newIntent(
                    this,
                    ChangePasswordReceiver.ACTION_CHANGE_PASSWORD,
                    "ChangePassword",
                    user.toJson()));
        }
    }

    /**
     * Runs only after ChangePasswordReceiver gets status 200. It stores the new password under
     * "password" in the same LOGIN preferences that UpdateEmail writes and LogoutReceiver clears.
     */
    private void UpdatePassword() {
        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", 0);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("password", newPassword);
        ed.apply();
    }

    /**
     * Redraws every field from etUserAndDetail and is called after almost every dialog. It does
     * nothing while the profile is still null, before the first fetch.
     */
    private void UpdateTextViews() {
        if (etUserAndDetail != null) {

            TextView firstName;
            firstName = (TextView) findViewById(R.id.text_first_name);
            firstName.setText(etUserAndDetail.first_name);

            TextView lastName;
            lastName = (TextView) findViewById(R.id.text_last_name);
            lastName.setText(etUserAndDetail.last_name);

            TextView email;
            email = (TextView) findViewById(R.id.text_email);
            email.setText(etUserAndDetail.email);

            // The month names come from the default locale, with index 0 being the first month.
            // birthdate_month is 1-based, so a stored 3 shows months[2]. A month of 0 or less
            // leaves the birthday text as it was.
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] months = dfs.getMonths();
            if (etUserAndDetail.birthdate_month > 0)
                tvBirthday.setText(months[etUserAndDetail.birthdate_month - 1] + " " + etUserAndDetail.birthdate_year);

            // The gender code is compared without regard to case. A null or unknown code leaves
            // the gender, pregnant and breast-feeding rows exactly as they were last shown.
            if ("M".equalsIgnoreCase(etUserAndDetail.gender)) {
                tvGender.setText(R.string.label_male);
                // For "M" the pregnancy and breast-feeding rows are disabled and forced to show
                // No, whatever flags are stored.
                findViewById(R.id.layout_pregnant).setEnabled(false);
                findViewById(R.id.layout_breast_feeding).setEnabled(false);
                tvPregnant.setText(R.string.label_no);
                tvBreastFeeding.setText(R.string.label_no);
            } else if ("F".equalsIgnoreCase(etUserAndDetail.gender)) {
                tvGender.setText(R.string.label_female);
                findViewById(R.id.layout_pregnant).setEnabled(true);
                findViewById(R.id.layout_breast_feeding).setEnabled(true);
                // A flag shows Yes only when it equals 1. Any other value shows No.
                tvPregnant.setText(etUserAndDetail.pregnant == 1 ? R.string.label_yes : R.string.label_no);
                tvBreastFeeding.setText(etUserAndDetail.breast_feeding == 1 ? R.string.label_yes : R.string.label_no);
            }

            // When no height unit is set, the height row is left untouched.
            if (etUserAndDetail.height_units != null) {
                if (etUserAndDetail.height_units.equalsIgnoreCase("in")) {
                    // Inch values are split into feet and inches. For 70, feet is floor(70/12.0) =
                    // 5 and inches is 70 - 60 = 10, giving 5'10". For 70.5, the remainder is 10.5,
                    // giving 5'10.5".
                    int feet = (int) Math.floor(etUserAndDetail.height_value / 12.0f);
                    float inches = etUserAndDetail.height_value - feet * 12;
                    tvHeight.setText(feet + "'" + TextHelper.floatStringNoTrailingZeros(inches) + "\"");
                } else {
                    // Any other unit, matched without regard to case against "in", is shown as the
                    // value followed by the stored unit text.
                    tvHeight.setText(TextHelper.floatStringNoTrailingZeros(etUserAndDetail.height_value) + " " + etUserAndDetail.height_units);
                }
            }

            if (etUserAndDetail.weight_units != null)
                tvWeight.setText(TextHelper.floatStringNoTrailingZeros(etUserAndDetail.weight_value) + " " + etUserAndDetail.weight_units);

            // Levels 1 to 4 are the only values PALPickerFragment writes. Any other value,
            // including an unset 0, shows the unspecified label.
            TextView pal = (TextView) findViewById(R.id.text_pal);
            switch (etUserAndDetail.physical_activity_level) {
                case 1:
                    pal.setText(R.string.label_pal_sedentary);
                    break;
                case 2:
                    pal.setText(R.string.label_pal_low_active);
                    break;
                case 3:
                    pal.setText(R.string.label_pal_active);
                    break;
                case 4:
                    pal.setText(R.string.label_pal_very_active);
                    break;
                default:
                    pal.setText(R.string.label_pal_unspecified);
                    break;
            }

            // country_codes and countries are parallel arrays. The index of the stored code picks
            // the display name from the same position. A null or unknown code gives -1, and the
            // country text is then left as it was.
            String[] country_codes = getResources().getStringArray(R.array.country_codes);
            List<String> listCountryCodes = new ArrayList<String>(Arrays.asList(country_codes));
            String[] countries = getResources().getStringArray(R.array.countries);
            List<String> listCountries = new ArrayList<String>(Arrays.asList(countries));
            int index = listCountryCodes.indexOf(etUserAndDetail.country);
            TextView country = (TextView) findViewById(R.id.text_country);
            if (index >= 0) {
                country.setText(listCountries.get(index));
            }

            // The postal-code row is shown only for "CA", which matches Validate checking the
            // postal code only for that country.
            LinearLayout layout_postal_code = (LinearLayout) findViewById(R.id.layout_postal_code);
            if ("CA".equals(etUserAndDetail.country)) {
                layout_postal_code.setVisibility(View.VISIBLE);
            } else {
                layout_postal_code.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns etUserAndDetail.state into a display name. For "CA" and "US", the code's index in the
     * matching code array picks the name at the same index in the parallel name array, and an
     * unknown code leaves the text unchanged.
     */
    private void UpdateState() {
        if (etUserAndDetail != null) {
            TextView province = (TextView) findViewById(R.id.text_province);
            if ("CA".equals(etUserAndDetail.country)) {
                String[] province_codes = getResources().getStringArray(R.array.canadian_province_codes);
                List<String> listProvinceCodes = new ArrayList<String>(Arrays.asList(province_codes));
                String[] provinces = getResources().getStringArray(R.array.canadian_province);
                List<String> listProvinces = new ArrayList<String>(Arrays.asList(provinces));
                int index = listProvinceCodes.indexOf(etUserAndDetail.state);
                if (index >= 0) {
                    province.setText(listProvinces.get(index));
                }
            } else if ("US".equals(etUserAndDetail.country)) {
                String[] states_codes = getResources().getStringArray(R.array.american_states_codes);
                List<String> listStateCodes = new ArrayList<String>(Arrays.asList(states_codes));
                String[] states = getResources().getStringArray(R.array.american_states);
                List<String> listStates = new ArrayList<String>(Arrays.asList(states));
                int index = listStateCodes.indexOf(etUserAndDetail.state);
                if (index >= 0) {
                    province.setText(listStates.get(index));
                }
            } else {
                // Other countries store free text from ProvinceStateFragment, which is shown
                // exactly as entered.
                province.setText(etUserAndDetail.state);
            }
        }
    }

    /**
     * The code is already upper-cased by PostalCodeFragment, so it is shown exactly as stored.
     */
    private void UpdatePostalCode() {
        if (etUserAndDetail != null) {
            TextView postalCode = (TextView) findViewById(R.id.text_postal_code);
            postalCode.setText(etUserAndDetail.postal_code);
        }
    }

    /**
     * Delegates to BackgroundHelper for the thumbnail image view. It runs from onResume.
     */
    private void UpdateBackgroundThumbnail() {
        BackgroundHelper.SetBackgroundThumbnail(this, (ImageView) findViewById(R.id.backgroundThumbnail));
    }

    /**
     * Does nothing before the profile has loaded. If Validate fails, nothing is sent and the bad
     * rows stay highlighted. Otherwise the device's current time is stamped into datetime_updated
     * and the whole object is uploaded; SetProfileReceiver handles the reply.
     */
    private void UpdateProfile() {
        if (etUserAndDetail != null) {
            if (Validate(true)) {
                Calendar calendar = Calendar.getInstance();
                etUserAndDetail.datetime_updated = calendar.getTime();

                startService(RESTIntentService.newIntent(
                        this,
                        SetProfileReceiver.ACTION_SET_PROFILE,
                        "UpdateMyUserAndDetail",
                        etUserAndDetail.toJson()));
            }
        }
    }

    /**
     * Checks every required field without stopping at the first failure, so all bad rows are
     * highlighted together. It returns false if any check fails. showToast only controls the
     * summary toast, and the only caller passes true.
     */
    private boolean Validate(boolean showToast) {
        boolean result = true;

        LinearLayout listItem;

        // Every row is first cleared to transparent, so rows fixed since the last attempt lose
        // their red highlight. Only the checks below turn rows red again.
        listItem = (LinearLayout) findViewById(R.id.listItem_first_name);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_last_name);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_birthday);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_gender);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_height);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_weight);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_pal);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_country);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_province);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        listItem = (LinearLayout) findViewById(R.id.listItem_postal_code);
        listItem.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Names are trimmed only for this emptiness test. The stored values keep whatever spacing
        // was typed.
        if (etUserAndDetail.first_name == null || etUserAndDetail.first_name.trim().length() <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_first_name);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        if (etUserAndDetail.last_name == null || etUserAndDetail.last_name.trim().length() <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_last_name);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        // The birthday needs a positive year and month, and CheckAge must pass. The date picker
        // always writes both, so an unset birthday stays at 0 and fails here.
        if (etUserAndDetail.birthdate_year <= 0 ||
                etUserAndDetail.birthdate_month <= 0 ||
                !CheckAge(etUserAndDetail.birthdate_year, etUserAndDetail.birthdate_month)) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_birthday);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        if (etUserAndDetail.gender == null || etUserAndDetail.gender.trim().length() <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_gender);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        // Height and weight must be positive. The unit text is not checked.
        if (etUserAndDetail.height_value <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_height);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        if (etUserAndDetail.weight_value <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_weight);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        // An unset activity level of 0 fails. PALPickerFragment only writes 1 to 4.
        if (etUserAndDetail.physical_activity_level <= 0) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_pal);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        }

        // For countries other than "CA", neither the province or state nor the postal code is
        // checked. A non-blank country is all that is required.
        if ((etUserAndDetail.country == null) || (etUserAndDetail.country.trim().length() <= 0)) {
            result = false;
            listItem = (LinearLayout) findViewById(R.id.listItem_country);
            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
        } else if (etUserAndDetail.country != null && etUserAndDetail.country.contentEquals("CA")) {
            if (etUserAndDetail.postal_code == null) {
                result = false;
                listItem = (LinearLayout) findViewById(R.id.listItem_postal_code);
                listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
            } else if (!etUserAndDetail.postal_code.matches("^[ABCEGHJ-NPRSTVXY]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[ ]?[0-9]{1}[ABCEGHJ-NPRSTV-Z]{1}[0-9]{1}$")) {
                result = false;
                listItem = (LinearLayout) findViewById(R.id.listItem_postal_code);
                listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
            } else {
                // The first character is mapped to a province code. Every letter the pattern
                // allows in the first position appears in this chain, so a matching postal code
                // always ends up with a non-empty province_code. For example, "K1A 0B1" starts
                // with 'K' and gives "ON".
                String postalA = etUserAndDetail.postal_code.substring(0, 1);
                String province_code = "";
                if (postalA.contentEquals("A"))
                    province_code = "NL";
                else if (postalA.contentEquals("B"))
                    province_code = "NS";
                else if (postalA.contentEquals("C"))
                    province_code = "PE";
                else if (postalA.contentEquals("E"))
                    province_code = "NB";
                else if (postalA.contentEquals("G"))
                    province_code = "QC";
                else if (postalA.contentEquals("H"))
                    province_code = "QC";
                else if (postalA.contentEquals("J"))
                    province_code = "QC";
                else if (postalA.contentEquals("K"))
                    province_code = "ON";
                else if (postalA.contentEquals("L"))
                    province_code = "ON";
                else if (postalA.contentEquals("M"))
                    province_code = "ON";
                else if (postalA.contentEquals("N"))
                    province_code = "ON";
                else if (postalA.contentEquals("P"))
                    province_code = "ON";
                else if (postalA.contentEquals("R"))
                    province_code = "MB";
                else if (postalA.contentEquals("S"))
                    province_code = "SK";
                else if (postalA.contentEquals("T"))
                    province_code = "AB";
                else if (postalA.contentEquals("V"))
                    province_code = "BC";
                else if (postalA.contentEquals("X"))
                    province_code = "NT";
                else if (postalA.contentEquals("Y"))
                    province_code = "YT";

                // A missing province fails. Otherwise the chosen province must equal the code
                // derived from the postal code; with "K1A 0B1", a state of "QC" is highlighted.
                if (etUserAndDetail.state == null || etUserAndDetail.state.length() <= 0) {
                    result = false;
                    listItem = (LinearLayout) findViewById(R.id.listItem_province);
                    listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
                } else {
                    // "NU" is accepted only when the postal code maps to "NT", which happens only
                    // for the letter 'X'.
                    if (etUserAndDetail.state.contentEquals("NU")) {
                        if (!province_code.contentEquals("NT")) {
                            result = false;
                            listItem = (LinearLayout) findViewById(R.id.listItem_province);
                            listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
                        }
                    } else if (!etUserAndDetail.state.contentEquals(province_code)) {
                        result = false;
                        listItem = (LinearLayout) findViewById(R.id.listItem_province);
                        listItem.setBackgroundColor(getResources().getColor(R.color.red_highlight));
                    }
                }
            }
        }

        // One toast covers every failed field; the red rows show which ones.
        if (!result && showToast)
            Toast.makeText(getApplicationContext(), R.string.toast_invalid_entries, Toast.LENGTH_SHORT).show();

        return result;
    }

    //<editor-fold desc="Fragments">
    /*********************************
     *
     *
     *
     * Fragments
     *
     *
     *
     *********************************/

    public static class FirstNameFragment extends DialogFragment {
        /**
         * Set in onCreateDialog. A weak reference means the dialog's listeners do not keep the
         * activity alive on their own.
         */
        private WeakReference<ProfileActivity> mActivity;
        private EditText editText;

        /**
         * The edit box starts empty. OK writes the text exactly as typed into first_name and
         * redraws the views. Emptiness is only checked later, by Validate on Done.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_first_name);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // The parent is passed as null because AlertDialog.setView supplies the container.
            View layout = inflater.inflate(R.layout.dialog_edittext, null);

            editText = (EditText) layout.findViewById(R.id.editText_editText);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    activity.etUserAndDetail.first_name = editText.getText().toString();
                    activity.UpdateTextViews();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only closes the dialog. The profile is left untouched.
                    FirstNameFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();
            // Asks for the soft keyboard to be shown as soon as the dialog appears.
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    /**
     * Same flow as FirstNameFragment, writing last_name instead.
     */
    public static class LastNameFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_last_name);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_edittext, null);

            editText = (EditText) layout.findViewById(R.id.editText_editText);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    activity.etUserAndDetail.last_name = editText.getText().toString();
                    activity.UpdateTextViews();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LastNameFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    /**
     * OK does not touch the profile. It hands the text to ChangeEmail, which validates it and
     * sends a separate request. The profile and the stored login change only when
     * ChangeEmailReceiver sees status 200.
     */
    public static class EmailFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_email);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_edittext, null);

            editText = (EditText) layout.findViewById(R.id.editText_editText);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    activity.ChangeEmail(editText.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EmailFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    /**
     * The first field of the three-field layout holds the old password and the second holds the
     * new one. OK passes both to ChangePassword.
     */
    public static class ChangePasswordFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private EditText oldPW;
        private EditText newPW;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_change_password);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_three_edittext, null);

            oldPW = (EditText) layout.findViewById(R.id.threeEditText_editText1);
            newPW = (EditText) layout.findViewById(R.id.threeEditText_editText2);
            oldPW.setHint(R.string.prompt_old_password);
            newPW.setHint(R.string.prompt_new_password);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    activity.ChangePassword(oldPW.getText().toString(), newPW.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ChangePasswordFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    /**
     * Picks the birth month and year. The day chosen in the picker is thrown away.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private WeakReference<ProfileActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            Bundle bundle = getArguments();
            // The month argument is already 0-based; pickBirthdayClick subtracts 1 from the stored
            // month.
            int month = bundle.getInt("month");
            int year = bundle.getInt("year");
            boolean fromEmpty = bundle.getBoolean("default", false);
            // With the "default" flag set, the picker ignores the stored birthday and starts at
            // the first month of the fixed year below.
            if (fromEmpty) {
                month = 0;
                year = 1975;
            }

            // The day is fixed at 1 because only month and year are kept.
            return new DatePickerDialog(getActivity(), this, year, month, 1);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ProfileActivity activity = mActivity.get();

            if (activity != null) {
                activity.etUserAndDetail.birthdate_month = month + 1;
                activity.etUserAndDetail.birthdate_year = year;

                activity.UpdateTextViews();
            }
        }
    }

    /**
     * Picks from the gender array. Index 0 stores "F"; index 1 stores "M" and also clears both
     * pregnancy flags. A male profile therefore never keeps a pregnant or breast-feeding value of
     * 1.
     */
    public static class GenderPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_gender)
                    .setItems(R.array.gender, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface builderDialog, int selectedItem) {
                            ProfileActivity activity = mActivity.get();
                            // If the activity has been released, the choice is dropped.
                            if (activity != null) {
                                switch (selectedItem) {
                                    case 0:
                                        activity.etUserAndDetail.gender = "F";
                                        break;
                                    case 1:
                                        activity.etUserAndDetail.gender = "M";
                                        activity.etUserAndDetail.pregnant = 0;
                                        activity.etUserAndDetail.breast_feeding = 0;
                                        break;
                                }
                                activity.UpdateTextViews();
                            }
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Index 0 of the yes_no array stores pregnant = 1 and index 1 stores 0. UpdateTextViews shows
     * 1 as Yes.
     */
    public static class PregnantPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_pregnant)
                    .setItems(R.array.yes_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface builderDialog, int selectedItem) {
                            ProfileActivity activity = mActivity.get();
                            if (activity != null) {
                                switch (selectedItem) {
                                    case 0:
                                        activity.etUserAndDetail.pregnant = 1;
                                        break;
                                    case 1:
                                        activity.etUserAndDetail.pregnant = 0;
                                        break;
                                }
                                activity.UpdateTextViews();
                            }
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Uses the same yes_no index mapping as PregnantPickerFragment, applied to breast_feeding.
     */
    public static class BreastFeedingPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_breast_feeding)
                    .setItems(R.array.yes_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface builderDialog, int selectedItem) {
                            ProfileActivity activity = mActivity.get();
                            if (activity != null) {
                                switch (selectedItem) {
                                    case 0:
                                        activity.etUserAndDetail.breast_feeding = 1;
                                        break;
                                    case 1:
                                        activity.etUserAndDetail.breast_feeding = 0;
                                        break;
                                }
                                activity.UpdateTextViews();
                            }
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Height is entered as a number plus a unit chosen in a spinner filled from units_height. Both
     * are written to the profile when OK is pressed.
     */
    public static class HeightPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private Spinner spinner;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_height);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edittext_and_spinner, null);
            spinner = (Spinner) view.findViewById(R.id.editText_and_spinner_spinner);
            editText = (EditText) view.findViewById(R.id.editText_and_spinner_editText);

            builder.setView(view);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    // The typed text goes through TryParse.Float0. A result of 0 or less is later
                    // rejected by Validate.
                    float value = TryParse.Float0(editText.getText().toString());
                    activity.etUserAndDetail.height_value = value;
                    // The spinner's item text is stored as the unit. A unit text of "in", in any
                    // case, makes UpdateTextViews show feet and inches.
                    activity.etUserAndDetail.height_units = spinner.getSelectedItem().toString();
                    activity.UpdateTextViews();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    HeightPickerFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();

            // The adapter is attached after the dialog is built, so the spinner starts on the
            // first entry of units_height.
            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getActivity(),
                            R.array.units_height, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    /**
     * Same flow as HeightPickerFragment, using the units_weight array and writing weight_value and
     * weight_units.
     */
    public static class WeightPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private Spinner spinner;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_weight);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_edittext_and_spinner, null);
            spinner = (Spinner) view.findViewById(R.id.editText_and_spinner_spinner);
            editText = (EditText) view.findViewById(R.id.editText_and_spinner_editText);

            builder.setView(view);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    float value = TryParse.Float0(editText.getText().toString());
                    activity.etUserAndDetail.weight_value = value;
                    activity.etUserAndDetail.weight_units = spinner.getSelectedItem().toString();
                    activity.UpdateTextViews();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    WeightPickerFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getActivity(),
                            R.array.units_weight, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }

    public static class PALPickerFragment extends DialogFragment {

        private WeakReference<ProfileActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_pal)
                    .setItems(R.array.pal_selection, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface builderDialog, int selectedItem) {
                            ProfileActivity activity = mActivity.get();
                            if (activity != null) {
                                // Menu positions start at 0 and stored levels at 1. Index 0
                                // becomes level 1, shown as sedentary, and index 3 becomes level
                                // 4, shown as very active.
                                activity.etUserAndDetail.physical_activity_level = (byte) (selectedItem + 1);
                                activity.UpdateTextViews();
                            }
                        }
                    });

            return builder.create();
        }
    }

    /**
     * The spinner shows the countries array. The position selected picks the code at the same
     * index of the parallel country_codes array.
     */
    public static class CountryPickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private Spinner spinner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_country);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_spinner, null);
            spinner = (Spinner) view.findViewById(R.id.spinner_spinner);

            builder.setView(view);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    String[] country_codes = getResources().getStringArray(R.array.country_codes);
                    List<String> listCodes = new ArrayList<String>(Arrays.asList(country_codes));
                    // Only the country changes here. UpdateTextViews then shows the new name and
                    // toggles the postal-code row for "CA".
                    activity.etUserAndDetail.country = listCodes.get(spinner.getSelectedItemPosition());
                    activity.UpdateTextViews();
                }
            });

            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CountryPickerFragment.this.getDialog().cancel();
                }
            });

            AlertDialog result = builder.create();

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getActivity(),
                            R.array.countries, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            Bundle bundle = getArguments();
            String[] country_codes = getResources().getStringArray(R.array.country_codes);
            List<String> listCountryCodes = new ArrayList<>(Arrays.asList(country_codes));
            // The spinner is preselected at the index of the current code, passed as
            // "country_code" by pickCountryClick.
            spinner.setSelection(listCountryCodes.indexOf(bundle.getString("country_code")));

            return result;
        }
    }

    /**
     * Used only when the country is "CA". It shows the canadian_province names and stores the code
     * at the same index of canadian_province_codes.
     */
    public static class ProvincePickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private Spinner spinner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_province);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_spinner, null);
            spinner = (Spinner) view.findViewById(R.id.spinner_spinner);

            builder.setView(view);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    String[] province_codes = getResources().getStringArray(R.array.canadian_province_codes);
                    List<String> listCodes = new ArrayList<String>(Arrays.asList(province_codes));
                    activity.etUserAndDetail.state = listCodes.get(spinner.getSelectedItemPosition());
                    // Only the state changes, so only UpdateState runs.
                    activity.UpdateState();
                }
            });

            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProvincePickerFragment.this.getDialog().cancel();
                }
            });

            AlertDialog result = builder.create();

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getActivity(),
                            R.array.canadian_province, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            Bundle bundle = getArguments();
            String[] province_codes = getResources().getStringArray(R.array.canadian_province_codes);
            List<String> listProvinceCodes = new ArrayList<>(Arrays.asList(province_codes));
            // The argument key "canadian_province_codes" matches the one pickProvinceClick writes.
            spinner.setSelection(listProvinceCodes.indexOf(bundle.getString("canadian_province_codes")));

            return result;
        }
    }

    /**
     * Used only when the country is "US". It maps the spinner position from american_states names
     * to american_states_codes.
     */
    public static class StatePickerFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private Spinner spinner;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_province);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_spinner, null);
            spinner = (Spinner) view.findViewById(R.id.spinner_spinner);

            builder.setView(view);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    String[] states_codes = getResources().getStringArray(R.array.american_states_codes);
                    List<String> listCodes = new ArrayList<String>(Arrays.asList(states_codes));
                    activity.etUserAndDetail.state = listCodes.get(spinner.getSelectedItemPosition());
                    activity.UpdateState();
                }
            });

            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    StatePickerFragment.this.getDialog().cancel();
                }
            });

            AlertDialog result = builder.create();

            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getActivity(),
                            R.array.american_states, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            Bundle bundle = getArguments();
            String[] states_codes = getResources().getStringArray(R.array.american_states_codes);
            List<String> listStatesCodes = new ArrayList<>(Arrays.asList(states_codes));
            // The argument key "american_states_codes" matches the one pickProvinceClick writes.
            spinner.setSelection(listStatesCodes.indexOf(bundle.getString("american_states_codes")));

            return result;
        }
    }

    /**
     * Free-text province or state for countries other than "CA" and "US". The text is stored as
     * typed and UpdateState shows it verbatim.
     */
    public static class ProvinceStateFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_province);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_edittext, null);

            editText = (EditText) layout.findViewById(R.id.editText_editText);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    activity.etUserAndDetail.state = editText.getText().toString();
                    activity.UpdateState();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProvinceStateFragment.this.getDialog().cancel();
                }
            });

            return builder.create();
        }
    }

    /**
     * Postal-code entry. The row is only visible when the country is "CA".
     */
    public static class PostalCodeFragment extends DialogFragment {
        private WeakReference<ProfileActivity> mActivity;
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mActivity = new WeakReference<>((ProfileActivity) getActivity());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.label_postal_code);

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View layout = inflater.inflate(R.layout.dialog_edittext, null);

            editText = (EditText) layout.findViewById(R.id.editText_editText);

            builder.setView(layout);

            // Add the buttons
            builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProfileActivity activity = mActivity.get();
                    // The text is upper-cased with the Canadian locale, so typing "k1a 0b1" stores
                    // "K1A 0B1". That can pass Validate's upper-case-only pattern.
                    activity.etUserAndDetail.postal_code = editText.getText().toString().toUpperCase(Locale.CANADA);
                    activity.UpdatePostalCode();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PostalCodeFragment.this.getDialog().cancel();
                }
            });

            Dialog result = builder.create();
            result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            return result;
        }
    }
    //</editor-fold>

    public void pickFirstNameClick(View view) {
        // Each pick handler builds a fresh dialog and shows it through the support fragment
        // manager under its tag. The View parameter is not read.
        DialogFragment picker = new FirstNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("value", etUserAndDetail.first_name);
        picker.setArguments(bundle);

        picker.show(getSupportFragmentManager(), "FirstNamePicker");
    }

    public void pickLastNameClick(View view) {
        DialogFragment picker = new LastNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("value", etUserAndDetail.last_name);
        picker.setArguments(bundle);

        picker.show(getSupportFragmentManager(), "LastNamePicker");
    }

    public void pickEmailClick(View view) {
        DialogFragment picker = new EmailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("value", etUserAndDetail.email);
        picker.setArguments(bundle);

        picker.show(getSupportFragmentManager(), "EmailPicker");
    }

    public void pickPasswordClick(View view) {
        DialogFragment picker = new ChangePasswordFragment();
        picker.show(getSupportFragmentManager(), "EmailPicker");
    }

    public void pickBirthdayClick(View view) {
        DialogFragment picker = new DatePickerFragment();
        Bundle bundle = new Bundle();
        // The stored month is 1-based and the picker expects 0-based, so a stored 5 is passed as
        // 4; onDateSet adds the 1 back.
        bundle.putBoolean("default", defaultValues);
        bundle.putInt("year", etUserAndDetail.birthdate_year);
        bundle.putInt("month", etUserAndDetail.birthdate_month - 1);
        picker.setArguments(bundle);

        picker.show(getSupportFragmentManager(), "datePicker");
    }

    public void birthdayInfoClick(View view) {
        // Shows the shared birthday information dialog; nothing is written to the profile.
        DialogFragment picker = new DialogFragments.BirthdayInfoFragment();

        picker.show(getSupportFragmentManager(), "Birthday Info");
    }

    public void pickGenderClick(View view) {
        // Needs no arguments, because the chosen item is written straight to the profile.
        DialogFragment picker = new GenderPickerFragment();
        picker.show(getSupportFragmentManager(), "genderPicker");
    }

    public void pickPregnantClick(View view) {
        DialogFragment picker = new PregnantPickerFragment();
        picker.show(getSupportFragmentManager(), "pregnantPicker");
    }

    public void pickBreastFeedingClick(View view) {
        DialogFragment picker = new BreastFeedingPickerFragment();
        picker.show(getSupportFragmentManager(), "breastFeedingPicker");
    }

    public void pickHeightClick(View view) {
        DialogFragment picker = new HeightPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("value", etUserAndDetail.height_value);
        bundle.putString("units", etUserAndDetail.height_units);
        picker.setArguments(bundle);
        picker.show(getSupportFragmentManager(), "HeightPicker");
    }

    public void pickWeightClick(View view) {
        DialogFragment picker = new WeightPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("value", etUserAndDetail.weight_value);
        bundle.putString("units", etUserAndDetail.weight_units);
        picker.setArguments(bundle);

        picker.show(getSupportFragmentManager(), "WeightPicker");
    }

    public void pickPALClick(View view) {
        DialogFragment picker = new PALPickerFragment();
        picker.show(getSupportFragmentManager(), "PALPicker");
    }

    public void palInfoClick(View view) {
        // Shows the shared activity-level information dialog; nothing is written to the profile.
        DialogFragment picker = new DialogFragments.PALInfoFragment();

        picker.show(getSupportFragmentManager(), "PAL Info");
    }

    public void pickCountryClick(View view) {
        DialogFragment picker = new CountryPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("country_code", etUserAndDetail.country);
        picker.setArguments(bundle);
        picker.show(getSupportFragmentManager(), "CountryPicker");
    }

    /**
     * Chooses the dialog by country: a Canadian province list, a US state list, or free text for
     * anything else, including a null country. Each one receives the current state under the key
     * it reads.
     */
    public void pickProvinceClick(View view) {
        if (etUserAndDetail != null) {
            if ("CA".equals(etUserAndDetail.country)) {
                DialogFragment picker = new ProvincePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("canadian_province_codes", etUserAndDetail.state);
                picker.setArguments(bundle);
                picker.show(getSupportFragmentManager(), "ProvincePicker");
            } else if ("US".equals(etUserAndDetail.country)) {
                DialogFragment picker = new StatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("american_states_codes", etUserAndDetail.state);
                picker.setArguments(bundle);
                picker.show(getSupportFragmentManager(), "StatePicker");
            } else {
                DialogFragment picker = new ProvinceStateFragment();
                Bundle bundle = new Bundle();
                bundle.putString("value", etUserAndDetail.state);
                picker.setArguments(bundle);
                picker.show(getSupportFragmentManager(), "ProvinceStatePicker");
            }
        }
    }

    public void pickPostalCodeClick(View view) {
        DialogFragment picker = new PostalCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("value", etUserAndDetail.postal_code);
        picker.setArguments(bundle);
        picker.show(getSupportFragmentManager(), "PostalCodePicker");
    }

    public void helpClick(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target already in the back
        // stack instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void acknowledgementClick(View view) {
        Intent intent = new Intent(this, AcknowledgementActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void aboutClick(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Started without flags. The new background is picked up by UpdateBackgroundThumbnail in
     * onResume when the user returns.
     */
    public void changeBackgroundClick(View view) {
        Intent intent = new Intent(this, MotivationActivity.class);
        startActivity(intent);
    }

    /*********************************
     *
     *
     *
     * Action bar item select listener.
     *
     *
     *
     *********************************/
    private final View.OnClickListener mActionBarListener = new View.OnClickListener() {
        public void onClick(View v) {
            onActionBarItemSelected(v.getId());
        }
    };

    /*********************************
     *
     *
     *
     * Broadcast receivers.
     *
     *
     *
     *********************************/

    public void logout(Activity activity) {
        startService(RESTIntentService.newIntent(
                activity,
                LogoutReceiver.ACTION_LOGOUT,
                "Logout",
                ""));
    }

    /**
     * Handles the reply to ChangePassword. On 200 it stores the new password. On 409 it reports a
     * wrong old password. Any other status shows the connection dialog only when there is no
     * internet access; otherwise nothing is shown.
     */
    public class ChangePasswordReceiver extends BroadcastReceiver {
        public static final String ACTION_CHANGE_PASSWORD = "ca.calvivio.eatracker.android.ProfileActivity.ChangePasswordReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            if (statusCode == 200) {
                Toast.makeText(getApplicationContext(), R.string.toast_password_updated, Toast.LENGTH_SHORT).show();

                UpdatePassword();
            } else if (statusCode == 409) {
                Toast.makeText(getApplicationContext(), R.string.error_incorrect_old_password, Toast.LENGTH_SHORT).show();
            } else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                DialogFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }

    /**
     * Handles the reply to ChangeEmail. On 200 it applies newEmail through UpdateEmail. On 409 it
     * reports the address as already in use. Other statuses show the connection dialog only when
     * offline.
     */
    public class ChangeEmailReceiver extends BroadcastReceiver {
        public static final String ACTION_CHANGE_EMAIL = "ca.calvivio.eatracker.android.ProfileActivity.ChangeEmailReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            if (statusCode == 200) {
                Toast.makeText(getApplicationContext(), R.string.toast_email_updated, Toast.LENGTH_SHORT).show();

                UpdateEmail();
            } else if (statusCode == 409) {
                Toast.makeText(getApplicationContext(), R.string.error_email_in_use, Toast.LENGTH_SHORT).show();
            } else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                DialogFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }

    /**
     * Handles the reply to UpdateProfile. On 200 it confirms with a toast and moves to the
     * dashboard. Other statuses show the connection dialog only when offline, and the edits stay
     * on screen.
     */
    public class SetProfileReceiver extends BroadcastReceiver {
        public static final String ACTION_SET_PROFILE = "ca.calvivio.eatracker.android.ProfileActivity.SetProfileBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            if (statusCode == 200) {
                Toast.makeText(getApplicationContext(), R.string.toast_profile_updated, Toast.LENGTH_SHORT).show();

                Intent dashboardIntent = new Intent(ProfileActivity.this, DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, removing this
                // activity and the rest of the back stack.
                dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashboardIntent);
            } else if (!NetworkConnectivity.isInternetAvailable(getApplicationContext())) {
                DialogFragment connectionFragment = new NetworkConnectivity.ConnectionErrorFragment();
                connectionFragment.show(getSupportFragmentManager(), "ConnectionError");
            }
        }
    }

    /**
     * Handles the reply to the initial profile fetch. On 200 it hands the JSON back to this
     * activity through a single-top relaunch. Any other status is ignored and etUserAndDetail
     * stays null.
     */
    public class GetProfileReceiver extends BroadcastReceiver {
        public static final String ACTION_GET_PROFILE = "ca.calvivio.eatracker.android.ProfileActivity.GetProfileBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            if (statusCode == 200) {
                Intent activityIntent = new Intent(context, ProfileActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activityIntent.putExtra(RETURN_TYPE, RETURN_USER_AND_DETAIL);
                // The service's "RETURN" extra holds the profile JSON, which onNewIntent parses.
                activityIntent.putExtra(RETURN_VALUE, intent.getStringExtra("RETURN"));

                context.startActivity(activityIntent);
            }
        }
    }

    /**
     * Handles the reply to the Cancel refetch. Whatever the status, it relaunches this activity
     * single-top with RETURN_DETAIL_OK for 200 or RETURN_DETAIL_ERROR otherwise, and onNewIntent
     * acts on it.
     */
    public class GetUserDetailReceiver extends BroadcastReceiver {
        public static final String ACTION_GET_USER_DETAILS = "ca.calvivio.eatracker.android.SignInActivity.GetUserDetailReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int statusCode = intent.getIntExtra("STATUS_CODE", 0);

            if (statusCode == 200) {
                Intent activityIntent = new Intent(context, ProfileActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityIntent.putExtra(RETURN_TYPE, RETURN_DETAIL_OK);

                context.startActivity(activityIntent);
            } else {
                Intent activityIntent = new Intent(context, ProfileActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activityIntent.putExtra(RETURN_TYPE, RETURN_DETAIL_ERROR);

                context.startActivity(activityIntent);
            }
        }
    }

    /**
     * Runs when the Logout request replies.
     */
    public class LogoutReceiver extends BroadcastReceiver {
        public static final String ACTION_LOGOUT = "ca.calvivio.eatracker.android.EATRACKERActivity.LogoutBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears every LOGIN entry, including the email and password that UpdateEmail and
            // UpdatePassword stored. It then opens the login screen in a fresh task so the back
            // button cannot return to the profile.
            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN", 0);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();

            Intent activityIntent = new Intent(context, LoginActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);
        }
    }
}
