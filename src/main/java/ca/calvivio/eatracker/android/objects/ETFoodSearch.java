/*
 * Food search result with fields for a saved user meal (id, name, ingredient array) and for a
 * searchable ingredient (category, search and ingredient ids, name), plus sort_order and count;
 * toJson serializes it through RESTHelper.get().
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETFoodSearch {
    public int user_meal_id;
    public int sort_order;
    public int count;
    public int ingredient_category_id;
    public int ingredient_search_id;
    public int ingredient_id;
    public String user_meal_name;
    /**
     * Uses the same element type as ETUserMeal.meal_ingredients, and each element holds its own
     * ETMeasurement array.
     */
    public ETUserMealIngredient[] meal_ingredients;
    public String ingredient_search_name;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
