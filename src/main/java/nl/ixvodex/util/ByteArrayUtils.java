/*
 * Static helpers for byte arrays: searching, comparing, order checks, sums and extremes, duplicate
 * removal, merging, resizing and copying, splitting and joining, and boxing. Most range methods
 * take an array, a start and a length, validate them with checkArg, and have whole-array overloads
 * that pass 0 and array.length. Bytes are compared as signed values. removeDuplicates, removeAll
 * and increment write into the array they are given, and several methods return their argument or
 * the shared EMPTY_ARRAY rather than a new array.
 */
package nl.ixvodex.util;

import java.util.Arrays;

public class ByteArrayUtils {
	/**
	 * Shared zero-length array that resize, select, merge, clone and copyOf return for empty
	 * results, so callers get this one instance instead of a new array.
	 */
	public static final byte[] EMPTY_ARRAY = new byte[0];

	private ByteArrayUtils() {
	}

	/**
	 * Compares a[aPos, aPos+aLength) with b[bPos, bPos+bLength) element by element. Two null
	 * arrays are equal and one null is not. Ranges are validated before the lengths are compared,
	 * so a bad range throws even when the lengths differ.
	 */
	public static boolean equals(final byte[] a, final int aPos, final int aLength, final byte[] b, final int bPos, final int bLength) {
		if (a == null && b == null)
			return true;

		if (a == null || b == null)
			return false;

		checkArg("a", a, aPos, aLength);
		checkArg("b", b, bPos, bLength);

		if (aLength != bLength)
			return false;

		// The same array and the same start mean the same bytes, so the loop is skipped.
		if (a == b && aPos == bPos)
			return true;

		int i = aPos;
		int j = bPos;
		// j walks b in step with i, and n is the exclusive end of the range in a.
		for (int n = aPos + aLength; i < n; i++, j++)
			if (a[i] != b[j])
				return false;

		return true;
	}

	public static int indexOf(final byte[] array, final byte value) {
		return indexOf(array, 0, array.length, value);
	}

	/**
	 * Returns the absolute index of the first match, not its offset from pos, or -1 when the value
	 * is absent or length is 0.
	 */
	public static int indexOf(final byte[] array, final int pos, final int length, final byte value) {
		checkArg("array", array, pos, length);

		for (int i = pos, n = pos + length; i < n; i++)
			if (array[i] == value)
				return i;

		return -1;
	}

	/**
	 * Searches each value starting just past the previous match, falling back to a search from
	 * index 0. Example: array {5,6,5} with values {5,5,6}: first 5 at 0, second 5 searched from 1
	 * gives 2, 6 searched from 3 finds nothing and the fallback gives 1, so the result is {0,2,1}.
	 */
	public static int[] indicesOf(final byte[] array, final byte[] values) {
		if (array == null)
			throw new IllegalArgumentException("array == null");
		if (values == null)
			throw new IllegalArgumentException("values == null");

		final int[] res = new int[values.length];
		int k = 0;
		for (int i = 0; i < res.length; i++) {
			// After a failed lookup k is -1, so this step is skipped and only the whole-array
			// search below runs.
			if (k != -1)
				k = indexOf(array, k, array.length - k, values[i]);

			if (k == -1)
				k = indexOf(array, values[i]);

			res[i] = k;
			if (k != -1)
				k++;
		}
		return res;
	}

	/**
	 * The range must be ascending. A hit returns its absolute index, otherwise -(insertion point +
	 * 1), with the insertion point counted from the array start. Example: {10,20,30}, key 25 ends
	 * with low = 2 and returns -3.
	 */
	public static int binarySearch(final byte[] sortedArray, final int pos, final int length, final byte key) {
		checkArg("sortedArray", sortedArray, pos, length);
		int low = pos;
		int high = pos + length - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;
			byte midVal = sortedArray[mid];

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		return -(low + 1); // key not found.
	}

	public static int sum(final byte[] array) {
		return sum(array, 0, array.length);
	}

	/**
	 * Accumulates in an int so the byte sum does not wrap, e.g. {100,100,-1} gives 199.
	 */
	public static int sum(final byte[] array, final int pos, final int length) {
		checkArg("array", array, pos, length);
		if (length == 0)
			return 0;

		int res = array[pos];
		for (int i = pos + 1, n = pos + length; i < n; i++)
			res += array[i];
		return res;
	}

	public static boolean isAscending(final byte[] array) {
		return isAscending(array, 0, array.length);
	}

	/**
	 * Strictly increasing: an equal neighbour fails, so {1,2,2} is false here but true for
	 * isSorted.
	 */
	public static boolean isAscending(final byte[] array, final int start, final int length) {
		checkArg("array", array, start, length);

		if (length <= 1)
			return true;

		byte lastValue = array[start];
		for (int i = start + 1, n = start + length; i < n; i++) {
			final byte v = array[i];
			if (v <= lastValue)
				return false;
			lastValue = v;
		}
		return true;
	}

	public static boolean isSorted(final byte[] array) {
		return isSorted(array, 0, array.length);
	}

	/**
	 * Non-decreasing order; ranges of 0 or 1 elements count as sorted.
	 */
	public static boolean isSorted(final byte[] array, final int start, final int length) {
		checkArg("array", array, start, length);

		if (length <= 1)
			return true;

		byte lastValue = array[start];
		for (int i = start + 1, n = start + length; i < n; i++) {
			final byte v = array[i];
			if (v < lastValue)
				return false;
			lastValue = v;
		}
		return true;
	}

	/**
	 * Indices are read in order and may repeat; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] select(final byte[] array, final int[] indices) {
		if (array == null)
			throw new IllegalArgumentException("array == null");
		if (indices == null)
			throw new IllegalArgumentException("indices == null");
		if (indices.length == 0)
			return ByteArrayUtils.EMPTY_ARRAY;

		final byte[] res = new byte[indices.length];
		for (int i = 0; i < res.length; i++)
			res[i] = array[indices[i]];
		return res;
	}

	/**
	 * Works in place. The compound assignment wraps, so 127 plus 1 stores -128.
	 */
	public static void increment(final byte[] array, final byte value) {
		if (array == null)
			throw new IllegalArgumentException("array == null");

		if (value == 0)
			return;

		for (int i = 0; i < array.length; i++)
			array[i] += value;
	}

	/**
	 * Accepts ascending or descending input. The direction is fixed by the first pair of differing
	 * neighbours, and any later step against it throws. Unique values are compacted to the front
	 * of the input itself. Example: {3,3,2,1} is found descending at index 2, array[1]=2 and
	 * array[2]=1 are written, size becomes 3, and {3,2,1} is returned as a resized copy.
	 */
	public static byte[] removeDuplicates(final byte[] sortedArray) {
		if (sortedArray == null)
			throw new IllegalArgumentException("sortedArray == null");

		if (sortedArray.length <= 1)
			return sortedArray;

		int determinationIndex = -1;
		boolean ascending = true;
		byte lastValue = sortedArray[0];
		int size = 1;
		for (int i = 1; i < sortedArray.length; i++) {
			byte value = sortedArray[i];
			if (value != lastValue) {
				if (determinationIndex == -1) {
					ascending = value > lastValue;
					determinationIndex = i;
				} else if (ascending && value < lastValue || !ascending && value > lastValue) {
					throw new IllegalArgumentException("array is not sorted, "
							+ "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1]
							+ "array[" + determinationIndex + "] = " + sortedArray[determinationIndex]
							+ "array[" + (i - 1) + "] = " + sortedArray[i - 1]
							+ "array[" + i + "] = " + sortedArray[i]);
				}
				// Write only once a gap has opened, that is, after an earlier duplicate was
				// skipped.
				if (i != size)
					sortedArray[size] = value;
				size++;
				lastValue = value;
			}
		}
		// With no duplicates the same instance is returned.
		if (sortedArray.length == size)
			return sortedArray;
		else
			return resize(sortedArray, size);
	}
	
	/**
	 * Keeps the remaining values in order by compacting in place. Example: {1,0,2,0} with v=0
	 * leaves the input as {1,2,2,0} and returns {1,2}.
	 */
	public static byte[] removeAll(final byte[] array, byte v) {
		if (array == null)
			throw new IllegalArgumentException("array == null");

		if (array.length == 0)
			return array;

		int size = 0;
		for (int i = 0; i < array.length; i++) {
			byte value = array[i];
			if (value != v) {
				if (i != size)
					array[size] = value;
				size++;
			}
		}
		if (array.length == size)
			return array;
		else
			return resize(array, size);
	}

	/**
	 * Checks only adjacent elements and accepts either sort direction, as removeDuplicates does.
	 * The scan stops at the first duplicate, so an order break is reported only if it comes before
	 * that duplicate.
	 */
	public static boolean containsDuplicates(final byte[] sortedArray) {
		if (sortedArray == null)
			throw new IllegalArgumentException("sortedArray == null");

		if (sortedArray.length <= 1)
			return false;

		int determinationIndex = -1;
		boolean ascending = true;
		byte lastValue = sortedArray[0];
		for (int i = 1; i < sortedArray.length; i++) {
			byte value = sortedArray[i];
			if (value == lastValue)
				return true;

			if (determinationIndex == -1) {
				ascending = value > lastValue;
				determinationIndex = i;
			} else if (ascending && value < lastValue || !ascending && value > lastValue) {
				throw new IllegalArgumentException("array is not sorted, "
						+ "array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1]
						+ "array[" + determinationIndex + "] = " + sortedArray[determinationIndex]
						+ "array[" + (i - 1) + "] = " + sortedArray[i - 1]
						+ "array[" + i + "] = " + sortedArray[i]);
			}
			lastValue = value;
		}
		return false;
	}

	public static boolean contains(final byte[] array, final byte value) {
		return indexOf(array, value) != -1;
	}

	/**
	 * Returns the index of the element nearest to value in an ascending array; the sortedness
	 * check runs only with assertions enabled. A single-element array returns 0 without searching.
	 */
	public static int binarySearchClosest(final byte[] sortedArray, final byte value) {
		if (sortedArray.length == 1)
			return 0;
		assert isSorted(sortedArray);

		int res = Arrays.binarySearch(sortedArray, value);
		if (res >= 0)
			return res;

		// Converts the search result to the insertion point. Equal to length means value is above
		// every element; 0 means it is below every element.
		res = -(res + 1);
		if (res == sortedArray.length)
			return sortedArray.length - 1;

		if (res == 0)
			return 0;

		byte low = sortedArray[res - 1];
		byte high = sortedArray[res];
		// The differences are computed in int, so they do not wrap. Ties go to the higher index:
		// for {10,20} and 15, 5 < 5 is false, so the result is 1.
		if (value - low < high - value)
			return res - 1;

		return res;
	}

	/**
	 * An empty array returns Byte.MAX_VALUE.
	 */
	public static byte min(final byte[] array) {
		if (array == null)
			throw new IllegalArgumentException("array == null");
		if (array.length == 0)
			return Byte.MAX_VALUE;

		byte res = array[0];
		for (int i = 1; i < array.length; i++) {
			final byte v = array[i];
			if (v < res)
				res = v;
		}
		return res;
	}

	/**
	 * Elements equal to missingValue are skipped. If res is still Byte.MAX_VALUE, as for an empty
	 * array or one holding only missingValue, missingValue is returned.
	 */
	public static byte min(final byte[] array, final byte missingValue) {
		if (array == null)
			throw new IllegalArgumentException("array == null");

		byte res = Byte.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			final byte v = array[i];
			if (v != missingValue && v < res)
				res = v;
		}

		if (res == Byte.MAX_VALUE)
			return missingValue;

		return res;
	}

	/**
	 * An empty array returns Byte.MIN_VALUE.
	 */
	public static byte max(final byte[] array) {
		if (array.length == 0)
			return Byte.MIN_VALUE;
		byte res = array[0];
		for (int i = 1; i < array.length; i++) {
			final byte v = array[i];
			if (v > res)
				res = v;
		}
		return res;
	}

	public static int count(final byte[] array, final byte value) {
		int res = 0;
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				res++;
		return res;
	}

	public static byte[] create(final byte firstValue, final byte lastValue) {
		return create(firstValue, lastValue, (byte) 1);
	}

	/**
	 * The count uses int division, which truncates. Example: first 2, last 9, step 3 gives 7/3+1 =
	 * 3 elements {2,5,8}. Outside the step-1 path, k accumulates in an int and each value is cast
	 * to byte.
	 */
	public static byte[] create(final byte firstValue, final byte lastValue, final byte step) {
		int count = (lastValue - firstValue) / step + 1;
		final byte[] res = new byte[count];
		if (step == 1)
			for (int i = 0; i < res.length; i++)
				res[i] = (byte) (firstValue + i);
		else {
			for (int i = 0, k = firstValue; i < res.length; i++, k += step)
				res[i] = (byte) k;
		}
		return res;
	}

	public static byte[] merge(final byte[] sortedA, final byte[] sortedB) {
		return merge(sortedA, 0, sortedA.length, sortedB, 0, sortedB.length);
	}

	/**
	 * Merges two ascending ranges in two passes: the first counts the output and the second fills
	 * it. When the current values are equal, both sides advance and the value is written once;
	 * duplicates within one input are kept. If one range is empty, the other is returned as is
	 * when it covers its whole array, otherwise it is copied. Example: {1,3} and {2,3} give
	 * {1,2,3}.
	 */
	public static byte[] merge(final byte[] sortedA, final int aPos, final int aLength, final byte[] sortedB, final int bPos, final int bLength) {
		checkArg("a", sortedA, aPos, aLength);
		checkArg("b", sortedB, bPos, bLength);
		if (aLength == 0 && bLength == 0)
			return ByteArrayUtils.EMPTY_ARRAY;

		if (aLength == 0) {
			if (bPos == 0 && bLength == sortedB.length)
				return sortedB;

			final byte[] res = new byte[bLength];
			System.arraycopy(sortedB, bPos, res, 0, bLength);
			return res;
		}

		if (bLength == 0) {
			if (aPos == 0 && aLength == sortedA.length)
				return sortedA;

			final byte[] res = new byte[aLength];
			System.arraycopy(sortedA, aPos, res, 0, aLength);
			return res;
		}

		// count starts at 1 for the pending pair of current values, and each step consumes at
		// least one side.
		int count = 1;
		byte valueA = sortedA[aPos];
		byte valueB = sortedB[bPos];
		int i = aPos + 1;
		int j = bPos + 1;
		int n = aPos + aLength;
		int m = bPos + bLength;
		// An exhausted side is set to Byte.MAX_VALUE; doneA and doneB tell it from a real 127.
		boolean doneA = false;
		boolean doneB = false;
		while (i < n || j < m) {
			boolean incI = valueA <= valueB;
			boolean incJ = valueB <= valueA;
			doneA |= incI && i == n;
			doneB |= incJ && j == m;
			if (incI)
				valueA = i < n ? sortedA[i++] : Byte.MAX_VALUE;
			if (incJ)
				valueB = j < m ? sortedB[j++] : Byte.MAX_VALUE;
			count++;
		}

		// The last pair of current values needs a second slot unless the values are equal or a
		// side was already exhausted.
		if (valueA != valueB && !doneA && !doneB)
			count++;

		final byte[] res = new byte[count];
		valueA = sortedA[aPos];
		valueB = sortedB[bPos];
		int k = 0;
		int posA = aPos + 1;
		int posB = bPos + 1;
		int endA = aPos + aLength;
		int endB = bPos + bLength;
		// Repeats the first pass's stepping, writing the smaller current value, or the shared
		// value once when both are equal.
		while (posA < endA || posB < endB) {
			boolean incI = valueA <= valueB;
			boolean incJ = valueB <= valueA;
			res[k] = incI ? valueA : valueB;
			if (incI)
				valueA = posA < endA ? sortedA[posA++] : Byte.MAX_VALUE;
			if (incJ)
				valueB = posB < endB ? sortedB[posB++] : Byte.MAX_VALUE;
			k++;
		}

		// Writes the remaining current values, smaller first, until res is full; in the example,
		// the final 3 lands here.
		if (k != count)
			res[k++] = valueA < valueB ? valueA : valueB;
		if (k != count)
			res[k] = valueA > valueB ? valueA : valueB;

		return res;
	}

	public static Byte[] box(final byte[] array) {
		final Byte[] res = new Byte[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = new Byte(array[i]);
		return res;
	}

	/**
	 * A null element throws NullPointerException; the overload below substitutes nullValue
	 * instead.
	 */
	public static byte[] unbox(final Byte[] array) {
		final byte[] res = new byte[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = array[i].byteValue();
		return res;
	}

	public static byte[] unbox(final Byte[] array, final byte nullValue) {
		final byte[] res = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			final Byte value = array[i];
			res[i] = value == null ? nullValue : value.byteValue();
		}
		return res;
	}

	/**
	 * Requires a non-null array, pos >= 0, length >= 0 and pos + length <= array.length. So pos ==
	 * array.length with length 0 is a valid empty range.
	 */
	public static void checkArg(final String arrayName, final byte[] array, final int pos, final int length) {
		if (array == null)
			throw new IllegalArgumentException(arrayName + " == null");
		if (pos < 0)
			throw new IllegalArgumentException(arrayName + "pos < 0 " + pos + " < 0");
		if (length < 0)
			throw new IllegalArgumentException(arrayName + "length < 0 " + length + " < 0");
		if (pos + length > array.length)
			throw new IllegalArgumentException(arrayName + "pos" + " + " + arrayName + "length > "
					+ arrayName + ".length " + pos + " + " + length + " > " + array.length);
	}

	/**
	 * Truncates or zero-pads, e.g. {1,2,3} resized to 5 gives {1,2,3,0,0}. The same instance is
	 * returned when size is unchanged, and EMPTY_ARRAY for size 0.
	 */
	public static byte[] resize(final byte[] array, final int size) {
		if (array == null)
			throw new IllegalArgumentException("array == null");
		if (size < 0)
			throw new IllegalArgumentException("size < 0");
		if (size == 0)
			return ByteArrayUtils.EMPTY_ARRAY;

		final int oldSize = array.length;
		if (oldSize == size)
			return array;

		final byte[] res = new byte[size];
		final int preservedSize = size < oldSize ? size : oldSize;
		if (preservedSize > 0)
			System.arraycopy(array, 0, res, 0, preservedSize);

		return res;
	}

	public static void copy(final byte[] src, final byte[] dest) {
		if (src == null)
			throw new IllegalArgumentException("src == null");

		if (dest == null)
			throw new IllegalArgumentException("dest == null");

		final int srcLength = src.length;
		final int dstLength = dest.length;
		if (srcLength != dstLength)
			throw new IllegalArgumentException("src.length != dst.length");

		System.arraycopy(src, 0, dest, 0, srcLength);
	}

	public static byte[] subArray(final byte[] array, final int beginIndex) {
		return subArray(array, beginIndex, array.length);
	}

	/**
	 * Copies [beginIndex, endIndex) with no checks of its own: a negative length fails the
	 * allocation, and a range past the array fails in System.arraycopy.
	 */
	public static byte[] subArray(final byte[] array, final int beginIndex, final int endIndex) {
		if (array == null)
			throw new IllegalArgumentException("anArray == null");

		final int length = endIndex - beginIndex;
		final byte[] res = new byte[length];
		System.arraycopy(array, beginIndex, res, 0, length);
		return res;
	}

	/**
	 * When at least one side is non-null the result is always a new array; two nulls give null.
	 */
	public static byte[] join(final byte[] array1, final byte[] array2) {
		if (array1 == null && array2 == null)
			return null;

		if (array1 == null)
			return array2.clone();

		if (array2 == null)
			return array1.clone();

		final byte[] res = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, res, 0, array1.length);
		System.arraycopy(array2, 0, res, array1.length, array2.length);
		return res;
	}

	/**
	 * Null entries are skipped; countElements sizes the result and j is the write offset.
	 */
	public static byte[] join(final byte[][] arrays) {
		if (arrays == null)
			throw new IllegalArgumentException("arrays == null");

		final byte[] res = new byte[countElements(arrays)];
		for (int i = 0, j = 0; i < arrays.length; i++) {
			final byte[] array = arrays[i];
			if (array != null) {
				System.arraycopy(array, 0, res, j, array.length);
				j += array.length;
			}
		}
		return res;
	}

	/**
	 * Cuts the array into chunks of maxArrayLength plus a shorter last chunk, e.g. length 10 with
	 * max 4 gives 4, 4 and 2. An array that already fits is wrapped, not copied.
	 */
	public static byte[][] split(final byte[] array, final int maxArrayLength) {
		if (array == null)
			throw new IllegalArgumentException("array == null");

		if (array.length <= maxArrayLength)
			return new byte[][] { array };

		int arrayCount = array.length / maxArrayLength;
		final int restArrayLength = array.length % maxArrayLength;
		if (restArrayLength != 0)
			arrayCount++;
		final byte[][] res = new byte[arrayCount][];

		for (int i = 0, n = array.length / maxArrayLength; i < n; i++) {
			final byte[] subArray = new byte[maxArrayLength];
			System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
			res[i] = subArray;
		}

		if (restArrayLength != 0) {
			final byte[] subArray = new byte[restArrayLength];
			System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
			res[arrayCount - 1] = subArray;
		}

		return res;
	}

	/**
	 * Returns the same array when it is large enough. Otherwise it grows to minCapacity*3/2+1,
	 * e.g. 10 becomes 16, keeping the old bytes and zero-filling the rest.
	 */
	public static byte[] ensureCapacity(final byte[] array, final int minCapacity) {
		if (array == null)
			throw new IllegalArgumentException("array == null");

		if (array.length >= minCapacity)
			return array;

		int newCapacity = minCapacity * 3 / 2 + 1;
		// Guards against the multiplication overflowing int.
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;

		final byte[] res = new byte[newCapacity];
		System.arraycopy(array, 0, res, 0, array.length);
		return res;
	}

	/**
	 * Null entries count as length 0.
	 */
	public static int countElements(final byte[][] arrays) {
		if (arrays == null)
			throw new IllegalArgumentException("arrays == null");
		int res = 0;
		for (int i = 0; i < arrays.length; i++) {
			final byte[] array = arrays[i];
			if (array != null)
				res += array.length;
		}
		return res;
	}

	/**
	 * An empty input returns the shared EMPTY_ARRAY. Arrays under 10 elements are copied by a loop
	 * and longer ones by System.arraycopy, with the same result.
	 */
	public static byte[] clone(final byte[] array) {
		if (array.length == 0)
			return EMPTY_ARRAY;

		final byte[] res = new byte[array.length];
		if (array.length < 10)
			for (int i = 0; i < res.length; i++)
				res[i] = array[i];
		else
			System.arraycopy(array, 0, res, 0, array.length);
		return res;
	}

	/**
	 * Copies size bytes starting at pos; size 0 returns EMPTY_ARRAY without looking at pos.
	 */
	public static byte[] copyOf(final byte[] bytes, final int pos, final int size) {
		if (size == 0)
			return EMPTY_ARRAY;
		final byte[] res = new byte[size];
		System.arraycopy(bytes, pos, res, 0, size);
		return res;
	}
}
