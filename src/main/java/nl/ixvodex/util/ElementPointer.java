/*
 * Presents one slot of a float array as a Number, reading the slot on every call so later writes
 * to the array show through. The integer conversions truncate toward zero.
 */
package nl.ixvodex.util;

public class ElementPointer extends Number {
    private final float[] values;
    private final int index;

    public ElementPointer(final int index, final float[] values) {
        this.index = index;
        this.values = values;
    }

    public int intValue() {
        return (int)values[index];
    }

    public long longValue() {
        return (long)values[index];
    }

    public float floatValue() {
        return values[index];
    }

    public double doubleValue() {
        return values[index];
    }
}
