/*
 * Defines one float function applied over windows of two arrays, the form Coverage.put uses.
 */
package nl.ixvodex.util;

/**
 * Element-wise float function: r[rPos + i] = f(a[aPos + i]) for i in 0..rLen-1, where aLen must
 * equal rLen.
 */
public interface OneArgFloatMathFunction {

    void run(float[] r, int rPos, int rLen, float[] a, int aPos, int aLen);
}
