/*
 * Goal category with an id, a name and an order number; toString returns the name, which is null
 * if it was never set.
 */
package ca.calvivio.eatracker.android.objects;

public class ETGoalCategory {
    public int goal_category_id;
    public String goal_category_name;
    public int order;

    public String toString() {
        return goal_category_name;
    }
}
