/*
 * Stores values under a pair of keys in two levels of HashMap. The first key selects an inner map,
 * and the second key selects the value within it. An inner map is created on the first put for its
 * first key and is dropped by remove once it is empty.
 */
package nl.ixvodex.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DualKeyMap<K1, K2, V> {
    private final Map<K1, Map<K2, V>> root = new HashMap<K1, Map<K2, V>>();


    public V put(K1 key1, K2 key2, V value) {
        Map<K2, V> map = root.get(key1);
        if (map == null) {
            map = new HashMap<K2, V>();
            root.put(key1, map);
        }
        return map.put(key2, value);
    }

    public V get(K1 key1, K2 key2) {
        Map<K2, V> map = root.get(key1);
        if (map == null) return null;
        return map.get(key2);
    }

    /**
     * Returns the stored inner map itself, so changes made through it change this map. Returns
     * null when key1 has no entries.
     */
    public Map<K2, V> get(K1 key1) {
        return root.get(key1);
    }

    public Set<K1> keySet() {
        return root.keySet();
    }

    public Set<K2> keySet(K1 key1) {
        Map<K2, V> map = root.get(key1);
        if (map == null) return null;
        return map.keySet();
    }

    public Collection<V> values(K1 key1) {
        Map<K2, V> map = root.get(key1);
        if (map == null) return null;
        return map.values();
    }

    public void clear() {
        root.clear();
    }

    public boolean containsKey(K1 key1, K2 key2) {
        Map<K2, V> map = root.get(key1);
        if (map == null) return false;
        return map.containsKey(key2);
    }

    public V remove(K1 key1, K2 key2) {
        Map<K2, V> map = root.get(key1);
        if (map == null) return null;
        V res = map.remove(key2);
        // Dropping the emptied inner map keeps keySet() from listing first keys that have no
        // values left.
        if (map.isEmpty()) {
            root.remove(key1);
        }
        return res;
    }

    /**
     * Counts key pairs, not first keys: for example, inner maps holding 2 and 3 entries give 5.
     */
    public int size() {
        int res = 0;
        Collection<Map<K2, V>> maps = root.values();
        for (Map<K2, V> map : maps) {
            res += map.size();
        }
        return res;
    }
}
