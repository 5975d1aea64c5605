/*
 * Exercises the typed array helpers with small literal inputs and checks exact results, one test
 * per family: searching, window comparison, sorted-array operations, statistics, editing,
 * building, boxing, cloning, segment iterators, byte copies and argument checks. The segments
 * helper drains an iterator into text, so the iterator tests compare strings.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.nio.ByteOrder;
import java.util.Date;

import org.junit.Test;

/**
 * Jobs 3.1 to 3.11: the typed array toolkits and the segment iterators.
 */
public class ArraysTest {

    static final double NaN = Double.NaN;

    @Test
    public void findAndCount() {
        // The two 5s map to different positions, 0 and 1, rather than both to the first match.
        assertArrayEquals(new int[]{0, 2, 1}, IntArrayUtils.indicesOf(new int[]{5, 7, 5}, new int[]{5, 5, 7}));
        // NaN is found and counted even though NaN == NaN is false in Java.
        assertEquals(1, DoubleArrayUtils.indexOf(new double[]{1, NaN}, NaN));
        assertEquals(2, DoubleArrayUtils.count(new double[]{NaN, 1, NaN}, NaN));
        assertTrue(LongArrayUtils.contains(new long[]{4, 5}, 5));
        assertEquals(2, ShortArrayUtils.count(new short[]{3, 3}, (short) 3));
        // new String gives a distinct object equal to "a": indexOfReference compares identity and
        // finds nothing, while indexOf uses equals and finds index 0.
        String a = new String("a");
        assertEquals(1, ObjectArrayUtils.lastIndexOf(new Object[]{"a", "a"}, "a"));
        assertEquals(-1, ObjectArrayUtils.indexOfReference(new Object[]{"a"}, a));
        assertEquals(0, ObjectArrayUtils.indexOf(new Object[]{"a"}, a));
        assertEquals(2, BooleanArrayUtils.countValue(new boolean[]{true, false, true}, true));
        // The null entry is passed over and case is ignored, so ABC at index 1 matches.
        assertEquals(1, StringArrayUtils.indexOfIgnoreCase(new String[]{null, "ABC"}, "abc"));
    }

    @Test
    public void compareWindows() {
        // The window of {1, 2, 3} from 1 with length 2 is {2, 3}.
        assertTrue(IntArrayUtils.equals(new int[]{1, 2, 3}, 1, 2, new int[]{2, 3}, 0, 2));
        assertTrue(DoubleArrayUtils.equals(new double[]{NaN}, 0, 1, new double[]{NaN}, 0, 1));
        assertTrue(ObjectArrayUtils.equals(new Object[]{null, "x"}, 0, 2, new Object[]{null, "x"}, 0, 2));
        // Two null arrays with empty windows count as equal.
        assertTrue(LongArrayUtils.equals(null, 0, 0, null, 0, 0));
        short[] x = new short[]{1, 2};
        // Same array, but windows of length 1 and 2 differ.
        assertFalse(ShortArrayUtils.equals(x, 0, 1, x, 0, 2));
        assertTrue(ShortArrayUtils.equals(x, 0, 2, x, 0, 2));
    }

    @Test
    public void sortedArrays() {
        // The window from 3 with length 3 is {10, 20, 30}; 25 belongs at absolute index 5,
        // returned as -(5) - 1 = -6.
        assertEquals(-6, IntArrayUtils.binarySearch(new int[]{0, 0, 0, 10, 20, 30}, 3, 3, 25));
        // The shared 3 appears once in the merged sorted result.
        assertArrayEquals(new int[]{1, 3, 4}, IntArrayUtils.merge(new int[]{1, 3}, new int[]{3, 4}));
        // Only the window {5, 7} from position 2 is merged with {6}.
        assertArrayEquals(new long[]{5, 6, 7}, LongArrayUtils.merge(new long[]{0, 0, 5, 7}, 2, 2, new long[]{6}, 0, 1));
        assertArrayEquals(new short[]{5, 6, 7}, ShortArrayUtils.merge(new short[]{0, 0, 5, 7}, 2, 2, new short[]{6}, 0, 1));
        // MAX_VALUE elements come through the merge as ordinary values, for short, int and long
        // alike.
        assertArrayEquals(new short[]{1, 5, Short.MAX_VALUE}, ShortArrayUtils.merge(new short[]{1, Short.MAX_VALUE}, new short[]{5}));
        assertArrayEquals(new int[]{1, 5, Integer.MAX_VALUE}, IntArrayUtils.merge(new int[]{1, Integer.MAX_VALUE}, new int[]{5}));
        assertArrayEquals(new long[]{1, 5, Long.MAX_VALUE}, LongArrayUtils.merge(new long[]{1, Long.MAX_VALUE}, new long[]{5}));
        assertArrayEquals(new long[]{1, 2}, LongArrayUtils.removeDuplicates(new long[]{1, 1, 2}));
        assertTrue(ObjectArrayUtils.isSorted(new Object[]{"a", "b"}));
        assertFalse(ShortArrayUtils.isSorted(new short[]{2, 1, 3}));
        // 6 is 1 away from 5 and 3 away from 9, so index 1.
        assertEquals(1, DoubleArrayUtils.binarySearchClosest(new double[]{1, 5, 9}, 6));
        assertTrue(IntArrayUtils.containsDuplicates(new int[]{1, 2, 2}));
    }

    @Test
    public void statistics() {
        // A NaN between the values does not stop min finding -2, while mean over a NaN gives NaN
        // unless the SkipNaN variant is used.
        assertEquals(-2.0, DoubleArrayUtils.min(new double[]{3, NaN, -2}), 0);
        assertEquals(2.0, DoubleArrayUtils.meanSkipNaN(new double[]{1, NaN, 3}), 0);
        assertEquals(4.0, DoubleArrayUtils.sumSkipNaN(new double[]{1, NaN, 3}), 0);
        assertTrue(Double.isNaN(DoubleArrayUtils.mean(new double[]{1, NaN})));
        assertEquals(3.0, DoubleArrayUtils.max(new double[]{3, 1}), 0);
        assertEquals(6, IntArrayUtils.sum(new int[]{1, 2, 3}));
        assertEquals(-1, IntArrayUtils.min(new int[]{4, -1}));
        assertEquals(9L, LongArrayUtils.max(new long[]{9, 2}));
        assertEquals(5, ShortArrayUtils.sum(new short[]{2, 3}));
        // Linear between (0, 1) and (10, 2): at 4, 1 + 4 / 10 = 1.4; at 50, past the last x, the
        // last y, 2.
        assertEquals(1.4, DoubleArrayUtils.getInterpolatedValueY(new double[]{0, 10}, new double[]{1, 2}, 4), 1e-12);
        assertEquals(2.0, DoubleArrayUtils.getInterpolatedValueY(new double[]{0, 10}, new double[]{1, 2}, 50), 0);
    }

    @Test
    public void editAndFilter() {
        assertArrayEquals(new int[]{2, 3}, IntArrayUtils.removeAll(new int[]{1, 2, 1, 3}, 1));
        // Removing every element leaves an empty array, not null.
        assertArrayEquals(new int[0], IntArrayUtils.removeAll(new int[]{1}, 1));
        assertArrayEquals(new long[0], LongArrayUtils.removeAll(new long[]{1}, 1));
        assertArrayEquals(new short[0], ShortArrayUtils.removeAll(new short[]{1}, (short) 1));
        // Indices may repeat and come in any order: this picks 30, 10, 30.
        assertArrayEquals(new double[]{30, 10, 30}, DoubleArrayUtils.select(new double[]{10, 20, 30}, new int[]{2, 0, 2}), 0);
        double[] d = new double[]{1, NaN, 1};
        // Order matters: NaN becomes 0 first, giving {1, 0, 1}, then each 1 becomes 5, giving {5,
        // 0, 5}.
        DoubleArrayUtils.replaceNaN(d, 0);
        DoubleArrayUtils.replace(d, 1, 5);
        assertArrayEquals(new double[]{5, 0, 5}, d, 0);
        int[] i = new int[]{1, 2};
        // Adds 10 to every element in place.
        IntArrayUtils.increment(i, 10);
        assertArrayEquals(new int[]{11, 12}, i);
        assertArrayEquals(new String[]{"a", "b"}, ObjectArrayUtils.removeNull(new String[]{"a", null, "b"}));
        // retainAll keeps the elements found in the second array; removeAll drops them.
        assertArrayEquals(new String[]{"b"}, ObjectArrayUtils.retainAll(new String[]{"a", "b"}, new String[]{"b", "c"}));
        assertArrayEquals(new String[]{"a"}, ObjectArrayUtils.removeAll(new String[]{"a", "b"}, new String[]{"b"}));
    }

    @Test
    public void buildAndReshape() {
        // Chunks of 3 from seven values: two full chunks and a last one holding only 7.
        double[][] parts = DoubleArrayUtils.split(new double[]{1, 2, 3, 4, 5, 6, 7}, 3);
        assertEquals(3, parts.length);
        assertArrayEquals(new double[]{4, 5, 6}, parts[1], 0);
        assertArrayEquals(new double[]{7}, parts[2], 0);
        // From 2 in steps of 3 up to 10: 2, 5, 8; the long version shows the end value itself
        // included and values past the int range.
        assertArrayEquals(new int[]{2, 5, 8}, IntArrayUtils.create(2, 10, 3));
        assertArrayEquals(new long[]{0, 5000000000L, 10000000000L}, LongArrayUtils.create(0, 10000000000L, 5000000000L));
        int[] src = new int[]{1, 2};
        int[] copy = IntArrayUtils.clone(src);
        assertArrayEquals(src, copy);
        assertNotSame(src, copy);
        assertArrayEquals(new short[]{1, 2, 3}, ShortArrayUtils.join(new short[]{1}, new short[]{2, 3}));
        // subArray takes start and end indices, end exclusive: 1 to 2 gives {2}.
        assertArrayEquals(new long[]{2}, LongArrayUtils.subArray(new long[]{1, 2, 3}, 1, 2));
        assertArrayEquals(new boolean[]{true, false}, BooleanArrayUtils.resize(new boolean[]{true}, 2));
        // Only a minimum is checked; the array may be larger.
        assertTrue(IntArrayUtils.ensureCapacity(new int[1], 10).length >= 10);
        // The new array keeps the component type of the sample, String.
        assertEquals(String[].class, ObjectArrayUtils.newInstance(new String[0], 2).getClass());
    }

    @Test
    public void boxAndUnbox() {
        // A null entry becomes the given default, -9.
        assertArrayEquals(new double[]{1.0, -9.0}, DoubleArrayUtils.unbox(new Double[]{1.0, null}, -9), 0);
        assertArrayEquals(new Integer[]{1}, IntArrayUtils.box(new int[]{1}));
        assertArrayEquals(new boolean[]{true, false}, BooleanArrayUtils.unbox(new Boolean[]{true, null}, false));
        // null stays null rather than becoming the text null.
        assertArrayEquals(new String[]{"1", null}, ObjectArrayUtils.toStringArray(new Object[]{1, null}));
    }

    @Test
    public void cloneSharedReferences() {
        Date d = new Date(5);
        Object[] s = new Object[]{d, d};
        ObjectArrayUtils.cloneSharedReferences(s);
        // The Date shared by both slots is replaced by an equal but separate copy.
        assertNotSame(s[0], s[1]);
        assertEquals(s[0], s[1]);
        Object[] nulls = new Object[]{null, null};
        ObjectArrayUtils.cloneSharedReferences(nulls);
        assertArrayEquals(new Object[2], nulls);
        try {
            // Cloning a plain Object has to fail with exactly the message checked below.
            ObjectArrayUtils.clone(new Object());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("object should support clone()", e.getMessage());
        }
    }

    static String segments(ArraySegmentIterator iterator) {
        StringBuilder res = new StringBuilder();
        // Collects (pos,length) pairs until next returns -1; the check after the loop requires -1
        // again once the iterator is exhausted.
        for (int pos; (pos = iterator.next()) != -1; ) res.append("(" + pos + "," + iterator.length() + ")");
        assertEquals(-1, iterator.next());
        return res.toString();
    }

    @Test
    public void segmentIterators() {
        // Within 0 to 4 lie 1 and 2 at indices 1 and 2, and 3 at index 4; 5 and 9 split the runs.
        assertEquals("(1,2)(4,1)", segments(DoubleArrayUtils.createRangeSegmentIterator(new double[]{5, 1, 2, 9, 3}, 0, 5, new DoubleRange(0, 4))));
        // Segments given as start and length arrays come back unchanged.
        assertEquals("(0,5)(8,2)", segments(ArraySegmentIteratorUtils.createSegmentIterator(new int[]{0, 8}, new int[]{5, 2})));
        // Shared segments are the overlap: 0 to 5 and 8 to 10 against 3 to 9 leave 3 to 5 and 8 to
        // 9, that is (3,2) and (8,1).
        assertEquals("(3,2)(8,1)", segments(ArraySegmentIteratorUtils.createSharedSegmentIterator(
                ArraySegmentIteratorUtils.createSegmentIterator(new int[]{0, 8}, new int[]{5, 2}),
                ArraySegmentIteratorUtils.createSegmentIterator(new int[]{3}, new int[]{6}))));
        ArraySegmentIteratorFactory factory = ArraySegmentIteratorUtils.createFactory(
                ArraySegmentIteratorUtils.createSegmentIterator(new int[]{2, 7}, new int[]{1, 3}));
        // Each create gives a fresh iterator over the same segments, so draining one leaves the
        // next one whole.
        assertEquals("(2,1)(7,3)", segments(factory.create()));
        assertEquals("(2,1)(7,3)", segments(factory.create()));
        assertEquals("(4,2)", segments(ArraySegmentIteratorUtils.createImmuatableIterator(ArraySegmentIteratorUtils.createSingleSegmenttIterator(4, 2))));
    }

    @Test
    public void deprecatedByteCopies() {
        int[] dst = new int[2];
        // Big-endian pairs: 0x01, 0x02 give 258, and 0xFF, 0xFE give 65534, read unsigned rather
        // than as -2.
        ArrayUtils.copy(new byte[]{1, 2, (byte) 0xFF, (byte) 0xFE}, 0, 4, dst, 0, 2, NumberType.UINT2, ByteOrder.BIG_ENDIAN);
        assertArrayEquals(new int[]{258, 65534}, dst);
        byte[] bytes = new byte[4];
        // 258 is 0x0102; little-endian writes the low byte first, giving 2, 1, 0, 0.
        ArrayUtils.copy(new int[]{258}, 0, 1, bytes, 0, 4, ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(new byte[]{2, 1, 0, 0}, bytes);
    }

    @Test
    public void argumentChecks() {
        // Each call breaks one rule: null array, negative pos, negative length, and pos + length
        // past the end twice.
        Runnable[] checks = {
                () -> IntArrayUtils.checkArg("a", null, 0, 0),
                () -> LongArrayUtils.checkArg("a", new long[1], -1, 1),
                () -> ShortArrayUtils.checkArg("a", new short[1], 0, -1),
                () -> ByteArrayUtils.checkArg("a", new byte[1], 1, 1),
                () -> ObjectArrayUtils.checkArg("a", new Object[1], 0, 2)};
        for (int i = 0; i < checks.length; i++) {
            try {
                checks[i].run();
                fail("check " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
        // An empty window at the very end passes, and so does a window filling the array.
        DoubleArrayUtils.checkArg("a", new double[1], 1, 0);
        FloatArrayUtils.checkArg("a", new float[1], 0, 1);
        try {
            FloatArrayUtils.checkArg("a", new float[1], 0, 2);
            fail();
        } catch (IllegalArgumentException e) {
            // The message glues the parameter name onto pos, length and the array name.
            assertEquals("apos + alength > a.length 0 + 2 > 1", e.getMessage());
        }
    }
}
