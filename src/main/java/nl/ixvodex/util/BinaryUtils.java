package nl.ixvodex.util;

import java.nio.ByteOrder;

/**
 * Static helpers that convert between byte arrays and primitive arrays. Overloads without a byte
 * order use big endian. Every copy first requires the byte length to equal the element count times
 * the bytes per element.
 */
public class BinaryUtils {
    /**
     * The private constructor keeps this class from being instantiated, since it only holds static
     * methods.
     */
    private BinaryUtils() {
    }

    /**
     * Copies the given byte array region into the given array region according to the source number type.
     *
     * @param src           the source bytes.
     * @param srcOff        the first element to access in the source bytes.
     * @param srcLen        the number of source elements to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination array.
     * @param dstLen        the length of the destination array to copy.
     * @param srcNumberType the number type used for the conversion.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, int[] dst, int dstOff, int dstLen, NumberType srcNumberType) {
        // The default byte order for this overload is big endian, so the most significant byte
        // comes first.
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, srcNumberType, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given byte array region into the given array region according to the source number type and byte order.
     *
     * @param src           the source bytes.
     * @param srcOff        the first element to access in the source bytes.
     * @param srcLen        the number of source elements to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination array.
     * @param dstLen        the length of the destination array to copy.
     * @param srcNumberType the number type used for the conversion.
     * @param srcByteOrder  the byte order used for the conversion.
     * @see ByteOrder
     */
    public static void copy(byte[] src, int srcOff, int srcLen, int[] dst, int dstOff, int dstLen, NumberType srcNumberType, ByteOrder srcByteOrder) {
        if (src == null) throw new IllegalArgumentException("src == null");
        if (dst == null) throw new IllegalArgumentException("dest == null");
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        IntArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // srcLen counts bytes and dstLen counts elements. For example, three INT2 values need
        // exactly 6 source bytes; 5 or 7 bytes are rejected before anything is written.
        if (srcLen != dstLen * srcNumberType.getSize())
            throw new IllegalArgumentException("srcLength  != destLength * srcNumberType.getSize()");
        if (srcNumberType == null) throw new IllegalArgumentException("srcNumberType == null");
        if (srcByteOrder == null) throw new IllegalArgumentException("srcByteOrder == null");

        // i walks destination elements up to n, and j walks source bytes. Each element moves j
        // forward by the byte size of srcNumberType.
        int i = dstOff;
        int n = dstOff + dstLen;
        int j = srcOff;
        if (srcByteOrder == ByteOrder.BIG_ENDIAN) {
            if (srcNumberType == NumberType.INT4)
                // by convention INT4 means that the most significant byte is the sign because
                // the read int can be between INT_MIN ... INT_MAX
                while (i < n) {
                    // The & 0xFF undoes Java's sign extension of bytes, so a byte of 0xFF is 255
                    // here and not -1. Otherwise it would set every higher bit in the combined
                    // value.
                    int ch1 = src[j++] & 0xFF;
                    int ch2 = src[j++] & 0xFF;
                    int ch3 = src[j++] & 0xFF;
                    int ch4 = src[j++] & 0xFF;
                    // A leading byte of 0x80 or above lands in bit 31 and makes the int negative.
                    // For example, 0x80 0x00 0x00 0x00 gives Integer.MIN_VALUE, which is what INT4
                    // means.
                    dst[i++] = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
                }
            else if (srcNumberType == NumberType.UINT3)
                while (i < n) {
                    int ch1 = src[j++] & 0xFF;
                    int ch2 = src[j++] & 0xFF;
                    int ch3 = src[j++] & 0xFF;
                    // Three bytes always give a non-negative value from 0 to 16777215. For
                    // example, 0x01 0x02 0x03 gives 65536 + 512 + 3 = 66051.
                    dst[i++] = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
                }
            else if (srcNumberType == NumberType.INT2)
                // by convention INT2 means that the most significant byte is the sign because
                // the read short can be between SHORT_MIN ... SHORT_MAX
                while (i < n) {
                    int ch1 = src[j++] & 0xFF;
                    int ch2 = src[j++] & 0xFF;
                    // The (short) cast puts bit 15 in the sign. For example, 0xFF 0xFE gives
                    // 65534, which becomes -2 when widened back to int.
                    dst[i++] = (short) ((ch1 << 8) + (ch2 << 0));
                }
            else if (srcNumberType == NumberType.UINT2)
                while (i < n) {
                    int ch1 = src[j++] & 0xFF;
                    int ch2 = src[j++] & 0xFF;
                    // Without the cast the same bytes stay unsigned, so 0xFF 0xFE stores 65534.
                    dst[i++] = ((ch1 << 8) + (ch2 << 0));
                }
            else if (srcNumberType == NumberType.INT1)
                while (i < n) dst[i++] = src[j++];
            else if (srcNumberType == NumberType.UINT1)
                while (i < n) dst[i++] = (src[j++] & 0xFF);
            else throw new IllegalArgumentException("unsupported number type " + srcNumberType);
        } else
        if (srcNumberType == NumberType.INT4) {
            // by convention INT4 means that the most significant byte is the sign because
            // the read int can be between INT_MIN ... INT_MAX
            while (i < n) {
                // In little-endian order the first byte read is the least significant. The
                // variables are named in reverse so the combining formula below matches the
                // big-endian one.
                int ch4 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
            }
        } else if (srcNumberType == NumberType.UINT3) {
            while (i < n) {
                int ch3 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
            }
        } else if (srcNumberType == NumberType.INT2) {
            // by convention INT2 means that the most significant byte is the sign because
            // the read short can be between SHORT_MIN ... SHORT_MAX
            while (i < n) {
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = ((short) ((ch1 << 8) + (ch2 << 0)));
            }
        } else if (srcNumberType == NumberType.UINT2) {
            while (i < n) {
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = ((ch1 << 8) + (ch2 << 0));
            }
        } else if (srcNumberType == NumberType.INT1)
            while (i < n) dst[i++] = src[j++];
        else if (srcNumberType == NumberType.UINT1)
            while (i < n) dst[i++] = (src[j++] & 0xFF);
        else throw new IllegalArgumentException("unsupported number type " + srcNumberType);

    }

    /**
     * Copies the given byte array region into the given array region according to the source number type, reading
     * byte pairs in big endian byte order.
     *
     * @param src           the source bytes.
     * @param srcOff        the first element to access in the source bytes.
     * @param srcLen        the number of source elements to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination array.
     * @param dstLen        the length of the destination array to copy.
     * @param srcNumberType the number type used for the conversion.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, short[] dst, int dstOff, int dstLen, NumberType srcNumberType) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        ShortArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // Two bytes per element for INT2 and UINT2, and one byte for INT1 and UINT1. Other types
        // fail the size check or reach the final throw.
        if (srcLen != dstLen * srcNumberType.getSize())
            throw new IllegalArgumentException("srcLength != destLength * dstNumberType.getSize()");

        int i = dstOff;
        int n = dstOff + dstLen;
        int j = srcOff;
        // INT2 and UINT2 share one path because a short keeps all 16 bits either way. A UINT2
        // value above 32767 is therefore stored as a negative short, and callers read it back with
        // & 0xFFFF.
        if (srcNumberType == NumberType.INT2 || srcNumberType == NumberType.UINT2)
            while (i < n) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                dst[i++] = ((short) ((ch1 << 8) + (ch2 << 0)));
            }
        else if (srcNumberType == NumberType.INT1) while (i < n) dst[i++] = src[j++];
        else if (srcNumberType == NumberType.UINT1) while (i < n) dst[i++] = (short) (src[j++] & 0xFF);
        else throw new IllegalArgumentException("unsupported number type " + srcNumberType);
    }

    /**
     * Copies the given byte array region into the given array region, reading byte pairs in the {@link
     * ByteOrder#BIG_ENDIAN} {@link ByteOrder byte order}.
     *
     * @param src    the source bytes.
     * @param srcOff the first element to access in the source bytes.
     * @param srcLen the number of source elements to copy.
     * @param dst    the destination array (preferable filled with zeros).
     * @param dstOff the first element to access in the destination array.
     * @param dstLen the length of the destination array to copy.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, short[] dst, int dstOff, int dstLen) {
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given byte array region into the given array region, reading byte pairs in the given {@link
     * ByteOrder byte order}.
     *
     * @param src       the source bytes.
     * @param srcOff    the first element to access in the source bytes.
     * @param srcLen    the number of source elements to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination array.
     * @param dstLen    the length of the destination array to copy.
     * @param byteOrder the byte order used for the conversion.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, short[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        ShortArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (byteOrder == null) throw new IllegalArgumentException("byteOrder == null");
        // Each short takes exactly two bytes, so srcLen must be twice dstLen.
        if (srcLen != dstLen * NumberType.INT2_SIZE)
            throw new IllegalArgumentException("srcLength != destLength * NumberType.INT2_SIZE");

        // Any byte order other than BIG_ENDIAN is read as little endian.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                dst[i++] = (short) ((ch1 << 8) + (ch2 << 0));
            }
        } else {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                // In little-endian order the low byte comes first. For example, 0xFE 0xFF gives
                // (short) 0xFFFE = -2, the same as 0xFF 0xFE in big endian.
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = (short) ((ch1 << 8) + (ch2 << 0));
            }
        }
    }

    /**
     * Copies the given byte array region into the given array region, reading byte quadruples in {@link
     * ByteOrder#BIG_ENDIAN big endian} {@link ByteOrder byte order} and converting them to {@link Float}s using
     * {@link Float#intBitsToFloat(int)}.
     *
     * @param src    the source bytes.
     * @param srcOff the first element to access in the source bytes.
     * @param srcLen the number of source elements to copy.
     * @param dst    the destination array (preferable filled with zeros).
     * @param dstOff the first element to access in the destination array.
     * @param dstLen the length of the destination array to copy.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, float[] dst, int dstOff, int dstLen) {
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given byte array region into the given array region, reading byte quadruples in the given {@link
     * ByteOrder byte order} and converting them to {@link Float}s using {@link Float#intBitsToFloat(int)}.
     *
     * @param src       the source bytes.
     * @param srcOff    the first element to access in the source bytes.
     * @param srcLen    the number of source elements to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination array.
     * @param dstLen    the length of the destination array to copy.
     * @param byteOrder the byte order used for the conversion.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, float[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        FloatArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (byteOrder == null) throw new IllegalArgumentException("byteOrder == null");
        // Each float takes four bytes.
        if (srcLen != dstLen * NumberType.REAL4_SIZE)
            throw new IllegalArgumentException("srcLength != destLength * NumberType.REAL4_SIZE");

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch4 = src[j++] & 0xFF;
                // intBitsToFloat reinterprets the 32 bits as an IEEE 754 float and does no numeric
                // conversion. For example, 0x3F 0x80 0x00 0x00 gives 1.0f.
                dst[i++] = Float.intBitsToFloat(((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)));
            }
        } else {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                // Little-endian order reads the least significant byte first, so it goes into ch4.
                int ch4 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch1 = src[j++] & 0xFF;
                dst[i++] = Float.intBitsToFloat(((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)));
            }
        }
    }

    /** Copies the given byte array region into the given array region, reading groups of bytes according to the given byte order into {@code long},
     * converting this {@code long} to {@code double} using {@link Double#longBitsToDouble(long)} and putting it into {@code dst}.
     *
     * @param src       the source bytes.
     * @param srcOff    the first element to access in the source bytes.
     * @param srcLen    the number of source elements to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination array.
     * @param dstLen    the length of the destination array to copy.
     * @param byteOrder the byte order used for the conversion.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, double[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        DoubleArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (byteOrder == null) throw new IllegalArgumentException("byteOrder == null");
        // Each double takes eight bytes.
        if (srcLen != dstLen * NumberType.REAL8_SIZE)
            throw new IllegalArgumentException("srcLength != destLength * NumberType.REAL8_SIZE");

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                // ch1 to ch5 have to be long. If done in int, (0x80 << 24) would be negative and
                // would sign-extend into the upper 32 bits when added to the long terms. ch6 to
                // ch8 are shifted by at most 16 bits, so they stay positive ints and widen exactly
                // in the sum.
                long ch1 = src[j++] & 0xFF;
                long ch2 = src[j++] & 0xFF;
                long ch3 = src[j++] & 0xFF;
                long ch4 = src[j++] & 0xFF;
                long ch5 = src[j++] & 0xFF;
                int ch6 = src[j++] & 0xFF;
                int ch7 = src[j++] & 0xFF;
                int ch8 = src[j++] & 0xFF;
                dst[i++] = Double.longBitsToDouble(((ch1 << 56) + (ch2 << 48) + (ch3 << 40) + (ch4 << 32) + (ch5 << 24) + (ch6 << 16) + (ch7 << 8) + (ch8 << 0)));
            }
        } else {
            int n = dstOff + dstLen;
            int j = srcOff;
            for (int i = dstOff; i < n; ) {
                // Little-endian order puts the low three bytes first. These stay int for the same
                // reason as above, and ch5 and up are long so their shifts of 24 bits or more
                // cannot go negative or overflow.
                int ch8 = src[j++] & 0xFF;
                int ch7 = src[j++] & 0xFF;
                int ch6 = src[j++] & 0xFF;
                long ch5 = src[j++] & 0xFF;
                long ch4 = src[j++] & 0xFF;
                long ch3 = src[j++] & 0xFF;
                long ch2 = src[j++] & 0xFF;
                long ch1 = src[j++] & 0xFF;
                dst[i++] = Double.longBitsToDouble(((ch1 << 56) + (ch2 << 48) + (ch3 << 40) + (ch4 << 32) + (ch5 << 24) + (ch6 << 16) + (ch7 << 8) + (ch8 << 0)));
            }
        }
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as four
     * consecutive bytes.
     *
     * @param src       the source array to copy.
     * @param srcOff    the first element to access in the source array.
     * @param srcLen    the length of the source array to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination bytes.
     * @param dstLen    the number of destination elements to copy.
     * @param byteOrder the {@link ByteOrder byte order} used in the conversion.
     */
    public static void copy(float[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        FloatArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // Each float is written as four bytes, so dstLen must be exactly srcLen * 4.
        if (srcLen * NumberType.INT4_SIZE != dstLen)
            throw new IllegalArgumentException("srcLength * NumberType.INT4_SIZE != destLength");

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                // floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are
                // not kept in the output.
                int v = Float.floatToIntBits(src[i++]);
                // The (byte) cast keeps only the low 8 bits, so each shift picks out one byte of
                // v. For that reason >>> and >> would give the same bytes here.
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                int v = Float.floatToIntBits(src[i++]);
                dst[j++] = (byte) (v >>> 0);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 24);
            }
        }
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as four
     * consecutive bytes with a {@link ByteOrder#BIG_ENDIAN big endian} {@link ByteOrder byte order}.
     *
     * @param src    the source array to copy.
     * @param srcOff the first element to access in the source array.
     * @param srcLen the length of the source array to copy.
     * @param dst    the destination array (preferable filled with zeros).
     * @param dstOff the first element to access in the destination bytes.
     * @param dstLen the number of destination elements to copy.
     */
    public static void copy(int[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen) {
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as four
     * consecutive bytes.
     *
     * @param src           the source array to copy.
     * @param srcOff        the first element to access in the source array.
     * @param srcLen        the length of the source array to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination bytes.
     * @param dstLen        the number of destination elements to copy.
     * @param dstByteOrder the byte order used in the conversion.
     */
    public static void copy(int[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, ByteOrder dstByteOrder) {
        IntArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (dstByteOrder == null) throw new IllegalArgumentException("byteOrder == null");
        // Each int is written as four bytes.
        if (srcLen * NumberType.INT4_SIZE != dstLen)
            throw new IllegalArgumentException("srcLength * NumberType.INT4_SIZE != destLength");

        if (dstByteOrder == ByteOrder.BIG_ENDIAN) {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                int v = src[i++];
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                int v = src[i++];
                dst[j++] = (byte) (v >>> 0);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 24);
            }
        }
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as two
     * consecutive bytes with a {@link ByteOrder#BIG_ENDIAN big endian} {@link ByteOrder byte order}.
     *
     * @param src    the source array to copy.
     * @param srcOff the first element to access in the source array.
     * @param srcLen the length of the source array to copy.
     * @param dst    the destination array (preferable filled with zeros).
     * @param dstOff the first element to access in the destination bytes.
     * @param dstLen the number of destination elements to copy.
     */
    public static void copy(short[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen) {
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as two
     * consecutive bytes.
     *
     * @param src       the source array to copy.
     * @param srcOff    the first element to access in the source array.
     * @param srcLen    the length of the source array to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination bytes.
     * @param dstLen    the number of destination elements to copy.
     * @param byteOrder the byte order used in the conversion.
     */
    public static void copy(short[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        ShortArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // Each short is written as two bytes.
        if (srcLen * NumberType.INT2_SIZE != dstLen)
            throw new IllegalArgumentException("srcLength * NumberType.INT2_SIZE != destLength");

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                // The short widens to int with its sign, but only the low 16 bits are written. For
                // example, -2 becomes 0xFF 0xFE.
                int v = src[i++];
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                int v = src[i++];
                dst[j++] = (byte) (v >>> 0);
                dst[j++] = (byte) (v >>> 8);
            }
        }
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as eight
     * consecutive bytes, with the {@link ByteOrder#BIG_ENDIAN big endian} {@link ByteOrder byte order}.
     * The elements are converted to {@code long}s using {@link Double#doubleToLongBits(double)}, and then these
     * {@code long} are split into bytes as in {@link java.io.DataOutputStream#writeLong(long)}.
     *
     * @param src    the source array to copy.
     * @param srcOff the first element to access in the source array.
     * @param srcLen the length of the source array to copy.
     * @param dst    the destination array (preferable filled with zeros).
     * @param dstOff the first element to access in the destination bytes.
     * @param dstLen the number of destination elements to copy.
     */
    public static void copy(double[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen) {
        copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Copies the given array region into the given byte array region, writing each element as eight
     * consecutive bytes, with given {@link ByteOrder byte order}.
     * The elements are converted to {@code long}s using {@link Double#doubleToLongBits(double)}, and then these
     * {@code long} are split into bytes in the given byte order.
     *
     * @param src       the source array to copy.
     * @param srcOff    the first element to access in the source array.
     * @param srcLen    the length of the source array to copy.
     * @param dst       the destination array (preferable filled with zeros).
     * @param dstOff    the first element to access in the destination bytes.
     * @param dstLen    the number of destination elements to copy.
     * @param byteOrder the byte order used in the conversion.
     */
    public static void copy(double[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, ByteOrder byteOrder) {
        DoubleArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (byteOrder == null) throw new IllegalArgumentException("byteOrder == null");
        // Each double is written as eight bytes.
        if (srcLen * NumberType.REAL8_SIZE != dstLen)
            throw new IllegalArgumentException("srcLength *  NumberType.REAL8_SIZE != destLength");

        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                // doubleToLongBits maps every NaN to one canonical bit pattern, so NaN payloads
                // are not kept.
                long v = Double.doubleToLongBits(src[i++]);
                dst[j++] = (byte) (v >>> 56);
                dst[j++] = (byte) (v >>> 48);
                dst[j++] = (byte) (v >>> 40);
                dst[j++] = (byte) (v >>> 32);
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else {
            int j = dstOff;
            for (int i = srcOff, n = srcOff + srcLen; i < n; ) {
                long v = Double.doubleToLongBits(src[i++]);
                dst[j++] = (byte) (v >>> 0);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 32);
                dst[j++] = (byte) (v >>> 40);
                dst[j++] = (byte) (v >>> 48);
                dst[j++] = (byte) (v >>> 56);
            }
        }
    }

    /**
     * Copies the given array region into the given byte array region, writing each element according to the destination number type.
     * If the given number type is either {@link NumberType#UINT1}, {@link NumberType#UINT3}, {@link NumberType#UINT2} or {@link NumberType#UINT4},
     * this does not assume that {@code src} contains only positive values.
     *
     * @param src           the source array to copy, NaN values are written as the missing value.
     * @param srcOff        the first element to access in the source array.
     * @param srcLen        the length of the source array to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination bytes.
     * @param dstLen        the number of destination elements to copy, according to the given number type.
     * @param destNumberType the number type used in the conversion.
     * @param offSet        the offset used in the conversion.
     * @param resolution    the resolution used in the conversion.
     * @param missingValue  the missing value, according to the number type.
     * @see NumberType
     */
    public static void copy(float[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, NumberType destNumberType, float offSet, float resolution, int missingValue) {
        FloatArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // dstLen is in bytes. For example, 10 floats written as INT2 need exactly 20 destination
        // bytes.
        if (srcLen * destNumberType.getSize() != dstLen)
            throw new IllegalArgumentException("srcLength * destNumberType.getSize() != destLength");
        // REAL4 copies the raw float bits in big endian and ignores offSet, resolution and
        // missingValue. A NaN stays a float NaN and is not replaced by missingValue.
        if (destNumberType == NumberType.REAL4) {
            copy(src, srcOff, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
            return;
        }

        int n = srcOff + srcLen;
        int j = dstOff;
        if (destNumberType == NumberType.INT1 || destNumberType == NumberType.UINT1) {
            // Only the low 8 bits of missingValue are used. For example, both 255 and -1 write
            // 0xFF.
            byte byteMissingValue = (byte) missingValue;
            for (int i = srcOff; i < n; ) {
                float fv = src[i++];
                // A value is stored as round((fv - offSet) / resolution). For example, fv = 12.5
                // with offSet 10 and resolution 0.5 stores 5. The (byte) cast keeps only the low 8
                // bits, so a scaled value of 300 is written as 44.
                dst[j++] = Float.isNaN(fv) ? byteMissingValue : (byte) MathUtils.round((fv - offSet) / resolution);
            }
        } else if (destNumberType == NumberType.INT2 || destNumberType == NumberType.UINT2) {
            short shortMissingValue = (short) missingValue;
            for (int i = srcOff; i < n; ) {
                float fv = src[i++];
                // The (short) cast keeps the low 16 bits. For example, a scaled value of 70000 is
                // written as 4464 (70000 - 65536). INT2 and UINT2 produce the same bytes for the
                // same input.
                short v = Float.isNaN(fv) ? shortMissingValue : (short) MathUtils.round((fv - offSet) / resolution);
                // The short is sign-extended before the shift, but only the low 8 bits reach each
                // byte, so the two bytes are exactly the 16 bits of v.
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.UINT3) {
            for (int i = srcOff; i < n; ) {
                float fv = src[i++];
                // Only the low 24 bits of v are written, so values outside 0..16777215 lose their
                // top byte. A negative v is written in two's complement.
                int v = Float.isNaN(fv) ? missingValue : MathUtils.round((fv - offSet) / resolution);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.INT4 || destNumberType == NumberType.UINT4) {
            for (int i = srcOff; i < n; ) {
                float fv = src[i++];
                // INT4 and UINT4 write the same four bytes. The type only decides how a reader
                // interprets the top bit.
                int v = Float.isNaN(fv) ? missingValue : MathUtils.round((fv - offSet) / resolution);
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else throw new IllegalArgumentException("unsupported number type " + destNumberType);
    }

    /**
     * Copies the given array region into the given byte array region, writing each element according to the destination number type.
     * If the given number type is either {@link NumberType#UINT1}, {@link NumberType#UINT3}, {@link NumberType#UINT2} or {@link NumberType#UINT4},
     * this does not assume that {@code src} contains only positive values.
     *
     * @param src           the source array to copy.
     * @param srcOff        the first element to access in the source array.
     * @param srcLen        the length of the source array to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination bytes.
     * @param dstLen        the number of destination elements to copy, according to the given number type.
     * @param destNumberType the number type used in the conversion.
     * @param offSet        the offset subtracted from each value.
     */
    public static void copy(int[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, NumberType destNumberType, int offSet) {
        IntArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (srcLen * destNumberType.getSize() != dstLen)
            throw new IllegalArgumentException("srcLength * destNumberType.getSize() != destLength");
        // REAL4 is rejected because an int has no float bits to copy here. Types not listed below
        // reach the final throw.
        if (destNumberType == NumberType.REAL4) throw new IllegalArgumentException("destNumberType == NumberType.REAL4");

        int n = srcOff + srcLen;
        int j = dstOff;
        if (destNumberType == NumberType.INT1 || destNumberType == NumberType.UINT1) {
            for (int i = srcOff; i < n; ) {
                // The offset is subtracted before truncating to the type width. For example, 1005
                // with offSet 1000 written as INT1 stores 5, and reading it back with offset 1000
                // gives 1005. This works only while the difference fits the type.
                int v = (src[i++] - offSet);
                dst[j++] = (byte) v;
            }
        } else if (destNumberType == NumberType.INT2 || destNumberType == NumberType.UINT2) {
            for (int i = srcOff; i < n; ) {
                int v = (src[i++] - offSet);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.UINT3) {
            for (int i = srcOff; i < n; ) {
                int v = (src[i++] - offSet);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.INT4 || destNumberType == NumberType.UINT4) {
            for (int i = srcOff; i < n; ) {
                int v = (src[i++] - offSet);
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else throw new IllegalArgumentException("unsupported number type " + destNumberType);
    }

    /**
     * Copies the given array region into the given byte array region, writing each element according to the destination number type.
     * If the given number type is either {@link NumberType#UINT1}, {@link NumberType#UINT3}, {@link NumberType#UINT2} or {@link NumberType#UINT4},
     * this does not assume that {@code src} contains only positive values.
     *
     * @param src           the source array to copy, NaN values are written as the missing value.
     * @param srcOff        the first element to access in the source array.
     * @param srcLen        the length of the source array to copy.
     * @param dst           the destination array (preferable filled with zeros).
     * @param dstOff        the first element to access in the destination bytes.
     * @param dstLen        the number of destination elements to copy, according to the given number type.
     * @param destNumberType the number type used in the conversion.
     * @param offSet        the offset used in the conversion.
     * @param resolution    the resolution used in the conversion.
     * @param missingValue  the missing value, according to the number type.
     * @see NumberType
     */
    public static void copy(double[] src, int srcOff, int srcLen, byte[] dst, int dstOff, int dstLen, NumberType destNumberType, double offSet, double resolution, int missingValue) {
        DoubleArrayUtils.checkArg("src", src, srcOff, srcLen);
        ByteArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (srcLen * destNumberType.getSize() != dstLen)
            throw new IllegalArgumentException("srcLength * destNumberType.getSize() != destLength");

        // REAL4 writes 4-byte big endian floats, as the float[] overload does.
        if (destNumberType == NumberType.REAL4) {
            float[] floats = new float[srcLen];
            for (int i = 0; i < srcLen; i++) floats[i] = (float) src[srcOff + i];
            copy(floats, 0, srcLen, dst, dstOff, dstLen, ByteOrder.BIG_ENDIAN);
            return;
        }

        int n = srcOff + srcLen;
        int j = dstOff;
        if (destNumberType == NumberType.INT1 || destNumberType == NumberType.UINT1) {
            byte byteMissingValue = (byte) missingValue;
            for (int i = srcOff; i < n; ) {
                double fv = src[i++];
                // Scaling, rounding and truncation work as in the float overload. For example, fv
                // = 12.5, offSet 10 and resolution 0.5 store 5.
                dst[j++] = Double.isNaN(fv) ? byteMissingValue : (byte) MathUtils.round((fv - offSet) / resolution);
            }
        } else if (destNumberType == NumberType.INT2 || destNumberType == NumberType.UINT2) {
            short shortMissingValue = (short) missingValue;
            for (int i = srcOff; i < n; ) {
                double fv = src[i++];
                // Only the low 16 bits of the rounded value are written. missingValue is truncated
                // to 16 bits the same way.
                short v = Double.isNaN(fv) ? shortMissingValue : (short) MathUtils.round((fv - offSet) / resolution);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.UINT3) {
            for (int i = srcOff; i < n; ) {
                double fv = src[i++];
                int v = Double.isNaN(fv) ? missingValue : MathUtils.round((fv - offSet) / resolution);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else if (destNumberType == NumberType.INT4 || destNumberType == NumberType.UINT4) {
            for (int i = srcOff; i < n; ) {
                double fv = src[i++];
                // The rounded value is written as four big-endian bytes. INT4 and UINT4 produce
                // the same bytes.
                int v = Double.isNaN(fv) ? missingValue : MathUtils.round((fv - offSet) / resolution);
                dst[j++] = (byte) (v >>> 24);
                dst[j++] = (byte) (v >>> 16);
                dst[j++] = (byte) (v >>> 8);
                dst[j++] = (byte) (v >>> 0);
            }
        } else throw new IllegalArgumentException("unsupported number type " + destNumberType);
    }

    /** Copies elements from the given byte array region into the destination array, interpreting the bytes according
     * to the given axis number type. If the given number type is either {@link NumberType#UINT1}, {@link NumberType#UINT3},
     * {@link NumberType#UINT2} or {@link NumberType#UINT4}, this does not assume that {@code src} contains only positive
     * values.
     *
     * @param src            The byte data source.
     * @param srcOff         The offset of the first byte to convert.
     * @param srcLen         The total number of bytes to convert.
     * @param dst            The destination array.
     * @param dstOff         The index of the first destination element.
     * @param dstLen         The total number of destination elements.
     * @param srcNumberType  The {@link NumberType} of the source data.
     * @param offSet         The axis offset.
     * @param resolution     The axis resolution.
     * @param missingValue   The value used to represent missing values in the source data.
     * @see NumberType on the number types supported.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, float[] dst, int dstOff, int dstLen, NumberType srcNumberType, float offSet, float resolution, int missingValue) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        FloatArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // srcLen is in bytes and dstLen in floats. For example, 4 UINT3 values need 12 source
        // bytes.
        if (srcLen != dstLen * srcNumberType.getSize())
            throw new IllegalArgumentException("srcLength != destLength * srcNumberType.getSize()");
        // REAL8 is rejected explicitly because this overload decodes into floats.
        if (srcNumberType == NumberType.REAL8) throw new UnsupportedOperationException();
        // REAL4 bytes are raw float bits, so offSet, resolution and missingValue do not apply to
        // this path.
        if (srcNumberType == NumberType.REAL4) {
            copy(src, srcOff, srcLen, dst, dstOff, dstLen);
            return;
        }

        int n = dstOff + dstLen;
        int j = srcOff;
        if (srcNumberType == NumberType.INT1) {
            byte byteMissingValue = (byte) missingValue;
            for (int i = dstOff; i < n; ) {
                byte v = src[j++];
                // The byte compares against the truncated missingValue, so both 255 and -1 mark
                // 0xFF as missing. Otherwise the value is offSet + resolution * v. For example, v
                // = 5 with offSet 10 and resolution 0.5 gives 12.5.
                dst[i++] = v == byteMissingValue ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT1) {
            for (int i = dstOff; i < n; ) {
                int v = (src[j++] & 0xFF);
                // v is in 0..255 and is compared with missingValue unconverted. A missing marker
                // for this type therefore has to be given in that unsigned range.
                dst[i++] = v == missingValue ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.INT2) {
            short shortMissingValue = (short) missingValue;
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                short v = (short) ((ch1 << 8) + (ch2 << 0));
                // Both sides are shorts, so 65535 and -1 both match the bytes 0xFF 0xFF.
                dst[i++] = v == shortMissingValue ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT2) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int v = ((ch1 << 8) + (ch2 << 0));
                // v is in 0..65535 and is compared directly with missingValue.
                dst[i++] = (v == missingValue) ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT3) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int v = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
                // v is in 0..16777215, so only a missingValue in that range can match.
                dst[i++] = (v == missingValue) ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.INT4) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch4 = src[j++] & 0xFF;
                // v is converted to float for the scaling. A float holds integers exactly only up
                // to 16777216, so larger magnitudes are rounded before being multiplied.
                int v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                dst[i++] = (v == missingValue) ? Float.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT4) {
            for (int i = dstOff; i < n; ) {
                long ch1 = src[j++] & 0xFF;
                long ch2 = src[j++] & 0xFF;
                long ch3 = src[j++] & 0xFF;
                long ch4 = src[j++] & 0xFF;
                // Assembling in long keeps UINT4 unsigned, so 0xFF 0xFF 0xFF 0xFF gives 4294967295
                // and not -1.
                long v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                // missingValue widens to long for the comparison, so only a value from 0 to
                // Integer.MAX_VALUE can mark an element as missing here.
                dst[i++] = (v == missingValue) ? Float.NaN : offSet + resolution * v;
            }
        } else throw new IllegalArgumentException("unsupported number type " + srcNumberType);
    }

    /** Copies elements from the given byte array region into the destination array, interpreting the bytes according
     * to the given axis number type. If the given number type is either {@link NumberType#UINT1}, {@link NumberType#UINT3},
     * {@link NumberType#UINT2} or {@link NumberType#UINT4}, this does not assume that {@code src} contains only positive
     * values.
     *
     * @param src            The byte data source.
     * @param srcOff         The offset of the first byte to convert.
     * @param srcLen         The total number of bytes to convert.
     * @param dst            The destination array.
     * @param dstOff         The index of the first destination element.
     * @param dstLen         The total number of destination elements.
     * @param srcNumberType  The {@link NumberType} of the source data.
     * @param offSet         The axis offset.
     * @param resolution     The axis resolution.
     * @param missingValue   The value used to represent missing values in the source data.
     * @see NumberType on the number types supported.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, double[] dst, int dstOff, int dstLen, NumberType srcNumberType, double offSet, double resolution, int missingValue) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        DoubleArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        // srcLen is in bytes and dstLen in doubles.
        if (srcLen != dstLen * srcNumberType.getSize())
            throw new IllegalArgumentException("srcLength != destLength * srcNumberType.getSize()");
        // This overload decodes only integer types. Both REAL4 and REAL8 are rejected.
        if (srcNumberType == NumberType.REAL4 || srcNumberType == NumberType.REAL8)
            throw new UnsupportedOperationException();

        int n = dstOff + dstLen;
        int j = srcOff;
        if (srcNumberType == NumberType.INT1) {
            byte byteMissingValue = (byte) missingValue;
            for (int i = dstOff; i < n; ) {
                byte v = src[j++];
                // The comparison truncates missingValue to a byte, as in the float overload. The
                // scaled value is computed in double.
                dst[i++] = v == byteMissingValue ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT1) {
            for (int i = dstOff; i < n; ) {
                int v = (src[j++] & 0xFF);
                dst[i++] = v == missingValue ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.INT2) {
            short shortMissingValue = (short) missingValue;
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                short v = (short) ((ch1 << 8) + (ch2 << 0));
                // Both sides are shorts, so 65535 and -1 both match the bytes 0xFF 0xFF.
                dst[i++] = v == shortMissingValue ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT2) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int v = ((ch1 << 8) + (ch2 << 0));
                dst[i++] = (v == missingValue) ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT3) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int v = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
                dst[i++] = (v == missingValue) ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.INT4) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch4 = src[j++] & 0xFF;
                int v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                // v fits exactly in a double, so unlike the float overload no precision is lost
                // before scaling.
                dst[i++] = (v == missingValue) ? Double.NaN : offSet + resolution * v;
            }
        } else if (srcNumberType == NumberType.UINT4) {
            for (int i = dstOff; i < n; ) {
                long ch1 = src[j++] & 0xFF;
                long ch2 = src[j++] & 0xFF;
                long ch3 = src[j++] & 0xFF;
                long ch4 = src[j++] & 0xFF;
                // Assembling in long keeps UINT4 unsigned, in 0..4294967295.
                long v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                // missingValue widens to long, so only a value from 0 to Integer.MAX_VALUE can
                // match.
                dst[i++] = (v == missingValue) ? Double.NaN : offSet + resolution * v;
            }
        } else throw new IllegalArgumentException("unsupported number type " + srcNumberType);
    }

    /**
     * Copies elements from the given byte array region into the destination array,
     * interpreting the bytes according to a given axis number type. If the given
     * number type is either {@link NumberType#UINT1 UINT1}, {@link NumberType#UINT3
     * UINT3}, {@link NumberType#UINT2 UINT2} or {@link NumberType#UINT4 UINT4}, this
     * does not assume that {@code src} contains only positive values.
     *
     * @param src           the source byte array to convert.
     * @param srcOff        the first element to access in the source bytes.
     * @param srcLen        the number of source elements to copy.
     * @param dst           the destination array.
     * @param dstOff        the first element to access in the destination array.
     * @param dstLen        the length of the destination array to copy.
     * @param srcNumberType the {@link NumberType} of the source byte array.
     * @param offset        the axis offset.
     * @see NumberType on the number types supported.
     */
    public static void copy(byte[] src, int srcOff, int srcLen, int[] dst, int dstOff, int dstLen, NumberType srcNumberType, int offset) {
        ByteArrayUtils.checkArg("src", src, srcOff, srcLen);
        IntArrayUtils.checkArg("dest", dst, dstOff, dstLen);
        if (srcLen != dstLen * srcNumberType.getSize())
            throw new IllegalArgumentException("srcLength != destLength * srcNumberType.getSize()");
        // REAL4 is rejected explicitly. Other unlisted types reach the final throw.
        if (srcNumberType == NumberType.REAL4)
            throw new IllegalArgumentException("srcNumberType == NumberType.REAL4");

        int n = dstOff + dstLen;
        int j = srcOff;
        if (srcNumberType == NumberType.INT1) {
            for (int i = dstOff; i < n; ) {
                byte v = src[j++];
                // The offset is added after sign extension. For example, byte 0xFB (-5) with
                // offset 1000 gives 995.
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.UINT1) {
            for (int i = dstOff; i < n; ) {
                int v = src[j++] & 0xFF;
                // UINT1 adds the offset to the unsigned value. For example, 0xFB (251) with offset
                // 1000 gives 1251.
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.INT2) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                short v = (short) ((ch1 << 8) + (ch2 << 0));
                // The (short) cast makes INT2 signed before the offset is added. For example, 0xFF
                // 0xFE with offset 10 gives 8.
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.UINT2) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int v = ((ch1 << 8) + (ch2 << 0));
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.UINT3) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int v = ((ch1 << 16) + (ch2 << 8) + (ch3 << 0));
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.INT4) {
            for (int i = dstOff; i < n; ) {
                int ch1 = src[j++] & 0xFF;
                int ch2 = src[j++] & 0xFF;
                int ch3 = src[j++] & 0xFF;
                int ch4 = src[j++] & 0xFF;
                int v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                // The sum is plain int arithmetic and wraps on overflow.
                dst[i++] = offset + v;
            }
        } else if (srcNumberType == NumberType.UINT4) {
            for (int i = dstOff; i < n; ) {
                long ch1 = src[j++] & 0xFF;
                long ch2 = src[j++] & 0xFF;
                long ch3 = src[j++] & 0xFF;
                long ch4 = src[j++] & 0xFF;
                // The sum is formed in long so the unsigned value is added without overflow. The
                // (int) cast keeps the low 32 bits, so a result above Integer.MAX_VALUE is stored
                // as a negative int.
                long v = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
                dst[i++] = (int) (offset + v);
            }
        } else throw new IllegalArgumentException("unsupported number type " + srcNumberType);
    }

    /**
     * Converts a byte array to a float array.
     *
     * @param bytes the byte array.
     * @return the float array.
     */
    public static float[] toFloatArray(byte[] bytes) {
        // Integer division drops a trailing partial float. The copy then rejects that input
        // because the byte count no longer equals four times the element count. For example, 10
        // bytes give a 2-element array, and 10 != 8 throws IllegalArgumentException.
        float[] res = new float[bytes.length / 4];
        // Bytes are read in big-endian order.
        copy(bytes, 0, bytes.length, res, 0, res.length);
        return res;
    }

    /**
     * Converts a byte array to an int array.
     *
     * @param bytes         the byte array.
     * @param srcNumberType the {@link NumberType}.
     * @return the int array.
     */
    public static int[] toIntArray(byte[] bytes, NumberType srcNumberType) {
        // The length must be a multiple of the type size, or the copy throws. Types the int copy
        // does not handle, such as REAL4, also throw there after the array is allocated.
        int[] res = new int[bytes.length / srcNumberType.getSize()];
        copy(bytes, 0, bytes.length, res, 0, res.length, srcNumberType);
        return res;
    }

    /**
     * Converts a byte array to a double array.
     *
     * @param buffer the byte array.
     * @return the double array.
     */
    public static double[] toDoubleArray(byte[] buffer) {
        // The length must be a multiple of 8, or the copy throws. Bytes are read in big-endian
        // order.
        double[] res = new double[buffer.length / 8];
        copy(buffer, 0, buffer.length, res, 0, res.length, ByteOrder.BIG_ENDIAN);
        return res;
    }

    /**
     * Converts a float array to a byte array.
     *
     * @param src the float array.
     * @return the byte array.
     */
    public static byte[] toByteArray(float[] src) {
        // Each float becomes four big-endian bytes.
        byte[] res = new byte[src.length * 4];
        copy(src, 0, src.length, res, 0, res.length, ByteOrder.BIG_ENDIAN);
        return res;
    }

    /**
     * Converts an int array to a byte array.
     *
     * @param src the int array.
     * @return the byte array.
     */
    public static byte[] toByteArray(int[] src) {
        // Each int becomes four bytes in the big-endian default order.
        byte[] res = new byte[src.length * 4];
        copy(src, 0, src.length, res, 0, res.length);
        return res;
    }

    /**
     * Converts a short array to a byte array.
     *
     * @param src the short array.
     * @return the byte array.
     */
    public static byte[] toByteArray(short[] src) {
        // Each short becomes two bytes in the big-endian default order.
        byte[] res = new byte[src.length * 2];
        copy(src, 0, src.length, res, 0, res.length);
        return res;
    }

    /**
     * Converts a double array to a byte array.
     *
     * @param src the double array.
     * @return the byte array.
     */
    public static byte[] toByteArray(double[] src) {
        // Each double becomes eight bytes in the big-endian default order.
        byte[] res = new byte[src.length * 8];
        copy(src, 0, src.length, res, 0, res.length);
        return res;
    }

}
