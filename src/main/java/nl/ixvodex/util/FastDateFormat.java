/*
 * Formats and parses fixed-length date texts by keeping the last text and the calendar fields
 * behind it, so a later call rewrites or reads only the year, month, day, hour, minute and second
 * digits that changed. initPattern runs on each pattern change and records where those digit runs
 * sit, which other characters must match, which calendar fields the digits cannot show, and
 * whether the pattern can yield text of varying length. A varying-length pattern sends every call
 * to SimpleDateFormat. format and parseToMillis share previousText, previousFields and
 * previousTime, so a parse that follows a format goes through SimpleDateFormat.
 */
package nl.ixvodex.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat that parses and formats faster for fixed length patterns by reusing the results of the previous call.
 * The format and parse functions return the same results as SimpleDateFormat would.
 * Only the year, month, day, hour, minute and second fields are handled fast; when any other part of the text or date changes
 * the work is done by SimpleDateFormat.
 */
public class FastDateFormat extends SimpleDateFormat {

    /**
     * Start index of each digit run in the pattern, or -1 when the pattern lacks it; the year
     * takes four characters, the others two. For "yyyy-MM-dd HH:mm:ss" these are 0, 5, 8, 11, 14
     * and 17.
     */
    private int yearPos = -1;
    private int monthPos = -1;
    private int dayPos = -1;
    private int hourPos = -1;
    private int minutePos = -1;
    private int secondPos = -1;

    /**
     * Indexes of the pattern characters outside all digit runs; a parse takes the fast path only
     * when the new text matches the previous text at each of them.
     */
    private int[] unrecognizedPatternRegions = null;
    /**
     * Holds the text being parsed, copied into an array exactly as long as the pattern so it lines
     * up with previousText.
     */
    private char[] newText = null;
    /**
     * Text of the last format or parse, which the fast paths patch in place.
     */
    private char[] previousText = null;
    /**
     * Long.MIN_VALUE marks an empty cache, which sends the next format or parse to the slow path.
     */
    private long previousTime = Long.MIN_VALUE;
    /**
     * A formatted time keeps fields the text does not show, such as its milliseconds, so parse
     * reuses only the result of a parse.
     */
    private boolean previousTimeFormatted = false;
    /**
     * Calendar.get values for the cached time, indexed by Calendar field number.
     */
    private int[] previousFields = new int[Calendar.FIELD_COUNT];
    /**
     * True for fields that the pattern never prints or prints through one of the recognised digit
     * runs.
     */
    private boolean[] fastFields = new boolean[Calendar.FIELD_COUNT];
    /**
     * Set when a pattern letter has a run whose output width can vary; then format and
     * parseToMillis always delegate.
     */
    private boolean dynamicLengthPattern = false;

    public FastDateFormat() {
        initPattern(toPattern());
    }

    public FastDateFormat(String pattern) {
        super(pattern);
        initPattern(pattern);
        // Its setTimeInMillis and set take a shortcut within one local day, which format and
        // parseFast use on every call.
        super.calendar = new FastGregorianCalendar(TimeZone.getDefault());
    }

    public FastDateFormat(String pattern, DateFormatSymbols formatSymbols) {
        super(pattern, formatSymbols);
        initPattern(pattern);
        super.calendar = new FastGregorianCalendar(TimeZone.getDefault());
    }

    public FastDateFormat(String pattern, Locale locale) {
        super(pattern, locale);
        initPattern(pattern);
        super.calendar = new FastGregorianCalendar(TimeZone.getDefault(), locale);
    }

    @Override
    public void applyPattern(String pattern) {
        // Recomputes positions and clears the cache once the superclass accepts the pattern, so
        // text cached for the old pattern is never patched at the new positions.
        super.applyPattern(pattern);
        initPattern(pattern);
    }

    public String format(long time) {
        if (dynamicLengthPattern)
            return super.format(new Date(time));
        // Nothing is cached yet, so the full superclass format fills the cache.
        if (previousTime == Long.MIN_VALUE)
            return formatSlow(time);

        // The calendar is set first so isSlowFieldChanged can compare every field the digits
        // cannot rewrite, such as an era or a weekday shown by 'E'; if any of them differs, the
        // whole text is rebuilt.
        calendar.setTimeInMillis(time);
        if (isSlowFieldChanged())
            return formatSlow(time);

        return formatFast();
    }


    private String formatSlow(long time) {
        final String res = super.format(new Date(time));
        // Only a result as long as the pattern fits previousText; a year past 9999 under
        // "yyyy-MM-dd" gives 11 characters instead of 10, and the cache is then cleared.
        if (res.length() == toPattern().length()) {
            res.getChars(0, res.length(), previousText, 0);
            copyFieldsToPreviousFields();
            previousTime = time;
            previousTimeFormatted = true;
        } else
            previousTime = Long.MIN_VALUE;
        return res;
    }

    private String formatFast() {
        // A field writes its digits only when its value differs from previousFields, so formatting
        // one second after the last call rewrites just the two second digits.
        formatFieldFast(Calendar.YEAR, yearPos, 4);
        formatFieldFast(Calendar.MONTH, monthPos, 2);
        formatFieldFast(Calendar.DATE, dayPos, 2);
        formatFieldFast(Calendar.HOUR_OF_DAY, hourPos, 2);
        formatFieldFast(Calendar.MINUTE, minutePos, 2);
        formatFieldFast(Calendar.SECOND, secondPos, 2);
        previousTime = calendar.getTimeInMillis();
        previousTimeFormatted = true;
        return new String(previousText);
    }


    private void formatFieldFast(int field, int pos, int length) {
        if (pos == -1)
            return;

        final int value = calendar.get(field);
        if (previousFields[field] == value)
            return;
        previousFields[field] = value;

        int displayValue = value;
        // Calendar.MONTH counts from zero, so January (0) is written as "01".
        if (field == Calendar.MONTH) // add one for months
            displayValue++;
        formatUnsignedIntFast(previousText, pos, length, displayValue);
    }

    public final long parseToMillis(String source) throws ParseException {
        // Text of another length than the pattern cannot be placed in newText, so the superclass
        // parses it.
        if (dynamicLengthPattern || source.length() != toPattern().length())
            return super.parse(source).getTime();
        source.getChars(0, source.length(), newText, 0);
        return parse();
    }

    /**
     * Builds the joined text directly in newText; the lengths plus the separator must equal the
     * pattern length, e.g. 10 + 1 + 8 = 19 for "yyyy-MM-dd HH:mm:ss".
     */
    public final long parseToMillis(String dateString, char separator, String timeString) throws ParseException {
        if (dynamicLengthPattern || (dateString.length() + timeString.length() + 1) != toPattern().length())
            return super.parse(dateString + separator + timeString).getTime();
        dateString.getChars(0, dateString.length(), newText, 0);
        newText[dateString.length()] = separator;
        timeString.getChars(0, timeString.length(), newText, dateString.length() + 1);
        return parse();
    }

    private long parse() throws ParseException {
        assert !dynamicLengthPattern;
        // The fast parse starts from previousTime, so it needs a time that came from a parse and
        // an unchanged character at every position outside the digit runs.
        if (previousTime == Long.MIN_VALUE || previousTimeFormatted || isUnrecognizedRegionChanged()) /*alles door SimpleDateFormat parseren*/
            return parseSlow();

        // A non-digit inside a digit run throws NumberFormatException; the catch falls back to a
        // full parse, which either succeeds or throws the superclass ParseException.
        try {
            return parseFast();
        } catch (Exception e) {
            return parseSlow();
        }
    }

    private long parseSlow() throws ParseException {
        // Stores the result, all fields and the whole text, so the next parse compares against
        // this text.
        previousTime = super.parse(new String(newText)).getTime();
        previousTimeFormatted = false;
        copyFieldsToPreviousFields();
        copyToPreviousText(0, newText.length);
        return previousTime;
    }

    private long parseFast() throws Exception {
        // Starting from the previous result keeps the fields the text does not carry; each changed
        // digit run then overwrites its own field.
        calendar.setTimeInMillis(previousTime);
        parseFieldFast(Calendar.YEAR, yearPos, 4);
        parseFieldFast(Calendar.MONTH, monthPos, 2);
        parseFieldFast(Calendar.DATE, dayPos, 2);
        parseFieldFast(Calendar.HOUR_OF_DAY, hourPos, 2);
        parseFieldFast(Calendar.MINUTE, minutePos, 2);
        parseFieldFast(Calendar.SECOND, secondPos, 2);
        previousTime = calendar.getTimeInMillis();
        return previousTime;
    }

    private void parseFieldFast(int field, int pos, int length) {
        if (pos == -1)
            return;
        if (!isTextRegionChanged(pos, length))
            return;

        // Month digits count from one in the text, so "03" becomes Calendar.MONTH value 2.
        int value = parseUnsignedIntFast(newText, pos, length);
        if (field == Calendar.MONTH)
            value--; // substract one for months
        // FastGregorianCalendar.set shifts the time directly when the value is in range and the
        // day has no offset change; otherwise GregorianCalendar resolves the fields on
        // getTimeInMillis.
        calendar.set(field, value);
        previousFields[field] = value;
        copyToPreviousText(pos, length);
    }

    private void copyFieldsToPreviousFields() {
        // Reads every Calendar field, so all of them are computed for the current time.
        for (int i = 0; i < previousFields.length; i++)
            previousFields[i] = calendar.get(i);
    }

    private void copyToPreviousText(int pos, int length) {
        for (int i = pos, n = pos + length; i < n; i++)
            previousText[i] = newText[i];
    }

    private boolean isUnrecognizedRegionChanged() {
        for (int i = 0; i < unrecognizedPatternRegions.length; i++) {
            final int pos = unrecognizedPatternRegions[i];
            if (previousText[pos] != newText[pos])
                return true;
        }
        return false;
    }

    private boolean isTextRegionChanged(int pos, int length) {
        for (int i = 0, n = pos + length; i < n; i++) {
            if (previousText[i] != newText[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only fields the fast format cannot rewrite; fields the pattern never prints count as
     * fast, so their changes never force a slow format.
     */
    private boolean isSlowFieldChanged() {
        for (int i = 0; i < previousFields.length; i++)
            if (!fastFields[i])
                if (previousFields[i] != calendar.get(i))
                    return true;

        return false;
    }

    private void initPattern(String pattern) {
        // A cache of the previous pattern does not fit the new one.
        previousTime = Long.MIN_VALUE;
        // Both buffers are sized to the pattern; every fast path requires text of exactly this
        // length.
        previousText = new char[pattern.length()];
        newText = new char[pattern.length()];
        initPatternPos(pattern);
        initUnrecognizedPatternChars(pattern);
        initFastFields(pattern);
        initDynamicPattern(pattern);
    }

    private void initPatternPos(String pattern) {
        yearPos = pattern.indexOf("yyyy");
        // "MMM" or longer prints a month name, so the month gets a digit position only when the
        // pattern has no run of three M's.
        monthPos = pattern.indexOf("MMM") == -1 ? pattern.indexOf("MM") : -1;
        dayPos = pattern.indexOf("dd");
        hourPos = pattern.indexOf("HH");
        minutePos = pattern.indexOf("mm");
        secondPos = pattern.indexOf("ss");
    }

    private void initUnrecognizedPatternChars(String pattern) {
        // Marks the characters covered by digit runs; the rest become unrecognizedPatternRegions.
        // For "yyyy-MM-dd" that leaves positions 4 and 7.
        boolean[] b = new boolean[pattern.length()];
        if (yearPos != -1) Arrays.fill(b, yearPos, yearPos + 4, true);
        if (monthPos != -1) Arrays.fill(b, monthPos, monthPos + 2, true);
        if (dayPos != -1) Arrays.fill(b, dayPos, dayPos + 2, true);
        if (hourPos != -1) Arrays.fill(b, hourPos, hourPos + 2, true);
        if (minutePos != -1) Arrays.fill(b, minutePos, minutePos + 2, true);
        if (secondPos != -1) Arrays.fill(b, secondPos, secondPos + 2, true);

        int count = 0;
        for (int i = 0; i < b.length; i++) if (!b[i]) count++;

        unrecognizedPatternRegions = new int[count];
        int j = 0;
        for (int i = 0; i < b.length; i++)
            if (!b[i]) unrecognizedPatternRegions[j++] = i;
    }

    private void initFastFields(String pattern) {
        fastFields[Calendar.ERA] = (pattern.indexOf('G') == -1);
        fastFields[Calendar.YEAR] = (yearPos != -1 || (pattern.indexOf('y') == -1));
        fastFields[Calendar.MONTH] = (monthPos != -1 || (pattern.indexOf('M') == -1));
        fastFields[Calendar.WEEK_OF_YEAR] = (dayPos != -1 || (pattern.indexOf('w') == -1));
        fastFields[Calendar.WEEK_OF_MONTH] = (dayPos != -1 || (pattern.indexOf('W') == -1));
        fastFields[Calendar.DATE] = (dayPos != -1 || (pattern.indexOf('d') == -1));
        fastFields[Calendar.DAY_OF_YEAR] = (pattern.indexOf('D') == -1);
        fastFields[Calendar.DAY_OF_WEEK] = (pattern.indexOf('E') == -1);
        fastFields[Calendar.DAY_OF_WEEK_IN_MONTH] = (pattern.indexOf('F') == -1);
        fastFields[Calendar.AM_PM] = (pattern.indexOf('a') == -1);
        fastFields[Calendar.HOUR] = (pattern.indexOf('h') == -1) && (pattern.indexOf('K') == -1);
        fastFields[Calendar.HOUR_OF_DAY] = (hourPos != -1) || (pattern.indexOf('H') == -1) && (pattern.indexOf('k') == -1);
        fastFields[Calendar.WEEK_OF_YEAR] = (pattern.indexOf('w') == -1);
        fastFields[Calendar.WEEK_OF_MONTH] = (pattern.indexOf('W') == -1);
        fastFields[Calendar.MINUTE] = (minutePos != -1) || (pattern.indexOf('m') == -1);
        fastFields[Calendar.SECOND] = (secondPos != -1) || (pattern.indexOf('s') == -1);
        fastFields[Calendar.MILLISECOND] = (pattern.indexOf('S') == -1);
        fastFields[Calendar.ZONE_OFFSET] = (pattern.indexOf('Z') == -1) && (pattern.indexOf('z') == -1);
        fastFields[Calendar.DST_OFFSET] = (pattern.indexOf('Z') == -1) && (pattern.indexOf('z') == -1);
    }

    private void initDynamicPattern(String pattern) {
        // Only the first run of each letter is measured against the allowed widths: "yy" and
        // "yyyy" pass for the year, while "y" or "yyy" make the pattern dynamic, and any 'Z'
        // always does.
        final DateFormatSymbols dateFormatSymbols = getDateFormatSymbols();
        checkDynamicPattern(pattern, 'y', 2, 4);
        checkDynamicPattern(pattern, 'M', 2, getSymbolLength(dateFormatSymbols.getShortMonths()));
        checkDynamicPattern(pattern, 'd', 2);
        checkDynamicPattern(pattern, 'H', 2);
        checkDynamicPattern(pattern, 'h', 2);
        checkDynamicPattern(pattern, 'K', 2);
        checkDynamicPattern(pattern, 'k', 2);
        checkDynamicPattern(pattern, 'm', 2);
        checkDynamicPattern(pattern, 's', 2);
        checkDynamicPattern(pattern, 'S', 3);
        checkDynamicPattern(pattern, 'w', 2);
        checkDynamicPattern(pattern, 'W', 1);
        checkDynamicPattern(pattern, 'a', getSymbolLength(dateFormatSymbols.getAmPmStrings()));
        checkDynamicPattern(pattern, 'G', getSymbolLength(dateFormatSymbols.getEras()));
        checkDynamicPattern(pattern, 'E', getSymbolLength(dateFormatSymbols.getShortWeekdays()));
        checkDynamicPattern(pattern, 'Z', -1);
    }

    /**
     * Returns the common length of the non-empty symbols, 0 when lengths differ or the array is
     * empty, and -1 when all are null or empty; {"AM","PM"} gives 2. A run length is at least 1,
     * so 0 or -1 always marks the letter dynamic.
     */
    private int getSymbolLength(String[] symbols) {
        if (symbols.length == 0) return 0;
        int res = -1;
        for (int i = 0; i < symbols.length; i++) {
            final String value = symbols[i];
            if (value == null || value.length() == 0) continue;
            if (res != -1 && res != value.length()) return 0;
            res = value.length();
        }
        return res;
    }

    private void checkDynamicPattern(String pattern, char ch, int length) {
        checkDynamicPattern(pattern, ch, length, length);
    }

    private void checkDynamicPattern(String pattern, char ch, int length1, int length2) {
        int pos = pattern.indexOf(ch);
        if (pos == -1) return;
        int count = 0;
        for (int i = pos, n = pattern.length(); i < n && pattern.charAt(i) == ch; i++) count++;
        if (length1 != count && length2 != count)
            dynamicLengthPattern = true;
    }

    /**
     * Reads the digits from the right with weights 1, 10, 100 and so on, so "0512" gives 512; a
     * non-digit throws NumberFormatException, which parse catches.
     */
    private static int parseUnsignedIntFast(char[] chars, int pos, int length) {
        int res = 0;
        for (int i = pos + length - 1, m = 1; i >= pos; i--, m *= 10) {
            char ch = chars[i];
            if (!Character.isDigit(ch)) throw new NumberFormatException();
            int v = Character.digit(ch, 10);
            if (v == -1) throw new NumberFormatException();
            res += m * v;
        }
        return res;
    }

    /**
     * Writes exactly length digits from the right, padding with zeros: 7 with length 2 gives "07",
     * and higher digits that do not fit are dropped.
     */
    private static void formatUnsignedIntFast(char[] chars, int pos, int length, int value) {
        int v = value;
        for (int i = pos + length - 1; i >= pos; i--, v /= 10)
            chars[i] = (char) ('0' + (v % 10));
    }
}
