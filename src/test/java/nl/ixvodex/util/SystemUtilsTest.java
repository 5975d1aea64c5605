/*
 * Tests SystemUtils on a Linux host: platform flags, decimal separator and locale, environment
 * access, look and feel, calls that work only on Windows, finding a class's jar and reading its
 * manifest, and the event dispatch thread. The jar test builds a real jar with TestFiles and loads
 * a class from it through its own class loader.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.UIManager;

import org.junit.Test;

/**
 * Jobs 1.5 to 1.8: platform facts, the jar a class came from, look and feel, the event thread.
 */
public class SystemUtilsTest {

    @Test
    public void platformFacts() {
        // These asserts hold only when the tests run on Linux.
        assertTrue(SystemUtils.IS_LINUX);
        assertFalse(SystemUtils.IS_MS_WINDOWS);
        Locale locale = Locale.getDefault();
        // With English the separator is '.', and the correction is expected to leave the locale
        // unchanged; the old default is restored in finally.
        Locale.setDefault(Locale.ENGLISH);
        try {
            assertEquals('.', SystemUtils.getDecimalSeparator());
            SystemUtils.correctLocaleForDecimalSymbol();
            assertEquals(Locale.ENGLISH, Locale.getDefault());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(System.getenv("PATH"), SystemUtils.getEnvironmentVariable("PATH"));
        String lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
        SystemUtils.initLookAndFeelManager();
        // On Linux, initialising the look-and-feel manager keeps the current look and feel.
        assertEquals(lookAndFeel, UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    public void windowsOnlyCallsFailElsewhere() {
        try {
            SystemUtils.setEnvironmentVariable("A", "b");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            SystemUtils.loadLibrary(new File("/no/such.dll"));
            fail();
        } catch (Error e) {
            // The message is "Can not find " followed by the path.
            assertEquals("Can not find /no/such.dll", e.getMessage());
        }
    }

    @Test
    public void jarFileAndManifestOfAClass() throws Exception {
        // The folder and jar names hold a space, so getJarFile must turn the jar's URL back into a
        // File path containing that space.
        File dir = new File(Files.createTempDirectory("jar").toFile(), "my app");
        File classes = TestFiles.compile(new File(dir, "classes"), "J", "public class J {}");
        File jar = TestFiles.jar(new File(dir, "my app.jar"), "Manifest-Version: 1.0\nSources-Version: 77\n", classes);
        // A null parent keeps J from being found on the test classpath, so it can only come from
        // the jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, null)) {
            assertEquals(jar, SystemUtils.getJarFile(loader.loadClass("J")));
        }
        // The manifest attribute Sources-Version, 77 here, is read back as the build number.
        assertEquals(77, SystemUtils.getManifest(jar).getBuildNumber());
        // A JDK class such as String has no jar file, so the result is null.
        assertNull(SystemUtils.getJarFile(String.class));
        // A jar that does not exist gives a null manifest rather than an exception.
        assertNull(SystemUtils.getManifest(new File(dir, "none.jar")));
    }

    @Test
    public void eventDispatchThread() {
        assertTrue(SystemUtils.getEventDispatchThread().getName().startsWith("AWT-EventQueue-"));
    }
}
