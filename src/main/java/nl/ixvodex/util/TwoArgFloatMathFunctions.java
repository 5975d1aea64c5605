/*
 * Applies binary float operations (add, subtract, multiply, divide, power, max and min,
 * NaN-skipping variants of add, max and min, NaN replacement, and a count of non-NaN values)
 * either to one pair of values or element-wise across slices of arrays. Each operation is a shared
 * constant implementing TwoArgFloatMathFunction. Each has a scalar run, three array run overloads
 * (array with scalar, scalar with array, array with array) and flags reporting NaN skipping and
 * which operands count as incrementor or multiplier. Every array overload first validates its
 * slices through one of three private checkers. It then walks the result and operand slices in
 * lockstep and writes into r, allocating nothing and keeping no state between calls.
 */
package nl.ixvodex.util;

/**
 * Holds only static constants and private checkers; the anonymous constant classes declare no
 * fields, so a single instance of each serves every caller.
 */
public class TwoArgFloatMathFunctions {
    /**
     * The private constructor stops instantiation; callers use the constants directly.
     */
    private TwoArgFloatMathFunctions() {}

    /**
     * Validates the array-with-scalar overloads: r and a must be non-null, and both slices must
     * have equal length, a non-negative start and an end within their array. Example: with
     * r.length 10, rPos 7 and rLen 3 the end is 10, which passes; rPos 8 gives 11 and throws
     * IllegalArgumentException.
     */
    private static void checkArgsA(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen) {
        // The null checks come first so the later r.length and a.length reads cannot raise
        // NullPointerException instead of IllegalArgumentException.
        if (r == null)
            throw new IllegalArgumentException("r == null");
        if (a == null)
            throw new IllegalArgumentException("a == null");
        // Equal lengths are required because the loops are bounded by rLen alone, so the a slice
        // must be exactly as long as r's.
        if (aLen != rLen)
            throw new IllegalArgumentException("aLen != rLen");
        if (rPos < 0)
            throw new IllegalArgumentException("rPos < 0");
        if (aPos < 0)
            throw new IllegalArgumentException("aPos < 0");
        // The end index is exclusive, so a slice may end exactly at the array length.
        if (rPos + rLen > r.length)
            throw new IllegalArgumentException("rPos + rLen >= r.length");
        if (aPos + aLen > a.length)
            throw new IllegalArgumentException("aPos + aLen >= a.length");
    }

    /**
     * Mirrors checkArgsA for the scalar-with-array overloads, where the array operand is b; the
     * same order and limits apply.
     */
    private static void checkArgsB(float[] r, int rPos, int rLen, float[] b, int bPos, int bLen) {
        if (r == null)
            throw new IllegalArgumentException("r == null");
        if (b == null)
            throw new IllegalArgumentException("b == null");
        if (bLen != rLen)
            throw new IllegalArgumentException("bLen != rLen");
        if (rPos < 0)
            throw new IllegalArgumentException("rPos < 0");
        if (bPos < 0)
            throw new IllegalArgumentException("bPos < 0");
        if (rPos + rLen > r.length)
            throw new IllegalArgumentException("rPos + rLen >= r.length");
        if (bPos + bLen > b.length)
            throw new IllegalArgumentException("bPos + bLen >= b.length");
    }

    /**
     * Validates the array-with-array overloads: all three arrays must be non-null, both operand
     * lengths must equal rLen, and each slice must lie within its own array. The three offsets are
     * independent, so the slices may start at different positions.
     */
    private static void checkArgsAB(float[] r, int rPos, int rLen,
                                    float[] a, int aPos, int aLen,
                                    float[] b, int bPos, int bLen) {
        if (r == null)
            throw new IllegalArgumentException("r == null");
        if (a == null)
            throw new IllegalArgumentException("a == null");
        if (b == null)
            throw new IllegalArgumentException("b == null");
        // Matching both operand lengths to rLen also makes aLen equal bLen, which lets one bound
        // drive all three indices.
        if (aLen != rLen)
            throw new IllegalArgumentException("aLen != rLen");
        if (bLen != rLen)
            throw new IllegalArgumentException("bLen != rLen");
        if (rPos < 0)
            throw new IllegalArgumentException("rPos < 0");
        if (aPos < 0)
            throw new IllegalArgumentException("aPos < 0");
        if (bPos < 0)
            throw new IllegalArgumentException("bPos < 0");
        if (rPos + rLen > r.length)
            throw new IllegalArgumentException("rPos + rLen >= r.length");
        if (aPos + aLen > a.length)
            throw new IllegalArgumentException("aPos + aLen >= a.length");
        if (bPos + bLen > b.length)
            throw new IllegalArgumentException("bPos + bLen >= b.length");
    }

    /**
     * Plain IEEE addition; a NaN in either operand propagates to the result, and isSkippingNaN
     * reports false.
     */
    public static final TwoArgFloatMathFunction ADD = new TwoArgFloatMathFunction() {
        public String toString() {
            return "add";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        // Both operands report true as incrementor here, whereas SUBTRACT reports only b.
        public boolean aIsIncrementor() {
            return true;
        }

        @Override
        public boolean bIsIncrementor() {
            return true;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        // Example: run(1.5f, 2.25f) returns 3.75f; run(1f, Float.NaN) returns NaN.
        public float run(float a, float b) {
            return a + b;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            // i walks r from rPos to the exclusive end n while j walks a from aPos in step; with
            // rLen 0 nothing is written. Each a[j] is read before r[i] is written, so r and a may
            // be the same array when rPos equals aPos.
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = a[j] + b;
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = a + b[j];
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            // The three indices advance together, giving r[rPos+m] = a[aPos+m] + b[bPos+m] for
            // each m below rLen.
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = a[j] + b[k];
        }
    };

    /**
     * Addition that treats NaN as a missing value: when one operand is NaN the other is returned
     * unchanged, and only two present values are summed.
     */
    public static final TwoArgFloatMathFunction ADD_SKIP_NAN = new TwoArgFloatMathFunction() {
        public String toString() {
            return "addSkipNaN";
        }

        public boolean isSkippingNaN() {
            return true;
        }

        // Unlike ADD, neither operand reports as incrementor.
        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        // b is tested first, so when both are NaN the result is a, itself NaN. Examples: (NaN, 3)
        // gives 3, (2, NaN) gives 2, (2, 3) gives 5.
        public float run(float a, float b) {
            if (Float.isNaN(b))
                return a;
            else if (Float.isNaN(a))
                return b;
            else
                return a + b;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j) {
                // The scalar b is retested on each pass; when it is NaN the loop just copies the a
                // slice into r.
                if (Float.isNaN(b))
                    r[i] = a[j];
                else if (Float.isNaN(a[j]))
                    r[i] = b;
                else
                    r[i] = a[j] + b;
            }
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // Mirror image: a NaN element of b keeps the scalar a, and a NaN scalar a copies that
            // b element into r.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j) {
                if (Float.isNaN(b[j]))
                    r[i] = a;
                else if (Float.isNaN(a))
                    r[i] = b[j];
                else
                    r[i] = a + b[j];
            }
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k) {
                // Each element is loaded once into a local and reused by both NaN tests and the
                // sum.
                final float aa = a[j];
                final float bb = b[k];
                if (Float.isNaN(bb))
                    r[i] = aa;
                else if (Float.isNaN(aa))
                    r[i] = bb;
                else
                    r[i] = aa + bb;
            }
        }
    };

    // counts the non-missing values of b on top of a
    public static final TwoArgFloatMathFunction ADD_ONE_FOR_NON_MISSING = new TwoArgFloatMathFunction() {
        public String toString() {
            return "add";
        }

        // Reports false; a NaN in a is not skipped, since NaN + 1f is still NaN.
        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        // Only whether b is NaN matters; its value is never added. Example: run(4f, 7.5f) returns
        // 5f and run(4f, NaN) returns 4f, so folding rows of b into a zero-filled r tallies the
        // non-NaN entries per position.
        public float run(float a, float b) {
            if (Float.isNaN(b))
                return a;
            else
                return a + 1f;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            // When the scalar b is NaN the whole a slice is copied; otherwise every element is
            // raised by one.
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                if(Float.isNaN(b))
                    r[i] = a[j];
                else
                    r[i] = a[j] + 1f;
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // The result depends only on the scalar a and which b elements are NaN: with a = 2 and
            // b = {1, NaN, 5}, r becomes {3, 2, 3}.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                if(Float.isNaN(b[j]))
                    r[i] = a;
                else
                    r[i] = a + 1f;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            // Element-wise form: r[i] is a[j] + 1 where b[k] is not NaN, else a[j] unchanged.
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                if(Float.isNaN(b[k]))
                    r[i] = a[j];
                else
                    r[i] = a[j] + 1f;
        }
    };

    /**
     * Fills NaN values of a with b; a non-NaN a passes through and b is then ignored.
     */
    public static final TwoArgFloatMathFunction REPLACE_NAN = new TwoArgFloatMathFunction() {
        public String toString() {
            return "replaceNaN";
        }

        public boolean isSkippingNaN() {
            return true;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Example: run(NaN, 0f) returns 0f and run(2f, 0f) returns 2f; if both are NaN the
            // result is NaN.
            return Float.isNaN(a)?b:a;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j) {
                // Reading a[j] once lets the same value serve both the NaN test and the output.
                final float original = a[j];
                r[i] = Float.isNaN(original) ? b : original;
            }
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // With a scalar a the test gives the same answer on each pass: a NaN a copies the b
            // slice into r, otherwise every slot gets a.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = Float.isNaN(a) ? b[j] : a;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k) {
                final float aa = a[j];
                // Per-position fill: a NaN a[j] takes b[k] from the matching position of the b
                // slice.
                r[i] = Float.isNaN(aa) ? b[k] : aa;
            }
        }
    };

    /**
     * Ordinary a - b; operand order matters, so the scalar-first overload subtracts each b element
     * from the scalar a.
     */
    public static final TwoArgFloatMathFunction SUBTRACT = new TwoArgFloatMathFunction() {
        public String toString() {
            return "subtract";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        // Only b reports as incrementor for subtraction; a reports false.
        @Override
        public boolean bIsIncrementor() {
            return true;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Example: run(5f, 2f) returns 3f; NaN in either operand gives NaN.
            return a - b;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = a[j] - b;
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // Example: a = 10 and the b slice {1, 4} give r = {9, 6}.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = a - b[j];
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = a[j] - b[k];
        }
    };


    /**
     * Plain float product; both operands report true as multiplier and neither as incrementor.
     */
    public static final TwoArgFloatMathFunction MULTIPLY = new TwoArgFloatMathFunction() {
        public String toString() {
            return "multiply";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return true;
        }

        @Override
        public boolean bIsMultiplier() {
            return true;
        }

        public float run(float a, float b) {
            // Overflow yields infinity rather than an exception, for example 1e30f * 1e30f gives
            // Infinity, and 0f times Infinity gives NaN.
            return a * b;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = a[j] * b;
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = a * b[j];
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = a[j] * b[k];
        }
    };

    /**
     * IEEE float division, so a zero divisor produces an infinity or NaN instead of an exception.
     */
    public static final TwoArgFloatMathFunction DIVIDE = new TwoArgFloatMathFunction() {
        public String toString() {
            return "divide";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Example: run(1f, 0f) is Infinity, run(-1f, 0f) is -Infinity, run(0f, 0f) is NaN and
            // run(7f, 2f) is 3.5f.
            return a / b;
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = a[j] / b;
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // The scalar a is the dividend: a = 1 with the b slice {2, 4} gives r = {0.5, 0.25}.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = a / b[j];
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = a[j] / b[k];
        }
    };

    /**
     * Power is computed in double by Math.pow and narrowed to float, so results beyond float range
     * become infinity.
     */
    public static final TwoArgFloatMathFunction POW = new TwoArgFloatMathFunction() {
        public String toString() {
            return "pow";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Example: run(2f, 10f) gives 1024f and run(2f, 0.5f) about 1.4142135f; a negative
            // base with a fractional exponent, such as run(-8f, 0.5f), gives NaN, while any base
            // raised to 0, NaN included, gives 1.
            return (float) Math.pow(a,b);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            // The scalar b is the exponent applied to every element of a.
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = (float) Math.pow(a[j],b);
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            // Here the scalar a is the base and each b element an exponent: a = 2 with b = {1, 3}
            // gives {2, 8}.
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = (float) Math.pow(a, b[j]);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = (float) Math.pow(a[j], b[k]);
        }
    };

    /**
     * Math.max semantics: a NaN operand makes the result NaN, in contrast to MAX_SKIP_NAN.
     */
    public static final TwoArgFloatMathFunction MAX = new TwoArgFloatMathFunction() {
        public String toString() {
            return "max";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Math.max also ranks 0f above -0f, so run(-0f, 0f) returns 0f.
            return Math.max(a, b);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = Math.max(a[j],b);
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = Math.max(a, b[j]);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = Math.max(a[j], b[k]);
        }
    };

    /**
     * Maximum that treats NaN as missing, returning the other operand when one side is NaN.
     */
    public static final TwoArgFloatMathFunction MAX_SKIP_NAN = new TwoArgFloatMathFunction() {
        public String toString() {
            return "maxSkipNaN";
        }

        public boolean isSkippingNaN() {
            return true;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // b is checked first, so two NaNs return a, which is NaN. Example: (NaN, 3) gives 3,
            // (5, NaN) gives 5, (5, 3) gives 5.
            if (Float.isNaN(b))
                return a;
            else if (Float.isNaN(a))
                return b;
            else
                return Math.max(a, b);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j) {
                // With a NaN scalar b the a slice is copied as is; otherwise a NaN a[j] takes b.
                if (Float.isNaN(b))
                    r[i] = a[j];
                else if (Float.isNaN(a[j]))
                    r[i] = b;
                else
                    r[i] = Math.max(a[j], b);
            }
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j) {
                // A NaN b[j] keeps the scalar a; a NaN scalar a passes b[j] through.
                if (Float.isNaN(b[j]))
                    r[i] = a;
                else if (Float.isNaN(a))
                    r[i] = b[j];
                else
                    r[i] = Math.max(a, b[j]);
            }
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k) {
                final float aa = a[j];
                final float bb = b[k];
                if (Float.isNaN(bb))
                    r[i] = aa;
                else if (Float.isNaN(aa))
                    r[i] = bb;
                else
                    r[i] = Math.max(aa, bb);
            }
        }
    };

    /**
     * Math.min semantics, propagating NaN from either operand; the counterpart of MAX.
     */
    public static final TwoArgFloatMathFunction MIN = new TwoArgFloatMathFunction() {
        public String toString() {
            return "min";
        }

        public boolean isSkippingNaN() {
            return false;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Math.min ranks -0f below 0f, so run(0f, -0f) returns -0f.
            return Math.min(a, b);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j)
                r[i] = Math.min(a[j],b);
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j)
                r[i] = Math.min(a, b[j]);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k)
                r[i] = Math.min(a[j], b[k]);
        }
    };

    /**
     * Minimum that skips NaN with the same check order as MAX_SKIP_NAN.
     */
    public static final TwoArgFloatMathFunction MIN_SKIP_NAN = new TwoArgFloatMathFunction() {
        public String toString() {
            return "minSkipNaN";
        }

        public boolean isSkippingNaN() {
            return true;
        }

        public boolean aIsIncrementor() {
            return false;
        }

        @Override
        public boolean bIsIncrementor() {
            return false;
        }

        public boolean aIsMultiplier() {
            return false;
        }

        @Override
        public boolean bIsMultiplier() {
            return false;
        }

        public float run(float a, float b) {
            // Example: (NaN, -1) gives -1, (4, NaN) gives 4, (4, -1) gives -1; two NaNs give NaN.
            if (Float.isNaN(b))
                return a;
            else if (Float.isNaN(a))
                return b;
            else
                return Math.min(a, b);
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b) {
            checkArgsA(r,rPos,rLen,a,aPos,aLen);
            for (int i = rPos, n = rPos + rLen, j = aPos; i < n; ++i, ++j) {
                if (Float.isNaN(b))
                    r[i] = a[j];
                else if (Float.isNaN(a[j]))
                    r[i] = b;
                else
                    r[i] = Math.min(a[j], b);
            }
        }

        public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen) {
            checkArgsB(r,rPos,rLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = bPos; i < n; ++i, ++j) {
                if (Float.isNaN(b[j]))
                    r[i] = a;
                else if (Float.isNaN(a))
                    r[i] = b[j];
                else
                    r[i] = Math.min(a, b[j]);
            }
        }

        public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen) {
            checkArgsAB(r,rPos,rLen,a,aPos,aLen,b,bPos,bLen);
            for (int i = rPos, n = rPos + rLen, j = aPos, k = bPos; i < n; ++i, ++j, ++k) {
                // Both elements are loaded once and reused by the NaN tests and Math.min.
                final float aa = a[j];
                final float bb = b[k];
                if (Float.isNaN(bb))
                    r[i] = aa;
                else if (Float.isNaN(aa))
                    r[i] = bb;
                else
                    r[i] = Math.min(aa, bb);
            }
        }
    };
}
