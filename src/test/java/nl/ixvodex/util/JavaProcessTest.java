/*
 * Runs a compiled Hello main class through JavaProcess and Patch inside this JVM, and observes it
 * only through the system property it sets, hello. plus its first argument. HELLO throws when
 * given no arguments and sleeps a minute when given sleep, which provides a failing case and a
 * long-running case. The patch test builds jars whose manifests differ in build number and type.
 * It checks which pairs need a restart, then relaunches Hello from the patch jar.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Jobs 1.10 and 1.11: a main class run as a Process in this JVM, and the patch jar.
 */
public class JavaProcessTest {

    private static final String HELLO = "public class Hello { public static void main(String[] a) throws Exception {"
            + " if (a.length == 0) throw new IllegalStateException(\"no args\");"
            + " if (a[0].equals(\"sleep\")) Thread.sleep(60000);"
            + " System.setProperty(\"hello.\" + a[0], \"set\"); } }";

    @Test
    public void runsAMainClassOnItsOwnLoader() throws Exception {
        File dir = TestFiles.compile(Files.createTempDirectory("cp").toFile(), "Hello", HELLO);
        // The main runs in this JVM, so the system property it sets is visible here once waitFor
        // returns 0.
        JavaProcess process = new JavaProcess(dir.getPath(), "Hello", new String[]{"a"}, 5);
        assertEquals(0, process.waitFor());
        assertFalse(process.isRunning());
        assertEquals("set", System.getProperty("hello.a"));
        assertNull(process.getException());

        process = new JavaProcess(dir.getPath(), "Hello", new String[0], 5);
        process.waitFor();
        // A main that throws is reported through getException, wrapped in
        // InvocationTargetException as reflective calls wrap it.
        assertTrue(process.getException() instanceof InvocationTargetException);
        assertEquals("no args", process.getException().getCause().getMessage());

        process = new JavaProcess(dir.getPath(), "Hello", new String[]{"sleep"}, 5);
        // destroy must end the one-minute sleep, so that after waitFor(5000) the process is no
        // longer running.
        process.destroy();
        process.waitFor(5000);
        assertFalse(process.isRunning());
    }

    @Test(expected = ClassNotFoundException.class)
    public void unknownMainClass() throws Exception {
        // An unknown main class fails already in the constructor.
        new JavaProcess(Files.createTempDirectory("cp").toString(), "Missing", new String[0], 5);
    }

    @Test
    public void patchNeedsRestartAndRelaunchesWithThePatchFirst() throws Exception {
        File dir = Files.createTempDirectory("patch").toFile();
        File mainJar = TestFiles.jar(new File(dir, "main.jar"), "Manifest-Version: 1.0\nSources-Version: 1234\nBuild-Type: release\n", null);
        File debugJar = TestFiles.jar(new File(dir, "debug.jar"), "Manifest-Version: 1.0\nSources-Version: 1235\nBuild-Type: debug\n", null);
        // A debug patch with a higher number over a release main needs no restart but gives a
        // build-type warning.
        Patch.init(debugJar, mainJar);
        assertFalse(Patch.isRestartRequired());
        assertTrue(Patch.getWarningMessage().startsWith("Build type of the patch (debug)"));

        File classes = TestFiles.compile(new File(dir, "classes"), "Hello", HELLO);
        File patchJar = TestFiles.jar(new File(dir, "patch.jar"), "Manifest-Version: 1.0\nSources-Version: 1235M\nBuild-Type: release\n", classes);
        // Both jars are release builds, the M in 1235M is ignored, the patch is newer and is not
        // loaded, so a restart is required.
        Patch.init(patchJar, mainJar);
        assertFalse(Patch.isLoaded());
        assertTrue(Patch.isRestartRequired());

        try (URLClassLoader loader = new URLClassLoader(new URL[]{patchJar.toURI().toURL()})) {
            // Hello is relaunched from the patch jar's loader, as the property it sets then shows.
            Patch.restartApplication(loader.loadClass("Hello"), new String[]{"patched"});
        }
        assertEquals("set", System.getProperty("hello.patched"));
    }
}
