/*
 * Hands out consecutive indices from 0 to keys and to key sequences. Asking again for the same key
 * or sequence returns the index it was first given. Sequences are stored as nested maps, one level
 * per key except the last, and all levels share one counter, so size is the number of distinct
 * indices issued.
 */
package nl.ixvodex.util;

import java.util.HashMap;
import java.util.Map;

public class IndexGenerator {
    private int size = 0;
    private Map map = new HashMap(10);

    public Integer get(Object key) {
        if (key == null) throw new IllegalArgumentException("key == null");
        return getIndex(map, key);
    }

    /**
     * Example: get(a, b) creates or reuses a map stored under a, then indexes b inside it.
     */
    public int get(Object firstKey, Object secondKey) {
        if (firstKey == null) throw new IllegalArgumentException("firstElement == null");
        if (secondKey == null) throw new IllegalArgumentException("secondElement == null");
        Map map = getMap(this.map, firstKey);
        return getIndex(map, secondKey);
    }

    public int get(Object[] keys) {
        if (keys == null) throw new IllegalArgumentException("keys == null");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) throw new IllegalArgumentException("keys[" + i + "] == null");
        }
        Map map = this.map;
        // Example: for keys {a, b, c}, this descends through the maps under a and then b, creating
        // them as needed, and the index belongs to c in the innermost map.
        for (int i = 0; i < keys.length - 1; i++)
            map = getMap(map, keys[i]);
        return getIndex(map, keys[keys.length - 1]);

    }


    public int size() {
        return size;
    }

    private Map getMap(Map map, Object key) {
        Map res = (Map) map.get(key);
        if (res != null) return res;

        res = new HashMap();
        map.put(key, res);
        return res;
    }

    private Integer getIndex(Map map, Object key) {
        Integer res = (Integer) map.get(key);
        if (res != null) return res;

        // Post-increment: the first new key gets 0, the next 1, and size is always one past the
        // last index issued.
        res = new Integer(size++);
        map.put(key, res);
        return res;
    }
}
