package nl.ixvodex.util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GregorianCalendar performs slow in two cases.
 * 1) when calendar.setTimeInMillis is called with a value with a different pure date than the current pure date.
 * 2) When setting a time field value beyond the time field range calendar doesn't realize that this will have impact on date or other time fields.
 * FastGregorianCalendar does not fully implement the GregorianCalendar. It is optimized for continues time usage with a sparse use of the calendar.setTimeInMillis
 * or incidental changing out of range time fields.
 * If the pure date is not changed and time fields are not changed out of range, only the time fields and the time are updated.
 */
public class FastGregorianCalendar extends GregorianCalendar {

    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = 60 * ONE_SECOND;
    private static final int ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ((long) ONE_HOUR);

    public FastGregorianCalendar() {
    }

    public FastGregorianCalendar(int year, int month, int date) {
        super(year, month, date);
    }

    public FastGregorianCalendar(int year, int month, int date, int hour, int minute) {
        super(year, month, date, hour, minute);
    }

    public FastGregorianCalendar(int year, int month, int date, int hour, int minute, int second) {
        super(year, month, date, hour, minute, second);
    }

    public FastGregorianCalendar(Locale locale) {
        super(locale);
    }

    public FastGregorianCalendar(TimeZone zone) {
        super(zone);
    }

    public FastGregorianCalendar(TimeZone zone, Locale locale) {
        super(zone, locale);
    }

    @Override
    public void set(int field, int value) {
        // Setting an unchanged value keeps the fields and time marked valid.
        if (areFieldsSet && fields[field] == value) return;
        // Within one day and without an offset change, a time field moves the time directly:
        // MINUTE from 10 to 25 adds 15 * 60000 = 900000 ms. The fast setTimeInMillis then updates
        // the related fields, such as HOUR and AM_PM for HOUR_OF_DAY.
        if (areFieldsSet && isTimeField(field) && isTimeSet && isValidTimeFieldValue(field, value) && !hasDayLightChange(time)) {
            final long millis = getTimeFieldMillis(field);
            setTimeInMillis(time + (value - fields[field]) * millis);
        } else
            super.set(field, value);
    }

    private long getOffSet(long millis) {
        final TimeZone timeZone = getTimeZone();
        // Without daylight saving the raw offset holds for every instant.
        return timeZone.useDaylightTime() ? timeZone.getOffset(millis) : timeZone.getRawOffset();
    }

    private long getLocalMillis(long millis) {
        return inc(millis, getOffSet(millis));
    }

    /**
     * Milliseconds since local midnight, 0 to ONE_DAY - 1. Java's % keeps the sign, so local -1000
     * becomes 86399000.
     */
    private long getPureTime(long millis) {
        long localMillis = getLocalMillis(millis);
        final long mod = localMillis % ONE_DAY;
        return mod >= 0 ? mod : ONE_DAY + mod;
    }

    @Override
    public void setTimeInMillis(long millis) {
        if (isTimeSet && areFieldsSet && time == millis) return;

        // A full recompute is needed when no state is valid, the offset changes that day, or the
        // local day differs.
        if (!isTimeSet || !areFieldsSet || hasDayLightChange(millis) || getPureDay(millis) != getPureDay(time)) {
            super.setTimeInMillis(millis);
        } else {
            // fast mode, only set fields and millis.
            // calendar.fields to update: HOUR, HOUR_OF_DAY, AM_PM, MINUTE, SECOND, MILLISECOND,
            // and calendar.time
            int millisInDay = (int) getPureTime(millis);
            assert millisInDay >= 0;
            fields[MILLISECOND] = millisInDay % 1000;
            millisInDay /= 1000;
            fields[SECOND] = millisInDay % 60;
            millisInDay /= 60;
            fields[MINUTE] = millisInDay % 60;
            millisInDay /= 60;
            // HOUR_OF_DAY 15 gives AM_PM 1 and HOUR 3.
            fields[HOUR] = fields[HOUR_OF_DAY] = millisInDay;
            fields[AM_PM] = millisInDay / 12;
            fields[HOUR] %= 12;
            this.time = millis;
        }
    }

    private boolean isTimeField(int field) {
        return field == HOUR || field == AM_PM || field == HOUR_OF_DAY || field == MINUTE || field == SECOND || field == MILLISECOND;
    }

    private long getTimeFieldMillis(int field) {
        switch (field) {
            case AM_PM:
                return 12 * ONE_HOUR;
            case HOUR:
                return ONE_HOUR;
            case HOUR_OF_DAY:
                return ONE_HOUR;
            case MINUTE:
                return ONE_MINUTE;
            case SECOND:
                return ONE_SECOND;
            case MILLISECOND:
                return 1;
            default:
                throw new IllegalArgumentException();
        }
    }

    private boolean isValidTimeFieldValue(int field, int value) {
        return getMinimum(field) <= value && value <= getMaximum(field);
    }

    /**
     * UTC millis of the local midnight starting the day. With offset +1 h, millis 0 gives local
     * 3600000 and returns -3600000.
     */
    private long getPureDay(long millis) {
        long localMillis = getLocalMillis(millis);
        final long mod = localMillis % ONE_DAY;
        if (mod == 0) return millis;
        if (mod > 0)
            return inc(millis, -mod);
        else
            return inc(millis, -mod - ONE_DAY);
    }

    // returns true if the offset at the start of the pure day differs from the offset 24 hours later
    private boolean hasDayLightChange(long time) {
        final TimeZone timeZone = getTimeZone();
        if (!timeZone.useDaylightTime())
            return false;
        final long pureDay = getPureDay(time);
        return timeZone.getOffset(pureDay) != timeZone.getOffset(pureDay + ONE_DAY);
    }

    private static long inc(long time, long inc) {
        // Over- or underflow will set field to MAX_VALUE or MIN_VALUE
        long res = time + inc;
        if (time > 0 && res < 0 && inc > 0)
            return Long.MAX_VALUE;
        else if (time < 0 && res > 0 && inc < 0)
            return Long.MIN_VALUE;
        return res;
    }
}
