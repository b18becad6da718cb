/*
 * Holds the same date and lang pair as DailyActivity and serializes it to JSON through
 * RESTHelper.get().
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class DailyMenu {
    public String date;
    public String lang;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
