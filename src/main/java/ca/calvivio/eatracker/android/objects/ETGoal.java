/*
 * A user goal with its text, schedule fields and icon, serialized through RESTHelper; toString
 * returns the goal text, and getFrequency turns the numeric frequency code into a display string.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETGoal {
    public int goal_id;
    public String goal;
    public String specific_date;
    public int frequency;
    public String icon;
    public int predefined_goal_id;
    public int pending;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }

    public String toString() {
        return goal;
    }

    /**
     * A frequency of 0 returns specific_date itself, so the result can be null; 1, 2 and 3 give
     * Daily, Weekly and Monthly; any other value, such as 7, reaches default and returns the empty
     * string.
     */
    public String getFrequency() {
        String f = "";
        switch (frequency) {
            case 0:
                f = specific_date;
                break;
            case 1:
                f = "Daily";
                break;
            case 2:
                f = "Weekly";
                break;
            case 3:
                f = "Monthly";
                break;
            default:
                break;
        }
        return f;
    }
}
