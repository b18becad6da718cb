/*
 * Recipe record with name, description, preparation and cook times stored as strings, servings,
 * language, type, owner and quantity measurement ids, and a byte active flag; toJson delegates to
 * RESTHelper.get().
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETRecipe {
    public String recipe_description;
    public String preparation_time;
    public byte active;
    public String recipe_name;
    public int recipe_id;
    public String language;
    public int quantity_measurement_id;
    public String cook_time;
    public int servings;
    public int recipe_type_id;
    public int user_id;
    public int count;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
