/*
 * Provides one shared Thread that has already started and finished, so isAlive() is false.
 */
package nl.ixvodex.util;

public class ThreadUtils {

	public static final Thread DEAD_THREAD = new Thread() {
		public void run() {
		}
	};
	static {
		DEAD_THREAD.start();
		try {
			DEAD_THREAD.join();
		} catch (InterruptedException ignored) {
		}
	}
}
