/*
 * Makes AbstractPool's constructors and lookup methods public under a concrete class, with each
 * member forwarding its arguments unchanged to the superclass implementation and returning its
 * result.
 */
package nl.ixvodex.util;

public class Pool extends AbstractPool {
  
  public Pool(final int initialCapacity) {
    super(initialCapacity);
  }

  public Pool(final Object[] objects) {
    super(objects);
  }
  
  public int getIndex(final Object s) {
    return super.getIndex(s);
  }
  
  public boolean contains(final Object s) {
    return super.contains(s);
  }
  
  public Object getObject(final int index) {
    return super.getObject(index);
  }
  
  public Object[] toArray(final Object[] a) {
    return super.toArray(a);
  }

  public Object getObject(Object object)
  {
    return super.getObject(object);
  }
}
