package nl.ixvodex.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A timespan from an inclusive begin time to an exclusive end time. For example
 * <ul>
 * <li>1Y (1 year) represents all instances in the year beginning at midnight the
 * day after the last day of the previous year and ending at the first instant
 * of midnight on the first day of the next year.
 * </li>
 * <li>1D (1 day) represents all instances in the day beginning at midnight
 * and ending at the first instant of
 * midnight of the next day.
 * <li/>
 * </ul>
 */
public class TimeSpan implements Identifiable {
    private final TimeUnit timeUnit;
    private final int multiplier;
    private final int divider;
    private final long millis;

    /**
     * Lazy caches. A hash of 0 means "not computed", so a span whose real hash is 0 is recomputed
     * on every call.
     */
    private String cachedId = null;
    /**
     * One Calendar per thread per instance, because getEndTime and getStartTime overwrite the
     * calendar's zone and time.
     */
    private final ThreadLocal calendarThreadLocal = new ThreadLocal();
    private int cachedHashCode = 0;

    /**
     * @param timeUnit is the time unit
     * @param multiplier is the value
     * @param divider used if non eqaution
     */
    public TimeSpan(TimeUnit timeUnit, int multiplier, int divider) {
        if (timeUnit == null)
            throw new IllegalArgumentException("TimeUnit cannot be null.");
        this.timeUnit = timeUnit;
        this.multiplier = multiplier;
        this.divider = divider;
        // Month and year have no fixed length (Long.MIN_VALUE), and that marker is kept as millis.
        // Otherwise the product is taken before the division: HOUR, 3, 2 gives 3 * 3600000 / 2 =
        // 5400000.
        if (this.timeUnit.getMillis() == Long.MIN_VALUE)
            millis = Long.MIN_VALUE;
        else
            millis = ((long) multiplier) * this.timeUnit.getMillis() / divider;
    }

    public TimeSpan(long millis) {
        this.millis = millis;
        if (millis == 0) { // Arbitrary null time span
            this.timeUnit = TimeUnit.SECOND;
            this.multiplier = 0;
            this.divider = 1;
        } else { // Find the largest time unit that divides millis
            // Picks the largest fixed unit that divides millis. Example: 5400000 is not a whole
            // number of hours, so the result is MINUTE with multiplier 90.
            this.timeUnit = TimeUnit.getLargestUnit(millis, null);
            this.multiplier = (int) (millis / timeUnit.getMillis());
            this.divider = 1;
        }
    }

    public long getMillis() {
        return millis;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(timeUnit.toString() + "\n");
        sb.append(multiplier + "\n");
        sb.append(divider);
        return sb.toString();
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getDivider() {
        return divider;
    }

    public String getId() {
        if (cachedId == null)
            cachedId = generateId();
        return cachedId;
    }

    public Period toPeriod(long startTime, TimeZone timeZone) {
        return new Period(startTime, getEndTime(startTime, timeZone));
    }

    public long getEndTime(long startTime, TimeZone timeZone) {
        // A span with a divider, such as 3/2 hours, is no whole number of units and is added as
        // its fixed length.
        if (divider != 1 && millis != Long.MIN_VALUE)
            return startTime + millis;
        Calendar calendar = getCalendar();
        // The zone is replaced only when it is a different instance (identity check).
        if (calendar.getTimeZone() != timeZone)
            calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(startTime);
        int field = timeUnit.getCalendarFieldNumber();
        // Calendar arithmetic in the given zone. 1M from 31 January lands on the last day of
        // February, and 1D across a DST change spans 23 or 25 hours.
        calendar.add(field, multiplier);
        return calendar.getTimeInMillis();
    }

    public long getStartTime(long endTime, TimeZone timeZone) {
        if (divider != 1 && millis != Long.MIN_VALUE)
            return endTime - millis;
        Calendar calendar = getCalendar();
        if (calendar.getTimeZone() != timeZone)
            calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(endTime);
        int field = timeUnit.getCalendarFieldNumber();
        calendar.add(field, -multiplier);
        return calendar.getTimeInMillis();
    }

    private Calendar getCalendar() {
        Calendar res = (Calendar) calendarThreadLocal.get();
        if (res == null) {
            res = new GregorianCalendar();
            calendarThreadLocal.set(res);
        }
        return res;
    }

    /**
     * Examples: multiplier 0 gives "0"; 1 hour gives "H"; 6 hours gives "6H"; 3/2 hours gives
     * "3/2H".
     */
    public String generateId() {
        if (multiplier == 0)
            return "0";
        if (multiplier == 1 && divider == 1)
            return Character.toString(timeUnit.getCharId());
        if (divider == 1) {
            return multiplier + Character.toString(timeUnit.getCharId());
        }
        return multiplier + "/" + divider + timeUnit.getCharId();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (hashCode() != o.hashCode())
            return false; // Check hashcode to speed up equals

        TimeSpan timeSpan = (TimeSpan) o;

        if (divider != timeSpan.divider)
            return false;
        if (multiplier != timeSpan.multiplier)
            return false;
        if (!timeUnit.equals(timeSpan.timeUnit))
            return false;

        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0)
            return h;

        h = timeUnit.hashCode();
        h = 31 * h + multiplier;
        h = 31 * h + divider;

        cachedHashCode = h;
        return h;
    }
}
