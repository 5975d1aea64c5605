/*
 * Holds three values as one key for hash-based maps; two keys are equal when all three parts are
 * equal.
 */
package nl.ixvodex.util;

public class TripleKey<K0, K1, K2> {
        private final K0 key0;
        private final K1 key1;
        private final K2 key2;
        private final int hashCode;

        public TripleKey(K0 key0, K1 key1, K2 key2) {
            this.key0 = key0;
            this.key1 = key1;
            this.key2 = key2;

            // The hash is computed once here, so all three keys must be non-null, or a
            // NullPointerException is thrown. Their hashes should also not change while this key
            // is stored.
            int h = key0.hashCode();
            h = 31 * h + key1.hashCode();
            h = 31 * h + key2.hashCode();

            hashCode = h;
        }

        public K0 getKey0() {
            return key0;
        }

        public K1 getKey1() {
            return key1;
        }

        public K2 getKey2() {
            return key2;
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            // The cached hash is compared with the other key's recomputed hash before the three
            // equals calls.
            if (hashCode != o.hashCode())
                return false; // Check hashcode to speed up equals

            TripleKey tripleKey = (TripleKey) o;

            if (!key0.equals(tripleKey.key0))
                return false;
            if (!key1.equals(tripleKey.key1))
                return false;
            if (!key2.equals(tripleKey.key2))
                return false;

            return true;
        }

        public int hashCode() {
            // This recomputes the hash with the constructor's formula, so it matches the cached
            // value as long as the keys' hashes are unchanged.
            int result = key0.hashCode();
            result = 31 * result + key1.hashCode();
            result = 31 * result + key2.hashCode();
            return result;
        }
    }
