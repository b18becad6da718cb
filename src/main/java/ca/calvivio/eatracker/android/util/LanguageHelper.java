/*
 * Maps a locale string to FR for fr_CA, fr or fr_FR in any case, and to EN for everything else;
 * language must not be null.
 */
package ca.calvivio.eatracker.android.util;

import java.util.Locale;

public class LanguageHelper {
    public static String GetLanguage(String language){

        if (language.equalsIgnoreCase(Locale.CANADA_FRENCH.toString()) || language.equalsIgnoreCase(Locale.FRENCH.toString()) || language.equalsIgnoreCase(Locale.FRANCE.toString())) {
            return "FR";
        }else{
            return "EN";
        }
    }
}
