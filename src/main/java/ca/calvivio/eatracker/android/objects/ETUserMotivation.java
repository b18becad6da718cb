/*
 * A user's motivation text with its id, owner id and a boolean type flag.
 */
package ca.calvivio.eatracker.android.objects;

public class ETUserMotivation {
    public int user_id;
    public int user_motivation_id;
    public String user_motivation_text;
    public boolean user_motivation_type;
}
