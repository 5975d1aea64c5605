/*
 * Orders Identifiable objects by the natural order of their ids. Neither object nor its id may be
 * null.
 */
package nl.ixvodex.util;

import java.util.Comparator;

public class IdComparator implements Comparator<Identifiable> {
    public int compare(Identifiable o1, Identifiable o2) {
        return o1.getId().compareTo(o2.getId());
    }
}
