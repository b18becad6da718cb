/*
 * Per-day activity totals keyed by day_id: low, moderate and high effort minutes, a total_minutes
 * value and calories burned, with fields only and no behavior.
 */
package ca.calvivio.eatracker.android.objects;

public class ETDailyActivityTotals {
    public int daily_activity_totals_id;
    public int day_id;
    public float moderate_effort_minutes;
    public float high_effort_minutes;
    public float low_effort_minutes;
    public float total_minutes;
    public float calories_burned;
}
