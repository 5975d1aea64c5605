/*
 * Builds and combines ArraySegmentIterator cursors: over parallel position and length arrays, over
 * a single segment, and over the overlaps of two iterators. The iterators only move forward, so
 * the snapshot helpers drain one into arrays once. They return either a fresh cursor over that
 * data or a factory that makes new cursors over it.
 */
package nl.ixvodex.util;

public class ArraySegmentIteratorUtils {

    private ArraySegmentIteratorUtils() {
    }

    /**
     * Both inputs are advanced once at construction, so their first segments are read eagerly.
     * With inputs in ascending position order, each next() returns the next overlap; e.g. [0,10)
     * and [5,20) give position 5, length 5.
     */
    public static ArraySegmentIterator createSharedSegmentIterator(
            final ArraySegmentIterator segmentIterator1,
            final ArraySegmentIterator segmentIterator2) {

        return new ArraySegmentIterator() {
            int pos1 = segmentIterator1.next();
            int length1 = segmentIterator1.length();
            int pos2 = segmentIterator2.next();
            int length2 = segmentIterator2.length();
            int pos = -1;
            int length = 0;

            public int next() {
                if (pos1 == -1 || pos2 == -1) {
                    return -1;
                }

                // After an overlap has been returned, the segment that ends first is advanced,
                // since it can overlap nothing further. E.g. after 5..10 from [0,10) and [5,20),
                // iterator 1 moves on while [5,20) stays. On equal ends, iterator 1 is the one
                // advanced.
                if (length > 0) {

                    if (pos1 + length1 <= pos2 + length2) {
                        pos1 = segmentIterator1.next();
                        if (pos1 == -1) {
                            return -1;
                        }
                        length1 = segmentIterator1.length();
                    } else {
                        pos2 = segmentIterator2.next();
                        if (pos2 == -1) {
                            return -1;
                        }
                        length2 = segmentIterator2.length();
                    }
                }

                // Skips whichever segment lies wholly before the other until the two overlap;
                // returns -1 as soon as either side is exhausted.
                while (pos1 + length1 - 1 < pos2 || pos2 + length2 - 1 < pos1) {
                    if (pos1 + length1 - 1 < pos2) {
                        pos1 = segmentIterator1.next();
                        if (pos1 == -1) {
                            return -1;
                        }

                        length1 = segmentIterator1.length();
                    } else {
                        pos2 = segmentIterator2.next();
                        if (pos2 == -1) {
                            return -1;
                        }

                        length2 = segmentIterator2.length();
                    }
                }

                assert pos1 != -1 && pos2 != -1;

                // The overlap runs from the later start to the earlier end, with pos + length as
                // the exclusive end; e.g. [5,20) and [8,12) give pos 8, end 12, length 4.
                pos = pos1 > pos2 ? pos1 : pos2;
                int endPos = pos1 + length1 < pos2 + length2 ? pos1 + length1 : pos2
                        + length2;

                length = endPos - pos;

                return pos;
            }

            public int length() {
                return length;
            }

        };
    }

    /**
     * positions sets the segment count and lengths is read at the same index, so lengths must be
     * at least as long. Both arrays are referenced directly, so later changes to them show
     * through.
     */
    public static ArraySegmentIterator createSegmentIterator(final int[] positions,
            final int[] lengths) {

        return new ArraySegmentIterator() {
            int index = -1;

            public int next() {
                // Stays at the end once exhausted, so later calls keep returning -1.
                if (index < positions.length) {
                    index++;
                }
                if (index == positions.length) {
                    return -1;
                }
                return positions[index];
            }

            // Reports -1 once the segments are used up. It must be called only after next(),
            // because index is -1 before the first call.
            public int length() {
                if (index == positions.length) {
                    return -1;
                }

                return lengths[index];
            }
        };
    }

    /**
     * Drains the given iterator to its end, so that iterator is spent afterwards, and returns a
     * cursor over the captured positions and lengths.
     */
    public static ArraySegmentIterator createImmuatableIterator(
            ArraySegmentIterator segmentIterator) {
        IntArrayList positions = new IntArrayList();
        IntArrayList lengths = new IntArrayList();

        while (true) {
            int pos = segmentIterator.next();
            if (pos == -1) {
                break;
            }
            positions.add(pos);
            lengths.add(segmentIterator.length());
        }

        return createSegmentIterator(positions.toArray(), lengths.toArray());
    }

    /**
     * Captures the segments like createImmuatableIterator, but each create() call starts a new
     * cursor at the first captured segment, so the same segments can be walked any number of
     * times.
     */
    public static ArraySegmentIteratorFactory createFactory(
            ArraySegmentIterator segmentIterator) {

        IntArrayList positions = new IntArrayList();
        IntArrayList lengths = new IntArrayList();

        while (true) {
            int pos = segmentIterator.next();
            if (pos == -1) {
                break;
            }
            positions.add(pos);
            lengths.add(segmentIterator.length());
        }

        final int[] posArray = positions.toArray();
        final int[] lenArray = lengths.toArray();

        return new ArraySegmentIteratorFactory() {

            public ArraySegmentIterator create() {
                return createSegmentIterator(posArray, lenArray);
            }

        };
    }

    /**
     * Yields pos once, then -1 on every later call; length() keeps returning the given length even
     * after that.
     */
    public static ArraySegmentIterator createSingleSegmenttIterator(final int pos,
            final int length) {
        return new ArraySegmentIterator() {
            boolean consumed = false;

            public int next() {
                if( consumed ) {
                    return -1;
                }
                consumed = true;
                return pos;
            }

            public int length() {
                return length;
            }
        };
    }
    

}
