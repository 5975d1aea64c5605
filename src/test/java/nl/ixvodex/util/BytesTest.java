/*
 * Exercises the byte-level utilities through JUnit assertions: BinaryUtils for endian conversion
 * and quantised copies between number arrays and byte arrays, CompressUtils for plane and typed
 * compression with its size queries and format checks, the ByteArrayUtils helpers, the binary
 * float column writer and reader, and the buffer, string and object pools. Each test builds its
 * input inline with the bytes helper and checks exact byte layouts or exact exception messages, so
 * changing an encoding or a message text breaks these tests. The only state kept between calls is
 * the pool that ByteBufferPool holds at class level.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.Test;

/**
 * Jobs 2.1 to 2.5 and 2.13 to 2.15: binary conversion, compression, byte arrays, float tables,
 * buffer and object pools.
 */
public class BytesTest {

    /**
     * Keeps the low eight bits of each int, so literals such as 0x80 or 205 need no casts; 0x80
     * becomes -128.
     */
    static byte[] bytes(int... values) {
        byte[] res = new byte[values.length];
        for (int i = 0; i < values.length; i++) res[i] = (byte) values[i];
        return res;
    }

    @Test
    public void binaryConversions() {
        // The default conversion reads big-endian: 80 00 00 00 is Integer.MIN_VALUE and 00 00 01
        // 04 is 1 * 256 + 4 = 260.
        assertArrayEquals(new int[]{Integer.MIN_VALUE, 260}, BinaryUtils.toIntArray(bytes(0x80, 0, 0, 0, 0, 0, 1, 4), NumberType.INT4));
        // 3F 80 00 00 is the IEEE 754 single-precision pattern of 1.0, most significant byte
        // first.
        assertArrayEquals(bytes(0x3F, 0x80, 0, 0), BinaryUtils.toByteArray(new float[]{1f}));
        assertArrayEquals(new float[]{1f}, BinaryUtils.toFloatArray(bytes(0x3F, 0x80, 0, 0)), 0f);
        assertArrayEquals(new double[]{2.5}, BinaryUtils.toDoubleArray(BinaryUtils.toByteArray(new double[]{2.5})), 0);
        short[] shorts = new short[2];
        // With LITTLE_ENDIAN the first byte of each pair is the low one, so 1, 2 gives 0x0201 and
        // 3, 4 gives 0x0403.
        BinaryUtils.copy(bytes(1, 2, 3, 4), 0, 4, shorts, 0, 2, ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(new short[]{0x0201, 0x0403}, shorts);
        assertArrayEquals(bytes(0, 1), BinaryUtils.toByteArray(new short[]{1}));
    }

    @Test
    public void quantisedCopies() {
        byte[] dst = new byte[6];
        // The expected bytes fit (value - 10) / 0.5 stored as a big-endian INT2: 12.5 gives 5, 11
        // gives 2, and NaN becomes -32768 (0x8000), the last argument.
        BinaryUtils.copy(new float[]{12.5f, Float.NaN, 11f}, 0, 3, dst, 0, 6, NumberType.INT2, 10f, 0.5f, -32768);
        assertArrayEquals(bytes(0, 5, 0x80, 0, 0, 2), dst);
        float[] back = new float[3];
        // The same offset, scale and missing value bring back NaN and both values exactly, since
        // they lie on the 0.5 grid.
        BinaryUtils.copy(dst, 0, 6, back, 0, 3, NumberType.INT2, 10f, 0.5f, -32768);
        assertArrayEquals(new float[]{12.5f, Float.NaN, 11f}, back, 0f);

        byte[] real4 = new byte[8];
        // With REAL4 as the target, offset 0 and scale 1, the doubles come out byte-identical to a
        // plain float conversion.
        BinaryUtils.copy(new double[]{1.0, -2.5}, 0, 2, real4, 0, 8, NumberType.REAL4, 0, 1, 0);
        assertArrayEquals(BinaryUtils.toByteArray(new float[]{1f, -2.5f}), real4);

        byte[] ints = new byte[2];
        // Values are stored as INT1 relative to 973: 1000 and 1010 become 27 and 37, which fit a
        // byte, and the reverse copy adds 973 back.
        BinaryUtils.copy(new int[]{1000, 1010}, 0, 2, ints, 0, 2, NumberType.INT1, 973);
        int[] intsBack = new int[2];
        BinaryUtils.copy(ints, 0, 2, intsBack, 0, 2, NumberType.INT1, 973);
        assertArrayEquals(new int[]{1000, 1010}, intsBack);
    }

    @Test
    public void binaryCopyChecks() {
        try {
            // Two values of two bytes each need a destination length of 4, so 3 is rejected with
            // this exact message.
            BinaryUtils.copy(new float[2], 0, 2, new byte[3], 0, 3, NumberType.INT2, 0f, 1f, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("srcLength * destNumberType.getSize() != destLength", e.getMessage());
        }
        try {
            // Position 1 plus length 2 runs past a two-element source; the message carries both
            // operands and the array length.
            BinaryUtils.copy(new float[2], 1, 2, new byte[4], 0, 4, NumberType.INT2, 0f, 1f, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("srcpos + srclength > src.length 1 + 2 > 2", e.getMessage());
        }
    }

    @Test
    public void planeCompression() throws DataFormatException {
        byte[] dst = new byte[102];
        // A hundred zero bytes compress to 12; the 102-byte destination passes the maximum-size
        // check, as the next test also shows.
        assertEquals(12, CompressUtils.compress(new byte[100], 0, 100, dst, 0, 102, 1));
        assertEquals(100, CompressUtils.getUncompressedSize(dst, 0, 12));
        CompressUtils.validate(dst, 0, 12);
        byte[] expanded = new byte[100];
        // Prefilling with 9 proves that expand writes every one of the 100 bytes.
        Arrays.fill(expanded, (byte) 9);
        CompressUtils.expand(dst, 0, 12, expanded, 0, 100);
        assertArrayEquals(new byte[100], expanded);

        byte[] src = new byte[40];
        // Each value repeats eight times: 0 in bytes 0 to 7, up to 4 in bytes 32 to 39.
        for (int i = 0; i < src.length; i++) src[i] = (byte) (i / 8);
        int size = CompressUtils.compress(src, 0, 40, dst, 0, 102, 2);
        byte[] selected = new byte[4];
        // With element size 2 the indices select elements: element 1 is bytes 2 and 3 (both 0),
        // element 19 is bytes 38 and 39 (both 4).
        CompressUtils.expand(dst, 0, size, selected, 0, 4, new int[]{1, 19});
        assertArrayEquals(bytes(0, 0, 4, 4), selected);
        // The target still holds the earlier result, so this shows only that an empty index array
        // is accepted and leaves those bytes as they were.
        CompressUtils.expand(dst, 0, size, selected, 0, 4, new int[0]);
        assertArrayEquals(bytes(0, 0, 4, 4), selected);
    }

    @Test
    public void planeCompressionStaysInItsRegion() throws DataFormatException {
        byte[] src = new byte[100];
        // Multiplying by 37 gives varied bytes with few equal neighbours.
        for (int i = 0; i < src.length; i++) src[i] = (byte) (i * 37);
        byte[] dst = new byte[400];
        // Only 102 of the 400 destination bytes are offered, and every byte past that limit must
        // still be zero afterwards.
        int size = CompressUtils.compress(src, 0, 100, dst, 0, 102, 1);
        assertTrue(size <= CompressUtils.getMaxCompressedSize(100, 1));
        assertArrayEquals(new byte[298], java.util.Arrays.copyOfRange(dst, 102, 400));
        byte[] back = new byte[100];
        CompressUtils.expand(dst, 0, size, back, 0, 100);
        assertArrayEquals(src, back);
    }

    @Test
    public void compressionChecks() {
        try {
            // Ten bytes at element size 1 need more than 11 destination bytes, so the size check
            // throws.
            CompressUtils.compress(new byte[10], 0, 10, new byte[11], 0, 11, 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("dstLen < getMaxCompressedSize(srcLen, elementSize)", e.getMessage());
        }
        try {
            CompressUtils.validate(bytes(1, 0, 0, 0, 8, 1, 0), 0, 7);
            fail();
        } catch (DataFormatException e) {
            assertEquals("firstCounter == 0", e.getMessage());
        }
        try {
            // A first byte other than 0 or 1 is rejected, and the message ends with the value
            // found.
            CompressUtils.getUncompressedSize(bytes(2, 1), 0, 2);
            fail();
        } catch (DataFormatException e) {
            assertEquals("compressedByte != 0 && compressedByte != 1:2", e.getMessage());
        }
    }

    @Test
    public void typedCompression() throws DataFormatException {
        int[] ints = new int[]{1000, 1010, 1020, 1030, 1040, 1050, 1060, 1070, 1080, 1090};
        byte[] dst = new byte[20];
        // Ten ints between 1000 and 1100 need at most 20 bytes; a range of 100 lets INT1 be
        // chosen, as the check below confirms.
        assertEquals(20, CompressUtils.getMaxCompressedSize(10, 1000, 1100));
        assertEquals(20, CompressUtils.compress(ints, 0, 10, dst, 0, 20, 1000, 1100));
        assertSame(NumberType.INT1, CompressUtils.getNumberType(dst, 0, 20));
        // Four header bytes from offset 4 are pinned exactly, so a change to the INT1 header
        // layout breaks this assertion.
        assertArrayEquals(bytes(0, 0, 3, 205), java.util.Arrays.copyOfRange(dst, 4, 8));
        CompressUtils.validateInts(dst, 0, 20);
        int[] intsBack = new int[10];
        // The last argument is a work buffer, one byte per value here; the REAL4 case below passes
        // four per value.
        CompressUtils.expand(dst, 0, 20, intsBack, 0, 10, new byte[10]);
        assertArrayEquals(ints, intsBack);

        float[] floats = new float[]{1.5f, Float.NaN, 2f, 2f, 2f, 2f};
        byte[] packed = new byte[CompressUtils.getMaxCompressedSize(6, 0f, 10f, 0.5f)];
        int size = CompressUtils.compress(floats, 0, 6, packed, 0, packed.length, 0f, 10f, 0.5f);
        CompressUtils.validateReals(packed, 0, size);
        float[] back = new float[6];
        CompressUtils.expand(packed, 0, size, back, 0, 6, new byte[6]);
        assertArrayEquals(floats, back, 0f);

        // A NaN step selects REAL4, so the work buffer below needs 6 * 4 = 24 bytes.
        byte[] real4 = new byte[CompressUtils.getMaxCompressedSize(6, 0f, 10f, Float.NaN)];
        size = CompressUtils.compress(floats, 0, 6, real4, 0, real4.length, 0f, 10f, Float.NaN);
        assertSame(NumberType.REAL4, CompressUtils.getNumberType(real4, 0, size));
        CompressUtils.validateReals(real4, 0, size);
        CompressUtils.expand(real4, 0, size, back = new float[6], 0, 6, new byte[24]);
        assertArrayEquals(floats, back, 0f);
    }

    @Test
    public void byteArrayToolkit() {
        // merge returns the sorted union without repeats, so the shared 3 appears once.
        assertArrayEquals(bytes(1, 3, 5), ByteArrayUtils.merge(bytes(1, 3), bytes(3, 5)));
        // Only elements 1 and 2 of the first array, 1 and 3, are merged with 2.
        assertArrayEquals(bytes(1, 2, 3), ByteArrayUtils.merge(bytes(9, 1, 3), 1, 2, bytes(2), 0, 1));
        // 127 is the largest signed byte, so it ends up last even though its array is passed
        // first.
        assertArrayEquals(bytes(1, 2, 127), ByteArrayUtils.merge(bytes(127), bytes(1, 2)));
        // Counts from 1 to 10 inclusive in steps of 3.
        assertArrayEquals(bytes(1, 4, 7, 10), ByteArrayUtils.create((byte) 1, (byte) 10, (byte) 3));
        assertEquals(2, ByteArrayUtils.indexOf(bytes(4, 5, 6), (byte) 6));
        // A missing value gives -(insertion point) - 1: 4 would go at index 2, so -3.
        assertEquals(-3, ByteArrayUtils.binarySearch(bytes(1, 3, 5), 0, 3, (byte) 4));
        assertEquals(9, ByteArrayUtils.sum(bytes(1, 3, 5)));
        assertArrayEquals(bytes(1, 3), ByteArrayUtils.removeDuplicates(bytes(1, 1, 3)));
        // Removing every element yields an empty array rather than null.
        assertArrayEquals(new byte[0], ByteArrayUtils.removeAll(bytes(7), (byte) 7));
        assertArrayEquals(bytes(1, 3), ByteArrayUtils.removeAll(bytes(7, 1, 7, 3), (byte) 7));
        // Chunks of two bytes; the last chunk holds the one byte left.
        byte[][] parts = ByteArrayUtils.split(bytes(1, 2, 3), 2);
        assertArrayEquals(bytes(1, 2), parts[0]);
        assertArrayEquals(bytes(3), parts[1]);
        assertArrayEquals(bytes(1, 2, 0), ByteArrayUtils.resize(bytes(1, 2), 3));
    }

    @Test
    public void floatTables() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BinaryFloatColumnsOutput(new DataOutputStream(out)).write(new float[][]{{1, 2}, {3, 4}});
        // The bytes are the floats 1, 3, 2, 4: the writer emits the first value of every array,
        // then the second, row by row across the columns.
        assertArrayEquals(bytes(0x3F, 0x80, 0, 0, 0x40, 0x40, 0, 0, 0x40, 0, 0, 0, 0x40, 0x80, 0, 0), out.toByteArray());
        float[][] read = new BinaryFloatColumnsInput(new DataInputStream(new ByteArrayInputStream(out.toByteArray())), 2).read(2);
        assertArrayEquals(new float[]{1, 2}, read[0], 0f);
        assertArrayEquals(new float[]{3, 4}, read[1], 0f);
    }

    @Test
    public void pools() {
        byte[] b = new byte[200];
        ByteBufferPool.add(b);
        // The 200-byte buffer serves a 150-byte request; the second request gets a different
        // array, so a returned buffer leaves the pool.
        assertSame(b, ByteBufferPool.get(150));
        assertNotSame(b, ByteBufferPool.get(150));

        StringPool pool = new StringPool(4);
        // Indices follow first-seen order from 0, and a repeated string returns its existing
        // index.
        assertEquals(0, pool.getIndex("a"));
        assertEquals(1, pool.getIndex("b"));
        assertEquals(0, pool.getIndex("a"));
        assertEquals("b", pool.getString(1));
        assertArrayEquals(new String[]{"a", "b"}, pool.toArray());
        assertEquals(-1, new Pool(1).getIndex(null));
        try {
            // Building a pool from an array with equal elements throws and names the duplicate.
            new Pool(new Object[]{"x", "x"});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Duplicate found in object array x", e.getMessage());
        }
    }
}
