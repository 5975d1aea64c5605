/*
 * Validates an array window given as pos and length, raising IllegalArgumentException with a
 * message that starts with the parameter name.
 */
package nl.ixvodex.util;

public class FloatArrayUtils {

    private FloatArrayUtils() {
    }

    /**
     * Checks the correctness of array arguments, the float twin of DoubleArrayUtils.checkArg.
     *
     * @throws IllegalArgumentException if array == null or if pos or length are invalid (e.g. extend beyond the end of the array).
     */
    public static void checkArg(String paramName, final float[] array, final int pos, final int length) {
        // Check correctness of method arguments.
        if (array == null) {
            throw new IllegalArgumentException(paramName + " == null");
        }
        if (pos < 0) {
            // paramName is glued onto each word, so for a and pos -1 this reads "apos < 0 -1 < 0".
            throw new IllegalArgumentException(paramName + "pos < 0 " + pos + " < 0");
        }
        if (length < 0) {
            throw new IllegalArgumentException(paramName + "length < 0 " + length + " < 0");
        }
        // An empty window at the end, with pos == array.length and length 0, passes.
        if (pos + length > array.length) {
            // For a float[1] with pos 0 and length 2 the message is "apos + alength > a.length 0 +
            // 2 > 1".
            throw new IllegalArgumentException(paramName + "pos + " + paramName + "length > " + paramName + ".length " + pos + " + " + length + " > " + array.length);
        }
    }
}
