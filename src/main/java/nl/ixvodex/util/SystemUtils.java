/*
 * Static helpers that adapt the application to the operating system. On Windows, values come from
 * kernel32 functions reached through NativeFunction handles that are created on first use and kept
 * in static fields. Elsewhere the methods fall back to Java's own locale and environment APIs. The
 * OS flags and Java version are read once when the class loads and select the platform branches.
 * Other helpers find the jar a class came from and read its manifest, set up the Swing look and
 * feel and its fonts, and capture the event dispatch thread.
 */
package nl.ixvodex.util;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class SystemUtils {

    /**
     * Read once when the class loads; the os.name prefix decides the Windows-only branches below.
     */
    public static final boolean IS_MS_WINDOWS = System.getProperty("os.name").startsWith("Windows");
    public static final boolean IS_LINUX = System.getProperty("os.name").startsWith("Linux");
    public static final String JAVA_VERSION = System.getProperty("java.version");

    /**
     * These handles are created on first use and then reused; the static fields are assigned
     * without locking.
     */
    private static NativeFunction kernel32SetEnvironmentVariable = null;
    private static NativeFunction kernel32GetEnvironmentVariable = null;

    private SystemUtils() {
    }

    public static char getDecimalSeparator() {
        if (IS_MS_WINDOWS) {
            // On Windows the separator comes from the user's regional settings, so it can differ
            // from the one Java derives from its default locale; only the first character of the
            // returned string is used.
            return getLocaleInfo(0x0000000E/* LOCALE_SDECIMAL */).charAt(0);
        } else {
            return new DecimalFormatSymbols().getDecimalSeparator();
        }
    }

    private static NativeFunction apiGetLocaleInfo = null;
    private static final int MAXLEN = 255;
    private final static int LOCALE_USER_DEFAULT = 0x400;

    /**
     * @throws RuntimeException if api call fails
     */
    private static String getLocaleInfo(int type){
        if (apiGetLocaleInfo == null)
            apiGetLocaleInfo = new NativeFunction("kernel32","GetLocaleInfoA");
        // GetLocaleInfoA fills the buffer and returns a nonzero character count on success and 0
        // on failure; MAXLEN is passed as the buffer limit, one less than the capacity.
        StringBuffer res = new StringBuffer(MAXLEN+1);
        int err = apiGetLocaleInfo.invokeInt(new Integer(LOCALE_USER_DEFAULT),
                new Integer(type),res,new Integer(MAXLEN));
        if (err == 0)
            throw new RuntimeException("getLocaleInfo:" + err);
        return res.toString();
    }

    private static NativeFunction kernel32LoadLibraryA = null;
    /**
     * LoadLibrary returns exit code != 0 on success and 0 on failure.
     * @return result of LoadLibrary function
     * @throws Error if the file is not found
     */
    public static int loadLibrary(File file) {
        if (kernel32LoadLibraryA == null)
            kernel32LoadLibraryA = new NativeFunction("kernel32","LoadLibraryA");
        // The existence check turns a wrong path into an Error naming the path, rather than the 0
        // that LoadLibraryA returns on failure.
        if (!file.exists())
            throw new Error("Can not find " + file.getPath());
        return kernel32LoadLibraryA.invokeInt(file.getPath());
    }

    /**
     * Uses the code source location of the given class to determine the jar file.
     *
     * @return null if the class was not loaded from a jar file
     */
    public static File getJarFile(Class cls) {
        CodeSource source = cls.getProtectionDomain().getCodeSource();
        // With no code source or no location there is no file to report, so null is returned.
        if (source == null)
            return null;

        URL url = source.getLocation();
        if (url == null)
            return null;

        try {
            // toURI().getPath() decodes escapes such as %20, so a path containing spaces maps to
            // the real file; a directory location means a class folder rather than a jar, which
            // gives null.
            String path = url.toURI().getPath();
            File res = new File(path);
            if (res.isDirectory())
                return null;
            return res.getAbsoluteFile();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static XManifest getManifest(File jarFile) {
        try {
            JarFile jar = new JarFile(jarFile);
            try {
            	// The jar is closed in the finally block on both returns; a missing manifest gives
            	// null, and so does any exception, such as an unreadable file.
            	Manifest res = jar.getManifest();
            	if (res == null)
            		return null;
                return new XManifest(res);
            } finally {
                jar.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void correctLocaleForDecimalSymbol() {
        // Nothing happens when the OS separator already matches the default locale's. If they
        // differ and the OS uses '.', the default locale becomes US, whose separator is '.'. Any
        // other mismatch, such as ',' from the OS against '.' from Java, is left as it is.
        if (SystemUtils.getDecimalSeparator() == new DecimalFormatSymbols(
                Locale.getDefault()).getDecimalSeparator())
            return;
        if (SystemUtils.getDecimalSeparator() == '.')
            Locale.setDefault(Locale.US);
    }

    public static void initLookAndFeelManager() {
        if (!IS_MS_WINDOWS)
            return;

        // This is plain string comparison: "1.5.0_06" is at least "1.4.2_10" and below "1.6", so
        // it takes this branch, while "1.6.0" does not. If the named look and feel fails, the
        // system one is tried, and a second failure is only printed.
        if (JAVA_VERSION.compareTo("1.4.2_10") >= 0 && JAVA_VERSION.compareTo("1.6") < 0) {
            try {
                UIManager
                        .setLookAndFeel("net.java.solrator.windows.WindowsLookAndFeel");
                UIDefaults defaults = UIManager.getDefaults();
                defaults.put("TextArea.patchReadOnlyBackground",
                        Boolean.FALSE);
            } catch (Exception e) {
                try {
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (IS_MS_WINDOWS) {
            // Each FontUIResource default is replaced by SansSerif with the same style and size;
            // defaults of other types are left unchanged.
            Enumeration keys = UIManager.getDefaults().keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof FontUIResource) {
                    FontUIResource old = (FontUIResource) value;
                    FontUIResource f = new FontUIResource("SansSerif",
                            old.getStyle(), old.getSize());
                    UIManager.put(key, f);
                }
            }
        }
    }

    public static Thread getEventDispatchThread() {

        // The one-element array lets the anonymous Runnable hand the thread back, since it can
        // capture only final locals. invokeAndWait blocks until run has finished, so res[0] is set
        // when it is read; called on the dispatch thread itself, invokeAndWait throws an Error.
        final Thread[] res = new Thread[1];
        Runnable runnable = new Runnable() {

            public void run() {
                res[0] = Thread.currentThread();
            }
        };

        try {
            EventQueue.invokeAndWait(runnable);
        }
        catch (InterruptedException e) {
            // An interruption, or an exception thrown inside run, is rethrown unchecked.
            throw new RuntimeException(e);
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return res[0];

    }

    public static String getEnvironmentVariable(String name) {
        if (IS_MS_WINDOWS) {
            // The buffer starts with room for 1000 characters.
            StringBuffer res = new StringBuffer(1000);
            if (kernel32GetEnvironmentVariable == null)
                kernel32GetEnvironmentVariable = new NativeFunction("kernel32",
                        "GetEnvironmentVariableA");
            int code = kernel32GetEnvironmentVariable.invokeInt(name, res,
                    new Integer(res.capacity()));
            // A longer value is not copied; the result is then the size it needs, and the call is
            // made again with a buffer of that size.
            if (code > res.capacity()) {
                res = new StringBuffer(code);
                code = kernel32GetEnvironmentVariable.invokeInt(name, res, new Integer(res.capacity()));
            }

            // GetEnvironmentVariableA returns 0 for an unset variable, which maps to null, as
            // System.getenv gives on other systems.
            if (code == 0)
                return null;
            return res.toString();
        } else
            return System.getenv(name);
    }

    /**
     * @param name  of the environment variable
     * @param value of the environment variable
     */
    public static String setEnvironmentVariable(String name, String value) {
        // Only Windows is supported; SetEnvironmentVariableA returns 0 on failure, which maps to
        // null.
        if (IS_MS_WINDOWS) {
            StringBuffer res = new StringBuffer(1000);
            if (kernel32SetEnvironmentVariable == null)
                kernel32SetEnvironmentVariable = new NativeFunction("kernel32",
                        "SetEnvironmentVariableA");
            int code = kernel32SetEnvironmentVariable.invokeInt(name,value);

            if (code == 0)
                return null;
            return res.toString();
        }
        else 
            throw new UnsupportedOperationException("only implemented for windows os");
    }

}
