/*
 * Combines several objects into one key whose equality and hash follow all the parts in order. The
 * hash is computed once in the constructor with the 31*h rule, and equals compares that hash
 * before comparing the elements.
 */
package nl.ixvodex.util;

import java.util.Arrays;

/**
 * Class to enable multiple keys in map data structures such as SparseArray
 */

public class MultiKey {
    private Object[] keys;
    private final int hashCode;

    public MultiKey(Object... keys) {
        // The array is kept as given, so changing its elements later makes the stored hashCode
        // stale.
        this.keys = keys;
        // Needs at least one key and no null elements. For example, ("a","b") gives 97*31 + 98 =
        // 3105.
        int h = keys[0].hashCode();
        for (int i = 1; i < keys.length; i++) {
            h = 31 * h + keys[i].hashCode();
        }
        this.hashCode = h;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (hashCode != o.hashCode()) return false;
        
        MultiKey that = (MultiKey)o;
        // Compares element by element using each element's equals.
        return Arrays.equals(keys, that.keys);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
