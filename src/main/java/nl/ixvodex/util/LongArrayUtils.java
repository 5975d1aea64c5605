package nl.ixvodex.util;

import java.util.Arrays;

public class LongArrayUtils {
	/**
	 * Shared zero-length result returned by several methods, so callers may receive this same
	 * instance rather than a fresh array.
	 */
	public static final long[] EMPTY_ARRAY = new long[0];

	private LongArrayUtils() {
	}

	/**
	 * Indicates whether two array parts have the same content: <code>(a == b && aPos == bPos) || (a[aPos + i] == b[bPos + i] for i in [0, aLength - 1])</code>.
	 *
	 * @param a       a.
	 * @param aPos    a position.
	 * @param aLength a length.
	 * @param b       b.
	 * @param bPos    b position.
	 * @param bLength b length.
	 * @return <code>true</code> if the array parts have the same content or both arrays are <code>null</code>,
	 *         <code>false</code> if only one of them is <code>null</code>.
	 * @throws IllegalArgumentException if a position or length is invalid for its array.
	 */
	public static boolean equals(final long[] a, final int aPos, final int aLength, final long[] b, final int bPos, final int bLength) {
		// Two nulls count as equal before any argument check, so positions and lengths are not
		// validated in that case.
		if ((a == null) && (b == null)) return true;
		if ((a == null) || (b == null)) return false;
		// Arguments are validated before lengths are compared, so an invalid range throws even
		// when the lengths differ.
		checkArg("a", a, aPos, aLength);
		checkArg("b", b, bPos, bLength);

		if (aLength != bLength) return false;
		// Same array and same start means the ranges coincide, so the element loop is skipped.
		if ((a == b) && (aPos == bPos)) return true;

		for (int i = aPos, j = bPos, n = aPos + aLength; i < n; i++, j++) {
			if (a[i] != b[j]) return false;
		}

		return true;
	}

	/**
	 * Returns the index of the first occurrence of the specified value in the given array, or <code>-1</code> if the array does
	 * not contain the value.
	 *
	 * @param array array.
	 * @param value value.
	 * @return the index of the first occurrence of the specified value in the given array, or <code>-1</code> if the array does
	 *         not contain the value.
	 * @see #indexOf(long[], int, int, long)
	 */
	public static int indexOf(long[] array, long value) {
		return indexOf(array, 0, array.length, value);
	}

	/**
	 * Returns the index of the first occurrence of the specified value in the given array, or <code>-1</code> if the array does
	 * not contain the value.
	 *
	 * @param array  array.
	 * @param pos    position.
	 * @param length length.
	 * @param value  value.
	 * @return the index of the first occurrence of the specified value in the given array, or <code>-1</code> if the array does
	 *         not contain the value.
	 * @throws IllegalArgumentException if <code>array == null || pos < 0 || length < 0 || pos + length > array.length</code>.
	 * @see #indexOf(long[], long)
	 */
	public static int indexOf(long[] array, int pos, int length, long value) {
		checkArg("array", array, pos, length);

		for (int i = pos, n = pos + length; i < n; i++) {
			if (array[i] == value) return i;
		}

		return -1;
	}

	/**
	 * Maps each value to an index in array, or -1 when it is absent. Each search resumes just
	 * after the previous match, so values listed in array order cost a single pass. For example,
	 * array {10, 20, 30} with values {20, 30, 10} gives {1, 2, 0}; the last is found by the
	 * whole-array fallback.
	 */
	public static int[] indicesOf(long[] array, long[] values) {
		if (array == null) throw new IllegalArgumentException("array == null");
		if (values == null) throw new IllegalArgumentException("values == null");

		int[] res = new int[values.length];
		int k = 0;
		for (int i = 0; i < res.length; i++) {
			// first search after the previous match, then fall back to searching the whole array
			if (k != -1) k = indexOf(array, k, array.length - k, values[i]);
			if (k == -1) k = indexOf(array, values[i]);
			res[i] = k;
			// A match at the last index makes k equal array.length; the next restricted search
			// then covers an empty range and falls back.
			if (k != -1) k++;
		}

		return res;
	}

	/**
	 * Searches the specified array part for the specified value. The array part must be sorted into ascending order.
	 *
	 * @param sortedArray array.
	 * @param pos         position.
	 * @param length      length.
	 * @param key         key to locate in the array.
	 * @return the index of the search key, if it is contained in the array; otherwise, <code>(-(<i>insertion point</i>) - 1)</code>.
	 * @throws IllegalArgumentException if <code>sortedArray == null || pos < 0 || length < 0 || pos + length >
	 *                                  sortedArray.length</code>.
	 */
	public static int binarySearch(long[] sortedArray, int pos, int length, long key) {
		checkArg("sortedArray", sortedArray, pos, length);

		// Bounds are absolute indices, so the returned index and insertion point refer to the
		// whole array, not to the part. For example, key 25 in {10, 20, 30} returns -3.
		int low = pos;
		int high = pos + length - 1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			long midVal = sortedArray[mid];

			if (midVal < key) low = mid + 1;
			else if (midVal > key) high = mid - 1;
			else return mid;
		}
		return -(low + 1);
	}

	/**
	 * Returns the sum of all elements in <code>array</code>.
	 *
	 * @param array array.
	 * @return the sum of all elements in <code>array</code>.
	 * @see #sum(long[], int, int)
	 */
	public static long sum(long[] array) {
		return sum(array, 0, array.length);
	}

	/**
	 * Returns the sum of all elements in <code>array[pos...pos + length - 1]</code>.
	 *
	 * @param array  array.
	 * @param pos    a position.
	 * @param length a length.
	 * @return the sum of all elements in <code>array[pos...pos + length - 1]</code>.
	 */
	public static long sum(long[] array, int pos, int length) {
		checkArg("array", array, pos, length);
		// An empty part sums to 0; overflow wraps silently, as with any long addition.
		if (length == 0) return 0;

		long res = array[pos];
		for (int i = pos + 1, n = pos + length; i < n; i++) {
			final long item = array[i];
			res += item;
		}
		return res;
	}

	/**
	 * Indicates whether the array is strictly ascending. This function implements a simple approach.
	 */
	public static boolean isAscending(long[] array) {
		return isAscending(array, 0, array.length);
	}

	/**
	 * Indicates whether the array part is strictly ascending. This function implements a simple approach.
	 */
	public static boolean isAscending(long[] array, int start, int length) {
		checkArg("array", array, start, length);
		// Parts of length 0 or 1 count as ascending.
		if (length <= 1) return true;

		long lastValue = array[start];
		for (int i = start + 1, n = start + length; i < n; i++) {
			long v = array[i];
			// Equal neighbours fail here, unlike isSorted, which accepts them.
			if (v <= lastValue) return false;
			lastValue = v;
		}

		return true;
	}

	/**
	 * Indicates whether the array is sorted in ascending order. This function implements a simple approach.
	 */
	public static boolean isSorted(long[] array) {
		return isSorted(array, 0, array.length);
	}

	/**
	 * Indicates whether the array part is sorted in ascending order. This function implements a simple approach.
	 */
	public static boolean isSorted(long[] array, int start, int length) {
		checkArg("array", array, start, length);
		if (length <= 1) return true;

		long lastValue = array[start];
		for (int i = start + 1, n = start + length; i < n; i++) {
			long v = array[i];
			// Equal neighbours are accepted; only a decrease fails.
			if (v < lastValue) return false;
			lastValue = v;
		}

		return true;
	}

	/**
	 * Selects array elements.
	 */
	public static long[] select(long[] array, int[] indices) {
		if (array == null) throw new IllegalArgumentException("array == null");
		if (indices == null) throw new IllegalArgumentException("indices == null");

		// An empty selection returns the shared EMPTY_ARRAY.
		if (indices.length == 0) {
			return EMPTY_ARRAY;
		}

		long[] res = new long[indices.length];
		for (int i = 0; i < res.length; i++) {
			// Indices may repeat and come in any order; an index outside array throws
			// ArrayIndexOutOfBoundsException.
			res[i] = array[indices[i]];
		}

		return res;
	}

	/**
	 * Increments each element by the specified value.
	 *
	 * @param array array.
	 * @param value value to add to each element.
	 */
	public static void increment(long[] array, long value) {
		if (array == null) throw new IllegalArgumentException("array == null");

		if (value == 0) return;

		for (int i = 0; i < array.length; i++) {
			// Long addition wraps on overflow.
			array[i] += value;
		}
	}

	/**
	 * Removes duplicate items in a sorted long array. The array is compacted in place.
	 *
	 * @param sortedArray a sorted array.
	 * @return a possibly shrinked copy of <code>array</code> containing the distinct numbers in their original order.
	 */
	public static long[] removeDuplicates(long[] sortedArray) {
		// Accepts ascending or descending input. The first pair of differing neighbours fixes the
		// direction, and a later step against it throws. The input is compacted in place, so it is
		// altered even when a shorter copy is returned. For example, {1, 1, 2, 3, 3} becomes {1,
		// 2, 3, 3, 3} in place, and {1, 2, 3} is returned.
		if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
		if (sortedArray.length <= 1) return sortedArray;

		int determinationIndex = -1;
		boolean ascending = true;
		long lastValue = sortedArray[0];
		int size = 1;
		for (int i = 1; i < sortedArray.length; i++) {
			long value = sortedArray[i];
			// Duplicates are detected only as neighbours, which is why the input must be sorted.
			if (value == lastValue) continue;
			if (determinationIndex == -1) {
				ascending = value > lastValue;
				determinationIndex = i;
			} else if ((ascending && value < lastValue) || (!ascending && value > lastValue))
				throw new IllegalArgumentException("array is not sorted, array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1] + "array[" + determinationIndex + "] = " + sortedArray[determinationIndex] + "array[" + (i - 1) + "] = " + sortedArray[i - 1] + "array[" + i + "] = " + sortedArray[i]);

			// size is the next write slot; it trails i only after a duplicate was skipped, so the
			// write is needed only then.
			if (i != size) sortedArray[size] = value;
			size++;
			lastValue = value;
		}

		// With no duplicates the same instance is returned.
		if (sortedArray.length == size) return sortedArray;
		return resize(sortedArray, size);
	}

	/**
	 * Remove all values of an array.
	 *
	 * @param array array.
	 * @param v     Items are removed if they equal this value.
	 * @return a possibly shrinked copy of <code>array</code> All values equal to <code>v</code> are removed from the array.
	 */
	public static long[] removeAll(long[] array, long v) {
		if (array == null) throw new IllegalArgumentException("array == null");
		if (array.length == 0) return array;

		// Same in-place compaction as removeDuplicates: the input is altered, and when every item
		// matches, resize returns the shared EMPTY_ARRAY.
		int size = 0;
		for (int i = 0; i < array.length; i++) {
			long value = array[i];
			if (value == v) continue;
			if (i != size) array[size] = value;
			size++;
		}

		if (array.length == size) return array;
		return resize(array, size);
	}

	/**
	 * Indicates whether the specified sorted array contains duplicates.
	 *
	 * @param sortedArray sorted array.
	 * @return <code>true</code> if <code>sortedArray</code> contains at least two items with the same value.
	 * @throws IllegalArgumentException if <code>sortedArray == null</code> or if <code>sortedArray</code> is not sorted.
	 */
	public static boolean containsDuplicates(long[] sortedArray) {
		if (sortedArray == null) throw new IllegalArgumentException("sortedArray == null");
		if (sortedArray.length <= 1) return false;

		int determinationIndex = -1;
		boolean ascending = true;
		long lastValue = sortedArray[0];
		for (int i = 1; i < sortedArray.length; i++) {
			long value = sortedArray[i];
			// Returns at the first equal pair, so an unsorted tail after it is not detected.
			// Direction handling matches removeDuplicates.
			if (value == lastValue) return true;

			if (determinationIndex == -1) {
				ascending = value > lastValue;
				determinationIndex = i;
			} else if ((ascending && value < lastValue) || (!ascending && value > lastValue))
				throw new IllegalArgumentException("array is not sorted, array[" + (determinationIndex - 1) + "] = " + sortedArray[determinationIndex - 1] + "array[" + determinationIndex + "] = " + sortedArray[determinationIndex] + "array[" + (i - 1) + "] = " + sortedArray[i - 1] + "array[" + i + "] = " + sortedArray[i]);
			lastValue = value;
		}

		return false;
	}

	/**
	 * Indicates whether the specified array contains the specified value.
	 *
	 * @param array array.
	 * @param value value to search for.
	 * @return <code>true</code> if the specified <code>array</code> contains <code>value</code>.
	 */
	public static boolean contains(long[] array, long value) {
		return indexOf(array, value) != -1;
	}

	public static int binarySearchClosest(long[] sortedArray, long value) {
		// A one-element array gives 0 for any value; an empty array falls through and yields -1.
		if (sortedArray.length == 1) return 0;
		assert isSorted(sortedArray);

		int res = Arrays.binarySearch(sortedArray, value);
		if (res >= 0) return res;
		// res is now the insertion point: the index of the first element greater than value.
		res = -(res + 1);
		// Values beyond either end clamp to the nearest end index.
		if (res == sortedArray.length) return sortedArray.length - 1;
		if (res == 0) return 0;
		long low = sortedArray[res - 1];
		long high = sortedArray[res];
		// Ties go to the higher index; for example, 15 in {10, 20} returns 1.
		if ((value - low) < (high - value)) return res - 1;
		return res;
	}

	/**
	 * Returns the smallest value in the specified <code>array</code>.
	 *
	 * @param array array.
	 * @return the smallest value in the specified <code>array</code> or <code>Long.MAX_VALUE</code> if <code>array.length == 0</code>.
	 * @throws IllegalArgumentException if <code>array == null</code>.
	 */
	public static long min(long[] array) {
		if (array == null) throw new IllegalArgumentException("array == null");

		if (array.length == 0) return Long.MAX_VALUE;

		long res = array[0];
		for (int i = 1; i < array.length; i++) {
			long v = array[i];
			if (v < res) res = v;
		}
		return res;
	}

	public static long min(long[] array, long missingValue) {
		if (array == null) throw new IllegalArgumentException("array == null");

		// missingValue entries are skipped, and an all-missing or empty array returns
		// missingValue. Because Long.MAX_VALUE doubles as "none found", a true minimum of
		// Long.MAX_VALUE also yields missingValue.
		long res = Long.MAX_VALUE;
		for (int i = 0; i < array.length; i++) {
			long v = array[i];
			if ((v != missingValue) && (v < res)) res = v;
		}
		if (res == Long.MAX_VALUE) return missingValue;
		return res;
	}

	/**
	 * Returns the largest value in the specified <code>array</code>.
	 *
	 * @param array array.
	 * @return the largest value in the specified <code>array</code> or <code>Long.MIN_VALUE</code> if <code>array.length == 0</code>.
	 */
	public static long max(long[] array) {
		// There is no argument check, so a null array throws NullPointerException here.
		if (array.length == 0) return Long.MIN_VALUE;
		long res = array[0];
		for (int i = 1; i < array.length; i++) {
			long v = array[i];
			if (v > res) res = v;
		}
		return res;
	}

	/**
	 * Counts the specified value in the specified <code>array</code>.
	 *
	 * @param array array.
	 * @param value value to count.
	 * @return the number of elements in <code>array</code> that are equal to <code>value</code>.
	 */
	public static int count(long[] array, long value) {
		int res = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) res++;
		}
		return res;
	}

	/**
	 * Creates an array that contains a sequence of integer values between <code>firstValue</code> and <code>lastValue</code>.
	 * This function can be used to easily create indices.
	 *
	 * @param firstValue first value.
	 * @param lastValue  last value.
	 * @return an array that contains a sequence of all integer values between <code>firstValue</code> and
	 *         <code>lastValue</code> inclusive.
	 */
	public static long[] create(long firstValue, long lastValue) {
		return create(firstValue, lastValue, 1);
	}

	public static long[] create(long firstValue, long lastValue, long step) {
		// The count truncates toward zero; for example, create(0, 10, 3) gives {0, 3, 6, 9}. A
		// step of 0 throws ArithmeticException. A lastValue below firstValue gives an empty array
		// or a NegativeArraySizeException, e.g. create(5, 4) is empty and create(5, 3) throws.
		int count = (int) (((lastValue - firstValue) / step) + 1);
		long[] res = new long[count];

		if (step == 1) {
			for (int i = 0; i < res.length; i++) {
				res[i] = firstValue + i;
			}
		} else {
			for (int i = 0; i < res.length; i++) {
				res[i] = firstValue + i * step;
			}
		}
		return res;
	}

	/**
	 * Merges two sorted arrays into a new array that is also sorted.
	 *
	 * @param sortedA a sorted array.
	 * @param sortedB a sorted array.
	 * @return an array that is the merged result of <code>sortedA</code> and <code>sortedB</code>.
	 */
	public static long[] merge(long[] sortedA, long[] sortedB) {
		return merge(sortedA, 0, sortedA.length, sortedB, 0, sortedB.length);
	}

	/**
	 * Merges two sorted arrays into a new array that is also sorted.
	 *
	 * @param sortedA a sorted array.
	 * @param aPos    a position.
	 * @param aLength a length.
	 * @param sortedB a sorted array.
	 * @param bPos    a position.
	 * @param bLength a length.
	 * @return an array that is the merged result of <code>sortedA</code> and <code>sortedB</code>.
	 * @throws IllegalArgumentException if <code>aPos &lt; 0 || aLength &lt; 0 || aPos + aLength &gt; sortedA.length || bPos &lt;
	 *                                  0 || bLength &lt; 0 || bPos + bLength &gt; sortedB.length</code>.
	 */
	public static long[] merge(long[] sortedA, int aPos, int aLength, long[] sortedB, int bPos, int bLength) {
		checkArg("a", sortedA, aPos, aLength);
		checkArg("b", sortedB, bPos, bLength);

		if ((aLength == 0) && (bLength == 0)) return EMPTY_ARRAY;
		if (aLength == 0) {
			// The whole array is returned as is, so the result may alias an input.
			if ((bPos == 0) && (bLength == sortedB.length)) return sortedB;

			long[] res = new long[bLength];
			System.arraycopy(sortedB, bPos, res, 0, bLength);
			return res;
		}
		if (bLength == 0) {
			if ((aPos == 0) && (aLength == sortedA.length)) return sortedA;

			long[] res = new long[aLength];
			System.arraycopy(sortedA, aPos, res, 0, aLength);
			return res;
		}

		// Get size of resulting array
		int count = 1;
		long a = sortedA[aPos];
		long b = sortedB[bPos];
		// This counting pass mirrors the fill pass below. A value present in both inputs advances
		// both sides and is counted once, while duplicates within one input are all kept. An
		// exhausted side is set to Long.MAX_VALUE so that the other side keeps being taken; doneA
		// and doneB tell it from a real Long.MAX_VALUE.
		boolean doneA = false;
		boolean doneB = false;
		for (int i = aPos + 1, j = bPos + 1, n = aPos + aLength, m = bPos + bLength; (i < n) || (j < m); count++) {
			boolean incI = (a <= b);
			boolean incJ = (b <= a);
			doneA |= incI && (i == n);
			doneB |= incJ && (j == m);
			if (incI) a = (i < n) ? sortedA[i++] : Long.MAX_VALUE;
			if (incJ) b = (j < m) ? sortedB[j++] : Long.MAX_VALUE;
		}
		// The loop stops with a and b still pending. They add one more item unless they are equal
		// or one side is already exhausted. For example, {1, 3} and {2, 3} leave 3 and 3 pending,
		// counted once, giving {1, 2, 3}.
		if (!((a == b) || doneA || doneB)) count++;

		long[] res = new long[count];

		// Fill result
		a = sortedA[aPos];
		b = sortedB[bPos];
		int k = 0;
		int ia = aPos + 1, jb = bPos + 1;
		int endA = aPos + aLength, endB = bPos + bLength;
		while ((ia < endA) || (jb < endB)) {
			boolean incI = (a <= b);
			boolean incJ = (b <= a);

			res[k] = incI ? a : b;

			if (incI) a = (ia < endA) ? sortedA[ia++] : Long.MAX_VALUE;
			if (incJ) b = (jb < endB) ? sortedB[jb++] : Long.MAX_VALUE;

			k++;
		}

		// Writes the pending values, smaller first; equal pending values were counted once, so the
		// second write is skipped by k == count.
		if (k != count) res[k++] = (a < b) ? a : b;
		if (k != count) res[k] = (a > b) ? a : b;

		return res;
	}

	public static Long[] box(long[] array) {
		Long[] res = new Long[array.length];
		for (int i = 0; i < array.length; i++) {
			res[i] = new Long(array[i]);
		}
		return res;
	}

	public static long[] unbox(Long[] array) {
		long[] res = new long[array.length];
		for (int i = 0; i < array.length; i++) {
			// Auto-unboxing throws NullPointerException on a null element; the overload with
			// nullValue substitutes instead.
			res[i] = array[i];
		}
		return res;
	}

	public static long[] unbox(Long[] array, long nullValue) {
		long[] res = new long[array.length];
		for (int i = 0; i < array.length; i++) {
			Long value = array[i];
			// Null entries become nullValue.
			res[i] = (value == null) ? nullValue : value;
		}
		return res;
	}

	/**
	 * pos + length == array.length is allowed, so an empty part at the very end is valid.
	 */
	public static void checkArg(String arrayName, long[] array, int pos, int length) {
		if (array == null) throw new IllegalArgumentException(arrayName + " == null");
		if (pos < 0) throw new IllegalArgumentException(arrayName + "pos < 0 " + pos + " < 0");
		if (length < 0) throw new IllegalArgumentException(arrayName + "length < 0 " + length + " < 0");
		if ((pos + length) > array.length)
			throw new IllegalArgumentException(arrayName + "pos + " + arrayName + "length > " + arrayName + ".length " + pos + " + " + length + " > " + array.length);
	}

	/**
	 * Creates an array of the specified <code>size</code> and copies the first <code>min(array.length,
	 * size)</code> elements from <code>array</code> into the new array.
	 *
	 * @param array array.
	 * @param size  size to create result.
	 * @return an array of <code>size</code> containing elements of <code>array</code>
	 * @throws IllegalArgumentException if <code>array == null || size &lt; 0</code>.
	 */
	public static long[] resize(long[] array, int size) {
		if (array == null) throw new IllegalArgumentException("array == null");
		if (size < 0) throw new IllegalArgumentException("size < 0");

		// Size 0 returns the shared EMPTY_ARRAY, and an unchanged size returns the same instance
		// rather than a copy.
		if (size == 0) return EMPTY_ARRAY;

		int oldSize = array.length;
		if (oldSize == size) return array;

		// When growing, the extra slots are zero.
		long[] res = new long[size];
		int preservedSize = (size < oldSize) ? size : oldSize;
		if (preservedSize > 0) System.arraycopy(array, 0, res, 0, preservedSize);
		return res;
	}

	/**
	 * Copies the content of a source array into a destination array.
	 *
	 * @param src source array.
	 * @param dst destination array.
	 * @throws IllegalArgumentException if <code>src == null</code> or <code>dst == null</code> or <code>src.length !=
	 *                                  dst.length</code>.
	 */
	public static void copy(long[] src, long[] dst) {
		if (src == null) throw new IllegalArgumentException("src == null");
		if (dst == null) throw new IllegalArgumentException("dest == null");

		int srcLength = src.length;
		int dstLength = dst.length;
		if (srcLength != dstLength) throw new IllegalArgumentException("src.length != dst.length");

		System.arraycopy(src, 0, dst, 0, srcLength);
	}

	/**
	 * Returns a copy of the specified array beginning at index <code>beginIndex</code> to the end of the array.
	 *
	 * @param array array.
	 * @param beginIndex begin index.
	 * @return a copy of the specified array beginning at index <code>beginIndex</code> to the end of the array.
	 */
	public static long[] subArray(long[] array, int beginIndex) {
		return subArray(array, beginIndex, array.length);
	}

	/**
	 * Returns a copy of the specified array beginning at <code>beginIndex</code> until (exclusive) <code>endIndex</code>.
	 * @param array array.
	 * @param beginIndex begin index.
	 * @param endIndex end index (exclusive).
	 * @return a copy of the specified array beginning at <code>beginIndex</code> until (exclusive) <code>endIndex</code>.
	 */
	public static long[] subArray(long[] array, int beginIndex, int endIndex) {
		if (array == null) throw new IllegalArgumentException("anArray == null");

		// Only null is checked. A negative length throws NegativeArraySizeException, and an
		// out-of-range index throws from System.arraycopy.
		int length = endIndex - beginIndex;
		long[] res = new long[length];
		System.arraycopy(array, beginIndex, res, 0, length);
		return res;
	}

	/**
	 * Joins two arrays into a single array with the values from <code>array1</code> followed by the values from <code>array2</code>.
	 *
	 * @param array1 array 1.
	 * @param array2 array 2.
	 * @return <code>array1 + array2</code>.
	 */
	public static long[] join(long[] array1, long[] array2) {
		// Two nulls give null. When only one is null, a clone of the other is returned, so the
		// result never aliases an input.
		if (array1 == null && array2 == null) return null;
		if (array1 == null) return array2.clone();
		if (array2 == null) return array1.clone();

		long[] res = new long[array1.length + array2.length];
		System.arraycopy(array1, 0, res, 0, array1.length);
		System.arraycopy(array2, 0, res, array1.length, array2.length);
		return res;
	}

	/**
	 * Joins a sequence of arrays into a single array with the values from <code>arrays[0]</code> followed by the values from
	 * <code>arrays[1]</code> followed by ...
	 *
	 * @param arrays a series of arrays.
	 * @return <code>array[0] + array[1] + ...</code>.
	 */
	public static long[] join(long[][] arrays) {
		if (arrays == null) throw new IllegalArgumentException("arrays == null");

		long[] res = new long[countElements(arrays)];

		for (int i = 0, j = 0; i < arrays.length; i++) {
			long[] array = arrays[i];
			// Null entries are skipped, matching countElements, which sized res.
			if (array == null) continue;

			System.arraycopy(array, 0, res, j, array.length);
			j += array.length;
		}

		return res;
	}

	/**
	 * Splits <code>array</code> into an arrays of size <code>maxArrayLength</code> such that <code>split(join(array)) ==
	 * array</code>.
	 *
	 * @param array          array.
	 * @param maxArrayLength maximum array length.
	 * @return array split into sub arrays of <code>maxArrayLength</code>.
	 * @throws IllegalArgumentException if <code>array == null</code>.
	 */
	public static long[][] split(long[] array, int maxArrayLength) {
		if (array == null) throw new IllegalArgumentException("array == null");
		// An array that fits is wrapped as is, not copied.
		if (array.length <= maxArrayLength) return new long[][] { array };

		// For example, 10 items with maxArrayLength 4 give parts of 4, 4 and 2.
		int arrayCount = array.length / maxArrayLength;
		int restArrayLength = array.length % maxArrayLength;
		if (restArrayLength != 0) arrayCount++;

		long[][] res = new long[arrayCount][];
		for (int i = 0, n = array.length / maxArrayLength; i < n; i++) {
			long[] subArray = new long[maxArrayLength];
			System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
			res[i] = subArray;
		}

		if (restArrayLength != 0) {
			long[] subArray = new long[restArrayLength];
			System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
			res[arrayCount - 1] = subArray;
		}

		return res;
	}

	/**
	 * Ensures that <code>array</code> can contain at least <code>minCapacity</code> items.
	 *
	 * @param array       array.
	 * @param minCapacity minimum capacity.
	 * @return if <code>minCapacity &lt;= array.length</code> then <code>array</code> is returned. Otherwise a new array
	 *         is returned with a capacity that is greater than or equal to <code>minCapacity</code>.
	 * @throws IllegalArgumentException if <code>array == null</code>.
	 */
	public static long[] ensureCapacity(long[] array, int minCapacity) {
		if (array == null) throw new IllegalArgumentException("array == null");

		if (array.length >= minCapacity) return array;

		// Grows by half plus one; for example, minCapacity 10 gives 16. If minCapacity * 3
		// overflows int, the computed value falls below minCapacity, and minCapacity is used
		// instead.
		int newCapacity = (minCapacity * 3) / 2 + 1;
		if (newCapacity < minCapacity) {
			newCapacity = minCapacity;
		}

		long[] res = new long[newCapacity];
		// Slots past the old length are zero.
		System.arraycopy(array, 0, res, 0, array.length);
		return res;
	}

	/**
	 * Counts the number of elements in the specified array of arrays. <code>null</code> elements are not counted.
	 *
	 * @param arrays arrays.
	 * @return the amount of items in <code>arrays</code>.
	 * @throws IllegalArgumentException if <code>arrays == null</code>.
	 */
	public static int countElements(long[][] arrays) {
		if (arrays == null) throw new IllegalArgumentException("arrays == null");

		int res = 0;
		for (int i = 0; i < arrays.length; i++) {
			long[] array = arrays[i];
			if (array != null) res += array.length;
		}
		return res;
	}

	public static long[] clone(final long[] array) {
		// An empty input returns the shared EMPTY_ARRAY; a null input throws NullPointerException.
		if (array.length == 0) return LongArrayUtils.EMPTY_ARRAY;

		long[] res = new long[array.length];
		// Both branches give the same copy; short arrays are copied element by element.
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
