package ca.calvivio.eatracker.android.util;

import java.text.DecimalFormat;

public class TextHelper {
    public static String floatStringNoTrailingZeros(float value){
        DecimalFormat df = new DecimalFormat("0.#####");
        return df.format(value);
    }
}
