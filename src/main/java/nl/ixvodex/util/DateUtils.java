/*
 * Formats signed durations as text and converts Windows file times to Java millis.
 * relativeTimeToString takes whole days, hours, minutes, seconds and millis in the order of
 * RELATIVE_TIME_UNITS, largest first, so that order must stay descending.
 */
package nl.ixvodex.util;

import java.util.TimeZone;

public class DateUtils {

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * Milliseconds from 1601-01-01 UTC, where Windows file times start, to 1970-01-01 UTC.
     */
    private static final long MICROSOFT_FILE_TIME_EPOCH_OFFSET = 11644473600000L;

    private static final TimeUnit[] RELATIVE_TIME_UNITS = new TimeUnit[]{
            TimeUnit.DAY, TimeUnit.HOUR, TimeUnit.MINUTE, TimeUnit.SECOND, TimeUnit.MILLI};

    private DateUtils() {
    }

    /**
     * A signed time offset or duration as short text, in days, hours, minutes, seconds and millis;
     * parts that are zero are left out. Example: -90061001 gives "-1 day 1 hour 1 minute 1 second
     * 1 milli", and 0 gives "0 second".
     */
    public static String relativeTimeToString(long millis) {
        if (millis == 0)
            return "0 " + TimeUnit.SECOND;
        // The sign is written once up front; each count below is made positive while the remainder
        // keeps its sign.
        StringBuffer res = new StringBuffer(millis < 0 ? "-" : "");
        // Works on the signed remainder, so Long.MIN_VALUE is never negated.
        long rest = millis;
        for (int i = 0; i < RELATIVE_TIME_UNITS.length; i++) {
            TimeUnit unit = RELATIVE_TIME_UNITS[i];
            long count = Math.abs(rest / unit.getMillis());
            rest %= unit.getMillis();
            if (count == 0)
                continue;
            // A length above 1 means an item is already written, since the buffer otherwise holds
            // at most the minus sign.
            if (res.length() > 1)
                res.append(' ');
            res.append(count).append(' ').append(unit);
        }
        return res.toString();
    }

    /**
     * A Windows FILETIME, in 100 ns ticks since 1601-01-01 UTC, as Java milliseconds.
     */
    public static long toTimeFromMicrsoftWindowFileTime(long fileTime) {
        // Integer division turns 100 ns ticks into millis and drops the sub-milli rest;
        // 116444736000000000 ticks gives 0, the Java epoch.
        return fileTime / 10000 - MICROSOFT_FILE_TIME_EPOCH_OFFSET;
    }
}
