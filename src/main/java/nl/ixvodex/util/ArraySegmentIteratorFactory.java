package nl.ixvodex.util;

/**
 * Creates iterators over the same segments.
 */
public interface ArraySegmentIteratorFactory {

    /**
     * @return a new iterator, positioned before the first segment.
     */
    ArraySegmentIterator create();
}
