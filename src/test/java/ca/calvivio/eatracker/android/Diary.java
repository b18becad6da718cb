/*
 * Builds diary entries as test data and reads back what the dashboard's current day page shows.
 * The log methods fill an ETQuery and send it through Host.call, so the entries are stored by the
 * app's own service before any screen opens. The readers find the pager's first child as the day
 * page, look up a view or list inside it, and render list rows through the adapter. The choose
 * methods tap a row or a dialog option and settle the host after each tap, so a dialog exists
 * before the next step reaches for it.
 */
package ca.calvivio.eatracker.android;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ca.calvivio.eatracker.android.objects.ETQuery;

/** Diary entries made as test data, and what the dashboard's day page shows. */
public class Diary {
    public static void logFood(Host host, String date, int mealId, int foodId, float quantity, int unitId) {
        ETQuery query = new ETQuery();
        query.date = date;
        query.meal_id = mealId;
        query.ingredient_search_id = foodId;
        query.quantity = quantity;
        query.measurement_id = unitId;
        host.call("LogAddFoodDailyMenu", query);
    }

    public static void logRecipe(Host host, String date, int mealId, int recipeId, float servings) {
        ETQuery query = new ETQuery();
        query.date = date;
        query.meal_id = mealId;
        // The recipe id goes in the same ingredient_search_id field that logFood uses for the food
        // id.
        query.ingredient_search_id = recipeId;
        query.quantity = servings;
        // The servings go in quantity, and measurement_id is set to 1 whatever the servings are.
        query.measurement_id = 1;
        host.call("LogAddRecipeDailyMenu", query);
    }

    public static void logActivity(Host host, String date, int activityId, float minutes) {
        ETQuery query = new ETQuery();
        query.date = date;
        query.activity_id = activityId;
        query.quantity = minutes;
        host.call("LogAddActivityDailyActivity", query);
    }

    /** The day page in view. */
    public static View page(DashboardActivity dashboard) {
        // Child 0 of the pager is taken as the day page, so the readers below only see that one
        // page.
        return ((ViewGroup) dashboard.findViewById(R.id.pager)).getChildAt(0);
    }

    public static String value(DashboardActivity dashboard, int viewId) {
        return ((TextView) page(dashboard).findViewById(viewId)).getText().toString();
    }

    public static ListView list(DashboardActivity dashboard, int listId) {
        return (ListView) page(dashboard).findViewById(listId);
    }

    /** The text that row shows. */
    public static String row(ListView list, int position, int textId) {
        // Passing a null convertView makes the adapter build a fresh row, so the text comes from
        // the adapter's data even when the row is not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    public static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(row(list, i, textId));
        return rows;
    }

    /** Taps a row of the list, then the option of the dialog that it opens. */
    public static void choose(Host host, ListView list, int position, int option) {
        list.performItemClick(null, position, position);
        // Settling after the row click lets the dialog it opens be created before
        // getLatestAlertDialog looks for it.
        host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        host.settle();
    }

    public static void chooseInDialog(Host host, int option) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, option, option);
        host.settle();
    }
}
