/*
 * Checks numeric helpers against small hand-computed cases. These cover statistic functions over
 * array segments and per cell across coverages, element-wise float math with NaN handling,
 * NumberType range selection and offsets, and DoubleRange and FloatRange logic. They also cover
 * IndexMap copying, weighting and expansion, plus several small helpers. all(n) gives one segment
 * over indexes 0 to n-1 and is used by every statistic call, while coverage and values convert
 * between plain arrays and a Coverage. The NaN cases show which functions skip missing values and
 * which let a single NaN spoil the result.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.ByteOrder;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

import org.junit.Test;

/**
 * Jobs 4.1 to 4.12: statistics over arrays and coverages, math functions, number types, ranges,
 * index maps and the small number helpers.
 */
public class NumbersTest {

    static final float NaN = Float.NaN;

    static ArraySegmentIterator all(int length) {
        return ArraySegmentIteratorUtils.createSingleSegmenttIterator(0, length);
    }

    @Test
    public void statisticsOverSegments() {
        float[] a = {1, 2, NaN, 4, 5};
        // With the NaN skipped the values are 1, 2, 4 and 5: the mean is 12/4 = 3, the sum 12 and
        // the count 4, whereas plain MAX returns NaN.
        assertEquals(3.0f, StatisticFunctions.get("meanSkipNaN").calc(a, all(5)), 0);
        assertSame(StatisticFunctions.MEAN_SKIP_NAN, StatisticFunctions.get("meanSkipNaN"));
        assertTrue(Float.isNaN(StatisticFunctions.MAX.calc(a, all(5))));
        assertEquals(5f, StatisticFunctions.MAX_SKIP_NAN.calc(a, all(5)), 0);
        assertEquals(1f, StatisticFunctions.MIN_SKIP_NAN.calc(a, all(5)), 0);
        assertEquals(12f, StatisticFunctions.SUM_SKIP_NAN.calc(a, all(5)), 0);
        assertEquals(4f, StatisticFunctions.COUNT_SKIP_NAN.calc(a, all(5)), 0);
        // all(2) covers only 1 and 2, so SUM is 3 and MEAN is 1.5.
        assertEquals(3f, StatisticFunctions.SUM.calc(a, all(2)), 0);
        assertEquals(1.5f, StatisticFunctions.MEAN.calc(a, all(2)), 0);
        // Values 2 and 4 have mean 3 and squared deviations that sum to 2; a result of sqrt 2
        // means dividing by n-1 = 1.
        assertEquals((float) Math.sqrt(2), StatisticFunctions.STANDARD_DEVIATION.calc(new float[]{2, 4}, all(2)), 1e-6);
        // The median of 5, 1 and 3 is 3, so the values are ordered before picking.
        assertEquals(3f, StatisticFunctions.createPercentileStatisticFunction(50, false).calc(new float[]{5, 1, 3}, all(3)), 0);
        assertTrue(Float.isNaN(StatisticFunctions.createPercentileStatisticFunction(50, false).calc(a, all(5))));
        assertEquals(4.75f, StatisticFunctions.createPercentileSkipNaNStatisticFunction(25, true).calc(a, all(5)), 0);
        assertNull(StatisticFunctions.get("none"));
    }

    static Coverage coverage(float... values) {
        Coverage res = new Coverage(new Geometry(values.length));
        res.putValues(values);
        return res;
    }

    static float[] values(Coverage coverage) throws Exception {
        float[] res = new float[coverage.getGeometry().getCellCount()];
        coverage.read(res);
        return res;
    }

    @Test
    public void statisticsPerCell() throws Exception {
        Coverage c1 = coverage(1, NaN, 3);
        Coverage c2 = coverage(3, 5, NaN);
        Coverage[] both = {c1, c2};
        // Cell by cell: 1 and 3 give a mean of 2, the second cell has only 5 and the third has
        // only 3.
        assertArrayEquals(new float[]{2, 5, 3}, values(StatisticFunctions.MEAN_SKIP_NAN.calc(both, all(2))), 0);
        assertArrayEquals(new float[]{3, NaN, NaN}, values(StatisticFunctions.MAX.calc(both, all(2))), 0);
        assertArrayEquals(new float[]{1, 5, 3}, values(StatisticFunctions.MIN_SKIP_NAN.calc(both, all(2))), 0);
        assertArrayEquals(new float[]{4, 5, 3}, values(StatisticFunctions.SUM_SKIP_NAN.calc(both, all(2))), 0);
        // COUNT_SKIP_NAN counts the non-NaN inputs per cell: 2, 1 and 1.
        assertArrayEquals(new float[]{2, 1, 1}, values(StatisticFunctions.COUNT_SKIP_NAN.calc(both, all(2))), 0);
        assertArrayEquals(new float[]{2, NaN, NaN}, values(StatisticFunctions.MEAN.calc(both, all(2))), 0);
        // In the first cell, 1 and 3 have squared deviations summing to 2, divided by n-1 = 1,
        // which gives sqrt 2.
        assertArrayEquals(new float[]{(float) Math.sqrt(2), NaN, NaN}, values(StatisticFunctions.STANDARD_DEVIATION.calc(both, all(2))), 1e-6f);
        assertArrayEquals(new float[]{3, NaN, NaN}, values(StatisticFunctions.createPercentileStatisticFunction(100, false).calc(both, all(2))), 0);
        // c1 keeps its values, so calc returns a new coverage rather than writing into its input.
        assertArrayEquals(new float[]{1, NaN, 3}, values(c1), 0);
        // A null coverage makes plain MAX return null, while MAX_SKIP_NAN ignores it and returns
        // c1's values.
        assertNull(StatisticFunctions.MAX.calc(new Coverage[]{c1, null}, all(2)));
        assertArrayEquals(new float[]{1, NaN, 3}, values(StatisticFunctions.MAX_SKIP_NAN.calc(new Coverage[]{c1, null}, all(2))), 0);
        // read always fails, and both percentile forms must pass the IOException on as the cause
        // of a RuntimeException.
        Coverage unreadable = new Coverage(new Geometry(3)) {
            public void read(float[] buffer) throws IOException {
                throw new IOException("unreadable");
            }
        };
        for (boolean skipNaN : new boolean[]{false, true}) {
            try {
                (skipNaN ? StatisticFunctions.createPercentileSkipNaNStatisticFunction(50, false)
                        : StatisticFunctions.createPercentileStatisticFunction(50, false)).calc(new Coverage[]{c1, unreadable}, all(2));
                fail();
            } catch (RuntimeException e) {
                assertEquals("unreadable", e.getCause().getMessage());
            }
        }
    }

    @Test
    public void coverageCompressesAtItsResolution() throws Exception {
        Coverage c = coverage(1.26f, NaN, 3f);
        // At resolution 0.1, the sum 1.26 + 0 is stored as 1.3 as soon as it is written.
        c.setDefaultValueResolution(0.1f);
        c.put(TwoArgFloatMathFunctions.ADD, c, 0f);
        assertArrayEquals(new float[]{1.3f, NaN, 3f}, values(c), 1e-6f);
        // With instant compression off, increment adds each square unrounded: 1.3 + 1.69, and 3 +
        // 9 = 12.
        c.setInstantCompressionEnabled(false);
        c.increment(OneArgFloatMathFunctions.SQR, c);
        assertArrayEquals(new float[]{1.3f + 1.69f, NaN, 12f}, values(c), 1e-5f);
    }

    @Test
    public void floatMathFunctions() {
        float[] r = new float[3];
        // A NaN on one side leaves the other value, so 1 + 2 = 3 and NaN + 3 = 3; only two NaNs
        // give NaN.
        TwoArgFloatMathFunctions.ADD_SKIP_NAN.run(r, 0, 3, new float[]{1, NaN, NaN}, 0, 3, new float[]{2, 3, NaN}, 0, 3);
        assertArrayEquals(new float[]{3, 3, NaN}, r, 0);
        // Only the first 2 cells are written, with 6/2 and 6/3; the third keeps its NaN.
        TwoArgFloatMathFunctions.DIVIDE.run(r, 0, 2, 6f, new float[]{2, 3}, 0, 2);
        assertArrayEquals(new float[]{3, 2, NaN}, r, 0);
        // Source and result are the same array here, so REPLACE_NAN works in place.
        TwoArgFloatMathFunctions.REPLACE_NAN.run(r, 0, 3, r, 0, 3, 0f);
        assertArrayEquals(new float[]{3, 2, 0}, r, 0);
        assertEquals(8f, TwoArgFloatMathFunctions.POW.run(2, 3), 0);
        // The square root of -1 gives NaN rather than an error.
        OneArgFloatMathFunctions.SQRT.run(r, 0, 3, new float[]{4, -1, 9}, 0, 3);
        assertArrayEquals(new float[]{2, NaN, 3}, r, 0);
        OneArgFloatMathFunctions.ASINH.run(r, 0, 3, new float[]{0, -1, 1}, 0, 3);
        assertArrayEquals(new float[]{0, -0.8813736f, 0.8813736f}, r, 1e-6f);
        OneArgFloatMathFunctions.ACOSH.run(r, 0, 2, new float[]{1, 0.5f}, 0, 2);
        // acosh of 0.5 and atanh of 2 lie outside their domains and give NaN, while acosh of 1
        // gives 0; the offset 2 writes atanh into the last cell.
        OneArgFloatMathFunctions.ATANH.run(r, 2, 1, new float[]{2}, 0, 1);
        assertArrayEquals(new float[]{0, NaN, NaN}, r, 0);
        OneArgFloatMathFunctions.LOG10.run(r, 0, 1, new float[]{100}, 0, 1);
        assertEquals(2f, r[0], 0);
        try {
            // Writing 2 results from 1 input is rejected.
            OneArgFloatMathFunctions.SIN.run(r, 0, 2, new float[1], 0, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("aLen != rLen", e.getMessage());
        }
    }

    @Test
    public void numberTypes() {
        // Subtracting 173 maps 100..300 onto -73..127.
        assertEquals(173, NumberType.INT1.requiredOffset(100, 300));
        assertSame(NumberType.UINT1, NumberType.getBestSuitableIntType(new NumberType[]{NumberType.INT1, NumberType.UINT1}, 0, 200));
        // -10 is below UINT1's range, yet UINT1 is chosen over INT2, so an offset counts as
        // fitting; -100 to 100 fits INT1 directly.
        assertSame(NumberType.UINT1, NumberType.getBestSuitableIntType(new NumberType[]{NumberType.INT2, NumberType.UINT1}, -10, 200));
        assertSame(NumberType.INT1, NumberType.getBestSuitableIntType(new NumberType[]{NumberType.INT1, NumberType.UINT1}, -100, 100));
        // 0 to 4294967295 needs more than four signed bytes, so INT5 is chosen.
        assertSame(NumberType.INT5, NumberType.getBestSuitableIntType(NumberType.SIGNED_INTS, 0, 4294967295L));
        // -549755813887 is -(2^39 - 1), and INT7's maximum 36028797018963967 is 2^55 - 1.
        assertEquals(-549755813887L, NumberType.INT5.getMinAllowedValue());
        assertEquals(36028797018963967L, NumberType.INT7.getMaxAllowedValue());
        // No unsigned type spans the whole long range, so the result is null.
        assertNull(NumberType.getBestSuitableIntType(NumberType.UNSIGNED_INTS, Long.MIN_VALUE, Long.MAX_VALUE));
        assertSame(NumberType.INT8, NumberType.getBestSuitableIntType(NumberType.SIGNED_INTS, 0, 1L << 60));
        // UINT5 needs an offset of -5000000000 so that the lowest value maps to 0.
        assertEquals(-5000000000L, NumberType.UINT5.requiredOffset(-5000000000L, 0));
        assertSame(NumberType.INT2, NumberType.get("int2"));
        assertSame(NumberType.UINT1, NumberType.getByIntId(8));
        // UINT1 allows 254 but not 255.
        assertTrue(NumberType.UINT1.isAllowed(254));
        assertFalse(NumberType.UINT1.isAllowed(255));
    }

    @Test
    public void ranges() {
        DoubleRange range = new DoubleRange(0, 5);
        // Intersecting [0,5] with (3,8] keeps the open lower bound at 3 and the closed upper bound
        // at 5.
        assertEquals("3.0< value <=5.0", range.getCommon(new DoubleRange(3, 8, false, true)).toString());
        assertTrue(range.contains(5.0));
        // The two booleans say whether the minimum and the maximum are included, so false on the
        // maximum excludes 5.
        assertFalse(new DoubleRange(0, 5, true, false).contains(5.0));
        assertEquals(new DoubleRange(0, 8), range.join(new DoubleRange(3, 8)));
        // Returns the first index whose value lies outside the range, which is 6 at index 2.
        assertEquals(2, range.indexOfOutOfRange(new double[]{1, 2, 6}, 0, 3));
        assertTrue(DoubleRange.ANY_VALUE.contains(range));
        assertFalse(DoubleRange.EMPTY.contains(1.0));
        assertTrue(new DoubleRange(0, 5, false, true).contains(new DoubleRange(0, 3, false, true)));
        assertTrue(new FloatRange(0, 5, true, false).contains(new FloatRange(2, 5, true, false)));
        assertSame(DoubleRange.EMPTY, DoubleRange.EMPTY.join(DoubleRange.EMPTY));
        assertSame(FloatRange.EMPTY, FloatRange.EMPTY.join(FloatRange.EMPTY));
        // A range ending at -0 must equal one ending at 0, while ranges with different minimums
        // must hash differently.
        FloatRange zero = new FloatRange(-1f, -0f);
        assertEquals(zero, new FloatRange(-1f, 0f));
        assertNotEquals(zero.hashCode(), new FloatRange(-2f, 0f).hashCode());
        // The first value within [0,1] is 1, at index 1.
        assertEquals(1, new FloatRange(0f, 1f).indexOfInRange(new float[]{5, 1}, 0, 2));
        try {
            // A minimum above the maximum is rejected.
            new DoubleRange(5, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void indexMaps() {
        float[] dst = new float[2];
        // The two arrays pair source indexes with destination indexes: src[2] and src[0] both go
        // to dst[0] and are summed, 30 + 10 = 40, while src[1] goes to dst[1].
        new IndexMap(new int[]{2, 0, 1}, new int[]{0, 0, 1}).copy(new float[]{10, 20, 30}, dst);
        assertArrayEquals(new float[]{40, 20}, dst, 0);
        // A NaN among the summed sources makes the sum NaN.
        new IndexMap(new int[]{2, 0, 1}, new int[]{0, 0, 1}).copy(new float[]{NaN, 20, 30}, dst);
        assertArrayEquals(new float[]{NaN, 20}, dst, 0);

        // Normalizing divides by the weight total, so dst[0] = (1*4 + 3*8)/4 = 7; dst[1] has only
        // a -1 source and comes out NaN.
        IndexMap weighted = new IndexMap(new int[]{0, 1, -1}, new int[]{0, 0, 1}, new double[]{1, 3, 1});
        weighted.getNormalized().copy(new float[]{4, 8}, dst);
        assertArrayEquals(new float[]{7, NaN}, dst, 0);
        // With NaN skipped, the NaN source drops out together with its weight, leaving 4*1/1 = 4.
        weighted.getNormalized().getSkipNaN().copy(new float[]{4, NaN}, dst);
        assertArrayEquals(new float[]{4, NaN}, dst, 0);

        // A -1 on either side drops that pair, so only src[0] is copied, into dst[1].
        new IndexMap(new int[]{-1, 0}, new int[]{-1, 1}).copy(new float[]{10}, dst);
        assertEquals(10, dst[1], 0);

        // getMinSrcSize is one past the largest source index, 5 + 1 = 6, so a 4-element source is
        // rejected.
        IndexMap skipNaN = new IndexMap(new int[]{5, 3}, new int[]{0, 1}).getSkipNaN();
        assertEquals(3, skipNaN.getMinSrcIndex());
        assertEquals(6, skipNaN.getMinSrcSize());
        try {
            skipNaN.copy(new float[4], dst);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("src.length < getMinSrcSize()", e.getMessage());
        }

        IndexMap identity = new IndexMap(new int[]{0, 1});
        // The last argument marks a raw value as missing: 255 becomes NaN, while 200 passes
        // through with scale 1 and offset 0.
        identity.copy(new byte[]{(byte) 200, (byte) 255}, dst, NumberType.UINT1, ByteOrder.BIG_ENDIAN, 1f, 0f, 255);
        assertArrayEquals(new float[]{200, NaN}, dst, 0);
        // Read as unsigned big-endian, the first four bytes give 2147483648, and the all-ones
        // value is the missing marker.
        identity.copy(new byte[]{(byte) 0x80, 0, 0, 0, -1, -1, -1, -1}, dst, NumberType.UINT4, ByteOrder.BIG_ENDIAN, 1f, 0f, 0xFFFFFFFF);
        assertArrayEquals(new float[]{2147483648f, NaN}, dst, 0);

        // join concatenates the maps: the first sends src[1] to dst[0] and the second sends src[0]
        // to dst[1], swapping 5 and 6.
        IndexMap joined = IndexMap.join(new IndexMap[]{new IndexMap(new int[]{1}, new int[]{0}), new IndexMap(new int[]{0}, new int[]{1})});
        joined.copy(new float[]{5, 6}, dst);
        assertArrayEquals(new float[]{6, 5}, dst, 0);
    }

    @Test
    public void indexMapExpandsCompressedValues() throws Exception {
        byte[] raw = new byte[]{10, 20, 30, 40, 50, 60};
        byte[] packed = new byte[CompressUtils.getMaxCompressedSize(6, 1)];
        // size is the real compressed length within a buffer sized by getMaxCompressedSize.
        int size = CompressUtils.compress(raw, 0, 6, packed, 0, packed.length, 1);
        float[] dst = new float[2];
        // The raw bytes at indexes 4 and 1 are 50 and 20, which become 50*0.5 + 1 = 26 and 20*0.5
        // + 1 = 11.
        new IndexMap(new int[]{4, 1}).expand(packed, 0, size, dst, NumberType.INT1, 0.5f, 1f, -128);
        assertArrayEquals(new float[]{26, 11}, dst, 0);
    }

    @Test
    public void listsGeneratorsAndFormats() {
        IndexedList<String> list = new IndexedList<String>(new String[]{"a", "b", "c"});
        float[] dst = new float[2];
        // Copying matches elements between the lists: c sits at index 2 in the source and so gets
        // 3, while x is not found and stays NaN.
        list.getIndexMap(new IndexedList<String>(new String[]{"c", "x"})).copy(new float[]{1, 2, 3}, dst);
        assertArrayEquals(new float[]{3, NaN}, dst, 0);
        assertEquals(1, list.indexOf("b"));

        // Each new key gets the next index and a repeated key gets its old one; the varargs form
        // and an Object array each form one composite key, giving 3 keys in all.
        IndexGenerator generator = new IndexGenerator();
        assertEquals(0, generator.get("a").intValue());
        assertEquals(1, generator.get("b", "c"));
        assertEquals(0, generator.get("a").intValue());
        assertEquals(2, generator.get(new Object[]{"b", "d"}));
        assertEquals(3, generator.size());

        // format returns the label paired with the matching value.
        assertEquals("high", new LabelNumberFormat(new double[]{1, 2}, new String[]{"low", "high"}).format(2.0));
        float[] f = {2.7f};
        // The pointer reads the array slot when asked, so the later write to f[0] is seen; the int
        // and long views truncate -3.9 toward zero.
        ElementPointer p = new ElementPointer(0, f);
        f[0] = -3.9f;
        assertEquals(-3, p.intValue());
        assertEquals(-3L, p.longValue());
        assertEquals(-3.9f, p.floatValue(), 0);
        assertEquals(46, MemorySizeUtils.sizeOf("abc"));
        assertEquals(56, MemorySizeUtils.sizeOf(new int[10]));
        assertEquals(24, MemorySizeUtils.sizeOfPointers(new Object[2]));
    }
}
