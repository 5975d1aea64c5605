package nl.ixvodex.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Number type.
 */
public final class NumberType {

    /**
     * Byte widths of the integer and real types; each matches the size argument of the constant of
     * the same name.
     */
    public static final int INT1_SIZE = 1;
    public static final int INT2_SIZE = 2;
    public static final int INT3_SIZE = 3;
    public static final int INT4_SIZE = 4;
    public static final int INT5_SIZE = 5;
    public static final int INT6_SIZE = 6;
    public static final int INT7_SIZE = 7;
    public static final int INT8_SIZE = 8;

    public static final int UINT1_SIZE = 1;
    public static final int UINT2_SIZE = 2;
    public static final int UINT3_SIZE = 3;
    public static final int UINT4_SIZE = 4;
    public static final int UINT5_SIZE = 5;
    public static final int UINT6_SIZE = 6;
    public static final int UINT7_SIZE = 7;
    public static final int UINT8_SIZE = 8;

    public static final int REAL4_SIZE = 4;
    public static final int REAL8_SIZE = 8;

    /**
     * For signed types the most negative value is the missing value, so the allowed range starts
     * one higher. INT1: missing -128, allowed -127..127, 255 values.
     */
    public static final NumberType INT1 = new NumberType("int1", 0, INT1_SIZE, true, true, Byte.MIN_VALUE + 0, Byte.MIN_VALUE + 1, Byte.MAX_VALUE);
    public static final NumberType INT2 = new NumberType("int2", 1, INT2_SIZE, true, true, Short.MIN_VALUE + 0, Short.MIN_VALUE + 1, Short.MAX_VALUE);
    /**
     * -8388608 is -2^23, the lowest 24-bit two's-complement value.
     */
    public static final NumberType INT3 = new NumberType("int3", 2, INT3_SIZE, true, true, -8388608L, -8388607L, 8388607L);
    public static final NumberType INT4 = new NumberType("int4", 3, INT4_SIZE, true, true, Integer.MIN_VALUE + 0, Integer.MIN_VALUE + 1, Integer.MAX_VALUE);
    public static final NumberType INT5 = new NumberType("int5", 4, INT5_SIZE, true, true, -549755813888L, -549755813887L, 549755813887L);
    public static final NumberType INT6 = new NumberType("int6", 5, INT6_SIZE, true, true, -140737488355328L, -140737488355327L, 140737488355327L);
    public static final NumberType INT7 = new NumberType("int7", 6, INT7_SIZE, true, true, -36028797018963968L, -36028797018963967L, 36028797018963967L);
    public static final NumberType INT8 = new NumberType("int8", 7, INT8_SIZE, true, true, Long.MIN_VALUE, Long.MIN_VALUE + 1, Long.MAX_VALUE);

    /**
     * For unsigned types the all-ones value is the missing value and the allowed range ends one
     * lower. UINT1: missing 255, allowed 0..254, 255 values.
     */
    public static final NumberType UINT1 = new NumberType("uint1", 8, UINT1_SIZE, false, true, 0xFF, 0, 0xFE);
    public static final NumberType UINT2 = new NumberType("uint2", 9, UINT2_SIZE, false, true, 0xFFFF, 0, 0xFFFE);
    public static final NumberType UINT3 = new NumberType("uint3", 10, UINT3_SIZE, false, true, 0xFFFFFF, 0, 0xFFFFFE);
    public static final NumberType UINT4 = new NumberType("uint4", 11, UINT4_SIZE, false, true, 0xFFFFFFFFL, 0, 0xFFFFFFFEL);
    public static final NumberType UINT5 = new NumberType("uint5", 12, UINT5_SIZE, false, true, 0xFFFFFFFFFFL, 0L, 0xFFFFFFFFFEL);
    public static final NumberType UINT6 = new NumberType("uint6", 13, UINT6_SIZE, false, true, 0xFFFFFFFFFFFFL, 0L, 0xFFFFFFFFFFFEL);
    public static final NumberType UINT7 = new NumberType("uint7", 14, UINT7_SIZE, false, true, 0xFFFFFFFFFFFFFFL, 0L, 0xFFFFFFFFFFFFFEL);
    /**
     * -1 and -2 are the long bit patterns of all-ones and all-ones-minus-one, since a long cannot
     * hold these unsigned values as positive numbers.
     */
    public static final NumberType UINT8 = new NumberType("uint8", 15, UINT8_SIZE, false, true, -1, 0, -2);

    /**
     * Real types carry no integer limits; missing, minimum and maximum are all 0.
     */
    public static final NumberType REAL4 = new NumberType("real4", 16, REAL4_SIZE, true, false, 0, 0, 0);
    public static final NumberType REAL8 = new NumberType("real8", 17, REAL8_SIZE, true, false, 0, 0, 0);

    /**
     * Ordered by byte count, so index byteCount - 1 gives the type of that width;
     * getUnsignedIntType and getSignedIntType rely on this.
     */
    public static final NumberType[] UNSIGNED_INTS = new NumberType[] {UINT1, UINT2, UINT3, UINT4, UINT5, UINT6, UINT7, UINT8};

    public static final NumberType[] SIGNED_INTS = new NumberType[] {INT1, INT2, INT3, INT4, INT5, INT6, INT7, INT8};

    private static final NumberType[] types;
    private static final Map map = new HashMap();

    private final String name;
    private final int intId;
    private final int size;
    private final boolean signed;
    private final boolean integer;
    private final long defaultMissingValue;
    private final long minAllowedValue;
    private final long maxAllowedValue;
    private final long range;

    static {
        // This block must stay after the constant declarations, because static initializers run in
        // textual order and the constants would still be null. Each intId is used as an index into
        // an array sized to the field count, so ids must be unique and run from 0 without gaps, as
        // 0..17 do.
        final NumberType[] fields = (NumberType[])EnumUtils.getEnumFields(NumberType.class);
        types = new NumberType[fields.length];
        for (NumberType field : fields) {
            map.put(field.getName(), field);
            types[field.getIntId()] = field;
        }
    }

    /**
     * @return the number type with the specified name or null
     */
    public static NumberType get(String name) {
        // An unknown name returns null, but a null name throws.
        if (name == null) throw new NullPointerException("argument name'");
        return (NumberType)map.get(name);
    }

    /**
     * @return the type with the specified intId or null
     */
    public static NumberType getByIntId(int intId) {
        if (intId < 0) return null;
        if (intId >= types.length) return null;
        return types[intId];
    }

    /**
     * @return an iterator over all number types.
     */
    public static Iterator iterator() {
        // HashMap iteration order is unspecified, so the types do not come back in intId order.
        return map.values().iterator();
    }

    private NumberType(String name, int intId, int size, boolean signed, boolean integer, long defaultMissingValue, long minAllowedValue, long maxAllowedValue) {
        this.name = name;
        this.intId = intId;
        this.size = size;
        this.signed = signed;
        this.integer = integer;
        this.defaultMissingValue = defaultMissingValue;
        this.minAllowedValue = minAllowedValue;
        this.maxAllowedValue = maxAllowedValue;
        // Number of allowed values. UINT2: 65534 - 0 + 1 = 65535. The 8-byte types hold more than a
        // long can count; they get Long.MAX_VALUE.
        final long range = maxAllowedValue - minAllowedValue + 1;
        this.range = range <= 0 ? Long.MAX_VALUE : range;
    }

    /**
     * @return the number type name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the number type name.
     */
    @Override
    public String toString() {
        return name;
    }

    /** @inheritDoc */
    @Override
    public boolean equals(Object o) {
        // Identity is enough because the constructor is private and every type is one of the
        // static instances; hashCode stays consistent because their names differ.
        return this == o;
    }

    /** @inheritDoc */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Each number type has an integer id in order to avoid the use of the more cumbersome string names.
     * @return the unique integer Id of this number type.
     */
    public int getIntId() {
        return intId;
    }

    /**
     * @return if number type supports negative numbers.
     */
    public boolean isSigned() {
        return signed;
    }

    /**
     * Returns the physical size in number of bytes of a single object of this type.
     *
     * @return number of bytes in this number type.
     */
    public int getSize() {
        return size;
    }

    /**
     * INT3 gives 24.
     */
    public int getNumberOfBits() {
        return size * 8;
    }

    public boolean isInteger() {
        return integer;
    }

    public boolean isReal() {
        return !integer;
    }

    public long getDefaultMissingValue() {
        return defaultMissingValue;
    }

    public long getMinAllowedValue() {
        return this.minAllowedValue;
    }

    public long getMaxAllowedValue() {
        return this.maxAllowedValue;
    }

    public boolean isAllowed(float val) {
        // Both long bounds are converted to float for the comparison.
        return minAllowedValue <= val && val <= maxAllowedValue;
    }


    /**
     * @return the offset that is required to store a value range minValue..maxValue using this number type or 0 if no offset is needed.
     *
     * @throws IllegalStateException if the specified range is larger than the range supported by the number type
     */
    public long requiredOffset(long minValue, long maxValue) {
        // Number of values to be stored, e.g. 100..300 gives 201.
        long range = maxValue - minValue + 1;
        if (range <= 0) range = Long.MAX_VALUE; // correct poor overflow detection for UINT8 type
        // Checking the span first ensures that once one end is shifted into the allowed range, the
        // other end fits as well.
        if (range > this.range) throw new IllegalStateException("Can not calculate offset" +
                " because specified range " + minValue + " .. " + maxValue + " is larger than max range of " + name + "(" + this.range + ")");
        // Negative offset that moves minValue onto minAllowedValue. UINT1 with -10..100: offset
        // -10.
        if (minValue < minAllowedValue) return minValue - minAllowedValue;
        // Positive offset that moves maxValue onto maxAllowedValue. INT1 with 100..300: offset 300
        // - 127 = 173. UINT8's maximum is stored as a negative long, and no long lies above it.
        if (maxValue > maxAllowedValue && maxAllowedValue >= 0) return maxValue - maxAllowedValue;
        return 0;
    }

    //============================================================================================================
    // Static helper methods
    //============================================================================================================

    public static NumberType getUnsignedIntType(int byteCount) {
        // Valid byte counts are 1..8.
        if(byteCount <= 0) throw new IllegalArgumentException("byteCount <= 0 " + byteCount);
        if(byteCount > 8) throw new IllegalArgumentException("byteCount > 8 " + byteCount);
        return UNSIGNED_INTS[byteCount - 1];
    }

    public static NumberType getSignedIntType(int byteCount) {
        if(byteCount <= 0) throw new IllegalArgumentException("byteCount <= 0 " + byteCount);
        if(byteCount > 8) throw new IllegalArgumentException("byteCount > 8 " + byteCount);
        return SIGNED_INTS[byteCount - 1];
    }

    /**
     * Among the allowed types whose range covers minValue..maxValue, keeps the narrowest signed
     * and the narrowest unsigned type, then picks one of them. Returns null if none fits.
     */
    public static NumberType getBestSuitableIntType(final NumberType[] allowedTypes, final long minValue, final long maxValue) {
        if(allowedTypes == null) throw new IllegalArgumentException("allowedTypes == null");
        if(maxValue < minValue) throw new IllegalArgumentException("maxValue < minValue " + maxValue + " < " + minValue);

        NumberType signed = null;
        NumberType unsigned = null;
        long range = (maxValue - minValue) + 1;

        // A non-positive range means the subtraction wrapped around, so the span is wider than a
        // long can count.
        if (range <= 0) return null;

        for(int i = 0; i < allowedTypes.length; i++) {

            NumberType allowedType = allowedTypes[i];
            // Non-integer types are rejected only when the loop reaches them; a null element
            // throws NullPointerException.
            if (!allowedType.isInteger()) throw new IllegalArgumentException("allowedTypes should be integers");

            if(allowedType.range < range)
                continue;

            if(allowedType.isSigned()) {
                // Uses >= so that, among types with equal range, the later one in allowedTypes
                // wins.
                if(signed == null || signed.range >= allowedType.range)
                    signed = allowedType;
            } else {
                if(unsigned == null || unsigned.range >= allowedType.range)
                    unsigned = allowedType;
            }
        }

        if(signed == null && unsigned == null)
            return null;

        if(signed == null) return unsigned;
        if(unsigned == null) return signed;

        // A strictly narrower type wins outright, e.g. INT1 (255 values) over UINT2 (65535), or
        // UINT1 over INT2.
        if(signed.range < unsigned.range) return signed;
        if(unsigned.range < signed.range) return unsigned;

        // With equal ranges the type needing the smaller shift wins, and unsigned wins ties.
        // 0..200: INT1 needs 200 - 127 = 73, UINT1 needs 0, so UINT1.
        final long signedOffSet = Math.abs(signed.requiredOffset(minValue, maxValue));
        final long unsignedOffSet = Math.abs(unsigned.requiredOffset(minValue, maxValue));

        if(signedOffSet < unsignedOffSet)
            return signed;

        return unsigned;
    }
}
