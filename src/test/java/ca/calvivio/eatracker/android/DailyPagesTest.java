package ca.calvivio.eatracker.android;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.calvivio.eatracker.android.util.DateHelper;

import static org.junit.Assert.assertEquals;

/** Jobs 11 and 12: the daily food and daily activity pages, and removing an entry from them. */
@RunWith(RobolectricTestRunner.class)
public class DailyPagesTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();
    private String today;

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
        today = DateHelper.getEffectiveDateString(context);
    }

    private DashboardActivity openPage(int drawerItem) {
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        ((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, drawerItem, drawerItem);
        host.settle();
        return dashboard;
    }

    private static String row(DashboardActivity dashboard, int listId, int position) {
        return Diary.row(Diary.list(dashboard, listId), position, R.id.listview_row_dashboard_text_name);
    }

    @Test
    public void dailyFoodShowsTheDaysTotalsAndMealsAndRemovingAnEntryChangesThem() {
        Diary.logFood(host, today, 1, 103, 2, 32);
        Diary.logFood(host, today, 2, 101, 1, 12);
        Diary.logRecipe(host, today, 5, 401, 1);
        Diary.logFood(host, today, 6, 104, 1, 42);
        DashboardActivity dashboard = openPage(1);

        assertEquals("581.8", Diary.value(dashboard, R.id.nutrient_summary_calories_value));
        assertEquals("1.8", Diary.value(dashboard, R.id.nutrient_summary_fruit_and_veggie_value));
        assertEquals("2", Diary.value(dashboard, R.id.nutrient_summary_grain_value));
        assertEquals("1.1", Diary.value(dashboard, R.id.nutrient_summary_meat_value));
        assertEquals("1", Diary.value(dashboard, R.id.nutrient_summary_milk_value));
        assertEquals("2 slice Whole wheat bread", row(dashboard, R.id.daily_food_breakfast_list, 0));
        assertEquals("1 medium Apple", row(dashboard, R.id.daily_food_morning_snack_list, 0));
        assertEquals(0, Diary.list(dashboard, R.id.daily_food_lunch_list).getCount());
        assertEquals(View.GONE, Diary.page(dashboard).findViewById(R.id.layout_afternoon_snack).getVisibility());
        assertEquals("1 Serving(s) Chicken and apple salad", row(dashboard, R.id.daily_food_dinner_list, 0));
        assertEquals(View.VISIBLE, Diary.page(dashboard).findViewById(R.id.layout_evening_snack).getVisibility());
        assertEquals("1 cup Milk 2%", row(dashboard, R.id.daily_food_evening_snack_list, 0));

        Diary.choose(host, Diary.list(dashboard, R.id.daily_food_breakfast_list), 0, 0);
        assertEquals(0, Diary.list(dashboard, R.id.daily_food_breakfast_list).getCount());
        assertEquals("408.9", Diary.value(dashboard, R.id.nutrient_summary_calories_value));
        assertEquals("0", Diary.value(dashboard, R.id.nutrient_summary_grain_value));
    }

    @Test
    public void dailyActivityShowsTheDaysMinutesAndCaloriesAndRemovingAnEntryChangesThem() {
        Diary.logActivity(host, today, 1, 30);
        Diary.logActivity(host, today, 3, 20);
        Diary.logActivity(host, today, 5, 15);
        DashboardActivity dashboard = openPage(2);

        assertEquals("30", Diary.value(dashboard, R.id.activity_summary_low_effort_value));
        assertEquals("20", Diary.value(dashboard, R.id.activity_summary_moderate_effort_value));
        assertEquals("15", Diary.value(dashboard, R.id.activity_summary_high_effort_value));
        assertEquals("65", Diary.value(dashboard, R.id.activity_summary_activity_time_value));
        assertEquals("440", Diary.value(dashboard, R.id.activity_summary_calories_burned_value));
        assertEquals("30 min Walking", row(dashboard, R.id.daily_activity_low_list, 0));
        assertEquals("20 min Cycling, leisure", row(dashboard, R.id.daily_activity_moderate_list, 0));
        assertEquals("15 min Running", row(dashboard, R.id.daily_activity_high_list, 0));

        Diary.choose(host, Diary.list(dashboard, R.id.daily_activity_high_list), 0, 0);
        assertEquals(0, Diary.list(dashboard, R.id.daily_activity_high_list).getCount());
        assertEquals("0", Diary.value(dashboard, R.id.activity_summary_high_effort_value));
        assertEquals("50", Diary.value(dashboard, R.id.activity_summary_activity_time_value));
        assertEquals("273.3", Diary.value(dashboard, R.id.activity_summary_calories_burned_value));
    }
}
