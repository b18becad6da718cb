/*
 * User profile with name, email, birth month and year, locale fields and several flags, serialized
 * through RESTHelper. The role, opt-in, terms and status flags are Strings here, unlike the int
 * flags in ETQuery, and it has no body measurements.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

public class ETUser {
    public String email;
    public String first_name;
    public String last_name;
    public int birthdate_month;
    public int birthdate_year;
    public String gender;
    public String language;
    public String country;
    public String state;
    public String is_a_coach;
    public String is_consumer;
    public String is_health_professional;
    public String is_media;
    public String opt_in_general_communications;
    public String agree_to_terms;
    public String check_dc_status;

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }
}
