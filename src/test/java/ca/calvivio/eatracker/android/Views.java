package ca.calvivio.eatracker.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds and clicks views the way a user would: by the words they show. */
public class Views {
    public static void clickText(Activity activity, int stringId) {
        View view = findText(activity.getWindow().getDecorView(), activity.getString(stringId));
        if (view == null)
            throw new AssertionError("no view shows " + activity.getString(stringId));
        view.performClick();
    }

    private static View findText(View view, String text) {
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
