/*
 * Puts java.lang.Math functions behind static helpers and adds 16-bit word extraction and inverse
 * hyperbolic functions built from logarithms.
 */
package nl.ixvodex.util;

public class MathUtils {

    private MathUtils() {
    }

    /**
     * Nearest int, as Math.round.
     */
    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * Nearest int, as Math.round, narrowed to int.
     */
    public static int round(double value) {
        return (int) Math.round(value);
    }

    /**
     * The high 16 bits, unsigned.
     */
    public static int hiWord(int value) {
        // The unsigned shift keeps negative inputs in 0 to 65535: 0x12345678 gives 0x1234 and -1
        // gives 0xFFFF.
        return value >>> 16;
    }

    /**
     * The low 16 bits, unsigned.
     */
    public static int loWord(int value) {
        // 0x12345678 gives 0x5678.
        return value & 0xFFFF;
    }

    public static double log10(double value) {
        return Math.log10(value);
    }

    public static double sinh(double value) {
        return Math.sinh(value);
    }

    public static double cosh(double value) {
        return Math.cosh(value);
    }

    public static double tanh(double value) {
        return Math.tanh(value);
    }

    /**
     * log(x + sqrt(x * x + 1)), taken for |x| so that large negative values keep their precision.
     */
    public static double asinh(double value) {
        double abs = Math.abs(value);
        double res = Math.log(abs + Math.sqrt(abs * abs + 1));
        return value < 0 ? -res : res;
    }

    /**
     * log(x + sqrt(x * x - 1)); NaN below 1.
     */
    public static double acosh(double value) {
        // At 1 the square root is 0 and the result is log 1 = 0.
        return Math.log(value + Math.sqrt(value * value - 1));
    }

    /**
     * log((1 + x) / (1 - x)) / 2; NaN outside -1..1.
     */
    public static double atanh(double value) {
        // At 1 the quotient divides by zero and gives Infinity; at -1 it is log 0, so -Infinity.
        return 0.5 * Math.log((1 + value) / (1 - value));
    }
}
