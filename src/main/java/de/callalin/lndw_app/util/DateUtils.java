package de.callalin.lndw_app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This file provides utility methods for easier access to date features like formatting 
 *
 */
public class DateUtils {
    
    /**
     * A single shared SimpleDateFormat instance; SimpleDateFormat is not thread-safe, so
     * concurrent callers share its state.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    
    /**
     * Creates a calendar instance with a time of 6:00 in the morning,
     * formats it as HH:mm:ss and returns it.
     * 
     * @return Time string from Calendar time 06:00:00
     */
    public static String getMorningDate() {
        Calendar calendar = Calendar.getInstance();
        // Only the time of day matters: year, month and day are set to zero, so the formatted
        // value is always "06:00:00".
        calendar.set(0, 0, 0, 6, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        return formatter.format(calendar.getTime());
    }
    
    /**
     * Checks whether a given java.util.Date is after midnight but before 6:00 (a.m.).
     * 
     * Example: 2:37 (a.m.), 0:45 will return true; 8:20 (a.m.), 21:00 (p.m.) will return false.
     * 
     * @param time Date which should be checked
     * @return True if between midnight and 6:00 (a.m.), false otherwise
     */
    public static boolean timeIsAftermidnight(Date time) {
        boolean result = false;
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // HOUR_OF_DAY runs from 0 to 23, so hours 0 through 5 count as after midnight, and exactly
        // 06:00 already returns false.
        if(calendar.get(Calendar.HOUR_OF_DAY) < 6) {
            result = true;
        }
        
        return result;
    }

}
