/*
 * Writes column arrays as row-major floats, the layout BinaryFloatColumnsInput reads back: for
 * each row it writes that row's value from every column in turn.
 */
package nl.ixvodex.util;

import java.io.DataOutput;
import java.io.IOException;

public class BinaryFloatColumnsOutput {
    private DataOutput dataOutput;

    public BinaryFloatColumnsOutput(DataOutput out   ) {
        dataOutput = out;
    }

    public void write(float[][] theColumnArrays) throws IOException {
        System.out.println(theColumnArrays[0].length);
        // The row count comes from column 0, so every column must be at least that long.
        for (int i = 0; i< theColumnArrays[0].length;i++){
           writeRow(theColumnArrays,i);
        }
    }

    private void writeRow(float[][] theColumnArrays, int rowIndex) throws IOException {
        for (int i = 0; i< theColumnArrays.length;i++){
            dataOutput.writeFloat(theColumnArrays[i][rowIndex]);
        }
    }
}
