package ca.calvivio.eatracker.android;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import ca.calvivio.eatracker.android.infiniteviewpager.InfiniteViewPager;
import ca.calvivio.eatracker.android.objects.ETMessage;
import ca.calvivio.eatracker.android.util.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 13 and 14: the dashboard, changing the day, and viewing a message. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    private static int messageId(ListView messages, int position) {
        return ((ETMessage) messages.getItemAtPosition(position)).message_id;
    }

    @Test
    public void dashboardShowsTheDaysSummaryAndTheFiveNewestMessages() {
        String today = DateHelper.getEffectiveDateString(context);
        Diary.logFood(host, today, 1, 103, 2, 32);
        Diary.logActivity(host, today, 5, 30);
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        assertEquals("172.9", Diary.value(dashboard, R.id.summary_calories_value));
        assertEquals("9.1", Diary.value(dashboard, R.id.summary_protein_value));
        assertEquals("30", Diary.value(dashboard, R.id.summary_activity_time_value));
        assertEquals("333.4", Diary.value(dashboard, R.id.summary_calories_burned_value));

        ListView messages = Diary.list(dashboard, R.id.message_list);
        assertEquals(5, messages.getCount());
        assertEquals(507, messageId(messages, 0));
        assertEquals("Sam Coach", Diary.row(messages, 0, R.id.listview_row_message_title));
        assertEquals("Jan 15", Diary.row(messages, 0, R.id.listview_row_message_date));

        Diary.choose(host, messages, 0, 1);
        messages = Diary.list(dashboard, R.id.message_list);
        assertEquals(5, messages.getCount());
        assertEquals(506, messageId(messages, 0));
        assertEquals(502, messageId(messages, 4));
    }

    @Test
    public void drawerPickerAndActionBarLeadToTheirPagesAndScreens() {
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
        int[] layouts = {R.id.layout_dashboard, R.id.layout_food, R.id.layout_activity};
        for (int item : new int[]{1, 2, 0}) {
            drawer.performItemClick(null, item, item);
            host.settle();
            assertEquals(context.getResources().getStringArray(R.array.navigation_drawer)[item], dashboard.getActionBar().getTitle());
            for (int i = 0; i < layouts.length; i++)
                assertEquals(i == item ? View.VISIBLE : View.GONE, Diary.page(dashboard).findViewById(layouts[i]).getVisibility());
        }

        drawer.performItemClick(null, 3, 3);
        assertStarted(dashboard, ProfileActivity.class);
        int[] items = {R.id.action_dashboard, R.id.action_settings, R.id.action_add_food, R.id.action_add_activity, R.id.action_add_goal};
        Class<?>[] screens = {DashboardActivity.class, ProfileActivity.class, FoodSearchActivity.class, ActivitySearchActivity.class, GoalAddActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(dashboard).clickMenuItem(items[i]);
            assertStarted(dashboard, screens[i]);
        }
        Class<?>[] picks = {FoodSearchActivity.class, ActivitySearchActivity.class};
        for (int option = 0; option < picks.length; option++) {
            shadowOf(dashboard).clickMenuItem(R.id.action_dashboard_add);
            host.settle();
            Diary.chooseInDialog(host, option);
            assertTrue(picks[option].isInstance(host.top()));
            host.top().onBackPressed();
            host.settle();
        }

        drawer.performItemClick(null, 4, 4);
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
    }

    private void assertStarted(DashboardActivity dashboard, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Swipes the day pager to a side page and lets the scroll settle, frame by frame. */
    private void swipe(DashboardActivity dashboard, int page) {
        InfiniteViewPager pager = (InfiniteViewPager) dashboard.findViewById(R.id.pager);
        pager.setCurrentItem(page, true);
        settleScroll(dashboard);
    }

    private void settleScroll(DashboardActivity dashboard) {
        InfiniteViewPager pager = (InfiniteViewPager) dashboard.findViewById(R.id.pager);
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        host.settle();
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return DateHelper.DateStringFormat(calendar.getTime());
    }

    @Test
    public void swipingTheDayPagerMovesTheEffectiveDateAndShowsThatDay() {
        Diary.logFood(host, day(1), 1, 103, 1, 32);
        Diary.logActivity(host, day(-1), 1, 60);
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        assertEquals("0", Diary.value(dashboard, R.id.summary_calories_value));

        swipe(dashboard, 2);
        assertEquals(day(1), DateHelper.getEffectiveDateString(context));
        assertEquals(day(1), host.bodies("LogDateChange").get(0));
        Date tomorrow = DateHelper.StringToDateFormat(day(1));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tomorrow);
        assertEquals(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), Diary.value(dashboard, R.id.dashboard_calendar_day));
        assertEquals("86.5", Diary.value(dashboard, R.id.summary_calories_value));

        swipe(dashboard, 0);
        swipe(dashboard, 0);
        assertEquals(day(-1), DateHelper.getEffectiveDateString(context));
        assertEquals(day(-1), host.bodies("LogDateChange").get(2));
        assertEquals("0", Diary.value(dashboard, R.id.summary_calories_value));
        assertEquals("238.1", Diary.value(dashboard, R.id.summary_calories_burned_value));
    }

    /** A finger put down on that view of the day page, dragged to the left by the given pixels, and lifted. */
    private void drag(DashboardActivity dashboard, int viewId, int pixels) {
        InfiniteViewPager pager = (InfiniteViewPager) dashboard.findViewById(R.id.pager);
        int[] at = new int[2], origin = new int[2];
        Diary.page(dashboard).findViewById(viewId).getLocationInWindow(at);
        pager.getLocationInWindow(origin);
        float x = pager.getWidth() * 0.8f, y = at[1] - origin[1] + 5;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++)
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - pixels * step / 10f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x - pixels, y, 0));
        settleScroll(dashboard);
    }

    @Test
    public void aDragOnTheTotalsKeepsTheDayAndTheNextDragFromTheDateHeaderChangesIt() {
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        drag(dashboard, R.id.layout_dashboard, 200);
        assertEquals(day(0), DateHelper.getEffectiveDateString(context));
        drag(dashboard, R.id.layout_dashboard_swipe, 200);
        assertEquals(day(1), DateHelper.getEffectiveDateString(context));
    }

    @Test
    public void aMessageOpensWithItsContentAndCanBeDeletedThere() {
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        Diary.choose(host, Diary.list(dashboard, R.id.message_list), 0, 0);
        ViewMessageActivity view = (ViewMessageActivity) host.top();
        assertEquals("Sam Coach", Views.text(view, R.id.text_message_title));
        assertEquals("Congratulations. ", Views.text(view, R.id.text_message_subtitle));
        assertEquals("2026-01-15 16:20:00 PM", Views.text(view, R.id.text_message_date));
        assertEquals("<p>You logged food every day this week. <b>Well done!</b></p>",
                shadowOf((WebView) view.findViewById(R.id.text_message)).getLastLoadData().data);

        shadowOf(view).clickMenuItem(R.id.action_delete_message);
        host.settle();
        assertEquals(context.getString(R.string.toast_message_deleted), ShadowToast.getTextOfLatestToast());
        DashboardActivity back = (DashboardActivity) host.top();
        assertEquals(506, messageId(Diary.list(back, R.id.message_list), 0));
    }
}
