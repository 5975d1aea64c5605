/*
 * Holds a set of element-wise float functions, each applying one unary operation to a range of a
 * source array and writing the results into a range of a target array. Every function first
 * validates both ranges through one shared check, then walks the source and target in step. Most
 * results are computed in double through Math or MathUtils and narrowed back to float.
 */
package nl.ixvodex.util;

public class OneArgFloatMathFunctions {

    //=========================================================================

    private OneArgFloatMathFunctions() {
    }

    //=========================================================================

    private static void checkArgs(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
        // Both ranges must lie fully inside their arrays and have equal lengths; a length of zero
        // passes and the loop then writes nothing.
        if (r == null) throw new IllegalArgumentException("r == null");
        if (a == null) throw new IllegalArgumentException("a == null");
        if (aLen != rLen) throw new IllegalArgumentException("aLen != rLen");
        if (rPos < 0) throw new IllegalArgumentException("rPos < 0");
        if (aPos < 0) throw new IllegalArgumentException("aPos < 0");
        // The end may equal the length, so rPos 2 with rLen 3 fits an array of length 5.
        if (rPos + rLen > r.length) throw new IllegalArgumentException("rPos + rLen >= r.length");
        if (aPos + aLen > a.length) throw new IllegalArgumentException("aPos + aLen >= a.length");
    }

    //=========================================================================

    public static final OneArgFloatMathFunction SIN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            // i walks the target range and j the source range in step. If r and a are the same
            // array with rPos ahead of aPos, later steps read values already written.
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.sin(a[j]);
        }
    };

    public static final OneArgFloatMathFunction COS = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.cos(a[j]);
        }
    };

    public static final OneArgFloatMathFunction TAN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.tan(a[j]);
        }
    };

    /**
     * Math.asin gives NaN for inputs outside -1 to 1, and that NaN is stored as a float NaN.
     */
    public static final OneArgFloatMathFunction ASIN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.asin(a[j]);
        }
    };

    /**
     * As with ASIN, inputs outside -1 to 1 produce NaN.
     */
    public static final OneArgFloatMathFunction ACOS = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.acos(a[j]);
        }
    };

    public static final OneArgFloatMathFunction ATAN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.atan(a[j]);
        }
    };

    /**
     * Degrees to radians, so 180 becomes about 3.1415927 after narrowing to float.
     */
    public static final OneArgFloatMathFunction TO_RADIANS = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.toRadians(a[j]);
        }
    };

    /**
     * Radians to degrees, so about 3.1415927 becomes about 180.
     */
    public static final OneArgFloatMathFunction TO_DEGREES = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.toDegrees(a[j]);
        }
    };

    /**
     * Results above the float range, such as exp(100), become positive infinity after the cast.
     */
    public static final OneArgFloatMathFunction EXP = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.exp(a[j]);
        }
    };

    /**
     * Natural log: zero gives negative infinity and negative inputs give NaN.
     */
    public static final OneArgFloatMathFunction LOG = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.log(a[j]);
        }
    };

    /**
     * Negative inputs give NaN.
     */
    public static final OneArgFloatMathFunction SQRT = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) Math.sqrt(a[j]);
        }
    };

    /**
     * The square is computed in float rather than double, so inputs above about 1.8e19 in
     * magnitude overflow to infinity.
     */
    public static final OneArgFloatMathFunction SQR = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++) {
                float v = a[j];
                r[i] = v * v;
            }
        }
    };

    /**
     * Uses the float overload of Math.abs, so no cast is needed and NaN stays NaN.
     */
    public static final OneArgFloatMathFunction ABS = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = Math.abs(a[j]);
        }
    };

    /**
     * Base-10 log through MathUtils, narrowed to float.
     */
    public static final OneArgFloatMathFunction LOG10 = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.log10(a[j]);
        }
    };

    /**
     * The hyperbolic functions come from MathUtils rather than Math; each result is narrowed to
     * float.
     */
    public static final OneArgFloatMathFunction SINH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.sinh(a[j]);
        }
    };

    public static final OneArgFloatMathFunction COSH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.cosh(a[j]);
        }
    };

    public static final OneArgFloatMathFunction TANH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.tanh(a[j]);
        }
    };

    /**
     * The inverse hyperbolic functions also come from MathUtils and are narrowed the same way.
     */
    public static final OneArgFloatMathFunction ASINH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.asinh(a[j]);
        }
    };

    public static final OneArgFloatMathFunction ACOSH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.acosh(a[j]);
        }
    };

    public static final OneArgFloatMathFunction ATANH = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = (float) MathUtils.atanh(a[j]);
        }
    };

    /**
     * Unary minus: each source value is negated, so 0 becomes -0.
     */
    public static final OneArgFloatMathFunction UMIN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = -a[j];
        }
    };

    /**
     * Reciprocal in float: 0 gives positive infinity, -0 gives negative infinity, and 4 gives
     * 0.25.
     */
    public static final OneArgFloatMathFunction INV = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = 1f / a[j];
        }
    };

    /**
     * Builds a mask: only NaN maps to 0, and every other value, infinities included, maps to 1.
     */
    public static final OneArgFloatMathFunction ZERO_FOR_NAN_ONE_FOR_NON_NAN = new OneArgFloatMathFunction() {
        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
            checkArgs(r, rPos, rLen, a, aPos, aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; i++, j++)
                r[i] = Float.isNaN(a[j]) ? 0f : 1f;
        }
    };

    //=========================================================================
}
