/*
 * Keeps an app-wide effective date in the EFFECTIVE_DATE preferences as epoch milliseconds, with
 * formatting and comparison helpers around it. Reads fall back to the current moment while nothing
 * is stored. increaseEffectiveDate reads the date, shifts it and writes it back through
 * setEffectiveDate. The remaining methods convert between Date and the yyyy-MM-dd and yyyy-MM-dd
 * HH:mm:ss strings.
 */
package ca.calvivio.eatracker.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    /**
     * The stored long holds milliseconds as written from Date.getTime. With nothing saved, the
     * current time is returned and nothing is written.
     */
    public static Date getEffectiveDate(Context context){
        SharedPreferences settings = context.getSharedPreferences(SharedPreferencesData.EFFECTIVE_DATE, 0);
        long dateSeconds  = settings.getLong(SharedPreferencesData.EFFECTIVE_DATE_DATE, Calendar.getInstance().getTime().getTime());
        return new Date(dateSeconds);
    }

    /**
     * Calendar.add rolls across month and year ends, so the 31st of a 31-day month plus 1 gives
     * the 1st of the next month, and a negative count moves back. The result is persisted before
     * it is returned.
     */
    public static Date increaseEffectiveDate(Context context, int days) {
        SharedPreferences settings = context.getSharedPreferences(SharedPreferencesData.EFFECTIVE_DATE, 0);
        long dateSeconds = settings.getLong(SharedPreferencesData.EFFECTIVE_DATE_DATE, Calendar.getInstance().getTime().getTime());
        Date date = new Date(dateSeconds);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        date = c.getTime();
        setEffectiveDate(context, date);
        return date;
    }

    public static void setEffectiveDate(Context context, Date newDate){
        setEffectiveDate(context, newDate.getTime());
    }

    private static void setEffectiveDate(Context context, long newDate){
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPreferencesData.EFFECTIVE_DATE, 0).edit();
        editor.putLong(SharedPreferencesData.EFFECTIVE_DATE_DATE, newDate);
        // commit writes synchronously, so a read right after sees the new date.
        editor.commit();
    }

    public static String getEffectiveDateString(Context context){
        Date effectiveDate = getEffectiveDate(context);
        return DateFormat.format("yyyy-MM-dd", effectiveDate).toString();
    }

    public static boolean isEffectiveDateLessThanToday(Context context){
        return isDateLessThanToday(getEffectiveDate(context));
    }

    /**
     * Formatting to yyyy-MM-dd and parsing back drops the time of day, so only calendar days are
     * compared. A date of yesterday at 23:59 is before today, while any time today is not.
     */
    public static boolean isDateLessThanToday(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
        try {
            date = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date today = Calendar.getInstance().getTime();

        try {
            today = sdf.parse(sdf.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date.before(today)){
            return true;
        }else
            return false;
    }

    /**
     * HH gives a 24-hour clock, so an afternoon time prints as 14:05:00 rather than 02:05:00.
     */
    public static String MSSQLDateStringFormat(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        return sdf.format(date);
    }

    public static String DateStringFormat(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
        return sdf.format(date);
    }

    /**
     * An unparsable string falls back to the current time rather than throwing.
     */
    public static Date StringToDateFormat(String date){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Takes a zero-based month as Calendar uses, so 0 gives January in the default locale;
     * anything outside 0 to 11 returns n/a.
     */
    public static String GetMonthName(int month){
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (month >= 0 && month <= 11 ) {
            return months[month];
        }else{
            return "n/a";
        }
    }
}
