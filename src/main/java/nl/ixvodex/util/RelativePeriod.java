/*
 * Represents an inclusive span of millisecond offsets from some reference time, where
 * Long.MIN_VALUE marks an open start and Long.MAX_VALUE an open end. getPeriod and
 * toRelativePeriod convert to and from an absolute Period by adding or subtracting the reference
 * time, and they leave open bounds untouched. The set operations join, getCommon, remove, split,
 * getExtend and extendTo never change an instance; they return new ones, this, or null. The NEVER
 * and ANY_TIME singletons are recognised by identity and map onto the matching Period constants.
 */
package nl.ixvodex.util;

import java.util.Date;

public class RelativePeriod {
    /**
     * Both bounds are open, so the constructor sets the duration to Long.MAX_VALUE instead of
     * subtracting.
     */
    public static final RelativePeriod ANY_TIME = new RelativePeriod(Long.MIN_VALUE, Long.MAX_VALUE);
    /**
     * Built by the private constructor because its inverted bounds would be rejected by the public
     * one.
     */
    public static final RelativePeriod NEVER = new RelativePeriod();
    private final long relativeStartTime;
    private final long relativeEndTime;
    private final long duration;
    /**
     * A value of 0 means not yet computed, so a period whose real hash is 0 recomputes it on each
     * call.
     */
    private transient int cachedHashCode = 0;

    /**
     * The start is MAX and the end is MIN, so contains(long) is false for every value. A duration
     * of Long.MIN_VALUE marks the empty period for getDuration(long).
     */
    private RelativePeriod() {
        relativeStartTime = Long.MAX_VALUE;
        relativeEndTime = Long.MIN_VALUE;
        duration = Long.MIN_VALUE;
    }

    public RelativePeriod(long relativeStartTime, long relativeEndTime) {
        // Start may equal end, which gives a single instant. A start of MAX or an end of MIN can
        // only come from the private NEVER constructor.
        if (relativeEndTime < relativeStartTime)
            throw new IllegalArgumentException("endTime can not be before startTime " + DateUtils.relativeTimeToString(relativeStartTime) + " " + DateUtils.relativeTimeToString(relativeEndTime));
        if (relativeStartTime == Long.MAX_VALUE)
            throw new IllegalArgumentException("startTime == Long.MAX_VALUE, end time == " + DateUtils.relativeTimeToString(relativeEndTime));
        if (relativeEndTime == Long.MIN_VALUE)
            throw new IllegalArgumentException("endTime == Long.MIN_VALUE, start time == " + DateUtils.relativeTimeToString(relativeStartTime));

        this.relativeStartTime = relativeStartTime;
        this.relativeEndTime = relativeEndTime;
        // An open bound makes the duration Long.MAX_VALUE, which keeps the subtraction from
        // overflowing. For example, -1000 to 5000 gives 6000.
        if (relativeStartTime == Long.MIN_VALUE || relativeEndTime == Long.MAX_VALUE)
            duration = Long.MAX_VALUE;
        else
            duration = relativeEndTime - relativeStartTime;
    }


    public long getRelativeStartTime() {
        return relativeStartTime;
    }

    public long getRelativeEndTime() {
        return relativeEndTime;
    }

    /**
     * For example, time0 10000 with offsets -2000..3000 yields Period 8000..13000; an open bound
     * stays MIN or MAX instead of being shifted.
     */
    public Period getPeriod(long time0) {
        if (this == NEVER)
            return Period.NEVER;
        if (this == ANY_TIME)
            return Period.ANY_TIME;
        final long startTime;
        if (relativeStartTime == Long.MIN_VALUE)
            startTime = Long.MIN_VALUE;
        else
            startTime = time0 + relativeStartTime;
        final long endTime;
        if (relativeEndTime == Long.MAX_VALUE)
            endTime = Long.MAX_VALUE;
        else
            endTime = time0 + relativeEndTime;
        return new Period(startTime, endTime);
    }

    /**
     * NEVER and ANY_TIME both print as an empty string. A single instant prints one time;
     * otherwise the output is start, " to ", end and the duration.
     */
    public String toString() {
        if (this == NEVER)
            return "";
        if (this == ANY_TIME)
            return "";
        if (relativeStartTime == relativeEndTime)
            return DateUtils.relativeTimeToString(relativeStartTime);
        return DateUtils.relativeTimeToString(relativeStartTime) + " to " + DateUtils.relativeTimeToString(relativeEndTime) + ", " + DateUtils.relativeTimeToString(duration);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Sentinel durations come back unchanged; otherwise integer division truncates, so 90000 ms
     * with a unit of 60000 gives 1.
     */
    public long getDuration(long timeUnit) {
        if (duration == Long.MIN_VALUE)
            return Long.MIN_VALUE;
        else if (duration == Long.MAX_VALUE)
            return Long.MAX_VALUE;
        else
            return duration / timeUnit;
    }

    public boolean contains(long relativeTime) {
        return relativeStartTime <= relativeTime && relativeTime <= relativeEndTime;
    }

    /**
     * Both ends are inclusive, so a period contains itself.
     */
    public boolean contains(RelativePeriod relativePeriod) {
        return relativeStartTime <= relativePeriod.relativeStartTime && relativePeriod.relativeEndTime <= relativeEndTime;
    }

    public RelativePeriod[] split(long maxLengthSubPeriod) {
        final RelativePeriod[] ret;
        // For example, a duration of 25000 with a maximum of 10000 gives ceil(2.5) = 3 pieces.
        final int periodCount = (int)Math.ceil(((double)getDuration()) / maxLengthSubPeriod);
        if (periodCount < 2) {
            ret = new RelativePeriod[] { this };
        } else {
            long newBeginTime;
            // Each piece starts at the previous piece's end, so neighbouring pieces share a
            // boundary instant: 0..10000, 10000..20000, then 20000..25000, where the last piece
            // takes the real end and may be shorter.
            long newEndTime = relativeStartTime;
            ret = new RelativePeriod[periodCount];
            for (int i = 0; i < periodCount - 1; i++) {
                newBeginTime = newEndTime;
                newEndTime += maxLengthSubPeriod;
                ret[i] = new RelativePeriod(newBeginTime, newEndTime);
            }
            newBeginTime = newEndTime;
            newEndTime = relativeEndTime;
            ret[periodCount - 1] = new RelativePeriod(newBeginTime, newEndTime);
        }

        return ret;
    }

    /**
     * Returns the smallest period covering both, including any gap between them; a null argument
     * returns this.
     */
    public RelativePeriod join(RelativePeriod period) {
        if (period == null)
            return this;
        return new RelativePeriod(Math.min(relativeStartTime, period.relativeStartTime), Math.max(relativeEndTime, period.relativeEndTime));
    }

    public RelativePeriod getCommon(RelativePeriod period) {
        if (period == null)
            throw new IllegalArgumentException("period == null");
        long start = Math.max(relativeStartTime, period.relativeStartTime);
        long end = Math.min(relativeEndTime, period.relativeEndTime);
        // When the periods only touch at one instant, the result is a zero-length period instead
        // of null.
        if (start > end)
            return null;
        return new RelativePeriod(start, end);
    }

    /**
     * With this as 0..100, removing 50..200 gives 0..50 and removing -10..30 gives 30..100. The
     * boundary instant stays in the result.
     */
    public RelativePeriod remove(RelativePeriod periodToRemove) {
        if (periodToRemove == null)
            return this;
        if (periodToRemove.relativeStartTime > relativeEndTime)
            return this;
        if (periodToRemove.relativeEndTime < relativeStartTime)
            return this;

        if (periodToRemove.contains(this))
            return null;
        // A removal strictly inside would leave two pieces, which one period cannot hold.
        if (periodToRemove.relativeStartTime > relativeStartTime && periodToRemove.relativeEndTime < relativeEndTime)
            throw new IllegalArgumentException("periodToRemove splits period into two parts");
        if (periodToRemove.relativeStartTime > relativeStartTime)
            return new RelativePeriod(relativeStartTime, periodToRemove.relativeStartTime);
        return new RelativePeriod(periodToRemove.relativeEndTime, relativeEndTime);
    }

    public static RelativePeriod getExtend(RelativePeriod[] thePeriods) {
        if (thePeriods == null)
            throw new IllegalArgumentException("thePeriods == null");
        if (thePeriods.length == 0)
            return null;

        // Null entries are skipped. The NEVER instance never moves either accumulator, so an empty
        // array, an all-null array or an array of only NEVER gives null.
        long end = Long.MIN_VALUE;
        long start = Long.MAX_VALUE;
        for (int i = 0; i < thePeriods.length; i++) {
            RelativePeriod period = thePeriods[i];
            if (period == null)
                continue;
            if (period.relativeEndTime > end)
                end = period.relativeEndTime;
            if (period.relativeStartTime < start)
                start = period.relativeStartTime;
        }
        if (end == Long.MIN_VALUE || start == Long.MAX_VALUE)
            return null;
        return new RelativePeriod(start, end);
    }

    /**
     * Extends period to given date
     */
    public RelativePeriod extendTo(Date aDate) {
        return extendTo(aDate.getTime());
    }

    /**
     * Extends period to given time
     */
    public RelativePeriod extendTo(long aTime) {
        // Widens the period just enough to include aTime; if aTime is already inside, an equal new
        // instance is returned.
        long newStartTime = (aTime < relativeStartTime) ? aTime : relativeStartTime;
        long newEndTime = (aTime > relativeEndTime) ? aTime : relativeEndTime;
        return new RelativePeriod(newStartTime, newEndTime);
    }

    /**
     * Returns true if period starts at given relative time
     */
    public boolean isStartedAt(long aTime) {
        return (relativeStartTime == aTime);
    }

    /**
     * Returns true if period starts at given date
     */
    public boolean isStartedAt(Date aDate) {
        return (relativeStartTime == aDate.getTime());
    }

    /**
     * Returns true if period ends at given relative time
     */
    public boolean isEndedAt(long aTime) {
        return (relativeEndTime == aTime);
    }

    /**
     * Returns true if period ends at given date
     */
    public boolean isEndedAt(Date aDate) {
        return (relativeEndTime == aDate.getTime());
    }

    /**
     * Returns true if at least one time instance is common to both periods
     */
    public boolean isAnyTimeCommon(RelativePeriod period) {

        // check if end time is within period
        if (contains(period.relativeEndTime))
            return true;
        // check if start time is within period
        if (contains(period.relativeStartTime))
            return true;
        // check if overflows
        if ((period.getRelativeStartTime() < relativeStartTime) &&
            (period.getRelativeEndTime() > relativeEndTime))
            return true;

        // no common time
        return false;
    }

    /**
     * Only an open start counts as missing, so NEVER, whose start is MAX, reports true.
     */
    public boolean hasStart() {
        return relativeStartTime != Long.MIN_VALUE;
    }

    public boolean hasEnd() {
        return relativeEndTime != Long.MAX_VALUE;
    }

    public boolean equals(final Object o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

        // Comparing the hashes first rejects most unequal objects cheaply. Equal periods always
        // have equal hashes because both come from the same two fields.
        if (hashCode() != o.hashCode())
            return false;

        if (!(o instanceof RelativePeriod))
            return false;

        final RelativePeriod relativePeriod = (RelativePeriod)o;

        // The duration is derived from start and end, so comparing these two fields is enough.
        if (relativeEndTime != relativePeriod.relativeEndTime)
            return false;
        if (relativeStartTime != relativePeriod.relativeStartTime)
            return false;

        return true;
    }

    public int hashCode() {
        if(cachedHashCode == 0) {
            // Each long is folded into an int by XOR-ing its high and low halves, the same way
            // Long.hashCode does, and the two results are combined with 29.
            int h = (int)(relativeStartTime ^ (relativeStartTime >>> 32));
            h = 29*h + (int)(relativeEndTime ^ (relativeEndTime >>> 32));
            cachedHashCode = h;
        }
        return cachedHashCode;
    }

    public static RelativePeriod toRelativePeriod(Period period, long time0) {
        if (period == Period.NEVER)
            return NEVER;
        if (period == Period.ANY_TIME)
            return ANY_TIME;
        long startTime = period.getStartTime();
        // A sentinel bound passes through as an open bound. For example, Period 8000..13000 with
        // time0 10000 becomes -2000..3000.
        if (startTime != Long.MIN_VALUE && startTime != Long.MAX_VALUE)
            startTime = startTime - time0;
        long endTime = period.getEndTime();
        if (endTime != Long.MIN_VALUE && endTime != Long.MAX_VALUE)
            endTime = endTime - time0;
        return new RelativePeriod(startTime, endTime);
    }
}
