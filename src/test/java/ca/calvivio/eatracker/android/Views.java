/*
 * Provides test helpers that click a view by the text it shows, read a TextView's text by id,
 * answer the latest alert dialog, and submit a query in the action bar's search field. findText
 * walks the view tree depth-first and returns the first shown TextView whose text equals the
 * string. clickText then climbs to the nearest clickable ancestor, so a label inside a row clicks
 * the row.
 */
package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Finds and clicks views the way a user would: by the words they show, on the row that holds them. */
public class Views {
    public static void clickText(Activity activity, int stringId) {
        // The string resource is resolved through the activity, so the match uses the activity's
        // locale and configuration.
        View view = findText(activity.getWindow().getDecorView(), activity.getString(stringId));
        if (view == null)
            throw new AssertionError("no view shows " + activity.getString(stringId));
        // The climb stops at the top of the tree, and if nothing there is clickable, that topmost
        // view is clicked anyway.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    public static String text(Activity activity, int viewId) {
        // The id must name a TextView on the activity, or this throws.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Types into the field of the dialog on screen and presses its OK button. */
    public static void answerDialog(int fieldId, String text) {
        // Always acts on the most recently shown dialog, so it must be called after the dialog has
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Types into the action bar's search field and submits it, as the keyboard does. */
    public static void submitSearch(Activity activity, String text) {
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search view is given focus first, as a keyboard user's field would have, before
        // setQuery with submit set to true sends the query.
        shadowOf(activity).setCurrentFocus(searchView);
        searchView.setQuery(text, true);
    }

    private static View findText(View view, String text) {
        // isShown skips views that are hidden or under a hidden parent; among matching views, the
        // first in depth-first order wins, so duplicate labels resolve to the earlier one.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
