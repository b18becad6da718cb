/*
 * Saved user meal with name, description, owner and ids that holds its ingredients as an
 * ETUserMealIngredient array; toJson passes the object to RESTHelper.get().toJson.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETUserMeal {
    public int count;
    public String meal_name;
    public int quantity_measurement_id;
    public ETUserMealIngredient[] meal_ingredients;
    public String description;
    public int user_id;
    public int user_meal_id;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
