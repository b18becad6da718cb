/*
 * A measurement unit that pairs an id with a unit label, plus static factories that build a
 * Serving(s) unit or wrap one in a one-element list; toJson serializes through RESTHelper.
 */
package ca.calvivio.eatracker.android.objects;

import ca.calvivio.eatracker.android.util.RESTHelper;

import java.util.ArrayList;

public class ETMeasurement {
    public int measurement_id;
    public String measurement_unit_of_measure;

    /**
     * Fixes the id at 1; each call builds a new instance, so changing one result does not affect
     * another.
     */
    public static ETMeasurement MakeServings() {
        ETMeasurement m = new ETMeasurement();
        m.measurement_id = 1;
        m.measurement_unit_of_measure = "Serving(s)";
        return m;
    }
    /**
     * Keeps the Serving(s) label but takes the id from the caller, so MakeServings(5) yields id 5
     * with that label.
     */
    public static ETMeasurement MakeServings(int measurementUOMId) {
        ETMeasurement m = new ETMeasurement();
        m.measurement_id = measurementUOMId;
        m.measurement_unit_of_measure = "Serving(s)";
        return m;
    }

    /**
     * Returns a new mutable ArrayList that holds exactly one Serving(s) unit with id 1.
     */
    public static ArrayList<ETMeasurement> UOMListServings() {
        ArrayList<ETMeasurement> u = new ArrayList<ETMeasurement>();
        u.add(MakeServings());
        return u;
    }

    /**
     * Same as the no-argument list but with the caller's id, so UOMListServings(5) holds one
     * Serving(s) unit with id 5.
     */
    public static ArrayList<ETMeasurement> UOMListServings(int measurementUOMId) {
        ArrayList<ETMeasurement> u = new ArrayList<ETMeasurement>();
        u.add(MakeServings(measurementUOMId));
        return u;
    }

    public String toJson() {
        return RESTHelper.get().toJson(this);
    }

}
