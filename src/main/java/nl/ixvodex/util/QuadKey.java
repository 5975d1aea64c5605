/*
 * Combines four values into one immutable key for hash-based collections. Each component's hash is
 * combined with the usual multiply-by-31 scheme once, in the constructor. Two keys are equal only
 * when they have the same class and all four components are equal. A null component causes a
 * NullPointerException at construction.
 */
package nl.ixvodex.util;

public class QuadKey<K0, K1, K2, K3> {
  
  private final K0 key0;
  private final K1 key1;
  private final K2 key2;
  private final K3 key3;
  
  /**
   * Cached because the components are final, so their combined hash cannot change as long as each
   * component's own hashCode stays stable.
   */
  private final int hashCode;
  
  public QuadKey(final K0 key0, final K1 key1, final K2 key2, final K3 key3) {
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    
    int h = key0.hashCode();
    h = 31 * h + key1.hashCode();
    h = 31 * h + key2.hashCode();
    h = 31 * h + key3.hashCode();
    this.hashCode = h;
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
  
  public K3 getKey3() {
    return key3;
  }
  
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    // Comparing cached hashes first rejects most unequal keys without calling the four component
    // equals methods.
    if (hashCode != o.hashCode())
      return false;
    
    final QuadKey quadKey = (QuadKey) o;
    
    if (!key0.equals(quadKey.key0))
      return false;
    if (!key1.equals(quadKey.key1))
      return false;
    if (!key2.equals(quadKey.key2))
      return false;
    if (!key3.equals(quadKey.key3))
      return false;
    
    return true;
  }
  
  public int hashCode() {
    return hashCode;
  }
}
