/*
 * Holds one shared, raw-typed iterator whose hasNext is always false.
 */
package nl.ixvodex.util;

import java.util.Collections;
import java.util.Iterator;

public class EmptyIterator {

    /**
     * An iterator with nothing in it.
     */
    public static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();

    private EmptyIterator() {
    }
}
