/*
 * One parameter object whose fields cover meals, menus, activities, goals, messages, searches and
 * the user profile, serialized by toJson through RESTHelper. A caller sets only the fields it
 * uses; the rest keep Java defaults of 0, false or null.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETQuery {
    public int user_meal_id;
    /**
     * Nests a whole ETUserMeal next to the plain user_meal_id, so one query can carry a full meal
     * body.
     */
    public ETUserMeal user_meal;
    public int meal_id;
    public int daily_menu_id;
    public int daily_activity_id;
    public boolean answer;
    public String search_text;
    public int ingredient_category_id;
    public int ingredient_search_id;
    public int max;
    public int start;
    public String date;
    public float quantity;
    public int goal_category_id;
    public int goal_id;
    public String goal;
    public int frequency;
    public int predefined_goal_id;
    public String specific_date;
    /**
     * These profile flags are ints here, while ETUser and ETUserAndDetail hold the same flags as
     * Strings.
     */
    public int is_consumer;
    public int is_health_professional;
    public int is_media;
    public String first_name;
    public String last_name;
    public String email;
    public float weight_value;
    /**
     * Weight has both weight_units and weight_uom strings, while height has only height_units.
     */
    public String weight_units;
    public String weight_uom;
    public float height_value;
    public String height_units;
    public String gender;
    public int breast_feeding;
    public int physical_activity_level;
    public int pregnant;
    public int opt_in_general_communications;
    public String language;
    public String country;
    public String state;
    public int birthdate_year;
    public int birthdate_month;
    public String password;
    public int activity_id;
    public float weight;
    public int message_id;
    public int measurement_id;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
