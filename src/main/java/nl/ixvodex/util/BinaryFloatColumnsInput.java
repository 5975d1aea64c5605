/*
 * Reads a row-major stream of floats into column arrays: read(n) fills res[column][row] by taking
 * columnCount floats per row, so 2 columns are read in the order c0r0, c1r0, c0r1, c1r1 and so on.
 */
package nl.ixvodex.util;

import java.io.DataInput;
import java.io.IOException;

public class BinaryFloatColumnsInput {
    private final DataInput dataInput;
    private final int columnCount;

    public BinaryFloatColumnsInput(DataInput in, int aColumnCount) {
        dataInput = in;
        columnCount = aColumnCount;
    }

    public float[][] read(int aRowCount) throws IOException {
        float[][] res = new float[columnCount][aRowCount];
        for (int i = 0; i < aRowCount; i++) {
            readRow(res, i);
        }
        return res;
    }

    private void readRow(float[][] theColumnArrays, int rowIndex) throws IOException {
        for (int i = 0; i < theColumnArrays.length; i++) {
            theColumnArrays[i][rowIndex] = dataInput.readFloat();
        }
    }
}
