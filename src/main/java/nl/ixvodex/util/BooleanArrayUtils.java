/*
 * Static helpers for primitive boolean arrays: boxing, counting, copying, slicing, joining,
 * splitting and growing. Most methods return new arrays, but some return an input unchanged when
 * no work is needed: split below the limit, ensureCapacity with room, and resize to the same
 * length. Resize to zero returns the shared EMPTY_ARRAY, so callers cannot assume they get a fresh
 * array.
 */
package nl.ixvodex.util;

public class BooleanArrayUtils {
    private BooleanArrayUtils() {
    }

    /**
     * Has no elements to change, so one instance is shared.
     */
    public static final boolean[] EMPTY_ARRAY = new boolean[0];

    public static Boolean[] box(boolean[] array) {
        Boolean[] res = new Boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            boolean value = array[i];
            res[i] = value ? Boolean.TRUE : Boolean.FALSE;
        }
        return res;
    }

    public static boolean[] unbox(Boolean[] array) {
        boolean[] res = new boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            // Auto-unboxing throws NullPointerException on a null element; the overload with
            // nullValue maps nulls instead.
            res[i] = array[i];
        }
        return res;
    }

    public static boolean[] unbox(Boolean[] array, boolean nullValue) {
        boolean[] res = new boolean[array.length];
        for (int i = 0; i < array.length; i++) {
            Boolean value = array[i];
            res[i] = value == null ? nullValue : value;
        }
        return res;
    }

    public static int countValue(boolean[] array, boolean value) {
        int res = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value)
                res++;
        }
        return res;
    }

    public static void copy(boolean[] src, boolean[] dest) {
        if (src == null)
            throw new IllegalArgumentException("src == null");
        if (dest == null)
            throw new IllegalArgumentException("dest == null");
        int srcLength = src.length;
        int dstLength = dest.length;
        // The lengths must match exactly; this method never copies only part of an array.
        if (srcLength != dstLength)
            throw new IllegalArgumentException("src.length != dst.length");
        System.arraycopy(src, 0, dest, 0, srcLength);
    }

    public static boolean[] subArray(boolean[] array, int beginIndex) {
        return subArray(array, beginIndex, array.length);
    }

    /**
     * endIndex is exclusive: (array, 2, 5) copies elements 2, 3 and 4.
     */
    public static boolean[] subArray(boolean[] array, int beginIndex, int endIndex) {
        if (array == null)
            throw new IllegalArgumentException("anArray == null");
        int length = endIndex - beginIndex;
        boolean[] res = new boolean[length];
        System.arraycopy(array, beginIndex, res, 0, length);
        return res;
    }

    public static boolean[] join(boolean[] array1, boolean[] array2) {
        // Returns null only when both inputs are null. With one null input the other is cloned, so
        // the result never aliases an input.
        if (array1 == null && array2 == null)
            return null;
        if (array1 == null)
            return array2.clone();
        if (array2 == null)
            return array1.clone();
        boolean[] res = new boolean[array1.length + array2.length];
        System.arraycopy(array1, 0, res, 0, array1.length);
        System.arraycopy(array2, 0, res, array1.length, array2.length);
        return res;
    }

    public static boolean[] join(boolean[][] arrays) {
        if (arrays == null)
            throw new IllegalArgumentException("arrays == null");
        // The result is sized with countElements, which skips null entries just as the copy loop
        // does.
        boolean[] res = new boolean[countElements(arrays)];
        int j = 0;
        for (int i = 0; i < arrays.length; i++) {
            boolean[] array = arrays[i];
            if (array == null)
                continue;
            System.arraycopy(array, 0, res, j, array.length);
            j += array.length;
        }
        return res;
    }

    public static boolean[][] split(boolean[] array, int maxArrayLength) {
        if (array == null)
            throw new IllegalArgumentException("array == null");

        // An array within the limit is returned as the single element, without a copy.
        if (array.length <= maxArrayLength)
            return new boolean[][]{array};

        // Example: length 10 with max 4 gives 2 full arrays of 4 plus a rest of 2, so 3 arrays,
        // and the rest starts at (3-1)*4 = 8.
        int arrayCount = array.length / maxArrayLength;
        int restArrayLength = array.length % maxArrayLength;
        if (restArrayLength != 0)
            ++arrayCount;

        boolean[][] res = new boolean[arrayCount][];
        for (int n = array.length / maxArrayLength, i = 0; i < n; i++) {
            boolean[] subArray = new boolean[maxArrayLength];
            System.arraycopy(array, i * maxArrayLength, subArray, 0, maxArrayLength);
            res[i] = subArray;
        }
        if (restArrayLength != 0) {
            boolean[] subArray = new boolean[restArrayLength];
            System.arraycopy(array, (arrayCount - 1) * maxArrayLength, subArray, 0, restArrayLength);
            res[arrayCount - 1] = subArray;
        }
        return res;
    }

    public static boolean[] ensureCapacity(boolean[] array, int minCapacity) {
        if (array == null)
            throw new IllegalArgumentException("array == null");
        if (array.length >= minCapacity)
            return array;

        // Grows by about half: minCapacity 10 gives 16. If the multiplication overflows, the
        // result falls below minCapacity, and minCapacity is used instead.
        int newCapacity = (minCapacity * 3) / 2 + 1;
        if (newCapacity < minCapacity)
            newCapacity = minCapacity;
        boolean[] res = new boolean[newCapacity];
        System.arraycopy(array, 0, res, 0, array.length);
        return res;
    }

    public static int countElements(boolean[][] arrays) {
        if (arrays == null)
            throw new IllegalArgumentException("arrays == null");
        int res = 0;
        for (int i = 0; i < arrays.length; i++) {
            boolean[] array = arrays[i];
            if (array != null)
                res += array.length;
        }
        return res;
    }

    public static boolean[] resize(boolean[] array, int size) {
        if (array == null)
            throw new IllegalArgumentException("array == null");
        if (size < 0)
            throw new IllegalArgumentException("size < 0");
        if (size == 0)
            return EMPTY_ARRAY;

        int oldSize = array.length;
        if (oldSize == size)
            return array;

        boolean[] res = new boolean[size];
        // Copies the shorter of the two lengths, and new tail elements stay false. Example:
        // resizing 5 to 3 keeps elements 0 to 2, while 3 to 5 adds two false values.
        int preservedSize = size < oldSize ? size : oldSize;
        if (preservedSize > 0)
            System.arraycopy(array, 0, res, 0, preservedSize);
        return res;
    }
}
