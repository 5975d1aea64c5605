/*
 * Stores per-cell float values either compressed or plain and switches form through setValues.
 * Every change builds a fresh float array; setValues then stores it, compressing first while
 * instant compression is enabled, and getValues returns the plain array or expands a new one.
 * Changing the compression flag re-stores the current values in the other form, and a resolution
 * set later affects only later stores.
 */
package nl.ixvodex.util.coverage;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.OneArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunction;
import nl.ixvodex.util.TwoArgFloatMathFunctions;

/**
 * One float value per cell of a geometry; NaN means missing. While instant compression is enabled
 * the values are kept compressed through CompressUtils at the default value resolution (NaN keeps
 * plain floats, so nothing is lost); while it is disabled they are kept as a float array, for
 * repeated changes. Every change replaces all values, so a coverage may be an argument of its own
 * put.
 */
public class Coverage implements Cloneable {

    private final Geometry geometry;
    private float defaultValueResolution = Float.NaN;
    private boolean instantCompressionEnabled = true;
    /**
     * Exactly one of values and compressedValues is set.
     */
    private float[] values = null;
    private byte[] compressedValues = null;

    /**
     * An empty coverage: every cell is missing.
     */
    public Coverage(Geometry geometry) {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        this.geometry = geometry;
        // Every cell starts as NaN and is stored through setValues, so the compressed form exists
        // from the start.
        float[] empty = new float[geometry.getCellCount()];
        Arrays.fill(empty, Float.NaN);
        setValues(empty);
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Coverage clone() {
        try {
            Coverage res = (Coverage) super.clone();
            // The arrays are copied so that clone and original never share cell values; the
            // geometry reference is shared.
            res.values = values == null ? null : values.clone();
            res.compressedValues = compressedValues == null ? null : compressedValues.clone();
            return res;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public void setInstantCompressionEnabled(boolean enabled) {
        if (enabled == instantCompressionEnabled)
            return;
        // The values are read in the old form, then setValues stores them in the form the new flag
        // selects.
        float[] current = getValues();
        instantCompressionEnabled = enabled;
        setValues(current);
    }

    /**
     * The resolution that values are compressed at from the next change on; NaN keeps plain
     * floats.
     */
    public void setDefaultValueResolution(float resolution) {
        defaultValueResolution = resolution;
    }

    /**
     * this[c] = f(a[c], b[c]) for every cell.
     */
    public void put(TwoArgFloatMathFunction f, Coverage a, Coverage b) {
        int n = geometry.getCellCount();
        float[] res = new float[n];
        // a and b need at least cellCount cells, since every window starts at 0 and spans n.
        f.run(res, 0, n, a.getValues(), 0, n, b.getValues(), 0, n);
        setValues(res);
    }

    /**
     * this[c] = f(a[c], b) for every cell.
     */
    public void put(TwoArgFloatMathFunction f, Coverage a, float b) {
        int n = geometry.getCellCount();
        float[] res = new float[n];
        f.run(res, 0, n, a.getValues(), 0, n, b);
        setValues(res);
    }

    /**
     * this[c] = f(a[c]) for every cell.
     */
    public void put(OneArgFloatMathFunction f, Coverage a) {
        int n = geometry.getCellCount();
        float[] res = new float[n];
        f.run(res, 0, n, a.getValues(), 0, n);
        setValues(res);
    }

    /**
     * this[c] += f(a[c]) for every cell.
     */
    public void increment(OneArgFloatMathFunction f, Coverage a) {
        int n = geometry.getCellCount();
        float[] res = new float[n];
        f.run(res, 0, n, a.getValues(), 0, n);
        // res is both result and second operand, so this relies on ADD reading each cell before
        // writing it at the same index: an old value of 2 and an f result of 3 give 5.
        TwoArgFloatMathFunctions.ADD.run(res, 0, n, getValues(), 0, n, res, 0, n);
        setValues(res);
    }

    /**
     * Copies all cell values into the start of buffer.
     */
    public void read(float[] buffer) throws IOException {
        float[] current = getValues();
        // buffer must hold at least cellCount floats, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(current, 0, buffer, 0, current.length);
    }

    /**
     * Sets all cell values from a copy of values.
     */
    public void putValues(float[] values) {
        if (values.length != geometry.getCellCount())
            throw new IllegalArgumentException("values.length != cellCount " + values.length + " != " + geometry.getCellCount());
        // The copy matters when compression is off: the array is then kept as it is, and later
        // writes by the caller would change the coverage.
        setValues(values.clone());
    }

    /**
     * The values as they are; callers do not write to the result.
     */
    private float[] getValues() {
        // Uncompressed, the stored array itself comes back, not a copy.
        if (values != null)
            return values;
        int n = geometry.getCellCount();
        float[] res = new float[n];
        try {
            CompressUtils.expand(compressedValues, 0, compressedValues.length, res, 0, n, new byte[n * 4]);
        } catch (DataFormatException e) {
            // The bytes were produced by compress in setValues, so a format error means the stored
            // state is broken, and it is raised unchecked.
            throw new IllegalStateException(e);
        }
        return res;
    }

    private void setValues(float[] newValues) {
        if (!instantCompressionEnabled) {
            values = newValues;
            compressedValues = null;
            return;
        }
        // min and max cover only non-NaN values; a coverage with every cell NaN, like a new one,
        // leaves both NaN.
        float min = Float.NaN;
        float max = Float.NaN;
        for (int i = 0; i < newValues.length; i++) {
            float v = newValues[i];
            if (Float.isNaN(v))
                continue;
            if (Float.isNaN(min) || v < min)
                min = v;
            if (Float.isNaN(max) || v > max)
                max = v;
        }
        int n = newValues.length;
        // The buffer is sized for the worst case; the copy below keeps only the size bytes that
        // compress reports as written.
        byte[] buffer = new byte[CompressUtils.getMaxCompressedSize(n, min, max, defaultValueResolution)];
        int size = CompressUtils.compress(newValues, 0, n, buffer, 0, buffer.length, min, max, defaultValueResolution);
        compressedValues = Arrays.copyOf(buffer, size);
        values = null;
    }
}
