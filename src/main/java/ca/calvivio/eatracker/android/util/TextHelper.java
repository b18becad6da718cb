/*
 * Formats a float with at most five decimals and no trailing zeros: 2.0f gives 2 and 1.234567f
 * gives 1.23457.
 */
package ca.calvivio.eatracker.android.util;

import java.text.DecimalFormat;

public class TextHelper {
    public static String floatStringNoTrailingZeros(float value){
        DecimalFormat df = new DecimalFormat("0.#####");
        // Formatted from the float's own shortest decimal form, so 172.9f shows as 172.9, not 172.89999
        return df.format(Double.parseDouble(Float.toString(value)));
    }
}
