package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Utility methods for working with <tt>int</tt> arrays.
 */
public class IntArrayUtils {
    /**
     * Shared zero-length instance returned by several methods below, so an empty result may be
     * identical to this array or to an input array rather than a fresh one.
     */
    public static final int[] EMPTY_ARRAY = new int[0];

    private IntArrayUtils() {
    }

    /**
     * Compares the range a[aPos, aPos + aLength) with b[bPos, bPos + bLength). Two null arrays are
     * equal regardless of ranges; exactly one null is unequal.
     */
    public static boolean equals(final int[] a, final int aPos, final int aLength, final int[] b, final int bPos, final int bLength) {
        if (a == null && b == null) return true;
        else if (a == null || b == null) return false;

        // Ranges are only validated once both arrays are known to be non-null, so a null array
        // never has its range checked.
        checkArg("a", a, aPos, aLength);
        checkArg("b", b, bPos, bLength);

        if (aLength != bLength) return false;
        // The same array at the same offset with equal lengths must match, so the element loop is
        // skipped.
        if (a == b && aPos == bPos) return true;

        for (int i = aPos, j = bPos, n = aPos + aLength; i < n; i++, j++) {
            if (a[i] != b[j]) return false;
        }
        return true;
    }

    /**
     * Searches the specified array of ints for the specified value using the binary search algorithm.
     * The array must be sorted (as by the sort(int[]) method) prior to making this call. If it is not sorted, the results are undefined.
     *
     * @param sortedArray sorted array ints.
     * @param pos         array offset.
     * @param length      array length.
     * @param key         the value to be searched for.
     * @return index of the search key, if it is contained in the array; otherwise, (-(insertion point) - 1).
     */
    public static int binarySearch(int[] sortedArray, int pos, int length, int key) {
        checkArg("sortedArray", sortedArray, pos, length);

        // low and high are absolute indices into sortedArray, not offsets relative to pos.
        int low = pos;
        int high = pos + length - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            final int midVal = sortedArray[mid];
            if (midVal < key) low = mid + 1;
            else if (midVal > key) high = mid - 1;
            else return mid; // key found
        }
        // The insertion point is absolute too: with pos = 3 and a key below every element in
        // range, the result is -(3 + 1) = -4.
        return -(low + 1); // key not found.
    }

    /**
     * A null array fails on array.length with NullPointerException before checkArg can report it.
     */
    public static int indexOf(int[] array, int value) {
        return indexOf(array, 0, array.length, value);
    }

    /**
     * Returns the index of the first occurrence of the specified value in the specified array range.
     *
     * @param array  array to check.
     * @param pos    inclusive offset of range to check.
     * @param length number of elements in range to check.
     * @param value  value to search.
     * @return index of the first occurrence of the value in the range, or -1 if it is not found.
     */
    public static int indexOf(int[] array, int pos, int length, int value) {
        checkArg("array", array, pos, length);
        for (int i = pos, n = pos + length; i < n; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * Scans backwards, so the highest matching index in the range is returned.
     */
    public static int indexOfLast(int[] array, int pos, int length, int value) {
        checkArg("array", array, pos, length);
        for (int i = pos + length - 1; i >= pos; i--) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /**
     * Returns the indices in the specified array of the occurrences of the specified values.
     * Items from the values array are searched consequently in the arrays and indexOf method is invoked for each of them.
     * The value of the previous search is used as start position for the search of the next element.
     * If any of the elements is not found in the array -1 is returned for that element.
     * <p/>
     */
    public static int[] indicesOf(int[] array, int[] values) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (values == null) throw new IllegalArgumentException("values == null");

        // res[i] is the index found for values[i], or -1 when values[i] does not occur in array.
        int[] res = new int[values.length];
        int k = 0;
        for (int i = 0; i < res.length; i++) {
            // Searches from just after the previous hit. Once k reaches array.length the range is
            // empty but still valid for checkArg, and the search yields -1.
            if (k != -1) k = indexOf(array, k, array.length - k, values[i]);
            // A miss after the previous position, or a previous miss, falls back to a search of
            // the whole array. Example: array {5, 7, 5} and values {5, 5, 7} give {0, 2, 1}.
            if (k == -1) k = indexOf(array, values[i]);
            res[i] = k;
            // Step past the hit so that a repeated value finds its next occurrence.
            if (k != -1) k++;
        }
        return res;
    }

    /**
     * Returns sum of the specified array elements.
     *
     * @param array array elements to sum.
     * @return sum of the specified array elements.
     */
    public static int sum(int[] array) {
        return sum(array, 0, array.length);
    }

    /**
     * Returns sum of the specified array range.
     *
     * @param array array elements to sum.
     * @param pos   array range start offset.
     * @param length number of elements to sum.
     * @return sum of the specified array range.
     */
    public static int sum(int[] array, int pos, int length) {
        // The sum uses int arithmetic and wraps on overflow.
        checkArg("array", array, pos, length);
        if (length == 0) return 0;

        int res = array[pos];
        for (int i = pos + 1, n = pos + length; i < n; i++) res += array[i];
        return res;
    }


    /**
     * Returns <tt>true</tt> if the values are in ascending order.
     * Duplicate values result in a <tt>false</tt> value.
     *
     * @param array integer values to test.
     * @return <tt>true</tt> if the values are in ascending order.
     */
    public static boolean isAscending(int[] array) {
        return isAscending(array, 0, array.length);
    }

    /**
     * Strict check: equal neighbours return false. A range of 0 or 1 elements counts as ascending.
     */
    public static boolean isAscending(int[] array, int start, int length) {
        checkArg("array", array, start, length);
        if (length <= 1) return true;

        int lastValue = array[start];
        int n = start + length;
        for (int i = start + 1; i < n; i++) {
            int v = array[i];
            if (v <= lastValue) return false;
            lastValue = v;
        }
        return true;
    }

    /**
     * Returns <tt>true</tt> if the values are in ascending order.
     * Duplicate values are accepted.
     *
     * @param array integer values to test.
     * @return <tt>true</tt> if the values are in ascending order.
     */
    public static boolean isSorted(int[] array) {
        return isSorted(array, 0, array.length);
    }

    /**
     * Non-strict check: equal neighbours are accepted.
     */
    public static boolean isSorted(int[] array, int start, int length) {
        checkArg("array", array, start, length);
        if (length <= 1) return true;

        int lastValue = array[start];
        int n = start + length;
        for (int i = start + 1; i < n; i++) {
            int v = array[i];
            if (v < lastValue) return false;
            lastValue = v;
        }
        return true;
    }

    /**
     * Returns items from the elements array that are columns by offsets in the indices array
     *
     * @param array   values
     * @param indices indices
     * @return subset of elements.
     */
    public static int[] select(int[] array, int[] indices) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (indices == null) throw new IllegalArgumentException("indices == null");
        // No indices returns the shared EMPTY_ARRAY.
        if (indices.length == 0) return EMPTY_ARRAY;

        int[] res = new int[indices.length];
        // Indices are not range-checked here; one outside array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < res.length; i++) res[i] = array[indices[i]];
        return res;
    }

    /**
     * Increments all elements of an array by the specified value.
     *
     * @param array elements to change.
     * @param value add this value to each element.
     */
    public static void increment(int[] array, int value) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (value == 0) return;

        // Changes the array in place; each sum wraps on int overflow.
        for (int i = 0; i < array.length; i++) array[i] += value;
    }

    /**
     * Removes consecutive duplicate items.
     *
     * @param sortedArray sorted items to remove duplicate consecutive items.
     * @return sorted array without duplicated items.
     */
    public static int[] removeDuplicates(int[] sortedArray) {
        if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
        // Arrays of length 0 or 1 are returned as the same instance.
        if (sortedArray.length <= 1) return sortedArray;

        // Both ascending and descending input are accepted. The first pair of differing neighbours
        // fixes the direction, and any later step against that direction throws.
        int determinationIndex = -1;
        boolean ascending = true;

        int lastValue = sortedArray[0];
        int size = 1;
        for (int i = 1; i < sortedArray.length; i++) {
            final int value = sortedArray[i];
            if (value != lastValue) {
                if (determinationIndex == -1) {
                    ascending = value > lastValue;
                    determinationIndex = i;
                }
                else if ((ascending && value < lastValue) || (!ascending && value > lastValue))
                    throw new IllegalArgumentException("array is not sorted, " +
                            "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1] +
                            "array[" + determinationIndex + "] = " + sortedArray[determinationIndex] +
                            "array[" + (i - 1) + "] = " + sortedArray[i - 1] +
                            "array[" + i + "] = " + sortedArray[i]
                    );

                // Compacts in place, so the input's leading elements are overwritten. {1, 1, 2, 2,
                // 3} leaves the input as {1, 2, 3, 2, 3} and returns {1, 2, 3}. The write is
                // skipped while no duplicate has been met yet.
                if (i != size) sortedArray[size] = value;
                size++;
                lastValue = value;
            }
        }
        // Returns the input itself when nothing was removed, otherwise a shortened copy made by
        // resize.
        if (sortedArray.length == size) return sortedArray;
        else return resize(sortedArray, size);
    }

    /**
     * This function modifies the array leaving the original one in unspecified state.
     */
    public static int[] removeAll(int[] array, int v) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (array.length == 0) return array;

        // Kept values are shifted to the front in order; size counts them.
        int size = 0;
        for (int i = 0; i < array.length; i++) {
            final int value = array[i];
            if (value != v) {
                if (i != size) array[size] = value;
                size++;
            }
        }
        if (array.length == size) return array;
        else return resize(array, size);
    }

    /**
     * Checks if array of sorted values has duplicated items.
     *
     * @param sortedArray sorted array to check.
     * @return <tt>true</tt> if array has duplicated items.
     */
    public static boolean containsDuplicates(int[] sortedArray) {
        if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
        if (sortedArray.length <= 1) return false;

        // Only neighbouring duplicates are detected, so the input must be sorted in either
        // direction. The direction is fixed as in removeDuplicates.
        int determinationIndex = -1;
        boolean ascending = true;

        int lastValue = sortedArray[0];
        for (int i = 1; i < sortedArray.length; i++) {
            final int value = sortedArray[i];
            // Returns at the first duplicate, before any later pairs are checked for order.
            if (value == lastValue) return true;

            if (determinationIndex == -1) {
                ascending = value > lastValue;
                determinationIndex = i;
            }
            else if ((ascending && value < lastValue) || (!ascending && value > lastValue))
                throw new IllegalArgumentException("array is not sorted, " +
                        "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1] +
                        "array[" + determinationIndex + "] = " + sortedArray[determinationIndex] +
                        "array[" + (i - 1) + "] = " + sortedArray[i - 1] +
                        "array[" + i + "] = " + sortedArray[i]
                );

            lastValue = value;
        }
        return false;
    }


    public static boolean contains(int[] array, int value) {
        return indexOf(array, value) != -1;
    }

    /**
     * Returns the index of the element nearest to value. When value lies exactly halfway, the
     * higher index wins: {10, 20} with value 15 gives 1. An empty array gives -1 through the res
     * == length case.
     */
    public static int binarySearchClosest(int[] sortedArray, int value) {
        if (sortedArray.length == 1) return 0;
        // Only evaluated when assertions are enabled.
        assert isSorted(sortedArray);

        int res = Arrays.binarySearch(sortedArray, value);
        // With duplicates, Arrays.binarySearch may return any of the equal indices.
        if (res >= 0) return res;
        // Turns the negative result into the insertion point: the index of the first element
        // greater than value.
        res = -(res + 1);
        // A value above every element maps to the last index. This check must stay ahead of the
        // res == 0 check so that an empty array returns -1.
        if (res == sortedArray.length) return sortedArray.length - 1;
        if (res == 0) return 0;
        int low = sortedArray[res - 1];
        int high = sortedArray[res];
        if (value - low < high - value) return res - 1;
        else return res;
    }

    public static int min(final int[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // An empty array yields Integer.MAX_VALUE, not an exception.
        if (array.length == 0) return Integer.MAX_VALUE;
        else {
            int res = array[0];
            for (int i = 1; i < array.length; i++) {
                final int v = array[i];
                if (v < res) res = v;
            }
            return res;
        }
    }

    /**
     * Entries equal to missingValue are ignored. An empty array, or one holding only missingValue,
     * returns missingValue.
     */
    public static int min(final int[] array, int missingValue) {
        if (array == null) throw new IllegalArgumentException("array == null");
        int res = Integer.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            final int v = array[i];
            if (v != missingValue && v < res) res = v;
        }
        return res == Integer.MAX_VALUE ? missingValue : res;
    }

    public static int max(int[] array) {
        // An empty array yields Integer.MIN_VALUE; a null array throws NullPointerException.
        if (array.length == 0) return Integer.MIN_VALUE;
        int res = array[0];
        for (int i = 1; i < array.length; i++) {
            int v = array[i];
            if (v > res) res = v;
        }
        return res;
    }

    public static int count(int[] array, int value) {
        int res = 0;
        for (int i = 0; i < array.length; i++) if (array[i] == value) res++;
        return res;
    }

    public static int[] create(int firstValue, int lastValue) {
        return create(firstValue, lastValue, 1);
    }

    /**
     * lastValue is included only when a whole number of steps reaches it. create(2, 10, 3) gives
     * count 8 / 3 + 1 = 3, so {2, 5, 8}. A negative step counts down: create(10, 2, -4) gives {10,
     * 6, 2}. A step of 0 throws ArithmeticException.
     */
    public static int[] create(int firstValue, int lastValue, int step) {
        int count = (lastValue - firstValue) / step + 1;
        int[] res = new int[count];
        if (step == 1) for (int i = 0; i < res.length; i++) res[i] = firstValue + i;
        else for (int i = 0, k = firstValue; i < res.length; i++, k += step) res[i] = k;
        return res;
    }

    public static int[] merge(final int[] sortedA, final int[] sortedB) {
        return merge(sortedA, 0, sortedA.length, sortedB, 0, sortedB.length);
    }

    /**
     * Merges two sorted ranges into one sorted array. When a value is at the head of both ranges
     * at once, it is emitted once, while duplicates within one range are kept. {1, 3} merged with
     * {3, 4} gives {1, 3, 4}.
     */
    public static int[] merge(final int[] sortedA, final int aPos, final int aLength,
                              final int[] sortedB, final int bPos, final int bLength) {
        checkArg("a", sortedA, aPos, aLength);
        checkArg("b", sortedB, bPos, bLength);
        if (aLength == 0 && bLength == 0) return EMPTY_ARRAY;
        if (aLength == 0) {
            // An empty range on one side returns the other array itself, not a copy, when its
            // range covers the whole array.
            if (bPos == 0 && bLength == sortedB.length) return sortedB;
            final int[] res = new int[bLength];
            System.arraycopy(sortedB, bPos, res, 0, bLength);
            return res;
        }
        if (bLength == 0) {
            if (aPos == 0 && aLength == sortedA.length) return sortedA;
            final int[] res = new int[aLength];
            System.arraycopy(sortedA, aPos, res, 0, aLength);
            return res;
        }
        // first pass counts the merged elements, second pass fills them in
        int count = 1;
        int a = sortedA[aPos];
        int b = sortedB[bPos];
        boolean doneA = false;
        boolean doneB = false;
        for (int i = aPos + 1, j = bPos + 1, n = aPos + aLength, m = bPos + bLength; i < n || j < m; count++) {
            boolean incI = a <= b;
            boolean incJ = b <= a;
            // An exhausted side is parked at Integer.MAX_VALUE so that the other side keeps
            // winning the comparisons; doneA and doneB tell it from a real Integer.MAX_VALUE.
            doneA |= incI && i == n;
            doneB |= incJ && j == m;
            if (incI) a = i < n ? sortedA[i++] : Integer.MAX_VALUE;
            if (incJ) b = j < m ? sortedB[j++] : Integer.MAX_VALUE;
        }
        // When two distinct real values are still pending, both are emitted, so one more slot is
        // needed.
        if (a != b && !doneA && !doneB) count++;
        final int[] res = new int[count];
        a = sortedA[aPos];
        b = sortedB[bPos];
        int k = 0;
        for (int i = aPos + 1, j = bPos + 1, n = aPos + aLength, m = bPos + bLength; i < n || j < m; k++) {
            boolean incI = a <= b;
            boolean incJ = b <= a;
            res[k] = incI ? a : b;
            if (incI) a = i < n ? sortedA[i++] : Integer.MAX_VALUE;
            if (incJ) b = j < m ? sortedB[j++] : Integer.MAX_VALUE;
        }
        // Flushes the pending values in ascending order into the slots counted by the first pass.
        if (k != count) res[k++] = a < b ? a : b;
        if (k != count) res[k] = a > b ? a : b;
        return res;
    }

    public static Integer[] box(int[] array) {
        Integer[] res = new Integer[array.length];
        for (int i = 0; i < array.length; i++) res[i] = new Integer(array[i]);
        return res;
    }

    public static int[] unbox(final Integer[] array) {
        int[] res = new int[array.length];
        // A null element throws NullPointerException during auto-unboxing.
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    public static int[] unbox(Integer[] array, int nullValue) {
        int[] res = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            final Integer value = array[i];
            // Null elements are replaced by nullValue.
            res[i] = value == null ? nullValue : value;
        }
        return res;
    }

    /**
     * Accepts any range inside the array, including an empty range at the very end: pos ==
     * array.length with length 0.
     */
    public static void checkArg(final String arrayName, final int[] array, final int pos, final int length) {
        if (array == null) throw new IllegalArgumentException(arrayName + " == null");
        if (pos < 0) throw new IllegalArgumentException(arrayName + "pos < 0 " + pos + " < 0");
        if (length < 0) throw new IllegalArgumentException(arrayName + "length < 0 " + length + " < 0");
        if (pos + length > array.length) throw new IllegalArgumentException(arrayName + "pos + " + arrayName + "length > " + arrayName + ".length " +
                pos + " + " + length + " > " + array.length);
    }

    /**
     * Resizes an array, changing its length to the specified length.
     *
     * @param array old array.
     * @param size  new array size.
     * @return array of specified size consisting of first elements from the old array. If size > array.length than new entries are initialized with 0.
     */
    public static int[] resize(int[] array, int size) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (size < 0) throw new IllegalArgumentException("size < 0");

        // Size 0 returns the shared EMPTY_ARRAY, and an unchanged size returns the input itself.
        // Only other sizes allocate a new array.
        if (size == 0) return EMPTY_ARRAY;

        final int oldSize = array.length;
        if (oldSize == size) return array;

        final int[] res = new int[size];

        final int preservedSize = size < oldSize ? size : oldSize;
        if (preservedSize > 0) System.arraycopy(array, 0, res, 0, preservedSize);
        return res;
    }

    /**
     * Copies the source array into the destination array.
     *
     * @param src  source array.
     * @param dest destination array.
     */
    public static void copy(int[] src, int[] dest) {
        if (src == null) throw new IllegalArgumentException("src == null");
        if (dest == null) throw new IllegalArgumentException("dest == null");
        final int srcLength = src.length;
        final int dstLength = dest.length;
        // Lengths must match exactly; there is no partial copy.
        if (srcLength != dstLength) throw new IllegalArgumentException("src.length != dst.length");
        System.arraycopy(src, 0, dest, 0, srcLength);
    }

    /**
     * Returns a new array that is a sub array of the specified array.
     *
     * @param array      source array.
     * @param beginIndex the beginning index, inclusive.
     * @return a sub array.
     */
    public static int[] subArray(int[] array, int beginIndex) {
        return subArray(array, beginIndex, array.length);
    }

    /**
     * Returns a new array that is a sub array of the specified array.
     *
     * @param array      source array.
     * @param beginIndex the beginning index, inclusive.
     * @param endIndex   the ending index, exclusive.
     * @return a sub array.
     */
    public static int[] subArray(int[] array, int beginIndex, int endIndex) {
        if (array == null) throw new IllegalArgumentException("anArray == null");
        // Invalid bounds surface from the allocation or System.arraycopy: a negative length throws
        // NegativeArraySizeException, and an out-of-range index throws IndexOutOfBoundsException.
        final int length = endIndex - beginIndex;
        int[] res = new int[length];
        System.arraycopy(array, beginIndex, res, 0, length);
        return res;
    }

    /**
     * Joins two arrays.
     *
     * @param array1 the joined arrays will start with this array elements.
     * @param array2 the specified array elements are appended to first array.
     * @return joined array.
     */
    public static int[] join(int[] array1, int[] array2) {
        // Two nulls give null. A single null gives a copy of the other array, so the result is
        // never an input instance.
        if (array1 == null && array2 == null) return null;
        else if (array1 == null) return array2.clone();
        else if (array2 == null) return array1.clone();

        int[] res = new int[array1.length + array2.length];
        System.arraycopy(array1, 0, res, 0, array1.length);
        System.arraycopy(array2, 0, res, array1.length, array2.length);
        return res;
    }

    /**
     * Joins arrays.
     * Null values are ignored in the arrays array.
     *
     * @param arrays arrays to join.
     * @return joined array.
     */
    public static int[] join(final int[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");

        // Null entries add nothing to the count and are skipped when copying.
        final int[] res = new int[countElements(arrays)];
        for (int i = 0, j = 0; i < arrays.length; i++) {
            final int[] array = arrays[i];
            if (array != null) {
                System.arraycopy(array, 0, res, j, array.length);
                j += array.length;
            }
        }
        return res;
    }

    /**
     * Splits array into several arrays with maximum length <= maxArrayLength.
     *
     * @param array          array to split.
     * @param maxArrayLength maximum length of one result array.
     * @return array of array with maximum lengths.
     */
    public static int[][] split(final int[] array, final int maxArrayLength) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // An array that fits is returned as the only element, not copied.
        if (array.length <= maxArrayLength) return new int[][]{array};

        // Full chunks plus one shorter rest chunk: length 10 with maxArrayLength 4 gives chunks of
        // 4, 4 and 2.
        int arrayCount = array.length / maxArrayLength;
        final int restArrayLength = array.length % maxArrayLength;

        if (restArrayLength != 0) arrayCount++;

        final int[][] res = new int[arrayCount][];
        for (int i = 0, n = array.length / maxArrayLength; i < n; i++) {
            final int[] subArray = new int[maxArrayLength];
            System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
            res[i] = subArray;
        }

        if (restArrayLength != 0) {
            final int[] subArray = new int[restArrayLength];
            System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
            res[arrayCount - 1] = subArray;
        }

        return res;
    }

    /**
     * Ensures that array capacity is at least minCapacity elements. Array size does not change at any event.
     * Arrays with different size are returned if old array capacity is not large enough to hold minCapacity elements.
     * Result array may have larger capacity then requested.
     *
     * @param array      old array.
     * @param minCapacity minimum array capacity.
     * @return old array or new large enough array..
     */
    public static int[] ensureCapacity(int[] array, int minCapacity) {
        if (array == null) throw new IllegalArgumentException("array == null");

        if (array.length >= minCapacity) return array;

        // Grows to about 1.5 times the request: minCapacity 10 gives 16.
        int newCapacity = (minCapacity * 3) / 2 + 1;
        // When minCapacity * 3 overflows to a negative value, fall back to exactly minCapacity.
        if (newCapacity < minCapacity) newCapacity = minCapacity;

        int[] res = new int[newCapacity];
        // All old elements are copied; the extra slots stay 0.
        System.arraycopy(array, 0, res, 0, array.length);
        return res;
    }

    /**
     * Counts elements in a two-dimensional array.
     *
     * @param arrays arrays of arrays
     * @return sum of items in arrays.
     */
    public static int countElements(final int[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");

        int res = 0;
        for (int i = 0; i < arrays.length; i++) {
            final int[] array = arrays[i];
            if (array != null) res += array.length;
        }
        return res;
    }

    public static int[] clone(int[] array) {
        // An empty input returns the shared EMPTY_ARRAY; any other input gets a new array.
        if (array.length == 0) return EMPTY_ARRAY;
        int[] res = new int[array.length];
        if (array.length < 10) {
            for (int i = 0; i < res.length; i++) res[i] = array[i];
        }
        else {
            System.arraycopy(array, 0, res, 0, array.length);
        }
        return res;
    }
}
