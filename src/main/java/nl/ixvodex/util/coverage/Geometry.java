/*
 * Holds a fixed, non-negative cell count; zero is allowed and gives coverages with no values.
 */
package nl.ixvodex.util.coverage;

/**
 * The cells that a coverage holds a value for.
 */
public class Geometry {

    private final int cellCount;

    public Geometry(int cellCount) {
        if (cellCount < 0)
            throw new IllegalArgumentException("cellCount < 0");
        this.cellCount = cellCount;
    }

    public int getCellCount() {
        return cellCount;
    }
}
