/*
 * Union of ETUser and ETUserDetail: it repeats every field of both, adds postal_code and
 * serializes through RESTHelper.get(). Each field keeps the type it has in its source class, so
 * role and consent flags are Strings while breast_feeding, pregnant and physical_activity_level
 * are bytes. datetime_updated is a java.util.Date, so its JSON form depends on how the helper
 * formats dates.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

import java.util.Date;

public class ETUserAndDetail {
    public String agree_to_terms;
    public int birthdate_month;
    public int birthdate_year;
    public String check_dc_status;
    public String country;
    public Date datetime_updated;
    public String email;
    public String first_name;
    public byte breast_feeding;
    public byte physical_activity_level;
    public String height_units;
    public float height_value;
    public byte pregnant;
    public float weight_value;
    public String weight_units;
    public String gender;
    public String language;
    public String is_a_coach;
    public String is_media;
    public String is_health_professional;
    public String is_consumer;
    public String last_name;
    public int user_detail_id;
    public String state;
    public String opt_in_general_communications;
    public String postal_code;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
