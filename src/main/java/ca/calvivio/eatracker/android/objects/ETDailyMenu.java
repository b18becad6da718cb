/*
 * One daily menu line that carries both a recipe name and an ingredient search name next to two
 * byte flags, plus a quantity with its unit label and a meal_id.
 */
package ca.calvivio.eatracker.android.objects;

public class ETDailyMenu {
    public int daily_menu_id;
    public byte recipe_flag;
    public byte ingredient_flag;
    public String recipe_name;
    public String ingredient_search_name;
    public float quantity;
    public String measurement_unit_of_measure;
    public int meal_id;
}
