/*
 * Deprecated forwarding class whose two copy overloads pass their arguments unchanged to the
 * matching BinaryUtils.copy: one from bytes to ints with a source number type and byte order, the
 * other from ints to bytes.
 */
package nl.ixvodex.util;

import java.nio.ByteOrder;

/**
 * @deprecated replaced by {@link BinaryUtils}
 */
@Deprecated
public class ArrayUtils {
    /**
     * Private constructor, so the class only serves its static methods.
     */
    private ArrayUtils() {
    }

    public static void copy(byte[] src, int srcPos, int srcLength,
                            int[] dest, int destPos, int destLength,
                            NumberType srcNumberType, ByteOrder srcByteOrder) {
        BinaryUtils.copy(src, srcPos, srcLength, dest, destPos, destLength, srcNumberType, srcByteOrder);
    }

    public static void copy(int[] src, int srcPos, int srcLength,
                            byte[] dest, int destPos, int destLength,
                            ByteOrder destByteOrder) {
        BinaryUtils.copy(src, srcPos, srcLength, dest, destPos, destLength, destByteOrder);
    }
}
