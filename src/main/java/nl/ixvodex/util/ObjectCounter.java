/*
 * Counts how often each object is passed in. Each object gets a slot index from a Pool, and its
 * tally is kept in a parallel int array that grows as the pool does. The last object and its index
 * are cached, so repeated increments of the same object skip the pool lookup.
 */
package nl.ixvodex.util;

public class ObjectCounter {

    //=========================================================================

    private final Pool pool;
    private int[] counts = IntArrayUtils.EMPTY_ARRAY;
    private int index = -1;
    private Object lastObject = null;

    //=========================================================================

    public ObjectCounter(int capacity) {
        this.pool = new Pool(capacity);
    }

    //=========================================================================

    public void increment(Object object) {
        increment(object, 1);
    }

    public void increment(Object object, int count) {
        if (object == null) throw new IllegalArgumentException("object == null");
        // The cache test compares references, so an equal but distinct object still goes through
        // the pool.
        if (lastObject != object) {
            index = pool.getIndex(object);
            // Growing only after the pool gains an entry keeps every pool index inside counts.
            if (pool.size() > counts.length) counts = IntArrayUtils.ensureCapacity(counts, pool.size());
            lastObject = object;
        }
        counts[index] += count;
    }

    public int count(Object object) {
        if (object == null) throw new IllegalArgumentException("object == null");
        // Unknown objects report zero without being looked up by index.
        if (!pool.contains(object)) return 0;
        return counts[pool.getIndex(object)];
    }

    public Object getHighestCounted() {
        if (pool.size() == 0) return null;
        // counts can be longer than the pool, so only its first pool.size() slots are searched.
        int max = IntArrayUtils.max(IntArrayUtils.resize(counts, pool.size()));
        // The maximum lies within the pool's slots, so its first index does too.
        return pool.getObject(IntArrayUtils.indexOf(counts, max));
    }

    //=========================================================================
}
