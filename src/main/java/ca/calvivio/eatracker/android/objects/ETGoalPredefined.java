/*
 * Predefined goal template with an id, goal text and frequency code; toString yields the goal
 * text.
 */
package ca.calvivio.eatracker.android.objects;

public class ETGoalPredefined {
    public int predefined_goal_id;
    public String goal;
    public int frequency;

    public String toString() {
        return goal;
    }
}
