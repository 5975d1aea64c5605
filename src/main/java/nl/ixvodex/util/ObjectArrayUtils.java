package nl.ixvodex.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Utility methods to work with object arrays.
 */
@SuppressWarnings({"unchecked", "UnuseddeclaredSymbol"})
public class ObjectArrayUtils {

    public static final Object[] EMPTY_ARRAY = new Object[0];

    private ObjectArrayUtils() {
    }

    //============================================================================================================
    // Find objects, indices, and compare
    //============================================================================================================

    public static int indexOf(Object[] array, Object object) {
        return indexOf(array, 0, array.length, object);
    }

    // Searches only array[pos..pos+length-1]. Null is matched by reference and anything else by
    // equals.
    public static int indexOf(Object[] array, int pos, int length, Object object) {

        // check arguments
        checkArg("array", array, pos, length);

        if (object == null) {
            for (int i = pos, n = pos + length; i < n; i++)
                if (array[i] == null) return i;
        } else {
            for (int i = pos, n = pos + length; i < n; i++) {
                Object o = array[i];
                // The hash comparison skips equals for most mismatches. It depends on equal
                // objects having equal hash codes, as the Object contract requires.
                if (o != null && o.hashCode() == object.hashCode() && o.equals(object))
                    return i;
            }
        }
        return -1;
    }

    public static int lastIndexOf(Object[] array, Object object) {
        return lastIndexOf(array, 0, array.length, object);
    }

    // Scans backwards, so the highest matching index in the range is returned.
    public static int lastIndexOf(Object[] array, int pos, int length, Object object) {

        // check arguments
        checkArg("array", array, pos, length);

        if (object == null) {
            for (int i = pos + length - 1; i >= pos; i--)
                if (array[i] == null) return i;
        } else {
            for (int i = pos + length - 1; i >= pos; i--) {
                Object o = array[i];
                if (o != null && o.hashCode() == object.hashCode() && o.equals(object))
                    return i;
            }
        }
        return -1;
    }

    public static int indexOfReference(Object[] array, Object object) {
        return indexOfReference(array, 0, array.length, object);
    }

    // Matches by reference only, never by equals.
    public static int indexOfReference(Object[] array, int pos, int length, Object object) {

        // check arguments
        checkArg("array", array, pos, length);

        for (int i = pos, n = pos + length; i < n; i++)
            if (array[i] == object) return i;
        return -1;
    }

    // Each value is searched from the index just after the previous hit, falling back to a full
    // search. Repeated values therefore map to successive occurrences. [a,b,a] with [a,a,a] gives
    // 0, 2, 0, and a value that is absent gives -1.
    public static int[] indicesOf(Object[] array, Object[] values) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (values == null) throw new IllegalArgumentException("values == null");

        int[] res = new int[values.length];
        for (int i = 0, k = 0; i < res.length; i++, k++) {
            if (k != -1) k = indexOf(array, k, array.length - k, values[i]);
            if (k == -1) k = indexOf(array, values[i]);
            res[i] = k;
        }
        return res;
    }

    /**
     * @return <code>true</code> if specified array contains at least one non null element.
     */
    public static boolean containsNonNull(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        for (int i = 0; i < array.length; i++)
            if (array[i] != null) return true;
        return false;
    }

    public static boolean contains(Object[] array, Object object) {
        return indexOf(array, object) != -1;
    }

    public static boolean containsReference(Object[] array, Object object) {
        return indexOfReference(array, object) != -1;
    }

    //============================================================================================================
    // Cloning, duplicates
    //============================================================================================================

    public static void cloneSharedReferences(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        for (int i = 0; i < array.length; i++) {
            int index = ObjectArrayUtils.indexOfReference(array, array[i]);
            // Repeated nulls are not shared references and stay null.
            if (index != i && array[i] != null) array[i] = ObjectArrayUtils.clone(array[i]);
        }
    }

    // Only a public clone() is found through getMethod, so the class must override Object.clone as
    // public. If the invocation fails, a RuntimeException is thrown.
    public static <T> T clone(T object) {
        if (object == null) throw new IllegalArgumentException("object == null");

        // get clone method
        final Method method;
        try {
            method = object.getClass().getMethod("clone", null);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("object should support clone()");
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        }

        // invoke clone method
        T res = null;
        try {
            res = (T)method.invoke(object, null);
        } catch (IllegalAccessException e) {
            // a public clone of a class that is not public
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            // shouldn't happen because clone has no arguments
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // the underlying clone threw an exception
            throw new RuntimeException(e);
        }
        return res;
    }

    /**
     * Removes all null elements from the array.
     */
    public static <T> T[] removeNull(T[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        int j = 0;
        for (int i = 0; i < array.length; i++) {
            T o = array[i];
            if (o != null) array[j++] = o;
        }
        if (array.length == j) return array;
        return resize(array, j);
    }

    /**
     * Removes all occurrences of the second argument from the first.
     *
     * @return new array without the removed elements.
     */
    public static <T> T[] removeAll(T[] array, T elementToRemove) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (elementToRemove == null) throw new IllegalArgumentException("elementToRemove == null");
        ArrayList<T> res = new ArrayList<T>();
        for (int i = 0; i < array.length; i++)
            if (!elementToRemove.equals(array[i])) res.add(array[i]);
        return res.toArray(newInstance(array, res.size()));
    }

    /**
     * Removes trailing null elements.
     *
     * @param array source array
     * @return array without trailing elements, possibly the same array instance
     */
    public static <T> T[] removeTrailingNulls(T[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (array.length == 0)
            return array;
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] != null)
                return resize(array, i + 1);
        }
        return newInstance(array, 0);
    }

    /**
     * Removes duplicates from a sorted array.
     */
    public static <T> T[] removeDuplicates(T[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // The sort precondition is checked only when assertions are enabled. Equal elements must
        // be adjacent, because each element is compared only with the last one kept.
        assert isSorted(array);
        ArrayList<T> list = new ArrayList<T>();
        T last = null;
        for (int i = 0; i < array.length; i++) {
            T o = array[i];
            if (o == null) throw new IllegalArgumentException("array contains null");
            if (!o.equals(last)) {
                list.add(o);
                last = o;
            }
        }
        return list.toArray(newInstance(array, list.size()));
    }

    /**
     * @return <code>true</code> iff array is sorted in ascending order.
     */
    public static boolean isSorted(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (array.length <= 1) return true;
        Object[] sorted = array.clone();
        Arrays.sort(sorted);
        Comparable previous = (Comparable)array[0];
        for (int i = 1; i < array.length; i++) {
            Comparable object = (Comparable)array[i];
            if (object.compareTo(previous) < 0) return false;
            previous = object;
        }
        return true;
    }

    public static <T> T[] removeAll(T[] array, T[] elementsToRemove) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (elementsToRemove == null) throw new IllegalArgumentException("elementsToRemove == null");
        ArrayList<T> res = new ArrayList<T>();
        for (int i = 0; i < array.length; i++)
            if (!contains(elementsToRemove, array[i])) res.add(array[i]);
        return res.toArray(newInstance(array, res.size()));
    }

    public static <T> T[] retainAll(T[] array, T[] elementsToRetain) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (elementsToRetain == null) throw new IllegalArgumentException("elementsToRetain == null");
        ArrayList<T> res = new ArrayList<T>();
        for (int i = 0; i < array.length; i++)
            if (contains(elementsToRetain, array[i])) res.add(array[i]);
        return res.toArray(newInstance(array, res.size()));
    }

    /**
     * @return <code>true</code> iff array contains duplicates; requires the array to be sorted.
     */
    public static boolean containsDuplicates(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        // Only neighbours are compared, so duplicates are found only when the array is sorted. A
        // null after index 0 throws NullPointerException.
        assert isSorted(array);
        if (array.length <= 1) return false;
        Object previous = array[0];
        for (int i = 1; i < array.length; i++) {
            Object object = array[i];
            if (object.equals(previous)) return true;
            previous = object;
        }
        return false;
    }

    // Two null arrays are equal and one null array differs from anything. Otherwise the ranges are
    // compared element-wise, and null equals only null.
    public static boolean equals(Object[] a, int aPos, int aLength, Object[] b, int bPos, int bLength) {

        // quick check whether both arrays are non null
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;

        // check argument values
        checkArg("a", a, aPos, aLength);
        checkArg("b", b, bPos, bLength);

        // quick check on array length
        if (aLength != bLength) return false;

        // same array compare
        if (a == b && aPos == bPos) return true;

        // compare all elements
        for (int i = aPos, j = bPos, n = aPos + aLength; i < n; i++, j++) {
            Object ao = a[i];
            Object bo = b[j];
            if (ao == null ? bo != null : !ao.equals(bo))
                return false;
        }
        return true;
    }

    /**
     * @return <code>true</code> iff there is at least one null element in the array
     */
    public static boolean containsNull(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        for (int i = 0; i < array.length; i++)
            if (array[i] == null) return true;
        return false;
    }

    // Indices may repeat or come in any order; an out-of-bounds index throws
    // ArrayIndexOutOfBoundsException.
    public static <T> T[] select(T[] array, int[] indices) {
        if (array == null) throw new IllegalArgumentException("array == null");
        if (indices == null) throw new IllegalArgumentException("indices == null");
        T[] res = newInstance(array, indices.length);
        for (int i = 0; i < res.length; i++)
            res[i] = array[indices[i]];
        return res;
    }

    //============================================================================================================
    // Resize methods
    //============================================================================================================

    public static void checkArg(final String arrayName, final Object[] array, final int pos, final int length) {
        if (array == null)
            throw new IllegalArgumentException(arrayName + " == null");
        if (pos < 0)
            throw new IllegalArgumentException(arrayName + "pos < 0 " + pos + " < 0");
        if (length < 0)
            throw new IllegalArgumentException(arrayName + "length < 0 " + length + " < 0");
        if (pos + length > array.length)
            throw new IllegalArgumentException(arrayName + "pos + " + arrayName + "length > " + arrayName + ".length"
                    + " " + pos + " + " + length + " > " + array.length);
    }

    /**
     * Creates a new array with the same component type as <code>array</code>
     * with length <code>size</code>. Then copies first values from the
     * original array to the new array; remaining values are null.
     * If the specified size is equal to the size of the original array, then the
     * original array is simply returned.
     *
     * @param array the array to resize
     * @param size  the new size of the array
     * @return a resized array
     */
    public static <T> T[] resize(T[] array, int size) {
        int oldSize = array.length;
        // Returns the same instance when the size is unchanged. Growing pads with null and
        // shrinking drops the tail.
        if (oldSize == size) return array;
        T[] res = newInstance(array, size);
        int preservedSize = size < oldSize ? size : oldSize;
        if (preservedSize > 0) System.arraycopy(array, 0, res, 0, preservedSize);
        return res;
    }

    // copies content of src to dest.
    public static <T> void copy(T[] src, T[] dest) {
        // Lengths must match exactly; dest is not resized.
        if (src.length != dest.length) {
            throw new IllegalArgumentException("src.length != dst.length");
        }
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    public static <T> void copy(T[] src, Collection<T> dst) {
        for (T o : src) {
            dst.add(o);
        }
    }

    public static <T> T[] subArray(T[] array, int beginIndex) {
        return subArray(array, beginIndex, array.length);
    }

    /**
     * Returns a sub array of the specified array. The sub array begins at
     * the specified <tt>beginIndex</tt> and includes the element at the specified
     * <tt>endIndex</tt> - 1.
     *
     * @param array      the array to compute the subset of
     * @param beginIndex the beginning index, inclusive.
     * @param endIndex   the ending index, exclusive.
     * @return the sub array
     */
    public static <T> T[] subArray(T[] array, int beginIndex, int endIndex) {
        if (array == null) throw new IllegalArgumentException("anArray == null");
        int length = endIndex - beginIndex;
        // endIndex is exclusive, so [a,b,c] with 1..3 gives [b,c].
        T[] res = newInstance(array, length);
        System.arraycopy(array, beginIndex, res, 0, length);
        return res;
    }

    public static <T> T[] join(T[] array1, T[] array2) {
        if (array1 == null && array2 == null) return null;
        // With one side null, a shallow copy of the other is returned, never the instance itself.
        if (array1 == null) return array2.clone();
        if (array2 == null) return array1.clone();
        // The result takes the component type of array1, so elements of array2 must be storable in
        // it or arraycopy throws ArrayStoreException.
        T[] res = newInstance(array1, array1.length + array2.length);
        System.arraycopy(array1, 0, res, 0, array1.length);
        System.arraycopy(array2, 0, res, array1.length, array2.length);
        return res;
    }

    public static <T> T[] join(T[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");

        // create empty array of right type
        T[] res = (T[])Array.newInstance(arrays.getClass().getComponentType().getComponentType(), countElements(arrays));
        for (int i = 0, j = 0; i < arrays.length; i++) {
            T[] array = arrays[i];
            if (array != null) {
                System.arraycopy(array, 0, res, j, array.length);
                j += array.length;
            }
        }
        return res;
    }

    public static <T> T[][] split(T[] array, int maxArrayLength) {
        if (array == null) throw new IllegalArgumentException("array == null");

        // shortcut
        if (array.length <= maxArrayLength) {
            // Returns the input array itself as the only chunk, not a copy.
            T[][] res = (T[][])Array.newInstance(array.getClass(), 1);
            res[0] = array;
            return res;
        }

        // calculate number of arrays
        int arrayCount = array.length / maxArrayLength;
        int restArrayLength = array.length % maxArrayLength;
        if (restArrayLength != 0) arrayCount++;

        // create split
        T[][] res = (T[][])Array.newInstance(array.getClass(), arrayCount);
        for (int i = 0, n = array.length / maxArrayLength; i < n; i++) {
            T[] subArray = newInstance(array, maxArrayLength);
            System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
            res[i] = subArray;
        }

        // rest
        if (restArrayLength != 0) {
            T[] subArray = newInstance(array, restArrayLength);
            System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
            res[arrayCount - 1] = subArray;
        }
        return res;
    }

    public static <T> T[] ensureCapacity(T[] array, int minCapacity) {
        int oldCapacity = array.length;
        if (oldCapacity >= minCapacity) {
            return array;
        } else {
            // Grows past the requested size to spread out repeated growth. minCapacity 10 gives
            // 16.
            int newCapacity = (minCapacity * 3) / 2 + 1;
            // Covers minCapacity * 3 wrapping to a negative int.
            if (newCapacity < minCapacity) newCapacity = minCapacity;
            T[] res = newInstance(array, newCapacity);
            System.arraycopy(array, 0, res, 0, oldCapacity);
            return res;
        }
    }

    public static int countElements(Object[][] arrays) {
        if (arrays == null) throw new IllegalArgumentException("arrays == null");
        int res = 0;
        for (int i = 0; i < arrays.length; i++) {
            Object[] array = arrays[i];
            if (array != null)
                res += array.length;
        }
        return res;
    }

    /**
     * Creates a new array with the same component type as <code>arrayType</code>.
     *
     * @return a new array instance.
     */
    public static <T> T[] newInstance(T[] arrayType, int size) {
        // Uses the runtime component type, so a String[] passed as Object[] produces a String[].
        return (T[])Array.newInstance(arrayType.getClass().getComponentType(), size);
    }

    public static String[] toStringArray(Object[] array) {
        if (array == null) throw new IllegalArgumentException("array == null");
        String[] res = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            Object o = array[i];
            // Null elements stay null in the result.
            if (o != null)
                res[i] = o.toString();
        }
        return res;
    }

    public static int count(Object[] array, Object value) {
        return count(array, 0, array.length, value);
    }

    public static int count(Object[] array, int pos, int length, Object value) {

        // check arguments
        checkArg("array", array, pos, length);

        int res = 0;
        if (value == null) {
            for (int i = pos, n = pos + length; i < n; i++)
                if (array[i] == null) res++;
        } else {
            // Counts by reference, not by equals as indexOf does.
            for (int i = pos, n = pos + length; i < n; i++)
                if (array[i] == value) res++;
        }
        return res;
    }

}
