package ca.calvivio.eatracker.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Holds the one Gson that every object's toJson and every reply's fromJson share; dates are read
 * through DateDeserializer.
 */
public class RESTHelper {
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();

    public static Gson get() {
        return gson;
    }
}
