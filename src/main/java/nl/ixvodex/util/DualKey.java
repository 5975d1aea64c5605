/*
 * Combines two objects into one immutable key that equals another only when both parts are equal.
 * The hash is computed once at construction.
 */
package nl.ixvodex.util;

public class DualKey<K0, K1> {
    private final K0 key0;
    private final K1 key1;
    private final int hashCode;

    public DualKey(final K0 key0, final K1 key1) {
        this.key0 = key0;
        this.key1 = key1;
        // Both keys must be non-null, since hashCode is called on each here. The parts are
        // combined with a multiplier of 31: for example, hashes 2 and 5 give 31*2+5 = 67.
        int h = key0.hashCode();
        h = 31 * h + key1.hashCode();
        this.hashCode = h;
    }

    public K0 getKey0() {
        return key0;
    }

    public K1 getKey1() {
        return key1;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cached hashes are compared first, which rejects most unequal keys without calling
        // equals on the parts.
        if (hashCode != o.hashCode()) {
            return false;
        }

        final DualKey dualKey = (DualKey)o;

        if (!key0.equals(dualKey.key0)) {
            return false;
        }
        if (!key1.equals(dualKey.key1)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return hashCode;
    }

}
