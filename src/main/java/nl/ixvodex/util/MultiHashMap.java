/*
 * Maps each key to an ArrayList of the values added under it. getList backs every operation and
 * keeps a one-entry cache of the last key and its list, so repeated calls for the same key skip
 * the HashMap lookup. The cache also remembers misses, in which case lastList is null.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiHashMap {
    private final Map map;
    /**
     * Last key looked up; it starts as null and stays paired with lastList.
     */
    private Object lastKey;
    private ArrayList lastList; // last served list

    public MultiHashMap(final int capacity) {
        map = new HashMap(capacity);
    }

    public void add(final Object key, final Object value) {
        ArrayList list = getList(key);
        // A new key gets a one-slot list that is stored and cached at once, so later adds for that
        // key reuse it without a lookup.
        if (list == null) {
            list = new ArrayList(1);
            map.put(key, list);
            lastKey = key;
            lastList = list;
        }
        list.add(value);
    }

    public boolean containsKey(final Object key) {
        return map.containsKey(key);
    }

    public Iterator iterator(final Object key) {
        final ArrayList list = getList(key);
        return list == null ? EmptyIterator.EMPTY_ITERATOR : list.iterator();
    }

    public int size(final Object key) {
        final ArrayList list = getList(key);
        return list == null ? 0 : list.size();
    }

    public Object[] toArray(final Object key, final Object[] a) {
        final ArrayList list = getList(key);
        // An absent key gives ObjectArrayUtils.EMPTY_ARRAY, not the array passed in.
        return list == null ? ObjectArrayUtils.EMPTY_ARRAY : list.toArray(a);
    }

    private ArrayList getList(final Object key) {
        // Keys must not be null, since key.equals is called first. A null lastKey simply never
        // matches.
        if (key.equals(lastKey)) return lastList;
        lastKey = key;
        return lastList = (ArrayList)map.get(key);
    }
}
