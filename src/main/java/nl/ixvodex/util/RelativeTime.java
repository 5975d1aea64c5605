/*
 * Holds a duration as multiplier/divider of a TimeUnit, with the millisecond value fixed at
 * construction. getId builds a compact text id from the same three fields and caches it.
 */
package nl.ixvodex.util;

public class RelativeTime implements Identifiable {

    private final TimeUnit timeUnit;
    private final int multiplier;
    private final int divider;
    private final long millis;
    private String cachedId = null;


    public RelativeTime(TimeUnit timeUnit, int multiplier, int divider) {
        if (timeUnit == null)
            throw new IllegalArgumentException("TimeUnit cannot be null.");
        this.timeUnit = timeUnit;
        this.multiplier = multiplier;
        this.divider = divider;
        // A sentinel unit passes its MIN_VALUE through. Otherwise the multiplication happens
        // before the division, so one quarter of an hour is 1 * 3600000 / 4 = 900000; a divider of
        // 0 fails here.
        if (this.timeUnit.getMillis() == Long.MIN_VALUE)
            millis = Long.MIN_VALUE;
        else
            millis = (multiplier * this.timeUnit.getMillis()) / divider;
    }


    public RelativeTime(long millis) {
        this.millis = millis;
        if (millis == 0) {
            timeUnit = TimeUnit.SECOND;
            multiplier = 0;
            divider = 1;
        } else {
            // The multiplier is truncated when millis is not a whole number of units, while millis
            // itself keeps the exact value given.
            timeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
            multiplier = (int)(millis / timeUnit.getMillis());
            divider = 1;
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
        if (cachedId == null) {
            cachedId = generateId();
        }
        return cachedId;
    }

    /**
     * Multiplier 0 gives "0", one whole unit gives just the unit character, a whole number gives
     * for example "5" plus the character, and a fraction gives "1/4" plus the character.
     */
    public String generateId() {
        if (multiplier == 0)
            return "0";
        if (multiplier == 1 && divider == 1)
            return Character.toString(timeUnit.getCharId());
        if (divider == 1)
            return multiplier + Character.toString(timeUnit.getCharId());
        return multiplier + "/" + divider + timeUnit.getCharId();
    }

}
