package nl.ixvodex.util;

import nl.ixvodex.util.coverage.Coverage;

/**
 * A statistic over the elements that a segment iterator selects. The registry in
 * StatisticFunctions finds each constant by its toString.
 */
public interface StatisticFunction {

    /**
     * @return the statistic of the selected values of a.
     */
    float calc(float[] a, ArraySegmentIterator segmentIterator);

    /**
     * @return a new coverage holding the statistic per cell over the selected coverages, or null
     *         when there is none; the given coverages are not changed.
     */
    Coverage calc(Coverage[] a, ArraySegmentIterator segmentIterator);
}
