package ca.calvivio.eatracker.android;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 18: searching activities, and adding one to the day. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Rule
    public final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        Host.signedInBefore("demo@example.com", "Demo1234");
    }

    private void search(ActivitySearchActivity search, String text) {
        Views.submitSearch(search, text);
        host.settle();
    }

    private void favourites(ActivitySearchActivity search) {
        Views.clickText(search, R.string.label_favourites);
        host.settle();
    }

    private static List<String> rows(ActivitySearchActivity search) {
        return Diary.rows((ListView) search.findViewById(R.id.listview_activity_search), R.id.listview_row_text_name);
    }

    private ActivityAddActivity open(ActivitySearchActivity search, int position) {
        ((ListView) search.findViewById(R.id.listview_activity_search)).performItemClick(null, position, position);
        host.settle();
        return (ActivityAddActivity) host.top();
    }

    @Test
    public void searchAndFavouritesListActivitiesAndAnEmptyResultSaysSo() {
        ActivitySearchActivity search = host.start(ActivitySearchActivity.class);
        search(search, "ing");
        assertEquals(List.of("Walking", "Cycling, leisure", "Swimming", "Running", "Skipping rope"), rows(search));
        favourites(search);
        assertEquals(List.of("Walking"), rows(search));
        search(search, "zzz");
        assertEquals(View.GONE, search.findViewById(R.id.listview_activity_search).getVisibility());
        assertEquals(context.getString(R.string.label_no_results), Views.text(search, R.id.text_no_items));
    }

    @Test
    public void anActivityIsAddedWithItsMinutesAndTheFavouriteBoxFollowsTheUser() {
        ActivitySearchActivity search = host.start(ActivitySearchActivity.class);
        search(search, "run");
        ActivityAddActivity add = open(search, 0);
        assertEquals("Running", Views.text(add, R.id.label_activity_item));
        CheckBox favourite = (CheckBox) add.findViewById(R.id.check_favourite);
        assertFalse(favourite.isChecked());
        shadowOf(add).clickMenuItem(R.id.action_add);
        host.settle();
        assertEquals(context.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edit_duration)).setText("25");
        favourite.setChecked(true);
        shadowOf(add).clickMenuItem(R.id.action_add);
        host.settle();
        assertEquals(context.getString(R.string.toast_activity_added), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ActivitySearchActivity);
        favourites(search);
        assertEquals(List.of("Walking", "Running"), rows(search));

        ActivityAddActivity walking = open(search, 0);
        assertTrue(((CheckBox) walking.findViewById(R.id.check_favourite)).isChecked());
        ((CheckBox) walking.findViewById(R.id.check_favourite)).setChecked(false);
        walking.onBackPressed();
        host.settle();
        assertEquals(List.of("Running"), rows(search));

        DashboardActivity dashboard = host.start(DashboardActivity.class);
        ((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        host.settle();
        assertEquals("25 min Running", Diary.row(Diary.list(dashboard, R.id.daily_activity_high_list), 0, R.id.listview_row_dashboard_text_name));
    }
}
