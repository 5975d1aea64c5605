/*
 * Compares FastDateFormat and FastGregorianCalendar with the JDK classes and checks Season,
 * RelativePeriod, TimeSpan, RelativeTime, TimeUnit and TimeZoneUtils using epoch-millisecond
 * values. Before each test the default time zone becomes UTC, and after it the previous default is
 * put back, so the constants below read as UTC instants and other tests find the zone unchanged.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 5.1 to 5.8: fast date formats and calendars, seasons, relative periods, time spans and
 * units, time zones. Runs in UTC.
 */
public class DatesTest {

    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * Holds the default zone found before the test so restore can reinstate it.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(UTC);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void fastDateFormatAsSimpleDateFormat() throws Exception {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        FastDateFormat format = new FastDateFormat(pattern);
        SimpleDateFormat simple = new SimpleDateFormat(pattern);
        // 3723000 ms is 1 h, 2 min and 3 s after the epoch.
        assertEquals("1970-01-01 01:02:03", format.format(3723000L));
        // 90123000 is one day of 86400000 ms plus 3723000 ms.
        assertEquals(90123000L, new FastDateFormat(pattern).parseToMillis("1970-01-02 01:02:03"));
        // Two instants one second apart, one a day later and a repeat of the first; each must
        // format and parse exactly as SimpleDateFormat does.
        for (long time : new long[]{1234567890123L, 1234567891123L, 1234654290123L, 1234567890123L}) {
            String text = format.format(time);
            assertEquals(simple.format(time), text);
            assertEquals(simple.parse(text).getTime(), format.parseToMillis(text));
        }
        assertEquals(simple.parse("2009-02-14 00:00:00").getTime(), format.parseToMillis("2009-02-14 00:00:00"));
        // Date, separator char and time may be passed separately and give the same instant as the
        // joined text.
        assertEquals(simple.parse("2009-02-14 00:00:00").getTime(), format.parseToMillis("2009-02-14", ' ', "00:00:00"));

        assertEquals(1234567890000L, new FastDateFormat("yyyyMMddHHmmss").parseToMillis("20090213233130"));
        FastDateFormat zoned = new FastDateFormat("yyyyMMdd z");
        assertEquals(new SimpleDateFormat("yyyyMMdd z").format(0L), zoned.format(0L));
        FastDateFormat twelveHours = new FastDateFormat("yyyyMMdd hh:mm a");
        // Midnight shows as 12 AM on the 12-hour clock, and 15:00 as 03 PM.
        assertEquals("19700101 12:00 AM", twelveHours.format(0L));
        assertEquals("19700101 03:00 PM", twelveHours.format(15 * 3600000L));
        format.applyPattern("dd/MM/yyyy");
        assertEquals("02/01/1970", format.format(86400000L));
        FastDateFormat plain = new FastDateFormat();
        // The no-argument constructor matches SimpleDateFormat's default pattern for the default
        // locale.
        assertEquals(new SimpleDateFormat().format(0L), plain.format(0L));
        try {
            // A non-digit in a numeric field throws ParseException.
            new FastDateFormat(pattern).parseToMillis("1970-01-0x 01:02:03");
            fail();
        } catch (java.text.ParseException expected) {
        }
    }

    @Test
    public void fastCalendar() {
        FastGregorianCalendar calendar = new FastGregorianCalendar(UTC);
        // 72061000 ms is 20 h, 1 min and 1 s, so the 12-hour field is 8 and AM_PM is 1 (PM).
        calendar.setTimeInMillis(72061000L);
        assertEquals(8, calendar.get(Calendar.HOUR));
        assertEquals(1, calendar.get(Calendar.AM_PM));
        assertEquals(20, calendar.get(Calendar.HOUR_OF_DAY));
        calendar.setTimeInMillis(1000L);
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        assertEquals(3, calendar.get(Calendar.HOUR));
        assertEquals(1, calendar.get(Calendar.AM_PM));
        // Switching to AM keeps the 12-hour value, moving 15:00 to 03:00, which getTimeInMillis
        // shows as 3 h plus the earlier 1 s.
        calendar.set(Calendar.AM_PM, 0);
        assertEquals(3, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(3 * 3600000L + 1000L, calendar.getTimeInMillis());
        // Setting the day of month to 2 adds exactly one day.
        calendar.set(Calendar.DATE, 2);
        assertEquals(86400000L + 3 * 3600000L + 1000L, calendar.getTimeInMillis());
    }

    @Test
    public void seasons() {
        // Runs from 1 November to 28 February; the 2021 period starts 2020-11-01 and ends at the
        // last millisecond of 2021-02-28 UTC, so a season crossing a year end takes its end year.
        Season winter = new Season("winter", UTC, 11, 1, 2, 28);
        Period p2021 = winter.getPeriod(2021);
        assertEquals(1604188800000L, p2021.getStartTime());
        assertEquals(1614556799999L, p2021.getEndTime());
        // 1609459200000 is 2021-01-01 UTC, inside winter 2021; 1620000000000 falls in May.
        assertTrue(winter.contains(1609459200000L));
        assertFalse(winter.contains(1620000000000L));
        assertEquals(2021, winter.getYear(1609459200000L));
        assertEquals(2, winter.getPeriods(2020, 2021).length);
        Period spring = new Period(1617235200000L, 1619827199999L);
        assertEquals(0, winter.getCommonPeriods(spring).length);
        assertEquals(0, winter.getContainingPeriods(spring).length);
        Period twoYears = new Period(1609459200000L, 1640995199999L);
        // Over all of 2021 the overlaps are January to February, from winter 2021, and November to
        // December, the start of winter 2022, clipped to the given period.
        Period[] common = winter.getCommonPeriods(twoYears);
        assertEquals(2, common.length);
        assertEquals(1609459200000L, common[0].getStartTime());
        assertEquals(1640995199999L, common[1].getEndTime());
        assertEquals(0, winter.getContainingPeriods(twoYears).length);
        assertTrue(Season.ALL_YEAR.contains(spring));
        assertEquals("winter", winter.getId());
        try {
            new Season("x", UTC, 13, 1, 2, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("startMonth > 12", e.getMessage());
        }
    }

    @Test
    public void relativePeriods() {
        // Offsets are added to the reference time: 1000 - 200 = 800 and 1000 + 300 = 1300.
        Period period = new RelativePeriod(-200, 300).getPeriod(1000);
        assertEquals(800, period.getStartTime());
        assertEquals(1300, period.getEndTime());
        assertSame(Period.ANY_TIME, RelativePeriod.ANY_TIME.getPeriod(5));
        assertEquals(new RelativePeriod(-200, 300), RelativePeriod.toRelativePeriod(period, 1000));
        RelativePeriod[] parts = new RelativePeriod(0, 10).split(4);
        // Pieces of 4 ms from the start; the last is cut at the end, 10.
        assertArrayEquals(new RelativePeriod[]{new RelativePeriod(0, 4), new RelativePeriod(4, 8), new RelativePeriod(8, 10)}, parts);
        // join spans both periods, including the gap from 5 to 10.
        assertEquals(new RelativePeriod(0, 20), new RelativePeriod(0, 5).join(new RelativePeriod(10, 20)));
        assertEquals(new RelativePeriod(3, 5), new RelativePeriod(0, 5).getCommon(new RelativePeriod(3, 9)));
        assertNull(new RelativePeriod(0, 1).getCommon(new RelativePeriod(2, 3)));
        // The overlapping end is cut off; cutting a piece from the middle would leave two parts
        // and throws, as shown below.
        assertEquals(new RelativePeriod(0, 3), new RelativePeriod(0, 5).remove(new RelativePeriod(3, 9)));
        // 90061001 ms is one each of day, hour, minute, second and milli; the negative start gets
        // a leading minus and zero prints as "0 second".
        assertEquals("-1 day 1 hour 1 minute 1 second 1 milli to 0 second, 1 day 1 hour 1 minute 1 second 1 milli",
                new RelativePeriod(-90061001L, 0).toString());
        try {
            new RelativePeriod(5, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("endTime can not be before startTime 5 milli 0 second", e.getMessage());
        }
        try {
            new RelativePeriod(0, 10).remove(new RelativePeriod(2, 3));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("periodToRemove splits period into two parts", e.getMessage());
        }
        // The most negative long still prints its full magnitude.
        assertEquals("-106751991167 day 7 hour 12 minute 55 second 808 milli", DateUtils.relativeTimeToString(Long.MIN_VALUE));
    }

    @Test
    public void timeSpansAndUnits() {
        // 5400000 ms is 90 minutes.
        assertEquals("90N", new TimeSpan(5400000L).getId());
        // A count of 3 over a divisor of 2 hours is 1.5 h, 5400000 ms, and the id keeps the
        // fraction.
        assertEquals("3/2H", new TimeSpan(TimeUnit.HOUR, 3, 2).getId());
        assertEquals(5400000L, new TimeSpan(TimeUnit.HOUR, 3, 2).getMillis());
        assertEquals(5400000L, new TimeSpan(TimeUnit.HOUR, 3, 2).getEndTime(0L, UTC));
        assertEquals(0L, new TimeSpan(TimeUnit.HOUR, 3, 2).getStartTime(5400000L, UTC));
        assertEquals("D", new RelativeTime(86400000L).getId());
        // 1612051200000 is 2021-01-31 UTC; one month on gives 2021-02-28, 28 days later, so the
        // step is clamped to the shorter month.
        assertEquals(1614470400000L, new TimeSpan(TimeUnit.MONTH, 1, 1).getEndTime(1612051200000L, UTC));
        // Two days before 2021-02-02 is 2021-01-31.
        assertEquals(1612051200000L, new TimeSpan(TimeUnit.DAY, 2, 1).getStartTime(1612224000000L, UTC));
        // The period ends at the start of the next day, 2021-02-01, not one millisecond earlier.
        assertEquals(1612137600000L, new TimeSpan(TimeUnit.DAY, 1, 1).toPeriod(1612051200000L, UTC).getEndTime());

        // 172800000 ms is exactly two days, so DAY is the largest unit that fits.
        assertSame(TimeUnit.DAY, TimeUnit.getLargestUnit(172800000L, null));
        // 90061001 ms splits into one day, hour, minute, second and milli.
        Map<TimeUnit, Integer> units = TimeUnit.splitIntoUnits(90061001L);
        assertEquals(5, units.size());
        for (Integer count : units.values()) assertEquals(1, count.intValue());
        assertSame(TimeUnit.HOUR, TimeUnit.get("hour"));
        assertSame(TimeUnit.WEEK, TimeUnit.getByIntId(5));
    }

    @Test
    public void timeZones() {
        // The hour has no leading zero here, unlike the ID built by createTimeZoneFromDouble.
        assertEquals("GMT+5:30", TimeZoneUtils.getTimeZoneString(19800000L));
        assertEquals("GMT-1:00", TimeZoneUtils.getTimeZoneString(-3600000L));
        assertEquals("GMT+05:30", TimeZoneUtils.createTimeZoneFromDouble(5.5).getID());
        assertEquals(5.5, TimeZoneUtils.getTimeZoneAsDouble(TimeZoneUtils.getTimeZone(19800000L)), 0);
        try {
            // An offset of 15 hours is rejected.
            TimeZoneUtils.getTimeZoneString(15 * 3600000L);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
