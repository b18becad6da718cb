package ca.calvivio.eatracker.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {

        DateFormat df = DateFormat.getDateInstance();
        try {
            return df.parse(json.getAsJsonPrimitive().getAsString().replace("/Date(", "").replace(")/", ""));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }
}
