/*
 * Static helpers for short arrays: search, order checks, deduplication, merging, resizing,
 * splitting and boxing. Most methods that take a range (pos, length) first validate it with
 * checkArg, and indices they return are absolute within the whole array rather than relative to
 * pos. Several methods compact the caller's array in place and then return either that same
 * instance or a shorter copy made by resize, so callers must use the returned reference.
 * Zero-length results are often the shared EMPTY_ARRAY instance.
 */
package nl.ixvodex.util;

import java.util.Arrays;

public class ShortArrayUtils {

    /**
     * Shared zero-length instance returned by clone, resize, select and merge for empty results,
     * so identity comparisons against a fresh empty array fail.
     */
    public static final short[] EMPTY_ARRAY = new short[0];

    private ShortArrayUtils() {
    }

    /**
     * Two nulls are equal and one null is unequal; otherwise both ranges are validated, and ranges
     * of different lengths are unequal before any element is read.
     */
    public static boolean equals(short[] a, int aPos, int aLength, short[] b, int bPos, int bLength) {
        // Handle nulls
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;

        // Handle null or empty arrays
        checkArg("a", a, aPos, aLength);
        checkArg("b", b, bPos, bLength);
        if (aLength != bLength) return false;
        // The same array at the same offset with equal lengths covers identical elements, so the
        // loop is skipped.
        if (a == b && aPos == bPos) return true;

        // i walks a's range and j walks b's range in step; n bounds only i because the lengths
        // were already proven equal.
        for (int i = aPos, j = bPos, n = aPos + aLength; i < n; i++, j++)
            if (a[i] != b[j]) return false;

        return true;
    }

    public static int indexOf(short[] array, short value) {
        return indexOf(array, 0, array.length, value);
    }

    /**
     * Linear scan of array[pos .. pos+length-1] that returns the first matching absolute index, so
     * indexOf(a, 2, 3, v) can return 2, 3 or 4, or -1.
     */
    public static int indexOf(short[] array, int pos, int length, short value) {
        // Handle null or empty arrays
        checkArg("array", array, pos, length);

        // Look for value in the array
        for (int i = pos, n = pos + length; i < n; i++)
            if (array[i] == value) return i;
        return -1;
    }

    /**
     * For every value returns index in array. If value is not found it's index is -1
     *
     * @param array
     * @param values
     * @return for every value in order returns index in array of the values[i]. If not found -1.
     */
    public static int[] indicesOf(short[] array, short[] values) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (values == null) throw new IllegalArgumentException("values == null");
        int[] res = new int[values.length];
        int k = 0;
        for (int i = 0; i < res.length; i++) {
            // Find values[i]
            if (k != -1) k = indexOf(array, k, array.length - k, values[i]);
            // On a miss, the whole array is searched from 0, so the third value above resolves to
            // 0 again and the result is {0,2,0}; a value absent from the whole array stores -1 and
            // makes the next value start at the full search.
            if (k == -1) k = indexOf(array, values[i]);
            res[i] = k;
            if (k != -1) k++;
        }
        return res;
    }

    /**
     * Standard halving search within the range; with duplicates, any one of the equal positions
     * may be returned.
     */
    public static int binarySearch(short[] sortedArray, int pos, int length, short key) {
        // Handle null or empty arrays
        checkArg("sortedArray", sortedArray, pos, length);

        int low = pos;
        int high = (pos + length) - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            short midVal = sortedArray[mid];

            if (midVal < key)
                low = mid + 1;
            else if (midVal > key)
                high = mid - 1;
            else
                return mid; // key found
        }
        // Encodes the insertion point as -(point+1), where the point is absolute: searching 4 in
        // {1,3,5} with pos 0 ends with low 2, giving -3.
        return -(low + 1);  // key not found.
    }

    public static int sum(final short[] array) {
        return sum(array, 0, array.length);
    }

    /**
     * Shorts are summed into an int, so {30000, 30000} gives 60000 instead of wrapping at the
     * short range; an empty range gives 0.
     */
    public static int sum(final short[] array, final int pos, final int length) {
        checkArg("array", array, pos, length);
        if (length == 0)
            return 0;
        int res = array[pos];
        for (int i = pos + 1, n = pos + length; i < n; i++)
            res += array[i];
        return res;
    }

    public static boolean isAscending(short[] array) {
        return isAscending(array, 0, array.length);
    }

    /**
     * Strictly increasing: any equal neighbours return false, so {1,2,2} is not ascending,
     * although isSorted accepts it.
     */
    public static boolean isAscending(short[] array, int start, int length) {
        checkArg("array", array, start, length);
        if (length <= 1) return true;

        short lastValue = array[start];
        for (int i = start + 1, n = start + length; i < n; i++) {
            final short v = array[i];
            if (v <= lastValue) return false;
            lastValue = v;
        }
        return true;
    }

    public static boolean isSorted(short[] array) {
        return isSorted(array, 0, array.length);
    }

    /**
     * Non-decreasing check: equal neighbours are allowed, only a drop returns false.
     */
    public static boolean isSorted(short[] array, int start, int length) {
        checkArg("array", array, start, length);
        if (length <= 1) return true;

        short lastValue = array[start];
        for (int i = start + 1, n = start + length; i < n; i++) {
            final short v = array[i];
            if (v < lastValue) return false;
            lastValue = v;
        }
        return true;
    }

    /**
     * Gathers array[indices[i]] into a new array in index order; indices may repeat, and an
     * out-of-range index throws ArrayIndexOutOfBoundsException from the access.
     */
    public static short[] select(short[] array, int[] indices) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (indices == null) throw new IllegalArgumentException("indices == null");
        if (indices.length == 0) return EMPTY_ARRAY;

        short[] res = new short[indices.length];
        for (int i = 0; i < res.length; i++) res[i] = array[indices[i]];
        return res;
    }

    public static void increment(short[] array, short value) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (value == 0) return;
        // The compound assignment narrows back to short, so values past the range wrap, for
        // example 32767 + 1 becomes -32768.
        for (int i = 0; i < array.length; i++) array[i] += value;
    }

    /**
     * Accepts an array sorted in either direction and keeps one of each run of equal values. The
     * array is compacted in place, so it is modified even when a shorter copy is returned:
     * {1,1,2,3,3} becomes {1,2,3,3,3} internally, and then resize returns {1,2,3}.
     */
    public static short[] removeDuplicates(short[] sortedArray) {
        if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
        if (sortedArray.length <= 1) return sortedArray;

        int determinationIndex = -1; // for error message
        boolean ascending = true;
        short lastValue = sortedArray[0];
        int size = 1;
        for (int i = 1; i < sortedArray.length; i++) {
            final short value = sortedArray[i];
            if (value == lastValue) continue;

            // The first value that differs from its predecessor fixes the direction; every later
            // change must go the same way, or the method throws with both pairs of positions in
            // the message.
            if (determinationIndex == -1) {
                ascending = value > lastValue;
                determinationIndex = i;
            } else if (ascending && value < lastValue || !ascending && value > lastValue)
                throw new IllegalArgumentException("array is not sorted, "
                    + "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1]
                    + "array[" + (determinationIndex) + "] = " + sortedArray[determinationIndex]
                    + "array[" + (i - 1) + "] = " + sortedArray[i - 1]
                    + "array[" + (i) + "] = " + sortedArray[i]);

            // size is the next write slot; writing is skipped while no duplicate has yet been
            // dropped, because slot and source then coincide.
            if (i != size) sortedArray[size] = value;
            size++;
            lastValue = value;
        }
        // No duplicates found: the input instance is returned as is.
        if (sortedArray.length == size) return sortedArray;

        return resize(sortedArray, size);
    }

    /**
     * Same in-place compaction as removeDuplicates: the surviving values shift left in the
     * caller's array; if every element matched, resize(…, 0) returns EMPTY_ARRAY.
     */
    public static short[] removeAll(short[] array, short v) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (array.length == 0) return array;

        int size = 0;
        for (int i = 0; i < array.length; i++) {
            final short value = array[i];
            if (value == v) continue;
            if (i != size) array[size] = value;
            size++;
        }
        if (array.length == size) return array;
        return resize(array, size);
    }

    /**
     * Only neighbours are compared, so this works only on arrays sorted in either direction; a
     * duplicate is reported as soon as it is met, even if an unsorted pair appears later.
     */
    public static boolean containsDuplicates(short[] sortedArray) {
        if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
        if (sortedArray.length <= 1) return false;

        int determinationIndex = -1; // For error message
        boolean ascending = true;
        short lastValue = sortedArray[0];
        for (int i = 1; i < sortedArray.length; i++) {
            final short value = sortedArray[i];
            if (value == lastValue) return true;

            if (determinationIndex == -1) {
                ascending = value > lastValue;
                determinationIndex = i;
            } else if (ascending && value < lastValue || !ascending && value > lastValue)
                throw new IllegalArgumentException("array is not sorted, "
                    + "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1]
                    + "array[" + (determinationIndex) + "] = " + sortedArray[determinationIndex]
                    + "array[" + (i - 1) + "] = " + sortedArray[i - 1]
                    + "array[" + (i) + "] = " + sortedArray[i]);
            lastValue = value;
        }
        return false;
    }

    public static boolean contains(short[] array, short value) {
        return indexOf(array, value) != -1;
    }

    /**
     * Returns the index of the element nearest to value in an ascending array; the assert runs
     * only when assertions are enabled.
     */
    public static int binarySearchClosest(short[] sortedArray, short value) {
        if (sortedArray.length == 1) return 0;
        assert (isSorted(sortedArray));
        int res = Arrays.binarySearch(sortedArray, value);
        if (res >= 0) return res; // key found

        // key not found.
        res = -(res + 1);
        if (res == sortedArray.length) return sortedArray.length - 1; // after last
        if (res == 0) return 0; // before first

        // Value is inside the array
        final short low = sortedArray[res - 1];
        final short high = sortedArray[res];
        // Distances are computed in int, and a tie goes to the higher element: in {10,20}, value
        // 15 gives 5 < 5 false and returns 1, while value 14 gives 4 < 6 and returns 0.
        if (value - low < high - value) return res - 1;
        return res;
    }

    public static short min(short[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // An empty array yields Short.MAX_VALUE, the identity for a minimum.
        if (array.length == 0) return Short.MAX_VALUE;
        short res = array[0];
        for (int i = 1; i < array.length; i++) {
            short v = array[i];
            if (v < res) res = v;
        }
        return res;
    }

    /**
     * Ignores every element equal to missingValue; if none remain, missingValue itself is
     * returned.
     */
    public static short min(short[] array, short missingValue) {
        if (array == null) throw new IllegalArgumentException("array == null");
        short res = Short.MAX_VALUE;
        for (int i = 0; i < array.length; i++) {
            final short v = array[i];
            if (v != missingValue && v < res) res = v;
        }
        if (res == Short.MAX_VALUE) return missingValue;
        return res;
    }

    public static short max(short[] array) {
        // An empty array yields Short.MIN_VALUE, the identity for a maximum.
        if (array.length == 0) return Short.MIN_VALUE;
        short res = array[0];
        for (int i = 1; i < array.length; i++) {
            final short v = array[i];
            if (v > res) res = v;
        }
        return res;
    }

    public static int count(short[] array, short value) {
        int res = 0;
        for (int i = 0; i < array.length; i++) if (array[i] == value) res++;
        return res;
    }

    public static short[] create(short firstValue, short lastValue) {
        return create(firstValue, lastValue, (short) 1);
    }

    /**
     * count = (lastValue - firstValue) / step + 1, truncating, so create(2, 10, 3) gives 8/3+1 = 3
     * elements {2,5,8}, and create(10, 2, -4) gives {10,6,2}.
     */
    public static short[] create(final short firstValue, final short lastValue, final short step) {
        final int count = (lastValue - firstValue) / step + 1;
        final short[] res = new short[count];
        if (step == 1) {
            for (int i = 0; i < res.length; i++) res[i] = (short) (firstValue + i);
        } else {
            // k is an int so the running value is not narrowed until it is stored.
            for (int i = 0, k = firstValue; i < res.length; i++, k += step) res[i] = (short) k;
        }
        return res;
    }

    public static short[] merge(short[] sortedA, short[] sortedB) {
        return merge(sortedA, 0, sortedA.length, sortedB, 0, sortedB.length);
    }

    /**
     * Merges two ascending ranges into a new ascending array in which a value present in both
     * inputs appears once, while repeats within one input are kept. The result size is first
     * counted by a dry run of the merge, and then the merge itself fills an array of exactly that
     * size.
     */
    public static short[] merge(short[] sortedA, int aPos, int aLength, short[] sortedB, int bPos, int bLength) {
        checkArg("a", sortedA, aPos, aLength);
        checkArg("b", sortedB, bPos, bLength);

        // Simple cases
        if (aLength == 0 && bLength == 0) return EMPTY_ARRAY;
        if (aLength == 0) {
            // When the other side is empty and this range spans the whole array, the input
            // instance itself is returned rather than a copy.
            if (bPos == 0 && bLength == sortedB.length) return sortedB;
            short[] res = new short[bLength];
            System.arraycopy(sortedB, bPos, res, 0, bLength);
            return res;
        }
        if (bLength == 0) {
            if (aPos == 0 && aLength == sortedA.length) return sortedA;
            short[] res = new short[aLength];
            System.arraycopy(sortedA, aPos, res, 0, aLength);
            return res;
        }

        // Determine merged array length
        int count = 1; // first element
        // First pass only counts output slots by simulating the merge. a and b hold the current
        // heads, and Short.MAX_VALUE marks an exhausted side; doneA and doneB tell it from a real
        // Short.MAX_VALUE.
        short a = sortedA[aPos];
        short b = sortedB[bPos];
        boolean doneA = false;
        boolean doneB = false;

        for (int i = aPos + 1, j = bPos + 1, n = aPos + aLength, m = bPos + bLength; i < n || j < m; )
        {
            // On equal heads both flags are set, so both sides advance and only one copy is
            // counted or written.
            boolean incI = a <= b;
            boolean incJ = b <= a;
            doneA |= incI && i == n;
            doneB |= incJ && j == m;

            if (incI) a = i < n ? sortedA[i++] : Short.MAX_VALUE;
            if (incJ) b = j < m ? sortedB[j++] : Short.MAX_VALUE;
            count++;
        }
        // After the loop, both heads still hold unconsumed values; they need two more slots if
        // distinct and one if equal. For A={1,3} and B={2}, the loop counts 2 and ends with heads
        // 3 and 2, so the count becomes 3.
        if (a != b) if (!doneA && !doneB) count++;

        // Merge arrays
        short[] res = new short[count];
        a = sortedA[aPos];
        b = sortedB[bPos];

        int k = 0;
        for (int i = aPos + 1, j = bPos + 1, n = aPos + aLength, m = bPos + bLength; i < n || j < m; k++)
        {
            boolean incI = a <= b;
            boolean incJ = b <= a;

            res[k] = incI ? a : b;
            if (incI) a = i < n ? sortedA[i++] : Short.MAX_VALUE;
            if (incJ) b = j < m ? sortedB[j++] : Short.MAX_VALUE;
        }
        // Writes the remaining heads in ascending order; continuing the example, res[1]=2 and
        // res[2]=3 give {1,2,3}, while for A={1,2} and B={2} the equal heads fill only the last
        // slot.
        if (k != count) res[k++] = a < b ? a : b;
        if (k != count) res[k] = a > b ? a : b;
        return res;
    }

    /**
     * Each element is wrapped in a newly constructed Short rather than a cached instance from
     * valueOf.
     */
    public static Short[] box(short[] array) {
        Short[] res = new Short[array.length];
        for (int i = 0; i < array.length; i++) res[i] = new Short(array[i]);
        return res;
    }

    public static short[] unbox(Short[] array) {
        short[] res = new short[array.length];
        // Auto-unboxing a null element throws NullPointerException; use the overload with
        // nullValue to substitute a value.
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    public static short[] unbox(Short[] array, short nullValue) {
        short[] res = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            Short value = array[i];
            res[i] = value == null ? nullValue : value.shortValue();
        }
        return res;
    }

    /**
     * Validates that array[pos .. pos+length-1] lies within the array; the messages join the name
     * to the parameter, as in "apos < 0 -1 < 0".
     */
    public static void checkArg(String arrayName, short[] array, int pos, int length) {
        if (array == null) throw new IllegalArgumentException(arrayName + " == null");
        if (pos < 0) throw new IllegalArgumentException(arrayName + "pos < 0 " + pos + " < 0");
        if (length < 0) throw new IllegalArgumentException(arrayName + "length < 0 " + length + " < 0");
        if (pos + length > array.length)
            throw new IllegalArgumentException(arrayName + "pos + " + arrayName + "length > " + arrayName + ".length " + pos + " + " + length + " > " + array.length);
    }

    /**
     * Returns EMPTY_ARRAY for size 0 and the same instance when the size is unchanged; otherwise a
     * new array keeps the first min(size, length) values and pads any growth with zeros.
     */
    public static short[] resize(short[] array, int size) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (size < 0) throw new IllegalArgumentException("size < 0");

        // Simple cases
        if (size == 0) return EMPTY_ARRAY;
        final int oldSize = array.length;
        if (oldSize == size) return array;

        // Allocate new array and copy data
        final short[] res = new short[size];
        final int preservedSize = size < oldSize ? size : oldSize;
        if (preservedSize > 0) System.arraycopy(array, 0, res, 0, preservedSize);
        return res;
    }

    /**
     * Requires equal lengths and copies the whole of src over dest.
     */
    public static void copy(short[] src, short[] dest) {
        if (src == null) throw new IllegalArgumentException("src == null");
        if (dest == null) throw new IllegalArgumentException("dest == null");
        int srcLength = src.length;
        int dstLength = dest.length;
        if (srcLength != dstLength) throw new IllegalArgumentException("src.length != dst.length");
        System.arraycopy(src, 0, dest, 0, srcLength);
    }

    public static short[] subArray(short[] array, int beginIndex) {
        return subArray(array, beginIndex, array.length);
    }

    /**
     * endIndex is exclusive: subArray(a, 2, 5) copies a[2], a[3] and a[4] into a new 3-element
     * array; the bounds are checked only by System.arraycopy.
     */
    public static short[] subArray(short[] array, int beginIndex, int endIndex) {
        if (array == null) throw new IllegalArgumentException("anArray == null");

        final int length = endIndex - beginIndex;
        short[] res = new short[length];
        System.arraycopy(array, beginIndex, res, 0, length);
        return res;
    }

    /**
     * A null side is treated as absent; the result is always a new array, except when both are
     * null, which returns null.
     */
    public static short[] join(short[] array1, short[] array2) {
        if (array1 == null && array2 == null) return null;
        if (array1 == null) return array2.clone();
        if (array2 == null) return array1.clone();

        short[] res = new short[array1.length + array2.length];
        System.arraycopy(array1, 0, res, 0, array1.length);
        System.arraycopy(array2, 0, res, array1.length, array2.length);
        return res;
    }

    /**
     * Null entries are skipped, and the total from countElements sizes the result exactly.
     */
    public static short[] join(short[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        short[] res = new short[countElements(arrays)];

        for (int i = 0, j = 0; i < arrays.length; i++) {
            short[] array = arrays[i];
            if (array != null) {
                System.arraycopy(array, 0, res, j, array.length);
                j += array.length;
            }
        }
        return res;
    }

    /**
     * Cuts the array into chunks of maxArrayLength with a shorter final chunk: 10 elements with a
     * maximum of 4 give chunks of 4, 4 and 2.
     */
    public static short[][] split(short[] array, int maxArrayLength) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // A short enough array is not copied: the result wraps the caller's own instance.
        if (array.length <= maxArrayLength) return new short[][]{array};

        // Compute the number of subarrays
        int arrayCount = array.length / maxArrayLength;
        int restArrayLength = array.length % maxArrayLength;
        if (restArrayLength != 0) arrayCount++;

        // Split array
        short[][] res = new short[arrayCount][];
        for (int i = 0, n = array.length / maxArrayLength; i < n; i++) {
            short[] subArray = new short[maxArrayLength];
            System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
            res[i] = subArray;
        }
        if (restArrayLength != 0) {
            short[] subArray = new short[restArrayLength];
            System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
            res[arrayCount - 1] = subArray;
        }

        return res;
    }

    public static short[] ensureCapacity(short[] array, int minCapacity) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (array.length >= minCapacity) return array;

        // Grows to about 1.5 times the requested minimum plus one, so minCapacity 10 gives 16, and
        // the existing values stay at the front.
        int newCapacity = (minCapacity * 3) / 2 + 1;
        // If minCapacity * 3 overflows int, newCapacity goes negative, so the exact minimum is
        // used instead.
        if (newCapacity < minCapacity) newCapacity = minCapacity;
        short[] res = new short[newCapacity];
        System.arraycopy(array, 0, res, 0, array.length);
        return res;
    }

    /**
     * Null entries count as zero elements.
     */
    public static int countElements(short[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        int res = 0;
        for (int i = 0; i < arrays.length; i++) {
            short[] array = arrays[i];
            if (array != null) res += array.length;
        }
        return res;
    }

    /**
     * An empty array yields the shared EMPTY_ARRAY; arrays shorter than 10 are copied element by
     * element, and longer ones with System.arraycopy.
     */
    public static short[] clone(short[] array) {
        // Simple case
        if (array.length == 0) return EMPTY_ARRAY;

        // Copy array
        short[] res = new short[array.length];
        if (array.length < 10)
            for (int i = 0; i < res.length; i++)
                res[i] = array[i];
        else
            System.arraycopy(array, 0, res, 0, array.length);
        return res;
    }

}
