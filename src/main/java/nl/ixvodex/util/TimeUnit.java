/*
 * Defines a fixed set of time units from millisecond to year. Each unit has a name, a
 * one-character id, a numeric id that also sets the order, a fixed length in milliseconds and its
 * Calendar field. A static block indexes the units by name and by numeric id, and the lookup and
 * splitting methods work from those indexes. MONTH and YEAR carry Long.MIN_VALUE as their length
 * because they vary, so the arithmetic helpers skip them or treat YEAR as 365 days.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimeUnit implements Comparable {
// ------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------

    public final static long SECOND_MILLIS = 1000;
    public final static long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public final static long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public final static long DAY_MILLIS = 24 * HOUR_MILLIS;
    public final static long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * The int ids run from 0 to 7 with no gaps because the static block uses them as array
     * indexes.
     */
    public static final TimeUnit MILLI = new TimeUnit("milli", 0, 'I', 1, Calendar.MILLISECOND);
    public static final TimeUnit SECOND = new TimeUnit("second", 1, 'S', SECOND_MILLIS, Calendar.SECOND);
    public static final TimeUnit MINUTE = new TimeUnit("minute", 2, 'N', MINUTE_MILLIS, Calendar.MINUTE);
    public static final TimeUnit HOUR = new TimeUnit("hour", 3, 'H', HOUR_MILLIS, Calendar.HOUR_OF_DAY);
    public static final TimeUnit DAY = new TimeUnit("day", 4, 'D', DAY_MILLIS, Calendar.DAY_OF_MONTH);
    public static final TimeUnit WEEK = new TimeUnit("week", 5, 'W', WEEK_MILLIS, Calendar.WEEK_OF_YEAR);
    /**
     * Long.MIN_VALUE marks a unit with no fixed length; code that divides by getMillis must check
     * for it first.
     */
    public static final TimeUnit MONTH = new TimeUnit("month", 6, 'M', Long.MIN_VALUE, Calendar.MONTH);
    public static final TimeUnit YEAR = new TimeUnit("year", 7, 'Y', Long.MIN_VALUE, Calendar.YEAR);

// ------------------------------------------------------------------------
// Static Methods
// ------------------------------------------------------------------------

    private static final Map<String, TimeUnit> map = new HashMap<String, TimeUnit>();
    private static final TimeUnit[] units;

    static {
        TimeUnit[] fields = (TimeUnit[]) EnumUtils.getEnumFields(TimeUnit.class);
        // The array has one slot per field and each unit sits at its int id, so ids must be
        // distinct and below the field count; otherwise a slot is overwritten or the index goes
        // out of range.
        units = new TimeUnit[fields.length];
        for (int i = 0; i < fields.length; i++) {
            TimeUnit field = fields[i];
            map.put(field.getName(), field);
            units[field.getIntId()] = field;
        }
    }

    public static TimeUnit get(String name) {
        return map.get(name);
    }

    public static TimeUnit getByIntId(int intId) {
        // There is no range check here: call isValidIntId first, or an out-of-range id throws
        // ArrayIndexOutOfBoundsException.
        return units[intId];
    }

    public static boolean isValidIntId(int intId) {
        return 0 <= intId && intId < units.length;
    }

    public static Iterator iterator() {
        // Iteration follows HashMap order, not int-id order.
        return map.values().iterator();
    }

// ------------------------------------------------------------------------
// Instance
// ------------------------------------------------------------------------

    private final String name;
    private final char charId;
    private final int intId;
    private final long millis;
    private final int calendarFieldNumber;

    public String toString() {
        return name;
    }

    private TimeUnit(String name, int intId, char charId, long millis, int calendarFieldNumber) {
        this.name = name;
        this.charId = charId;
        this.intId = intId;
        this.millis = millis;
        this.calendarFieldNumber = calendarFieldNumber;
    }

    public String getName() {
        return name;
    }

    public char getCharId() {
        return charId;
    }

    public int getIntId() {
        return intId;
    }

    public long getMillis() {
        return millis;
    }

    public int getCalendarFieldNumber() {
        return calendarFieldNumber;
    }

    public static TimeUnit getLargestUnit(long millis, TimeUnit defaultUnit) {
        if (millis == 0)
            return defaultUnit;
        // The scan runs from the highest id down and skips units without a fixed length. For
        // example, 7200000 is not divisible by WEEK or DAY but is by HOUR, so HOUR is returned.
        for (int i = units.length - 1; i >= 0; i--) {
            TimeUnit timeUnit = units[i];
            if (timeUnit.getMillis() == Long.MIN_VALUE)
                continue;
            // MILLI, with length 1, divides every value, so null comes only when MILLI is absent
            // from units. Negative values behave the same way, because the remainder is still 0.
            if (millis % timeUnit.getMillis() == 0)
                return timeUnit;
        }
        return null;
    }

    public static Map<TimeUnit,Integer> splitIntoUnits(long timespan) {
        // The TreeMap orders keys through compareTo, so the result lists units from MILLI upward;
        // a zero span gives an empty map.
        Map<TimeUnit,Integer> result = new TreeMap<TimeUnit, Integer>();
        if(timespan == 0)
            return result;

        boolean isNegative = timespan < 0;

        if(isNegative)
            timespan = -1 * timespan;

        List<TimeUnit> timeUnits = new ArrayList<TimeUnit>(map.values());
        // The descending sort puts the largest units first, so each one takes what it can before
        // smaller units see the remainder.
        Collections.sort(timeUnits, Collections.reverseOrder());

        for (TimeUnit timeUnit : timeUnits) {
            long periodMillis = timeUnit.getMillis();
            // YEAR is counted as 365 days. MONTH keeps its negative marker, so the check below
            // skips it.
            if(timeUnit.getCalendarFieldNumber() == Calendar.YEAR)
                periodMillis = 31536000000L;
            if(periodMillis > 0) {
                // Example: 90061001 gives DAY 1 with 3661001 left, then HOUR 1, MINUTE 1, SECOND 1
                // and MILLI 1.
                int numberOfUnits = (int)Math.floor(timespan/periodMillis);
                if(numberOfUnits > 0) {
                    result.put(timeUnit,numberOfUnits);
                    timespan = timespan % periodMillis;
                }
            }
        }

        // The magnitude is split first and then each count is negated, so -90061001 gives -1 for
        // each of those units.
        if(isNegative)
            for (TimeUnit timeUnit : result.keySet())
                result.put(timeUnit, result.get(timeUnit) * -1);

        return result;
    }

    public static TimeUnit getLargestUnit(long startMillis, long endMillis, TimeUnit defaultUnit) {
        if (startMillis == 0 && endMillis == 0)
            return defaultUnit;
        // A zero on either side counts as WEEK, and the finer of the two units is returned. Each
        // unit's length divides the next larger one, so the result divides both values; for
        // example, start 0 and end 10800000 give WEEK and HOUR, so HOUR is returned.
        TimeUnit startUnit = getLargestUnit(startMillis, WEEK);
        TimeUnit endUnit = getLargestUnit(endMillis, WEEK);
        return startUnit.getMillis() < endUnit.getMillis() ? startUnit : endUnit;
    }

	public int compareTo(Object object) {
    	TimeUnit otherTimeUnit = (TimeUnit)object;
    	// Orders by int id, ascending from MILLI to YEAR.
    	return getIntId() - otherTimeUnit.getIntId();
    }
    
}
