/*
 * Keeps a list of spare byte buffers of at least 100 bytes for each thread. add stores a buffer in
 * the calling thread's list, and get takes a fitting one from it or allocates a new array. Each
 * list is held through a SoftReference, so the garbage collector may drop it.
 */
package nl.ixvodex.util;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ByteBufferPool {
	private static ThreadLocal freeBuffersPerThread = new ThreadLocal();

	public static byte[] get(int minSize) {
		if (minSize < 100)
			return new byte[minSize];

		SoftReference softReference = (SoftReference) freeBuffersPerThread.get();
		if (softReference == null)
			return new byte[minSize];

		LinkedList freeBuffers = (LinkedList) softReference.get();
		if (freeBuffers == null)
			return new byte[minSize];

		for (Iterator iterator = freeBuffers.iterator(); iterator.hasNext();) {
			byte[] buffer = (byte[]) iterator.next();
			// Buffers up to twice minSize are accepted, so the result can be longer than requested
			// and keeps its old contents.
			if (buffer.length >= minSize && buffer.length <= 2 * minSize) {
				iterator.remove();
				return buffer;
			}
		}

		return new byte[minSize];
	}

	public static void add(byte[] buffer) {
		if (buffer.length < 100)
			return;

		SoftReference softReference = (SoftReference) freeBuffersPerThread.get();
		LinkedList freeBuffers = softReference == null ? null : (LinkedList) softReference.get();
		if (freeBuffers == null) {
			freeBuffers = new LinkedList();
			softReference = new SoftReference(freeBuffers);
			freeBuffersPerThread.set(softReference);
		}
		freeBuffers.add(buffer);
	}

	/**
	 * Replacing the static ThreadLocal makes every thread's earlier list unreachable from this
	 * class.
	 */
	public static void clear() {
		freeBuffersPerThread = new ThreadLocal();
	}
}
