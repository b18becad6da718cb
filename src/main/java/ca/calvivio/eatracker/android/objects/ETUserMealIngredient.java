/*
 * One ingredient in a user meal: ids, search and mnemonics names, a quantity with its unit id and
 * unit label, and an ETMeasurement array; toJson delegates to RESTHelper.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETUserMealIngredient {
    public int count;
    public int ingredient_search_id;
    public int ingredient_id;
    public String ingredient_search_name;
    public String measurement_unit_of_measure;
    public String mnemonics_name;
    public int quantity_measurement_id;
    public float quantity;
    public ETMeasurement[] measurements;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
