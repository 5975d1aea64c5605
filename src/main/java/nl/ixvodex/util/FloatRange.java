/*
 * Immutable interval of float values in which each end is either included or excluded, and an
 * infinite end means that side is unbounded. Construction validates the bounds and precomputes the
 * extent. Membership tests on single values, arrays and other ranges all apply the same inclusive
 * or exclusive comparison at each end. join and getCommon take each end from one of the two ranges
 * via hasLowerValue/hasUpperValue, which break ties on equal values by inclusion. EMPTY comes from
 * a private constructor with inverted infinite bounds that the public constructor rejects, so it
 * never contains any value.
 */
package nl.ixvodex.util;

/**
 * Range of values, lowerValue <= upperValue.
 * If lowerValue == Float.NEGATIVE_INFINITY or upperValue == Float.POSITIVE_INFINITY, this indicates no lower or no upper bound.
 */
public final class FloatRange {
	public static final FloatRange ANY_VALUE = new FloatRange(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
	/**
	 * Lower +inf and upper -inf make every contains test fail; toString and join recognise this
	 * instance by identity.
	 */
	public static final FloatRange EMPTY = new FloatRange();
	public static final FloatRange[] EMPTY_ARRAY = new FloatRange[0];

	private final float lowerValue;
	private final float upperValue;
	private final boolean includeLowerValue;
	private final boolean includeUpperValue;
	/**
	 * Positive infinity when either end is unbounded, and negative infinity only for EMPTY.
	 */
	private final float extent;

	/**
	 * 0 means not yet computed, so a range whose hash really is 0 recomputes it on every call.
	 */
	private transient int cachedHashCode = 0;

	private FloatRange() {
		lowerValue = Float.POSITIVE_INFINITY;
		upperValue = Float.NEGATIVE_INFINITY;
		includeLowerValue = false;
		includeUpperValue = false;
		extent = Float.NEGATIVE_INFINITY;
	}

	public FloatRange(float lowerValue, float upperValue) {
		this(lowerValue, upperValue, true, true);
	}

	/**
	 * Equal bounds are accepted, e.g. (2, 2) gives a single-value range. A lower bound of +inf or
	 * an upper bound of -inf is rejected because no float could lie inside.
	 */
	public FloatRange(float lowerValue, float upperValue, boolean includeLowerValue, boolean includeUpperValue) {
		if (upperValue < lowerValue)
			throw new IllegalArgumentException("uppervalue can not be lower than lowerValue: " + lowerValue + ", " + upperValue);
		if (lowerValue == Float.POSITIVE_INFINITY)
			throw new IllegalArgumentException("lowerValue == Float.POSITIVE_INFINITY, upperValue == " + upperValue);
		if (upperValue == Float.NEGATIVE_INFINITY)
			throw new IllegalArgumentException("upperValue == Float.NEGATIVE_INFINITY, lowerValue == " + lowerValue);

		this.lowerValue = lowerValue;
		this.upperValue = upperValue;
		this.includeLowerValue = includeLowerValue;
		this.includeUpperValue = includeUpperValue;
		// Either unbounded end gives +inf; otherwise the width is taken, e.g. [1.5, 4] gives 2.5.
		if (lowerValue == Float.NEGATIVE_INFINITY || upperValue == Float.POSITIVE_INFINITY)
			this.extent = Float.POSITIVE_INFINITY;
		else
			this.extent = upperValue - lowerValue;
	}

	public float getLowerValue() {
		return lowerValue;
	}

	public float getUpperValue() {
		return upperValue;
	}

	@Override
	public String toString() {
		if (this == ANY_VALUE)
			return "any value";

		if (this == EMPTY)
			return "empty";

		// Equal bounds print only the value, whatever the inclusion flags are.
		if (lowerValue == upperValue)
			return "" + lowerValue;

		String lower = includeLowerValue ? "<=" : "<";
		String upper = includeUpperValue ? "<=" : "<";
		// For example [1, 2) prints as 1.0<= value <2.0.
		return lowerValue + lower + " value " + upper + upperValue;
	}

	public double getExtent() {
		return extent;
	}

	/**
	 * NaN fails every comparison, so it is never contained.
	 */
	public boolean contains(float value) {
		boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
		if (!lower)
			return false;
		return includeUpperValue ? value <= upperValue : value < upperValue;
	}

	/**
	 * Scans a[pos, pos + length) with the same tests as contains(float) and returns the first
	 * index whose value is inside, or -1 when none is.
	 */
	public int indexOfInRange(float[] a, int pos, int length) {
		FloatArrayUtils.checkArg("a", a, pos, length);
		final int n = pos + length;

		for (int i = pos; i < n; i++) {
			float value = a[i];
			boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
			if (!lower) {
			} else if (includeUpperValue ? value <= upperValue : value < upperValue)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the first index whose value lies below or above the range, or -1 when all values are
	 * inside; NaN counts as outside because the lower test already fails.
	 */
	public int indexOfOutOfRange(float[] a, int pos, int length) {
		FloatArrayUtils.checkArg("a", a, pos, length);
		final int n = pos + length;

		for (int i = pos; i < n; i++) {
			float value = a[i];
			boolean lower = includeLowerValue ? value >= lowerValue : value > lowerValue;
			if (!lower) {
				return i;
			}
			boolean upper = includeUpperValue ? value <= upperValue : value < upperValue;
			if (!upper) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when every value of range is also in this range. Example: with this (0, 1] and range
	 * [0, 1], range includes 0 but this excludes it, so the strict test 0 > 0 fails and the result
	 * is false.
	 */
	public boolean contains(FloatRange range) {
		if (range == null)
			throw new IllegalArgumentException("range == null");

		// An excluded bound also holds a range that excludes the same bound.
		boolean lower = includeLowerValue || !range.includeLowerValue ? range.lowerValue >= lowerValue : range.lowerValue > lowerValue;
		if (!lower)
			return false;
		return includeUpperValue || !range.includeUpperValue ? range.upperValue <= upperValue : range.upperValue < upperValue;
	}

	/**
	 * True when value lies below the range; with an excluded lower bound the bound itself counts
	 * as below, e.g. for (1, 3] isLower(1) is true.
	 */
	public boolean isLower(float value) {
		return includeLowerValue ? value < lowerValue : value <= lowerValue;
	}

	/**
	 * Mirror of isLower for the upper end, e.g. for [1, 3) isUpper(3) is true.
	 */
	public boolean isUpper(float value) {
		return includeUpperValue ? value > upperValue : value >= upperValue;
	}

	/**
	 * Unites two ranges
	 * Example: [lowerValue1,upperValue1] | [lowerValue2,upperValue2] = [min(lowerValue1, lowerValue2), max(upperValue1, upperValue2)]
	 *
	 * @return smallest range that contains this and range
	 */
	public FloatRange join(FloatRange range) {
		// Each end comes from the range whose bound reaches further out, and an included bound
		// wins a tie. When this is EMPTY, its +inf lower and -inf upper lose both comparisons, so
		// the result copies range.
		if (range == null)
			throw new IllegalArgumentException("range == null");
		// Joining EMPTY changes nothing, also when this range is EMPTY.
		if (range == EMPTY)
			return this;
		FloatRange lowerRange = hasLowerValue(range) ? range : this;
		FloatRange upperRange = hasUpperValue(range) ? range : this;

		return new FloatRange(lowerRange.lowerValue, upperRange.upperValue, lowerRange.includeLowerValue, upperRange.includeUpperValue);
	}

	/**
	 * Common of two ranges
	 * Example: [lowerValue1,upperValue1] & [lowerValue2,upperValue2] = [max(lowerValue1, lowerValue2), min(upperValue1, upperValue2)]
	 *
	 * @return largest range being part of this and range
	 */
	public FloatRange getCommon(FloatRange range) {
		if (range == null)
			throw new IllegalArgumentException("range == null");
		// Here each end keeps the inner bound, e.g. [0, 5) & (2, 8] gives (2, 5). For disjoint
		// ranges the chosen lower bound lies above the chosen upper bound, so the constructor
		// throws IllegalArgumentException.
		FloatRange lowerRange = hasLowerValue(range) ? this : range;
		FloatRange upperRange = hasUpperValue(range) ? this : range;

		return new FloatRange(lowerRange.lowerValue, upperRange.upperValue, lowerRange.includeLowerValue, upperRange.includeUpperValue);
	}

	/**
	 * True only when this range is closed, [lowerValue, upperValue]; any excluded end gives false.
	 */
	public boolean equals(float lowerValue, float upperValue) {
		if (this.lowerValue != lowerValue)
			return false;
		if (this.upperValue != upperValue)
			return false;
		if (!includeLowerValue)
			return false;
		if (!includeUpperValue)
			return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null || hashCode() != o.hashCode()) {
			return false;
		} else if (!(o instanceof FloatRange))
			return false;

		FloatRange range = (FloatRange) o;
		// != treats -0f and +0f as equal and treats NaN as unequal to itself.
		if (lowerValue != range.lowerValue)
			return false;
		if (upperValue != range.upperValue)
			return false;
		if (includeLowerValue != range.includeLowerValue)
			return false;
		return includeUpperValue == range.includeUpperValue;
	}

	@Override
	public int hashCode() {
		if (cachedHashCode == 0) {
			int hashCode;
			// Both zeros hash to 0, matching the == comparison in equals, because -0f != +0f is
			// false.
			hashCode = lowerValue != +0f ? Float.floatToIntBits(lowerValue) : 0;
			hashCode = 29 * hashCode + (upperValue != +0f ? Float.floatToIntBits(upperValue) : 0);
			hashCode = 29 * hashCode + (includeLowerValue ? 1 : 0);
			hashCode = 29 * hashCode + (includeUpperValue ? 1 : 0);
			cachedHashCode = hashCode;
		}
		return cachedHashCode;
	}

	/**
	 * True when range's lower end reaches below this one. On equal values inclusion decides, so
	 * this (1, ... against range [1, ... gives true and the reverse gives false.
	 */
	public boolean hasLowerValue(FloatRange range) {
		if (lowerValue == range.lowerValue)
			return range.includeLowerValue && !includeLowerValue;
		return range.lowerValue < lowerValue;
	}

	/**
	 * Mirror of hasLowerValue(FloatRange) for the upper end.
	 */
	public boolean hasUpperValue(FloatRange range) {
		if (upperValue == range.upperValue)
			return range.includeUpperValue && !includeUpperValue;
		return range.upperValue > upperValue;
	}

	/**
	 * False only for a lower bound of -inf; EMPTY's +inf lower bound counts as present.
	 */
	public boolean hasLowerValue() {
		return lowerValue != Float.NEGATIVE_INFINITY;
	}

	public boolean hasUpperValue() {
		return upperValue != Float.POSITIVE_INFINITY;
	}
}
