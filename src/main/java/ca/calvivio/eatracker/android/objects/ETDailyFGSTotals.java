/*
 * Per-day serving counts across five food groups, keyed by day_id and a daily_menu_totals_id, with
 * fields only and no behavior.
 */
package ca.calvivio.eatracker.android.objects;

public class ETDailyFGSTotals {
    public int daily_menu_totals_id;
    public int day_id;
    public float vegetable_servings;
    public float grain_servings;
    public float meat_servings;
    public float milk_servings;
    public float other_servings;
}
