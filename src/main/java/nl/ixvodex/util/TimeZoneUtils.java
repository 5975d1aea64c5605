/*
 * Converts time zones to offsets in hours and builds zones from offsets in hours or milliseconds,
 * using custom "GMT+h:mm" ids.
 */
package nl.ixvodex.util;

import java.util.TimeZone;

public class TimeZoneUtils {

	private TimeZoneUtils() {
	}

    public static double getTimeZoneAsDouble(TimeZone timeZone) {
        // The raw offset leaves out daylight saving time, so 19800000 ms gives 5.5 whatever the
        // date.
        int rawOffset = timeZone.getRawOffset();
        return rawOffset / (double) TimeUnit.HOUR_MILLIS;
    }

    public static TimeZone createTimeZoneFromDouble(double timeZoneOffsetInHours) {
        // The offset is rounded to whole minutes first: 5.5 becomes 330 minutes, or 19800000 ms,
        // and then "GMT+5:30".
        long offsetInMinutes = Math.round(timeZoneOffsetInHours * 60.0);
        return TimeZone.getTimeZone(getTimeZoneString(offsetInMinutes * TimeUnit.MINUTE_MILLIS));
    }

    public static TimeZone getTimeZone(long timeZoneOffsetMillis) {
    	return TimeZone.getTimeZone(getTimeZoneString(timeZoneOffsetMillis));
    }


    public static String getTimeZoneString(long timeZoneOffsetMillis) {
        // Offsets must be whole minutes and at most 14 hours either way, as the zones of +13 and
        // +14 hours have; +15 hours throws.
        if(timeZoneOffsetMillis % TimeUnit.MINUTE_MILLIS != 0)
            throw new IllegalArgumentException("timeZoneOffsetMillis % TimeUnit.MINUTE_MILLIS != 0");
        if(Math.abs(timeZoneOffsetMillis) > 14 * TimeUnit.HOUR_MILLIS)
            throw new IllegalArgumentException("Math.abs(timeZoneOffsetMillis) > 14 * TimeUnit.HOUR_MILLIS");
        char sign = timeZoneOffsetMillis >= 0 ? '+' : '-';
        long unsignedTimeZoneOffsetMillis = Math.abs(timeZoneOffsetMillis);
        // Example: -12600000 gives sign '-', a remainder of 1800000 (30 minutes) and 3 hours, so
        // "GMT-3:30". Minutes under 10 get a leading zero, as in "GMT+5:05".
        long minuteMillis = unsignedTimeZoneOffsetMillis % TimeUnit.HOUR_MILLIS;
        long hourMillis = unsignedTimeZoneOffsetMillis - minuteMillis;
        int minutes = (int) (minuteMillis / TimeUnit.MINUTE_MILLIS);
        int hours = (int) (hourMillis / TimeUnit.HOUR_MILLIS);
        if(minutes <= 9)
            return "GMT"+sign+hours+":0"+minutes;
        else
            return "GMT"+sign+hours+":"+minutes;
    }

}
