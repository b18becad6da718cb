/*
 * A user's body and status details: height and weight values with units, byte fields for
 * pregnancy, breast feeding and activity level, an id and a java.util.Date update time, serialized
 * through RESTHelper.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

import java.util.Date;

public class ETUserDetail {
    public Date datetime_updated;
    public byte breast_feeding;
    public byte physical_activity_level;
    public int user_detail_id;
    public String height_units;
    public float height_value;
    public byte pregnant;
    public float weight_value;
    public String weight_units;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
