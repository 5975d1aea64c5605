/*
 * Fixed list of non-null items that maps each item to its position through a hash map. getIndexMap
 * builds, for a target list, an array giving for each target position this list's index of the
 * same item, or -1 if it is absent. Each result is cached per target list.
 */
package nl.ixvodex.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class IndexedList<E> {
    private final int size;
    private final E[] items;
    /**
     * Weak keys let a cached mapping go once its target list is unreachable. Keys are matched with
     * equals and hashCode, so equal target lists share one entry.
     */
    private final Map<IndexedList, IndexMap> indexMaps = Collections.synchronizedMap(new WeakHashMap<IndexedList, IndexMap>());

    private Map<E, Integer> map = new HashMap<E, Integer>();
    private int cachedHashCode = 0;

    public IndexedList(E[] items) {
        if (items == null) throw new IllegalArgumentException("items == null");
        if (ObjectArrayUtils.containsNull(items)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(items)");

        this.items = items;
        this.size = items.length;
        
        for (int i = 0; i < items.length; i++) {
            // With duplicate items, the later position overwrites the earlier, so indexOf returns
            // the last occurrence.
            map.put(items[i], new Integer(i));
        }
    }

    public int indexOf(E object) {
        Integer res = map.get(object);
        if (res == null) return -1;
        return res;
    }

    public E get(int index) {
        return items[index];
    }

    public IndexMap getIndexMap(IndexedList<E> dst) {
        IndexMap res = indexMaps.get(dst);
        if (res != null) return res;

        // Example: this list [a, b, c] and target [c, x, a] give srcIndices [2, -1, 0].
        int[] srcIndices = new int[dst.size];
        for (int i = 0, n = dst.size; i < n; i++)
            srcIndices[i] = indexOf(dst.items[i]);
        res = new IndexMap(srcIndices);

        indexMaps.put(dst, res);
        return res;
    }

    public E[] toArray() {
        return items.clone();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The cached hash makes this early rejection cheap before the element-by-element
        // comparison.
        if (hashCode() != o.hashCode()) return false;

        final IndexedList that = (IndexedList) o;

        if (!Arrays.equals(items, that.items)) return false;

        return true;
    }

    public int hashCode() {
        // Zero means "not yet computed", so a list whose real hash is 0 recomputes it on each
        // call.
        if (cachedHashCode != 0) return cachedHashCode;
        cachedHashCode = Arrays.hashCode(items);
        return cachedHashCode;
    }
}
