/*
 * Parses a float, giving 0 for text that isn't a number, such as abc; a null value still throws.
 */
package ca.calvivio.eatracker.android.util;

public class TryParse {
    public static float Float0(String value){
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
