/*
 * Gson deserializer that turns a JSON string in the /Date(...)/ wrapper into a java.util.Date by
 * stripping the wrapper and parsing the digits as epoch milliseconds.
 */
package ca.calvivio.eatracker.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {

        // "/Date(1500000000000)/" holds the milliseconds since 1970
        try {
            return new Date(Long.parseLong(json.getAsJsonPrimitive().getAsString().replace("/Date(", "").replace(")/", "")));
        } catch (NumberFormatException e) {
            // Anything that doesn't leave a plain long once the wrapper is removed, such as an
            // empty string, becomes the current time instead of failing the parse.
            return Calendar.getInstance().getTime();
        }
    }
}
