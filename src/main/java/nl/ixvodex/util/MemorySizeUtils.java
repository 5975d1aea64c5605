/*
 * Gives rough byte sizes of strings and primitive or reference arrays. Each size is a fixed header
 * constant plus the element count times the element width in bytes, and a null input counts as 0.
 */
package nl.ixvodex.util;

/**
 * Compute memory size of various java data structures.
 */ 
public class MemorySizeUtils {
    public static final int OBJECT_HEADER_SIZE = 4;
    public static final int ARRAY_HEADER_SIZE = 16;
    public static final int REFERENCE_SIZE = 4;
    public static final int STRING_HEADER_SIZE = 40;

    private MemorySizeUtils() {
    }

    public static int sizeOf(String o) {
        // Two bytes per char. For example, "abc" gives 40 + 2*3 = 46.
        return o == null ? 0 : STRING_HEADER_SIZE + 2 * o.length();
    }

    public static int sizeOf(int[] o) {
        // Integer.SIZE / Byte.SIZE is 4, so ten ints give 16 + 10*4 = 56.
        return o == null ? 0 : ARRAY_HEADER_SIZE + o.length * (Integer.SIZE / Byte.SIZE);
    }

    public static int sizeOf(byte[] o) {
        return o == null ? 0 : ARRAY_HEADER_SIZE + o.length * (Byte.SIZE / Byte.SIZE);
    }

    public static int sizeOf(short[] o) {
        return o == null ? 0 : ARRAY_HEADER_SIZE + o.length * (Short.SIZE / Byte.SIZE);
    }

    public static int sizeOf(double[] o) {
        return o == null ? 0 : ARRAY_HEADER_SIZE + o.length * (Double.SIZE / Byte.SIZE);
    }

    public static int sizeOf(long[] o) {
        return o == null ? 0 : ARRAY_HEADER_SIZE + o.length * (Long.SIZE / Byte.SIZE);
    }

    public static int sizeOfPointers(Object[] array) {
        // Counts only the reference slots, not the objects they point to.
        return array == null ? 0 : ARRAY_HEADER_SIZE + array.length * (REFERENCE_SIZE);
    }
}
