package nl.ixvodex.util;

/**
 * Element-wise float operation. The array forms take an offset and a stride (increment) for each
 * array.
 */
public interface TwoArgFloatMathFunction {

    public boolean isSkippingNaN();
    
    public boolean aIsIncrementor();

    public boolean bIsIncrementor();
    
    public boolean aIsMultiplier();

    public boolean bIsMultiplier();

    public float run(float a, float b);

    public void run(float[] re, int destOffset, int destIncrement, float b, float[] c, int offsetC, int incrementC);

    public void run(float[] a, int offsetA, int incrementA, float[] b, int offsetB, int incrementB, float[] re, int resIndex, int resIncrement);

    public void run(float[] res, int resOffset, int resIncrement, float[] a, int offsetA, int incrementA, float b);

}
