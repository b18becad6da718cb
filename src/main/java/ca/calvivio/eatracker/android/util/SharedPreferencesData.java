/*
 * Names the SharedPreferences files used across the app and the keys inside each: the upper-case
 * values are file names and the lower-case ones are keys. Under BACKGROUND, BACKGROUND_TYPE holds
 * one of the four BACKGROUND_TYPE_ values. BACKGROUND_DATA holds the matching payload, which
 * BackgroundHelper reads as a resource id, a download URL or a file path.
 */
package ca.calvivio.eatracker.android.util;

public class SharedPreferencesData {

    public static final String AUTHORIZATION = "AUTHORIZATION";
    public static final String AUTHORIZATION_CODE = "authorization_code";

    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String FIRST_TIME_TUTORIAL = "first_time_tutorial";


    public static final String LOGIN = "LOGIN";
    public static final String LOGIN_EMAIL = "email";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_REMEMBER = "remember";

    public static final String EFFECTIVE_DATE = "EFFECTIVE_DATE";
    public static final String EFFECTIVE_DATE_DATE = "date";

    public static final String BACKGROUND = "BACKGROUND";
    public static final String BACKGROUND_TYPE = "background_type";
    public static final String BACKGROUND_TYPE_GALLERY = "background_type_gallery";
    public static final String BACKGROUND_TYPE_NONE = "background_type_none";
    public static final String BACKGROUND_TYPE_STOCK = "background_type_stock";
    public static final String BACKGROUND_TYPE_MOTIVATION = "background_type_motivation";
    /**
     * Although it shares its text with BACKGROUND_TYPE_GALLERY, this is a key while that is a
     * stored value, so the two never collide.
     */
    public static final String BACKGROUND_DATA = "background_type_gallery";
}
