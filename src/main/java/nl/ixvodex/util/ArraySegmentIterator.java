/*
 * Cursor over array segments: next() gives each segment's start, or -1 when done; length() its
 * size.
 */
package nl.ixvodex.util;

public interface ArraySegmentIterator {
    public static ArraySegmentIterator EMPTY = new ArraySegmentIterator() {
        public int next() {
            return -1;
        }

        public int length() {
            return 0;
        }
    };

    int next();

    int length();
}
