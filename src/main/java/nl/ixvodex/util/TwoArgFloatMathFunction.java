package nl.ixvodex.util;

/**
 * Element-wise float operation. The array forms write the result first: r[rPos + i] = run(a[aPos
 * + i], b[bPos + i]) for i in 0..rLen-1, with a scalar in place of one of the arrays. Every length
 * must equal rLen.
 */
public interface TwoArgFloatMathFunction {

    public boolean isSkippingNaN();
    
    public boolean aIsIncrementor();

    public boolean bIsIncrementor();
    
    public boolean aIsMultiplier();

    public boolean bIsMultiplier();

    public float run(float a, float b);

    public void run(float[] r, int rPos, int rLen, float a, float[] b, int bPos, int bLen);

    public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float[] b, int bPos, int bLen);

    public void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen, float b);

}
