/*
 * Describes a yearly interval between two month/day dates in a time zone, which may wrap across
 * new year, and answers containment, overlap and per-year period questions. For a wrapping season,
 * the season year is the year in which it ends, so getPeriod(y) runs from the start date in y-1 to
 * the end date in y. Each thread keeps its own calendar, and updateThreadFields fills it with one
 * calendar year's bounds and season start and end, recomputing only when a different year is
 * needed. Many methods read the cached fields right after an update, so a later update overwrites
 * values that must be saved first.
 */
package nl.ixvodex.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Season implements Identifiable {

    /**
     * January 1 to December 31 in GMT with a null id. The three containment and overlap checks
     * return true for it by identity.
     */
    public final static Season ALL_YEAR = new Season();

    private static class CurrentThreadFields {
        Calendar calendar = null;
        /**
         * MIN_VALUE never equals a real year, so the first updateThreadFields call always computes
         * the bounds.
         */
        int currentYear = Integer.MIN_VALUE;
        Period currentYearPeriod = Period.NEVER;
        long currentYearSeasonStartTime = Long.MIN_VALUE;
        long currentYearSeasonEndTime = Long.MIN_VALUE;
    }

    private final String seasonId;
    /**
     * Each Season instance has its own per-thread cache, which keeps threads from sharing a
     * calendar.
     */
    private final ThreadLocal<CurrentThreadFields> threadLocalFields = new ThreadLocal<CurrentThreadFields>();
    private final TimeZone timeZone;
    private final int startMonth;
    private final int startDayOfMonth;
    private final int endMonth;
    private final int endDayOfMonth;
    private final boolean crossingNewYear;

    /**
     * for ALL_YEAR constant
     */
    private Season() {
        timeZone = DateUtils.GMT;
        startMonth = 1;
        startDayOfMonth = 1;
        endMonth = 12;
        endDayOfMonth = 31;
        crossingNewYear = false;
        seasonId = null;    
    }

    /**
     * Defines a season from the start of startDayOfMonth in startMonth until the end of endDayOfMonth in endMonth,
     * in the given time zone. When the start lies after the end, the season crosses new year.
     *
     * @param startMonth value between [1..12]
     */
    public Season(final String seasonId, final TimeZone timeZone, final int startMonth, final int startDayOfMonth, final int endMonth, final int endDayOfMonth) {
        // Only the time zone, the id and the start month are checked; the end month and the day
        // values are not range-checked here.
        if (timeZone == null)
            throw new IllegalArgumentException("timeZone == null");
        if (startMonth < 1)
            throw new IllegalArgumentException("startMonth < 1");
        if (startMonth > 12)
            throw new IllegalArgumentException("startMonth > 12");
        if (seasonId == null)
            throw new IllegalArgumentException("season Id == null");

        this.seasonId = seasonId;
        this.timeZone = timeZone;
        this.startMonth = startMonth;
        this.startDayOfMonth = startDayOfMonth;
        this.endMonth = endMonth;
        this.endDayOfMonth = endDayOfMonth;
        // For example, Nov 1 to Mar 31 crosses new year, while identical start and end dates form
        // a one-day season that does not cross.
        crossingNewYear = startMonth > endMonth || (startMonth == endMonth && startDayOfMonth > endDayOfMonth);
    }

    public String getId() {
        return seasonId;
    }

    public boolean contains(final long time) {
        if (this == Season.ALL_YEAR)
            return true;

        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFieldsWithYearOfTime(threadFields, time);
        // For a wrapping season, the check accepts times either after this year's start date or
        // before this year's end date.
        return contains(time, threadFields.currentYearSeasonStartTime, threadFields.currentYearSeasonEndTime);
    }

    private boolean contains(final long time, final long currentYearSeasonStartTime, final long currentYearSeasonEndTime) {
        if (crossingNewYear)
            return time >= currentYearSeasonStartTime || time <= currentYearSeasonEndTime;
        else
            return time >= currentYearSeasonStartTime && time <= currentYearSeasonEndTime;
    }

    public boolean isAnyTimeCommon(final Period period) {
        if (this == Season.ALL_YEAR)
            return true;

        final CurrentThreadFields threadFields = getCurrentThreadFields();
        // First tests the calendar year of the period's start: whether that start lies in the
        // season, or whether that year's season start or end falls inside the period.
        updateThreadFieldsWithYearOfTime(threadFields, period.getStartTime());
        if (contains(period.getStartTime(), threadFields.currentYearSeasonStartTime, threadFields.currentYearSeasonEndTime))
            return true;
        if (period.contains(threadFields.currentYearSeasonStartTime))
            return true;
        if (period.contains(threadFields.currentYearSeasonEndTime))
            return true;

        // The year is saved before the next update overwrites it.
        final int startYear = threadFields.currentYear;
        updateThreadFieldsWithYearOfTime(threadFields, period.getEndTime());
        final int endYear = threadFields.currentYear;
        // A gap of more than one calendar year means a whole year, and so a whole season, lies
        // inside the period.
        if (endYear - startYear > 1)
            return true;
        if (contains(period.getEndTime(), threadFields.currentYearSeasonStartTime, threadFields.currentYearSeasonEndTime))
            return true;
        if (period.contains(threadFields.currentYearSeasonStartTime))
            return true;
        return period.contains(threadFields.currentYearSeasonEndTime);
    }

    public boolean contains(final Period period) {
        if (this == Season.ALL_YEAR)
            return true;

        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFieldsWithYearOfTime(threadFields, period.getStartTime());
        final int startYear = threadFields.currentYear;
        final long seasonStartTime = threadFields.currentYearSeasonStartTime;

        updateThreadFieldsWithYearOfTime(threadFields, period.getEndTime());
        final int endYear = threadFields.currentYear;
        final long seasonEndTime = threadFields.currentYearSeasonEndTime;

        // For a wrapping season, a period spanning two calendar years must run from the start
        // year's season start to the end year's season end. A period within one year must lie
        // entirely in the early-year part or entirely in the late-year part.
        if (crossingNewYear) {
            if (endYear > startYear + 1)
                return false;

            if (endYear != startYear) {
                return seasonStartTime <= period.getStartTime() && period.getEndTime() <= seasonEndTime;
            } else {
                return period.getEndTime() <= seasonEndTime || period.getStartTime() >= seasonStartTime;
            }
        }
        else {
            // For a season that does not wrap, the period must stay inside one calendar year and
            // within that year's start and end.
            if (startYear != endYear)
                return false;
            return seasonStartTime <= period.getStartTime() && period.getEndTime() <= seasonEndTime;
        }
    }

    public long getStartTime(final int seasonYear) {
        final CurrentThreadFields threadFields = getCurrentThreadFields();
        // A wrapping season's start for season year y lies in calendar year y-1.
        updateThreadFields(threadFields, crossingNewYear ? (seasonYear - 1) : seasonYear);
        return threadFields.currentYearSeasonStartTime;
    }

    public long getEndTime(final int seasonYear) {
        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFields(threadFields, seasonYear);
        return threadFields.currentYearSeasonEndTime;
    }

    public Date getStartDate(final int seasonYear) {
        return new Date(getStartTime(seasonYear));
    }

    public Date getEndDate(final int seasonYear) {
        return new Date(getEndTime(seasonYear));
    }

    public Period getPeriod(final int seasonYear) {
        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFields(threadFields, seasonYear);
        // The end is read before the second update replaces the cached values with the previous
        // year's.
        long endTime = threadFields.currentYearSeasonEndTime; 
        if (crossingNewYear)
            updateThreadFields(threadFields, seasonYear - 1);
        long startTime = threadFields.currentYearSeasonStartTime;
        return new Period(startTime, endTime);
    }

    public Period[] getPeriods(final int startSeasonYear, final int endSeasonYear) {
        if (startSeasonYear > endSeasonYear)
            return Period.EMPTY_ARRAY;

        final CurrentThreadFields threadFields = getCurrentThreadFields();
        final Period[] res = new Period[endSeasonYear - startSeasonYear + 1];
        if (crossingNewYear) {
            // For a wrapping season, each period starts with the start date saved from the
            // previous year, so each year is computed once. For example, 2020..2022 gives Nov
            // 2019–Mar 2020, Nov 2020–Mar 2021 and Nov 2021–Mar 2022.
            updateThreadFields(threadFields, startSeasonYear - 1);
            long startTime = threadFields.currentYearSeasonStartTime;
            for (int year = startSeasonYear, i = 0; year <= endSeasonYear; year++, i++) {
                updateThreadFields(threadFields, year);
                res[i] = new Period(startTime, threadFields.currentYearSeasonEndTime);
                startTime = threadFields.currentYearSeasonStartTime;
            }
        } else {
            for (int year = startSeasonYear, i = 0; year <= endSeasonYear; year++, i++) {
                updateThreadFields(threadFields, year);
                res[i] = new Period(threadFields.currentYearSeasonStartTime, threadFields.currentYearSeasonEndTime);
            }
        }

        return res;
    }

    /**
     * @return the season periods of all season years from the start year to the end year of the given period
     */
    public Period[] getCrossingPeriods(final Period period) {
        // Periods with an open end have no finite year range, which is why ANY_TIME is rejected
        // and NEVER yields an empty array.
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (period == Period.ANY_TIME)
            throw new IllegalArgumentException("period == Period.ANY_TIME");
        if (period == Period.NEVER)
            return Period.EMPTY_ARRAY;

        final int startYear = getStartYear(period);
        final int endYear = getEndYear(period);
        return getPeriods(startYear, endYear);
    }

    public Period[] getCommonPeriods(final Period period) {
        final Period[] res = getCrossingPeriods(period);
        if (res.length == 0)
            return res;
        // Only the first and last periods can stick out of the given period, so the inner ones are
        // kept as they are. The array comes fresh from getPeriods, so it is modified in place.
        res[0] = res[0].getCommon(period);
        res[res.length - 1] = res[res.length - 1].getCommon(period);
        return res;
    }

    public Period[] getContainingPeriods(final Period period) {
        final Period[] res = getCrossingPeriods(period);
        if (res.length == 0)
            return res;
        // Edge periods not fully inside the given one become null and are then compacted away.
        if (!period.contains(res[0]))
            res[0] = null;
        if (!period.contains(res[res.length - 1]))
            res[res.length - 1] = null;
        return ObjectArrayUtils.removeNull(res);
    }

    public int getYear(final long time) {
        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFieldsWithYearOfTime(threadFields, time);
        // A time after this calendar year's season end belongs to the next season year. With
        // Nov–Mar, December 2020 falls after Mar 31 2020 and gives 2021; with Jun–Aug, October
        // 2020 also gives 2021.
        return time > threadFields.currentYearSeasonEndTime ? threadFields.currentYear + 1 : threadFields.currentYear;
    }

    public int getStartYear(final Period period) {
        return getYear(period.getStartTime());
    }

    public int getEndYear(final Period period) {
        final CurrentThreadFields threadFields = getCurrentThreadFields();
        updateThreadFieldsWithYearOfTime(threadFields, period.getEndTime());
        // For a wrapping season, an end after that year's season start belongs to next year's
        // season. For a season that does not wrap, an end before the start belongs to the previous
        // one; for example, with Jun–Aug, February 2021 gives 2020.
        if (crossingNewYear)
            return period.getEndTime() > threadFields.currentYearSeasonStartTime ? threadFields.currentYear + 1 : threadFields.currentYear;
        else 
            return period.getEndTime() < threadFields.currentYearSeasonStartTime ? threadFields.currentYear - 1 : threadFields.currentYear;
    }

    /**
     * The calendar and cache are created lazily, once per thread per Season, using this season's
     * time zone.
     */
    private CurrentThreadFields getCurrentThreadFields() {
        CurrentThreadFields res = threadLocalFields.get();
        if (res != null)
            return res;

        res = new CurrentThreadFields();
        res.calendar = new FastGregorianCalendar(timeZone);
        threadLocalFields.set(res);
        return res;
    }

    private void updateThreadFieldsWithYearOfTime(final CurrentThreadFields threadFields, final long startTime) {
        // Returns early when the time is already in the cached calendar year; otherwise the year
        // is read in the season's time zone.
        if (threadFields.currentYearPeriod.contains(startTime))
            return;
        threadFields.calendar.setTimeInMillis(startTime);
        updateThreadFields(threadFields, threadFields.calendar.get(Calendar.YEAR));
    }

    private void updateThreadFields(final CurrentThreadFields threadFields, final int year) {
        if (threadFields.currentYear == year)
            return;

        threadFields.currentYear = year;
        // The time of day is cleared first so that every set(year, month, day) below gives local
        // midnight.
        threadFields.calendar.set(Calendar.HOUR_OF_DAY, 0);
        threadFields.calendar.set(Calendar.MINUTE, 0);
        threadFields.calendar.set(Calendar.SECOND, 0);
        threadFields.calendar.set(Calendar.MILLISECOND, 0);

        threadFields.calendar.set(year, Calendar.JANUARY, 1);
        final long startYearTime = threadFields.calendar.getTimeInMillis();
        threadFields.calendar.set(year + 1, Calendar.JANUARY, 1);
        // The year ends 1 ms before the next January 1, so the year period is inclusive and has no
        // gap.
        final long endYearTime = threadFields.calendar.getTimeInMillis() - 1;
        threadFields.currentYearPeriod = new Period(startYearTime, endYearTime);

        threadFields.calendar.set(year, startMonth - 1, startDayOfMonth);
        threadFields.currentYearSeasonStartTime = threadFields.calendar.getTimeInMillis();

        // season ends just before the day after endDayOfMonth
        threadFields.calendar.set(year, endMonth - 1, endDayOfMonth);
        // Midnight of the following day minus 1 ms makes the whole last day part of the season.
        threadFields.calendar.add(Calendar.DAY_OF_MONTH, 1);
        threadFields.currentYearSeasonEndTime = threadFields.calendar.getTimeInMillis() - 1;
    }
}
