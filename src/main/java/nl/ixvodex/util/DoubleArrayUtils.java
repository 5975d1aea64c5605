package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Static helpers over double arrays. Most take an optional (pos, length) window that checkArg
 * validates. NaN is matched with Double.isNaN because NaN == NaN is false.
 */
public class DoubleArrayUtils {
    /**
     * Shared zero-length instance returned by clone, resize and select, so different calls may
     * hand back this same object.
     */
    public static final double[] EMPTY_ARRAY = new double[0];

    /**
     * No instances; all members are static.
     */
    private DoubleArrayUtils() {
    }

    /**
     * @param a A sequence of double values, may be null.
     * @param aPos Start index.
     * @param aLength Length of sequence.
     * @param b A sequence of double values, may be null.
     * @param bPos Start index.
     * @param bLength Length of sequence.
     * @return true if the sequence in <code>a</code> equals the sequence in <code>b</code>.
     */
    public static boolean equals(double[] a, int aPos, int aLength, double[] b, int bPos, int bLength) {
        // Two null arrays count as equal whatever their positions and lengths, so the windows are
        // validated only when both arrays are present.
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        checkArg("a", a, aPos, aLength);
        checkArg("b", b, bPos, bLength);
        if (aLength != bLength) {
            return false;
        }

        // a and be are non null and have the same size
        if (a == b && aPos == bPos) {
            // The same array at the same start with equal lengths compares identical elements, so
            // the loop is skipped.
            return true;
        }

        for (int i = aPos, j = bPos, n = aPos + aLength; i < n; i++, j++) {
            double v1 = a[i];
            double v2 = b[j];
            // The == test is the fast path and treats 0.0 and -0.0 as equal. Bit patterns are
            // compared only when it fails, which makes two NaN values equal because
            // doubleToLongBits maps every NaN to one canonical form.
            if (v1 != v2) {
                if (Double.doubleToLongBits(v1) != Double.doubleToLongBits(v2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Containment operator
     *
     * @return <code>true</code> if <code>a</code> contains value <code>v</code>
     */
    public static boolean contains(double[] a, final double v) {
        // NaN can be found too, since indexOf matches NaN with isNaN.
        return indexOf(a, v) != -1;
    }

    public static boolean containsNaN(double[] a) {
        return indexOfNaN(a) != -1;
    }

    public static boolean containsNonNaN(double[] a) {
        return indexOfNonNaN(a) != -1;
    }

    /**
     * A null array contains nothing and gives false instead of throwing.
     */
    public static boolean containsInfinite(double[] array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            if (Double.isInfinite(array[i])) {
                return true;
            }
        }
        return false;
    }

    public static int indexOf(double[] a, final double v) {
        return indexOf(a, 0, a.length, v);
    }

    public static int indexOf(double[] a, int pos, int length, final double v) {
        checkArg("array", a, pos, length);

        // == never matches NaN, so a NaN search value needs its own loop.
        if (Double.isNaN(v)) {
            for (int i = pos, n = pos + length; i < n; i++) {
                if (Double.isNaN(a[i])) {
                    return i;
                }
            }
        } else {
            for (int i = pos, n = pos + length; i < n; i++) {
                if (a[i] == v) {
                    return i;
                }
            }
        }
        // Returns -1 when the window holds no match, including a zero-length window.
        return -1;
    }

    public static int indexOfNaN(final double[] a) {
        return indexOfNaN(a, 0, a.length);
    }

    public static int indexOfNaN(double[] a, int pos, int length) {
        checkArg("array", a, pos, length);

        for (int i = pos, n = pos + length; i < n; i++) {
            if (Double.isNaN(a[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfNonNaN(final double[] a) {
        return indexOfNonNaN(a, 0, a.length);
    }

    public static int indexOfNonNaN(double[] a, int pos, int length) {
        checkArg("array", a, pos, length);

        for (int i = pos, n = pos + length; i < n; i++) {
            if (!Double.isNaN(a[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * sortedArray must be ascending. Returns the index of the element nearest to value; on an
     * exact tie the higher index wins. Example: {1, 3} with 2 gives 1, and with 1.9 gives 0.
     */
    public static int binarySearchClosest(double[] sortedArray, double value) {
        // A single element is always the closest, whatever value is.
        if (sortedArray.length == 1) {
            return 0;
        }
        int res = Arrays.binarySearch(sortedArray, value);
        if (res >= 0) {
            return res;
        }
        // Insertion point: the index of the first element greater than value.
        res = -(res + 1);
        // Past the end, the last element is closest. An empty array also lands here, since 0 == 0,
        // and returns -1.
        if (res == sortedArray.length) {
            return sortedArray.length - 1;
        }
        if (res == 0) {
            return 0;
        }
        double low = sortedArray[res - 1];
        double high = sortedArray[res];
        // Strict < sends equal distances to res, the upper neighbour.
        return value - low < high - value ? res - 1 : res;
    }

    public static int count(double[] a, final double v) {
        return count(a, 0, a.length, v);
    }

    public static int count(double[] a, int pos, int length, final double v) {
        checkArg("array", a, pos, length);

        int res = 0;
        // NaN never equals itself, so NaN elements are counted with isNaN.
        if (Double.isNaN(v)) {
            for (int i = pos, n = pos + length; i < n; i++) {
                if (Double.isNaN(a[i])) {
                    res++;
                }
            }
        } else {
            for (int i = pos, n = pos + length; i < n; i++) {
                if (a[i] == v) {
                    res++;
                }
            }
        }
        return res;
    }

    public static void replace(double[] a, final double oldValue, final double newValue) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        // a[i] == NaN is never true, so a NaN oldValue is delegated to replaceNaN.
        if (Double.isNaN(oldValue)) {
            replaceNaN(a, newValue);
            return;
        }

        // Because 0.0 == -0.0, replacing 0.0 by -0.0 (or the reverse) leaves the array unchanged,
        // and an oldValue of 0.0 also matches -0.0 elements.
        if (oldValue == newValue) {
            return;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] == oldValue) {
                a[i] = newValue;
            }
        }
    }

    public static void replaceNaN(final double[] a, final double newValue) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        // Replacing NaN with NaN changes nothing, so the loop is skipped.
        if (Double.isNaN(newValue)) {
            return;
        }
        for (int i = 0; i < a.length; i++) {
            if (Double.isNaN(a[i])) {
                a[i] = newValue;
            }
        }
    }


    /**
     * Both bounds are inclusive: elements with minValue <= a[i] <= maxValue are overwritten. NaN
     * elements never match because both comparisons are false.
     */
    public static void replace(double[] a, final double minValue, final double maxValue, final double newValue) {
        for (int i = 0; i < a.length; i++) {
            if (minValue <= a[i] && a[i] <= maxValue) {
                a[i] = newValue;
            }
        }
    }

    /**
     * NaN elements are skipped because v < res is false for NaN. An empty array, an all-NaN array,
     * or one holding only NaN and +Infinity leaves res at +Infinity and gives NaN.
     */
    public static double min(double[] a) {
        double res = Double.POSITIVE_INFINITY;
        for (int i = 0; i < a.length; i++) {
            double v = a[i];
            if (v < res) {
                res = v;
            }
        }
        if (res == Double.POSITIVE_INFINITY) {
            return Double.NaN;
        }
        return res;
    }

    /**
     * Calculates the maximum of the elements.
     * If the array is empty, {@link Double#NaN} is returned.
     *
     * @param a an array of double values.
     * @param beginIndex begin index.
     * @param length length of sequence.
     * @return The maximum of the elements in <code>a</code>.
     */
    public static double max(double[] a, int beginIndex, int length) {
        checkArg("array", a, beginIndex, length);

        // Mirrors min: NaN elements are skipped, and a window with nothing above -Infinity (empty,
        // all NaN or only -Infinity) gives NaN.
        double res = Double.NEGATIVE_INFINITY;
        for (int i = beginIndex, n = beginIndex + length; i < n; i++) {
            double v = a[i];
            if (v > res) {
                res = v;
            }
        }
        if (res == Double.NEGATIVE_INFINITY) {
            return Double.NaN;
        }
        return res;
    }


    public static double max(double[] a) {
        return max(a, 0, a.length);
    }

    /**
     * Calculates the sum of the elements in an array.
     *
     * @param a an array of double values.
     * @param beginIndex begin index.
     * @param length length of sequence.
     * @return The sum of the elements in <code>a</code>, or <code>0.0</code> if the array is empty.
     */
    public static double sum(double[] a, int beginIndex, int length) {
        checkArg("array", a, beginIndex, length);

        if (length == 0) {
            return 0;
        }
        // Seeding with the first element instead of 0 keeps a window of only -0.0 at -0.0, since 0
        // + -0.0 is 0.0. Any NaN element makes the sum NaN.
        double res = a[beginIndex];
        for (int i = beginIndex + 1, n = beginIndex + length; i < n; i++) {
            res += a[i];
        }
        return res;
    }

    /**
     * Calculates the sum of the elements in an array.
     *
     * @param a - an array of double values
     * @return The sum of the elements in <code>a</code>, or <code>0.0</code> if the array is empty.
     */
    public static double sum(double[] a) {
        return sum(a, 0, a.length);
    }

    /**
     * Calculates the sum of the elements in an array, skipping {@link Double#NaN} elements.
     *
     * @param a - an array of double values
     * @return The sum of the elements in <code>a</code>, skipping {@link Double#NaN} elements.
     */
    public static double sumSkipNaN(double[] a) {
        return sumSkipNaN(a, 0, a.length);
    }

    /**
     * Calculates the sum of the elements in an array, skipping {@link Double#NaN} elements.
     *
     * @param a an array of double values.
     * @param beginIndex begin index.
     * @param length length of sequence.
     * @return The sum of the elements in <code>a</code>, skipping {@link Double#NaN} elements.
     * If there are no elements, <code>0.0</code> is returned.
     */
    public static double sumSkipNaN(double[] a, int beginIndex, int length) {
        checkArg("array", a, beginIndex, length);

        if (length == 0) {
            return 0;
        }
        // A window of only NaN elements gives 0.0, not NaN.
        double res = 0;
        for (int i = beginIndex, n = beginIndex + length; i < n; i++) {
            double v = a[i];
            if (!Double.isNaN(v)) {
                res += a[i];
            }
        }
        return res;
    }

    /**
     * Calculates the mean of the elements in an array.
     * May contain {@link Double#NaN} values.
     *
     * @param a an array of double values.
     * @return The mean of the elements in <code>a</code>, or {@link Double#NaN} if the array is empty.
     */
    public static double mean(double[] a) {
        return mean(a, 0, a.length);
    }

    /**
     * Calculates the mean of the elements in an array.
     * May contain {@link Double#NaN} values.
     *
     * @param a an array of double values.
     * @param beginIndex begin index.
     * @param length length of sequence.
     * @return The mean of the elements in <code>a</code>, or {@link Double#NaN} if the array is empty.
     */
    public static double mean(double[] a, int beginIndex, int length) {
        // This check runs before sum, so a zero length returns NaN without the array being
        // validated. Any NaN element makes the mean NaN.
        if (length == 0) {
            return Double.NaN;
        }
        return sum(a, beginIndex, length) / length;
    }

    /**
     * Calculates the mean of the elements in an array.
     * NaN values are skipped.
     *
     * @param a an array of double values.
     * @return The mean of the elements in <code>a</code>,
     * skipping {@link Double#NaN} elements. or {@link Double#NaN} if the array is empty.
     */
    public static double meanSkipNaN(double[] a) {
        return meanSkipNaN(a, 0, a.length);
    }

    /**
     * Calculates the mean of the elements in an array.
     * NaN values are skipped.
     *
     * @param a an array of double values.
     * @param beginIndex begin index.
     * @param length length of sequence.
     * @return The mean of the elements in <code>a</code>,
     * skipping {@link Double#NaN} elements. or {@link Double#NaN} if the array is empty.
     */
    public static double meanSkipNaN(double[] a, int beginIndex, int length) {
        checkArg("array", a, beginIndex, length);

        double res = 0;
        int count = 0;
        for (int i = beginIndex, n = beginIndex + length; i < n; i++) {
            double v = a[i];
            if (!Double.isNaN(v)) {
                res += v;
                count++;
            }
        }
        // Example: {1, NaN, 3} sums 4 over a count of 2 and gives 2; an all-NaN window gives NaN.
        if (count == 0) {
            return Double.NaN;
        }
        return res / count;
    }

    /**
     * Calculates whether an array is ascending
     *
     * @param a an array of double values.
     * @return true if array is ascending.
     */
    public static boolean isAscending(double[] a) {
        // Strictly ascending: equal neighbours give false. A NaN element never fails the test,
        // because v <= lastValue is false for NaN. It then becomes lastValue, so the next element
        // passes too.
        if (a.length <= 1) {
            return true;
        }
        double lastValue = a[0];
        for (int i = 1; i < a.length; i++) {
            double v = a[i];
            if (v <= lastValue) {
                return false;
            }
            lastValue = v;
        }
        return true;
    }

    /**
     * @param a an array of double values.
     * @return true if array is non descending, false otherwise.
     */
    public static boolean isSortedAscending(double[] a) {
        // Non-descending: equal neighbours are allowed, unlike in isAscending.
        if (a.length <= 1) {
            return true;
        }
        double lastValue = a[0];
        for (int i = 1; i < a.length; i++) {
            double v = a[i];
            if (v < lastValue) {
                return false;
            }
            lastValue = v;
        }
        return true;
    }

    /**
     * Each result element is a[indexes[i]]; indexes may repeat and come in any order. An empty
     * indexes array returns EMPTY_ARRAY without touching a.
     */
    public static double[] select(double[] a, int[] indexes) {
        if (indexes.length == 0) {
            return EMPTY_ARRAY;
        }
        double[] res = new double[indexes.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = a[indexes[i]];
        }
        return res;
    }

    /**
     * Calculates an interpolated value on the Y-axis based on two vectors
     * representing the X-axis and the Y-axis respectively. The appropriate
     * Y-value for a input X-value is found by taking its corresponding Y-value
     * on the interpolation line between two points ((x1, y1), (x2, y2)) on the
     * curve. Note: input values outside the range of the X-axis vector values will
     * return a the first or last Y-value (e.g., a date earlier than the first date
     * in a time series will return the first data point on the Y-axis and a time
     * after the last date will return the last Y-value). Invariant: The X-axis vector
     * must be in ascending order.
     *
     * @param xs  Vector of ordered, ascending X-axis values.
     * @param ys  Vector of Y-axis values.
     * @param x   X-axis value indicating the position on the
     *            X-axis for which a Y-axis value should be returned.
     * @return Y-axis value at input X-axis value.
     */
    public static long getInterpolatedValueY(final double[] xs, final long[] ys, final double x) {
        // xs must be non-empty: for empty arrays cursor is 0 and ys[0] throws
        // ArrayIndexOutOfBoundsException.
        if (xs == null) {
            throw new IllegalArgumentException("xs == null");
        }
        if (ys == null) {
            throw new IllegalArgumentException("ys == null");
        }
        if (xs.length != ys.length) {
            throw new IllegalArgumentException("xs.length != ys.length");
        }
        // Checked only when assertions are enabled; otherwise an unsorted xs is not detected.
        assert isAscending(xs);


        // Search index in xs
        int i = Arrays.binarySearch(xs, x);
        if (i >= 0) { // xs[i] == x
            return ys[i];
        }

        // cursor is position of x in the sorted array xs, where the array xs could be extended with x
        int cursor = -(i + 1);

        // Before first or after last
         // xs[0] < x < xs[xs.length]
        if (cursor == 0) {
            return ys[0];
        }
        else if (cursor == xs.length) {
            return ys[ys.length - 1];
        }
        else { // linear interpolation
            final double x1 = xs[cursor - 1];
            final double x2 = xs[cursor];
            final double y1 = ys[cursor - 1];
            final double y2 = ys[cursor];
            // Computed in double and truncated toward zero by the cast. Example: xs {0, 10}, ys
            // {100, 200}, x = 2.5 gives 100 + 0.25 * 100 = 125; a result of 0.9 would become 0.
            // Longs above 2^53 lose precision in the double arithmetic.
            return (long)(y1 + (x - x1) / (x2 - x1) * (y2 - y1));
        }
    }

    /**
     * Calculates an interpolated value on the Y-axis based on two vectors
     * representing the X-axis and the Y-axis respectively. The appropriate
     * Y-value for a input X-value is found by taking its corresponding Y-value
     * on the interpolation line between two points ((x1, y1), (x2, y2)) on the
     * curve. Note: input values outside the range of the X-axis vector values will
     * return a the first or last Y-value (e.g., a date earlier than the first date
     * in a time series will return the first data point on the Y-axis and a time
     * after the last date will return the last Y-value). Invariant: The X-axis vector
     * must be in ascending order.
     *
     * @param xs  Vector of ordered, ascending X-axis values.
     * @param ys  Vector of Y-axis values.
     * @param x   X-axis value indicating the position on the
     *            X-axis for which a Y-axis value should be returned.
     * @return Y-axis value at input X-axis value.
     */
    public static double getInterpolatedValueY(final double[] xs, final double[] ys, final double x) {
        // Same preconditions as the long variant: equal lengths, non-empty, strictly ascending xs.
        if (xs == null) {
            throw new IllegalArgumentException("xs == null");
        }
        if (ys == null) {
            throw new IllegalArgumentException("ys == null");
        }
        if (xs.length != ys.length) {
            throw new IllegalArgumentException("xs.length != ys.length");
        }
        assert isAscending(xs);


        // Search index in xs
        int i = Arrays.binarySearch(xs, x);
        if (i >= 0) { // xs[i] == x
            return ys[i];
        }

        // cursor is position of x in the sorted array xs, where the array xs could be extended with x
        int cursor = -(i + 1);

        // Before first or after last
         // xs[0] < x < xs[xs.length]
        if (cursor == 0) {
            return ys[0];
        }
        else if (cursor == xs.length) {
            return ys[ys.length - 1];
        }
        else { // linear interpolation
            final double x1 = xs[cursor - 1];
            final double x2 = xs[cursor];
            final double y1 = ys[cursor - 1];
            final double y2 = ys[cursor];
            // Example: xs {0, 10}, ys {1, 2}, x = 4 gives 1 + 0.4 * 1 = 1.4. Strictly ascending xs
            // keeps x2 - x1 above zero.
            return y1 + (x - x1) / (x2 - x1) * (y2 - y1);
        }
    }

    /**
     * Returns a segment iterator for the items in the array that meet the given range.
     * @param a - the array
     * @param pos - the position of the first item in the array
     * @param length - the length of the array beginning with the item on the pos-position
     * @param range - the range of values
     * @return an interator over the array for the given range of values
     */
    public static ArraySegmentIterator createRangeSegmentIterator(final double[] a, final int pos, final int length, final DoubleRange range) {
        // Iterates over runs of consecutive in-range elements within [pos, pos + length). next()
        // returns the start of the next run, or -1 when done; length() gives the length of the run
        // last returned. Example: a = {5, 1, 2, 9, 3} with range [0, 4] yields runs (1, 2) then
        // (4, 1).
        checkArg("array", a, pos, length);

        int startPos = range.indexOfInRange(a, pos, length);
        // Finding no in-range element up front lets the shared EMPTY iterator be returned.
        if (startPos == -1) {
            return ArraySegmentIterator.EMPTY;
        }
        return new ArraySegmentIterator() {
            private int currentPos = startPos;
            private int currentLength = 0;

            public int next() {
                if (currentPos == -1) {
                    return -1;
                }
                // currentLength is 0 only before the first call, when currentPos already holds
                // startPos. Later calls search from just past the previous run.
                if (currentLength != 0) {
                    currentPos = range.indexOfInRange(a, currentPos + currentLength, pos + length - currentPos - currentLength);
                    if (currentPos == -1) {
                        return -1;
                    }
                }
                final int outOfRangePos = range.indexOfOutOfRange(a, currentPos, pos + length - currentPos);
                // The run extends to the end of the window. Setting currentPos to -1 ends
                // iteration on the next call, while length() still reports this run.
                if (outOfRangePos == -1) {
                    currentLength = pos + length - currentPos;
                    final int res = currentPos;
                    currentPos = -1;
                    return res;
                }
                currentLength = outOfRangePos - currentPos;
                return currentPos;
            }

            public int length() {
                return currentLength;
            }
        };
    }

    public static Double[] box(double[] a) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        Double[] res = new Double[a.length];
        for (int i = 0; i < a.length; i++) {
            res[i] = new Double(a[i]);
        }
        return res;
    }

    public static double[] unbox(Double[] a) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        double[] res = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            // A null element throws NullPointerException on auto-unboxing; the nullValue overload
            // maps nulls instead.
            res[i] = a[i];
        }
        return res;
    }

    public static double[] unbox(Double[] a, double nullValue) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        double[] res = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            Double value = a[i];
            // A null element becomes nullValue.
            res[i] = value == null ? nullValue : value;
        }
        return res;
    }

    /**
     * Checks method arguments and throws {@link IllegalArgumentException} accordingly.
     *
     * @param paramName Name of parameter, used in exception message if array equals <code>null</code>,
     *                  or pos or length are invalid (e.g. extend beyond the end of the array).
     * @param array Array for which pos and length are checked.
     * @param pos Start index, must be positive and smaller than the length of the array.
     * @param length Length must be positive and smaller than array-pos.
     *
     * @throws IllegalArgumentException if array == null or if pos or length are invalid (e.g. extend beyond the end of the array).
     */
    public static void checkArg(String paramName, final double[] array, final int pos, final int length) {
        // Check correctness of method arguments.
        if (array == null) {
            throw new IllegalArgumentException(paramName + " == null");
        }
        if (pos < 0) {
            throw new IllegalArgumentException(paramName + "pos < 0 " + pos + " < 0");
        }
        if (length < 0) {
            throw new IllegalArgumentException(paramName + "length < 0 " + length + " < 0");
        }
        // An empty window at the end, with pos == array.length and length 0, passes.
        if (pos + length > array.length) {
            throw new IllegalArgumentException(paramName + "pos + " + paramName + "length > " + paramName + ".length " + pos + " + " + length + " > " + array.length);
        }
    }

    /**
     * Resizes the given array, resulting in a new array with the given size.
     * The elements in the current array will be preserved in the new array.
     * The contents of the new array is either the values present in the existing array (so the existing
     * array is reused if possible) or a new array is created.
     * If the new array has to be enlarged, the additional elements will contain the default values.
     * Otherwise the elements are dropped.
     *
     * @param a an array.
     * @param newSize Size of the new array.
     * @return A new array with the given size.
     */
    public static double[] resize(double[] a, int newSize) {
        if (a == null) {
            throw new IllegalArgumentException("array == null");
        }
        if (newSize < 0) {
            throw new IllegalArgumentException("size < 0");
        }

        // A zero size returns the shared EMPTY_ARRAY, not a new array.
        if (newSize == 0) {
            return EMPTY_ARRAY;
        }

        // Reuse existing array if possible
        int oldSize = a.length;
        // Here the caller gets the input array itself, so writes to the result affect it.
        if (oldSize == newSize) {
            // Array already has correct size
            return a;
        }

        // Contruct new array and copy data from existing array
        double[] res = new double[newSize];

        // Copy data from existing array
        final int preservedSize = newSize < oldSize ? newSize : oldSize;
        // Example: resizing {1, 2, 3} to 5 gives {1, 2, 3, 0, 0}; resizing it to 2 gives {1, 2}.
        if (preservedSize > 0) {
            System.arraycopy(a, 0, res, 0, preservedSize);
        }
        return res;
    }

    /**
     * Copy from srcArray to dstArray.
     *
     * @param src Source array of values - should not be null.
     * @param dest Destination array of values that should not be null.
     *
     * @throws IllegalArgumentException If either srcArray or dstArray are null or do not have the same length.
     */
    public static void copy(double[] src, double[] dest) {
        if (src == null) {
            throw new IllegalArgumentException("src == null");
        }
        if (dest == null) {
            throw new IllegalArgumentException("dest == null");
        }

        int srcLength = src.length;
        int dstLength = dest.length;

        // Lengths must match exactly; a shorter dest is rejected rather than partially filled.
        if (srcLength != dstLength) {
            throw new IllegalArgumentException("src.length != dst.length");
        }

        System.arraycopy(src, 0, dest, 0, srcLength);
    }

    /**
     * Copies from beginIndex to the end.
     */
    public static double[] subArray(final double[] anArray, final int beginIndex) {
        return subArray(anArray, beginIndex, anArray.length);
    }

    /**
     * endIndex is exclusive. If beginIndex > endIndex the length is negative and new double[]
     * throws NegativeArraySizeException; System.arraycopy rejects indexes outside anArray.
     */
    public static double[] subArray(final double[] anArray, final int beginIndex, final int endIndex) {
        if (anArray == null) {
            throw new IllegalArgumentException("anArray == null");
        }
        final int length = endIndex - beginIndex;

        final double[] res = new double[length];
        System.arraycopy(anArray, beginIndex, res, 0, length);
        return res;
    }

    /**
     * Joins 2 arrays returning a new array, if either array is null then a copy of the other array is returned
     *
     * @param a1 Array to join - can be null
     * @param a2 Array to join - can be null
     * @return a copy of one of the arrays if the other one is null, or <code>null</code> if both arrays are <code>null</code>.
     */
    public static double[] join(double[] a1, double[] a2) {
        // The result is always a new array, never one of the inputs, so callers may modify it. It
        // is null only when both inputs are null.
        if (a1 == null && a2 == null) {
            return null;
        }
        if (a1 == null) {
            return a2.clone();
        }
        if (a2 == null) {
            return a1.clone();
        }
        double[] res = new double[a1.length + a2.length];
        System.arraycopy(a1, 0, res, 0, a1.length);
        System.arraycopy(a2, 0, res, a1.length, a2.length);
        return res;
    }

    /**
     * Joins all arrays into one new array.
     *
     * @param arrays Array of arrays to join.
     * @return Joined new array, if all arrays are <code>null</code>,
     * then a new array of the size zero is returned.
     */
    public static double[] join(double[][] arrays) {
        // Null entries are skipped; if all entries are null or empty, a new zero-length array is
        // returned.
        if (arrays == null) {
            throw new IllegalArgumentException("arrays == null");
        }
        // Sized up front by countElements, which also skips nulls, so j ends exactly at
        // res.length.
        double[] res = new double[countElements(arrays)];
        for (int i = 0, j = 0; i < arrays.length; i++) {
            final double[] array = arrays[i];
            if (array != null) {
                System.arraycopy(array, 0, res, j, array.length);
                j += array.length;
            }
        }
        return res;
    }

    /**
     * Split array <code>array</code> into chunks of size less than or equal to size.
     *
     * @param array The array to chunked.
     * @param size The size of the chunks to return.
     * @return A array of arrays with size less than or equal to <code>size</code>.  If array.length is less
     * than or equal to size then the original array is returned in a
     * new array.
     */
    public static double[][] split(double[] array, final int size) {
        // size must be positive. Example: 7 elements with size 3 give chunks of 3, 3 and 1.
        if (array == null) {
            throw new IllegalArgumentException("array == null");
        }
        // array is small enough to only contain one chunk.  No need to copy
        if (array.length <= size) {
            // The single chunk is the caller's array itself, so writes to it show up in the input.
            return new double[][]{ array };
        }

        final int arrayCount;

        // Number of arrays to split the original array into.  The last
        // array might be less than size (remainder).
        final int remainder = array.length % size;
        // Rounds up: one extra chunk holds the remainder.
        if (remainder == 0) {
            arrayCount = array.length / size;
        }
        else {
            arrayCount = (array.length / size) + 1;
        }
        double[][] res = new double[arrayCount][];
        for (int i = 0; i < array.length / size; i++) {
            double subArray[] = new double[size];
            System.arraycopy(array, i * size, subArray, 0, size);
            res[i] = subArray;
        }
        // the last array will only contain the reminder.
        if (remainder != 0) {
            final double subArray[] = new double[remainder];
            // (arrayCount - 1) * size equals the number of elements already copied into full
            // chunks.
            System.arraycopy(array, (arrayCount - 1) * size, subArray, 0, remainder);
            res[arrayCount - 1] = subArray;
        }
        return res;
    }

    /**
     * Ensures that the given array buffer has a size of at least <code>minCapacity</code>.
     * If the array has to be enlarged, the existing array will be copied and thrown away.
     * The caller must use the result.
     *
     * @param array A valid array.
     * @param minCapacity The required capacity
     * @return Original array or a resized array with a sufficient capacity.
     */
    public static double[] ensureCapacity(double[] array, int minCapacity) {
        if (array == null) {
            throw new IllegalArgumentException("array == null");
        }
        // Also returns the same array when minCapacity is zero or negative.
        if (array.length >= minCapacity) {
            // The array can already hold the required number of elements -> no enlargement needed
            return array;
        }

        // Enlarge array
        int newCapacity = (minCapacity * 3) / 2 + 1;
        int requested = minCapacity;
        // Growth is 1.5x plus one; for example, minCapacity 10 gives 16. This check keeps
        // minCapacity when minCapacity * 3 overflows int and wraps negative, which happens above
        // about 715 million.
        if (newCapacity < requested) {
            newCapacity = requested;
        }
        final double[] newArray = new double[newCapacity];
        // Elements beyond array.length stay 0.0.
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * Returns the total amount of elements in the given array of arrays.
     *
     * @param arrays Array of arrays.
     * @return total amount of elements.
     */
    public static int countElements(double[][] arrays) {
        if (arrays == null) {
            throw new IllegalArgumentException("arrays == null");
        }
        int res = 0;
        for (int i = 0; i < arrays.length; i++) {
            final double[] array = arrays[i];
            // Null entries count as zero elements, matching join.
            if (array != null) {
                res += array.length;
            }
        }
        return res;
    }

    public static double[] clone(final double[] array) {
        // Empty input returns the shared EMPTY_ARRAY; a null array throws NullPointerException
        // here.
        if (array.length == 0) {
            return EMPTY_ARRAY;
        }
        double[] res = new double[array.length];
        // Both branches produce the same copy; the length only selects element-wise copying or
        // System.arraycopy.
        if (array.length < 10) {
            for (int i = 0; i < res.length; i++) {
                res[i] = array[i];
            }
        } else {
            System.arraycopy(array, 0, res, 0, array.length);
        }
        return res;
    }
}
