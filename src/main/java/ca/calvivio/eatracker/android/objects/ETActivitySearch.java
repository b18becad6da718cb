/*
 * Plain holder for an activity search entry that links a user activity id and an activity id with
 * a name and a count; toJson passes the whole object to RESTHelper.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETActivitySearch {
    public int user_activity_id;
    public int count;
    public String activity_name;
    public int activity_id;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
