/*
 * Per-day summary that merges the five nutrient totals of ETNutrientTotals with the five activity
 * totals of ETDailyActivityTotals under one day_id, without either table id.
 */
package ca.calvivio.eatracker.android.objects;

public class ETSummaryTotals {
    public int day_id;
    public float energy_total;
    public float protein_total;
    public float fat_total;
    public float carbohydrate_total;
    public float alcohol_total;
    public float moderate_effort_minutes;
    public float high_effort_minutes;
    public float low_effort_minutes;
    public float total_minutes;
    public float calories_burned;
}
