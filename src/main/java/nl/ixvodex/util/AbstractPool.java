/*
 * Interns objects, giving each distinct value (by equals and hashCode) a stable index in insertion
 * order. A list maps index to object and a map maps object to index. Every mutating method updates
 * both together, and clear() empties both so indexes restart at zero.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractPool {

    
    private List list;
    
    private Map map;

    public AbstractPool(int initialCapacity) {
        list = new ArrayList(initialCapacity);
        map = new HashMap(initialCapacity);
    }

    /**
     * Indexes follow array order; e.g. {"a","b"} gives a→0 and b→1, and an equal element appearing
     * again makes put return the earlier index, so the constructor throws.
     */
    public AbstractPool(Object[] objects) {
        list = new ArrayList(objects.length);
        map = new HashMap(objects.length);
        for (int i = 0; i < objects.length; i++) {
            Object s = objects[i];
            list.add(s);
            Object o = map.put(s, new Integer(i));
            if (o != null) {
                throw new IllegalArgumentException("Duplicate found in object array "
                        + s);
            }
        }
    }

    /**
     * Returns the stored index, or appends the object with an index equal to the previous size;
     * e.g. with two entries a new object gets 2. Null is never stored and yields -1.
     */
    protected int getIndex(Object s) {
        if (s == null) {
            return -1;
        }

        Integer index = (Integer) map.get(s);
        if (index == null) {
            index = new Integer(list.size());
            map.put(s, index);
            list.add(s);
        }

        return index;
    }

    protected boolean contains(Object s) {
        if (s == null) {
            throw new NullPointerException("argument s");
        }
        return map.containsKey(s);
    }

    /**
     * -1 maps back to null, matching getIndex's result for null; any other index goes straight to
     * List.get.
     */
    protected Object getObject(int index) {
        if (index == -1) {
            return null;
        }

        return list.get(index);
    }

    protected Object[] toArray(Object[] a) {
        return list.toArray(a);
    }

    /**
     * Returns the pooled instance equal to object, adding object itself when none is stored.
     */
    protected Object getObject(Object object) {
        int index = getIndex(object);
        return getObject(index);
    }

    public final int size() {
        return list.size();
    }

    public final void clear() {
        list.clear();
        map.clear();
    }
}
