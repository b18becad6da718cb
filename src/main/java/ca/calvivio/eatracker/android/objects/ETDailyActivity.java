/*
 * Plain data holder for one daily activity entry: an id, an activity name and a float duration.
 */
package ca.calvivio.eatracker.android.objects;

public class ETDailyActivity {
    public int daily_activity_id;
    public String activity_name;
    public float duration;
}
