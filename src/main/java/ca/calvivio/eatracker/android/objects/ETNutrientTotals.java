/*
 * Per-day totals for energy, protein, fat, carbohydrate and alcohol, keyed by day_id and
 * daily_menu_totals_id, with fields only.
 */
package ca.calvivio.eatracker.android.objects;

public class ETNutrientTotals {
    public int daily_menu_totals_id;
    public int day_id;
    public float energy_total;
    public float protein_total;
    public float fat_total;
    public float carbohydrate_total;
    public float alcohol_total;
}
