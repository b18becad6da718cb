/*
 * Carries a single date string and turns itself into JSON through the shared RESTHelper instance.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ActiveDate {
    public String date;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
