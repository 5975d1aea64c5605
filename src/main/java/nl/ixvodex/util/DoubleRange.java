package nl.ixvodex.util;

/**
 * Immutable double range.
 * Range of (lowerValue > time-series-values <= upperValue) should be represented as
 * range with lower value = lowerValue and upper value upperValue.
 */
public final class DoubleRange {
    /**
     * Both infinite bounds are included, so every value except NaN is contained. No range contains
     * NaN, since every comparison with NaN is false.
     */
    public static final DoubleRange ANY_VALUE = new DoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    /**
     * Uses lowerValue +Infinity and upperValue -Infinity, a shape the public constructor rejects,
     * so this is the only such instance. It contains no value and leaves the other range unchanged
     * in join.
     */
    public static final DoubleRange EMPTY = new DoubleRange();
    public static final DoubleRange[] EMPTY_ARRAY = new DoubleRange[0];

    private final double lowerValue;
    private final double upperValue;
    private final boolean includeLowerValue;
    private final boolean includeUpperValue;
    private final double extent;
    /**
     * 0 means not yet computed. A range whose hash really is 0 is recomputed on each call, with
     * the same result.
     */
    private transient int cachedHashCode = 0;

    private DoubleRange() {
        this.lowerValue = Double.POSITIVE_INFINITY;
        this.upperValue = Double.NEGATIVE_INFINITY;
        this.includeLowerValue = false;
        this.includeUpperValue = false;
        this.extent = Double.NEGATIVE_INFINITY;
    }

    public DoubleRange(final double lowerValue, final double upperValue) {
        this(lowerValue, upperValue, true, true);
    }

    /**
     * Constructs a range; the flags tell whether the lower and upper value are included.
     *
     * @param lowerValue lowerValue
     * @param upperValue upperValue
     */
    public DoubleRange(final double lowerValue, final double upperValue, final boolean includeLowerValue, final boolean includeUpperValue) {
        // Equal bounds are allowed: with both flags true the range holds a single value, and with
        // either flag false it holds none.
        if (upperValue < lowerValue) {
            throw new IllegalArgumentException("uppervalue can not be lower than lowerValue: " + lowerValue + ", " + upperValue);
        }
        // These two shapes are reserved for EMPTY.
        if (lowerValue == Double.POSITIVE_INFINITY) {
            throw new IllegalArgumentException("lowerValue == Double.POSITIVE_INFINITY, upperValue == " + upperValue);
        }
        if (upperValue == Double.NEGATIVE_INFINITY) {
            throw new IllegalArgumentException("upperValue == Double.NEGATIVE_INFINITY, lowerValue == " + lowerValue);
        }

        this.lowerValue = lowerValue;
        this.upperValue = upperValue;
        this.includeLowerValue = includeLowerValue;
        this.includeUpperValue = includeUpperValue;
        // Either infinite bound makes the extent +Infinity; otherwise, for example, [2, 5] gives
        // 3.
        if (lowerValue == Double.NEGATIVE_INFINITY || upperValue == Double.POSITIVE_INFINITY) {
            this.extent = Double.POSITIVE_INFINITY;
        } else {
            this.extent = upperValue - lowerValue;
        }
    }

    /**
     * Returns the lower value. {@link #hasLowerValue()} tells whether the range has a lower bound.
     *
     * @return lowerValue
     */
    public double getLowerValue() {
        return lowerValue;
    }

    /**
     * Returns the upper value. {@link #hasUpperValue()} tells whether the range has an upper bound.
     *
     * @return upperValue
     */
    public double getUpperValue() {
        return upperValue;
    }

    @Override
    public String toString() {
        if (this == ANY_VALUE) {
            return "any value";
        }
        if (this == EMPTY) {
            return "empty";
        }
        // Equal bounds print as one value, whatever the inclusion flags.
        if (lowerValue == upperValue) {
            return lowerValue + "";
        }
        String lower = includeLowerValue ? "<=" : "<";
        String upper = includeUpperValue ? "<=" : "<";
        return lowerValue + lower + " value " + upper + upperValue;
    }

    public double getExtent() {
        return extent;
    }

    public boolean contains(final double value) {
        final boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
        if (!lower) {
            return false;
        }
        final boolean upper = includeUpperValue ? value <= upperValue : value < upperValue;
        return upper;
    }

    /**
     * Returns first index of value in the array that is in range.
     *
     * @param a      array
     * @param pos    start index in array
     * @param length length of sequence in array
     * @return first index in the array that is in range, or -1
     */
    public int indexOfInRange(double[] a, int pos, int length) {
        DoubleArrayUtils.checkArg("a", a, pos, length);
        for (int i = pos, n = pos + length; i < n; i++) {
            final double value = a[i];
            // Same test as contains(double), inlined in the loop.
            final boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
            if (lower && (includeUpperValue ? value <= upperValue : value < upperValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns first index of value in the array that is not in range.
     *
     * @param a      array
     * @param pos    start index in array
     * @param length length of sequence in array
     * @return first index in the array that is out of range, or -1
     */
    public int indexOfOutOfRange(double[] a, int pos, int length) {
        DoubleArrayUtils.checkArg("a", a, pos, length);
        for (int i = pos, n = pos + length; i < n; i++) {
            final double value = a[i];
            // NaN elements fail the lower test and count as out of range.
            final boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
            if (!lower) {
                return i;
            }
            final boolean upper = includeUpperValue ? value <= upperValue : value < upperValue;
            if (!upper) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns whether the given range lies within this range.
     *
     * @param range contained range
     * @return <code>true</code> if this range contains <code>range</code>
     */
    public boolean contains(DoubleRange range) {
        if (range == null) {
            throw new IllegalArgumentException("range == null");
        }
        // An excluded bound also holds a range that excludes the same bound.
        final boolean lower = includeLowerValue || !range.includeLowerValue ? range.lowerValue >= lowerValue : range.lowerValue > lowerValue;
        if (!lower) {
            return false;
        }
        final boolean upper = includeUpperValue || !range.includeUpperValue ? range.upperValue <= upperValue : range.upperValue < upperValue;
        return upper;
    }

    public boolean isLower(double value) {
        // True when value lies below the range; with an excluded lower bound, the bound itself
        // counts as below.
        return includeLowerValue ? value < lowerValue : value <= lowerValue;
    }

    public boolean isUpper(double value) {
        return includeUpperValue ? value > upperValue : value >= upperValue;
    }

    public DoubleRange join(DoubleRange range) {
        if (range == null) {
            throw new IllegalArgumentException("range == null");
        }
        // Joining EMPTY changes nothing, also when this range is EMPTY.
        if (range == EMPTY) {
            return this;
        }
        // hasLowerValue(range) is true when range reaches lower, so join takes the wider bound on
        // each side. Example: [0, 5] joined with (3, 8] gives [0, 8].
        DoubleRange lowerRange = hasLowerValue(range) ? range : this;
        DoubleRange upperRange = hasUpperValue(range) ? range : this;
        return new DoubleRange(lowerRange.lowerValue, upperRange.upperValue, lowerRange.includeLowerValue, upperRange.includeUpperValue);
    }


    public DoubleRange getCommon(DoubleRange range) {
        if (range == null) {
            throw new IllegalArgumentException("range == null");
        }
        // The reverse choice keeps the narrower bound on each side. Example: [0, 5] with (3, 8]
        // gives (3, 5]. Disjoint ranges, or EMPTY, give an upper value below the lower one and the
        // constructor throws; ranges that only touch give a range containing nothing.
        DoubleRange lowerRange = hasLowerValue(range) ? this : range;
        DoubleRange upperRange = hasUpperValue(range) ? this : range;
        return new DoubleRange(lowerRange.lowerValue, upperRange.upperValue, lowerRange.includeLowerValue, upperRange.includeUpperValue);
    }

    /**
     * Only a range with both bounds included can match: new DoubleRange(0, 1).equals(0, 1) is
     * true, but a range excluding either bound never is.
     */
    public boolean equals(double lowerValue, double upperValue) {
        if (this.lowerValue != lowerValue) {
            return false;
        }
        if (this.upperValue != upperValue) {
            return false;
        }
        if (!includeLowerValue) {
            return false;
        }
        if (!includeUpperValue) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Cheap rejection before the type check; any object's hashCode can be compared here.
        if (hashCode() != o.hashCode()) {
            return false;
        }

        if (!(o instanceof DoubleRange)) {
            return false;
        }

        final DoubleRange range = (DoubleRange)o;

        if (lowerValue != range.lowerValue) {
            return false;
        }
        if (upperValue != range.upperValue) {
            return false;
        }
        if (includeLowerValue != range.includeLowerValue) {
            return false;
        }
        if (includeUpperValue != range.includeUpperValue) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            // 0.0 and -0.0 both hash to 0, which matches equals, since equals compares with != and
            // treats them as equal. The cast keeps the low 32 bits of the bit pattern.
            int hashCode = lowerValue != 0.0 ? (int)Double.doubleToLongBits(lowerValue) : 0;
            hashCode = 29 * hashCode + (upperValue != 0.0 ? (int)Double.doubleToLongBits(upperValue) : 0);
            hashCode = 29 * hashCode + (includeLowerValue ? 1 : 0);
            hashCode = 29 * hashCode + (includeUpperValue ? 1 : 0);
            cachedHashCode = hashCode;
        }
        return cachedHashCode;
    }

    public boolean hasLowerValue(DoubleRange range) {
        if (lowerValue == range.lowerValue) {
            // On equal values, range reaches lower only if it includes the bound and this range
            // does not. Example: (0, 5].hasLowerValue([0, 5]) is true.
            return range.includeLowerValue && !includeLowerValue;
        }
        return range.lowerValue < lowerValue;
    }

    public boolean hasUpperValue(DoubleRange range) {
        if (upperValue == range.upperValue) {
            return range.includeUpperValue && !includeUpperValue;
        }
        return range.upperValue > upperValue;
    }

    public boolean hasLowerValue() {
        // A lower value of -Infinity means the range is unbounded below.
        return lowerValue != Double.NEGATIVE_INFINITY;
    }

    public boolean hasUpperValue() {
        return upperValue != Double.POSITIVE_INFINITY;
    }
}
