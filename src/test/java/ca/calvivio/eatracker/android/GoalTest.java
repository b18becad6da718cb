/*
 * Opens GoalAddActivity from the dashboard's menu and fills one of its two pages. On the
 * predefined page a category is chosen and then a goal; on the custom page the test enters text, a
 * frequency from a dialog and an end date from a date picker. Add is pressed at each stage to
 * check the error toast for input that is still missing. The test then checks the return to the
 * dashboard. Finally, it reads the LogAddGoal body the host recorded, parsed back into an ETQuery.
 */
package ca.calvivio.eatracker.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ca.calvivio.eatracker.android.objects.ETQuery;
import ca.calvivio.eatracker.android.util.RESTHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: adding a predefined or a custom goal, from the dashboard and back to it. */
@RunWith(RobolectricTestRunner.class)
public class GoalTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    private GoalAddActivity openFromDashboard() {
        DashboardActivity dashboard = host.start(DashboardActivity.class);
        shadowOf(dashboard).clickMenuItem(R.id.action_add_goal);
        host.settle();
        return (GoalAddActivity) host.top();
    }

    /** Lets the screen lay out, as the next frame would, so that spinners report their selection. */
    private void frame() {
        // Advancing the main looper's clock by 100 ms runs posted layout and selection callbacks,
        // which idling at the current time would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.settle();
    }

    private void add(GoalAddActivity goal) {
        shadowOf(goal).clickMenuItem(R.id.action_add);
        host.settle();
    }

    private ETQuery lastGoalSent() {
        List<String> sent = host.bodies("LogAddGoal");
        // Takes the most recent LogAddGoal body and parses it with the serializer the app used to
        // send it, so the field names match.
        return RESTHelper.get().fromJson(sent.get(sent.size() - 1), ETQuery.class);
    }

    @Test
    public void aPredefinedGoalIsChosenByCategoryThenGoal() {
        openFromDashboard();
        // Recreating the top activity checks that the three categories are still offered after a
        // rotation.
        GoalAddActivity goal = host.recreateTop();
        Spinner categories = (Spinner) goal.findViewById(R.id.spinner_goal_category);
        assertEquals(3, categories.getCount());
        // With no category or goal chosen, add shows error_select_goal.
        add(goal);
        assertEquals(context.getString(R.string.error_select_goal), ShadowToast.getTextOfLatestToast());

        categories.setSelection(2);
        // The frame lets the goal spinner refill for category 2 before its count and items are
        // read.
        frame();
        Spinner goals = (Spinner) goal.findViewById(R.id.spinner_goal);
        assertEquals(3, goals.getCount());
        assertEquals("Walk for 30 minutes", goals.getItemAtPosition(1).toString());
        goals.setSelection(1);
        add(goal);
        assertEquals(context.getString(R.string.toast_goal_added), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof DashboardActivity);
        // Spinner position 1 is sent as predefined_goal_id 4, so the id comes from the goal data
        // and not from the position.
        assertEquals(4, lastGoalSent().predefined_goal_id);
        assertEquals(1, lastGoalSent().frequency);
    }

    @Test
    public void aCustomGoalNeedsItsTextAndAFrequencyOrAnEndDate() {
        GoalAddActivity goal = openFromDashboard();
        ((ViewPager) goal.findViewById(R.id.pager_add_goal)).setCurrentItem(1);
        frame();
        add(goal);
        assertEquals(context.getString(R.string.error_enter_goal), ShadowToast.getTextOfLatestToast());
        ((EditText) goal.findViewById(R.id.editview_custom_goal)).setText("Stretch every morning");
        // Resetting toasts makes the next assertion see a new toast and not the earlier one with
        // the same text.
        ShadowToast.reset();
        add(goal);
        assertEquals(context.getString(R.string.error_enter_goal), ShadowToast.getTextOfLatestToast());

        goal.findViewById(R.id.layout_frequency).performClick();
        host.settle();
        // Frequency option 0 shows the end-date layout, and add still fails until an end date is
        // picked.
        Diary.chooseInDialog(host, 0);
        assertEquals(context.getResources().getStringArray(R.array.goal_frequency)[0], Views.text(goal, R.id.text_frequency));
        assertEquals(View.VISIBLE, goal.findViewById(R.id.layout_pick_end_date).getVisibility());
        ShadowToast.reset();
        add(goal);
        assertEquals(context.getString(R.string.error_enter_goal), ShadowToast.getTextOfLatestToast());
        goal.findViewById(R.id.layout_specific_end_date).performClick();
        host.settle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so month 0 is written as 1 and without padding in the
        // text below.
        date.updateDate(2027, 0, 31);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("2027-1-31", Views.text(goal, R.id.editview_specific_end_date));

        add(goal);
        assertEquals(context.getString(R.string.toast_goal_added), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof DashboardActivity);
        ETQuery sent = lastGoalSent();
        assertEquals("Stretch every morning", sent.goal);
        // A custom goal is sent with predefined_goal_id 0, beside its text and end date.
        assertEquals(0, sent.predefined_goal_id);
        assertEquals(0, sent.frequency);
        assertEquals("2027-1-31", sent.specific_date);
    }
}
