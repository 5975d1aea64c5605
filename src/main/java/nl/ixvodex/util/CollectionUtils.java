/*
 * Static helpers for raw collections: an iterator wrapper that rejects remove, in-place removal of
 * duplicate or expired elements through the collection's own iterator, and a list copy whose
 * Cloneable elements are cloned.
 */
package nl.ixvodex.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
	private CollectionUtils() {
	}

	public static Iterator createReadOnlyIterator(final Iterator iterator) {
		return new Iterator() {

			public void remove() {
				throw new UnsupportedOperationException("Not implemented");
			}

			public boolean hasNext() {
				return iterator.hasNext();
			}

			public Object next() {
				return iterator.next();
			}
		};
	}

	/**
	 * HashMap.put returns the value of an earlier equal key, so the first occurrence stays and
	 * later equal ones are removed. The collection's iterator must support remove.
	 */
	public static void removeDuplicates(final Collection collection) {
		Map<Object, Object> map = new HashMap<>(collection.size());
		for (Iterator i = collection.iterator(); i.hasNext();) {
			Object o = i.next();
			o = map.put(o, o);
			if (o != null)
				i.remove();
		}
	}

	/**
	 * Elements must implement Expirable. An element is removed when its expiry time is at or
	 * before currentTime, e.g. expiry 100 at time 100. Returns whether anything was removed.
	 */
	public static boolean removeExpired(final Collection collection, final long currentTime) {
		boolean res = false;
		for (final Iterator iterator = collection.iterator(); iterator.hasNext();) {
			final Expirable value = (Expirable) iterator.next();
			if (value.getExpiryTime() > currentTime)
				continue;

			iterator.remove();
			res = true;
		}
		return res;
	}

	/**
	 * Clones the list itself, clears the clone and refills it.<br>
	 * List operations like add, remove etc. only apply to one list.<br>
	 * Cloneable elements are cloned, other elements keep the same reference.
	 */
	public static List createDeepCopy(final List list) {
		final List res = ObjectArrayUtils.clone(list);
		// The copy is emptied so it can be refilled in the source's order.
		res.clear();
		for (int i = 0, n = list.size(); i < n; i++) {
			final Object o = list.get(i);
			if (o instanceof Cloneable)
				res.add(ObjectArrayUtils.clone(o));
			else
				res.add(o);
		}
		return res;
	}
}
