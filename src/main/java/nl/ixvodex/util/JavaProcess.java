/*
 * Runs a class's public static main(String[]) on a background thread inside the current JVM and
 * exposes it through the Process API. The constructor splits the class path at
 * File.pathSeparatorChar, turns each entry into a canonical file URL, and loads the class through
 * a URLClassLoader. It then resolves main and starts the thread straight away. An exception thrown
 * by the invocation is kept for getException. The stream getters return null, and exit values are
 * reported as 0.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;

public class JavaProcess extends Process {
    private Exception exception = null;
    private Thread thread = null;
    public JavaProcess(String classPath, final String mainClassName, String[] args, int priority) throws IOException, ClassNotFoundException, NoSuchMethodException {
        String[] dirs = TextUtils.splitString(classPath, File.pathSeparatorChar);
        URL[] urls = toUrls(dirs);

        // With a null parent, classes come only from these URLs and the bootstrap loader, so the
        // launched program does not see this application's classes.
        URLClassLoader classLoader = new URLClassLoader(urls, null);
        final Method mainMethod= resolveMain(classLoader, mainClassName);
        // The String[] is wrapped as the single argument. Otherwise invoke would spread its
        // elements into separate parameters.
        final Object[] mainMethodArgs = new Object[]{args};
        thread = new Thread("Running " + mainClassName) {
            public void run() {
                try {
                    mainMethod.invoke(null, mainMethodArgs);
                }
                catch (Exception e) {
                    // An exception thrown inside main arrives here wrapped in an
                    // InvocationTargetException.
                    exception = e;
                }
            }
        };
        // Lets code in main that uses the context class loader find the same classes.
        thread.setContextClassLoader(classLoader);
        thread.setPriority(priority);
        thread.start();
        Thread.yield();
    }

    private URL[] toUrls(String[] dirs) throws IOException {
        URL[] urls = new URL[dirs.length];
        for (int i = 0; i < urls.length; i++) {
            File file = new File(dirs[i]);
            // For an existing directory, toURI ends the URL with a slash, which URLClassLoader
            // needs to read the entry as a directory.
            urls[i] = file.getCanonicalFile().toURI().toURL();
        }
        return urls;
    }

    public Exception getException() {
        return exception;
    }

    public synchronized boolean isRunning() {
        return thread.isAlive();
    }

    public OutputStream getOutputStream() {
        return null;
    }

    public InputStream getInputStream() {
        return null;
    }

    public InputStream getErrorStream() {
        return null;
    }

    public int waitFor() {
        return waitFor(Long.MAX_VALUE);
    }

    /**
     * Returns 0 whether or not the thread finished within millis; an interrupt ends the wait and
     * stays set.
     */
    public int waitFor(long millis) {
        try {
            thread.join(millis);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    public int exitValue() {
        return 0;
    }

    public void destroy() {
        // This only sets the interrupt flag. main stops only if it checks the flag or blocks in an
        // interruptible call.
        thread.interrupt();
    }


    private static Method resolveMain(ClassLoader classLoader, final String mainClassName) throws ClassNotFoundException, NoSuchMethodException {
        final Class targetClass = classLoader.loadClass(mainClassName);
        final Class[] argTypes = new Class[]{String[].class};
        Method main = targetClass.getMethod("main", argTypes);
        int mask = Modifier.PUBLIC | Modifier.STATIC;
        // getMethod finds only public methods, so in practice this check rejects an instance main.
        if ((main.getModifiers() & mask) != mask)
            throw new NoSuchMethodException("Cannot find method public static void main(String[]) in class " + mainClassName);
        return main;
    }

    public boolean isStillActive() {
        return thread.isAlive();
    }
}
