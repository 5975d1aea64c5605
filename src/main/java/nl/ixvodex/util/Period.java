/*
 * Represents a closed time span whose bounds are checked on construction; both constants are built
 * through the private constructor, which skips those checks. contains and getCommon compare raw
 * bounds, so an open end behaves as the extreme long value.
 */
package nl.ixvodex.util;

/**
 * A period of absolute time in milliseconds, inclusive at both ends, the absolute twin of
 * RelativePeriod. Long.MIN_VALUE and Long.MAX_VALUE mark open ends.
 */
public class Period {
    /**
     * ANY_TIME and NEVER are compared by identity.
     */
    public static final Period ANY_TIME = new Period(Long.MIN_VALUE, Long.MAX_VALUE);
    /**
     * Starts after it ends, which the public constructor rejects, so it contains nothing.
     */
    public static final Period NEVER = new Period();
    public static final Period[] EMPTY_ARRAY = new Period[0];

    private final long startTime;
    private final long endTime;

    /**
     * Only NEVER is built here; with start above end, contains(long) is false for every time and
     * getCommon with NEVER always returns null.
     */
    private Period() {
        startTime = Long.MAX_VALUE;
        endTime = Long.MIN_VALUE;
    }

    public Period(long startTime, long endTime) {
        // A zero-length period (start == end) is allowed.
        if (endTime < startTime)
            throw new IllegalArgumentException("endTime can not be before startTime " + startTime + " " + endTime);
        // Given start <= end, a start at Long.MAX_VALUE forces the end there too, so this refuses
        // a period made only of the open-end marker; the next check does the same for
        // Long.MIN_VALUE.
        if (startTime == Long.MAX_VALUE)
            throw new IllegalArgumentException("startTime == Long.MAX_VALUE, end time == " + endTime);
        if (endTime == Long.MIN_VALUE)
            throw new IllegalArgumentException("endTime == Long.MIN_VALUE, start time == " + startTime);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    public boolean contains(Period period) {
        // Any period contains NEVER, since its bounds pass both comparisons.
        return startTime <= period.startTime && period.endTime <= endTime;
    }

    /**
     * Returns null when there is no overlap. Periods touching at one instant give a zero-length
     * period.
     */
    public Period getCommon(Period period) {
        if (period == null)
            throw new IllegalArgumentException("period == null");
        long start = Math.max(startTime, period.startTime);
        long end = Math.min(endTime, period.endTime);
        // [0, 5] and [6, 9] give start 6 above end 5, hence null.
        if (start > end)
            return null;
        return new Period(start, end);
    }
}
