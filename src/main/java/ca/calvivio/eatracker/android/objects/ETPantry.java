/*
 * Pantry ingredient entry with category, search and ingredient ids, a search name, a mnemonics
 * name and a count, serialized to JSON through RESTHelper.get().
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETPantry {
    public int count;
    public int ingredient_category_id;
    public int ingredient_search_id;
    public int ingredient_id;
    public String mnemonics_name;
    public String ingredient_search_name;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
