/*
 * Tests the start-up helpers: an OutputWindow collecting messages, OutputWindow's main run in a
 * child JVM, SystemOutCatcher copying System.out into a window, and App's folder layout, main
 * window and lock file. Window text is read through the Swing component tree by text. The catcher
 * test swaps System.out and puts it back in finally, so later tests still print to the real
 * console.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Jobs 1.1 to 1.3: the log window and its demo start, System.out catching, the app layout.
 */
public class StartTest {

    /**
     * Assumes the content pane's first component is a scroll pane whose view is a JTextArea; any
     * other layout makes these casts throw ClassCastException.
     */
    static String text(OutputWindow window) {
        JScrollPane pane = (JScrollPane) window.getContentPane().getComponent(0);
        return ((JTextArea) pane.getViewport().getView()).getText();
    }

    @Test
    public void outputWindowCollectsMessages() {
        OutputWindow window = new OutputWindow();
        window.addMessage("a");
        // A null message adds nothing, while every other message is followed by a newline, giving
        // "a\nb\n".
        window.addMessage(null);
        window.addMessage("b");
        assertEquals("a\nb\n", text(window));
        window.clear();
        assertEquals("", text(window));
        window.dispose();
    }

    @Test
    public void mainStartsTheDemoWindowFromABinDir() throws Exception {
        File bin = new File(Files.createTempDirectory("app").toFile(), "bin");
        bin.mkdir();
        String javaExe = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The classpath holds only target/classes, so the main code must already be compiled; the
        // child's working folder is a fresh one named bin.
        Process process = new ProcessBuilder(javaExe, "-cp", new File("target/classes").getAbsolutePath(),
                OutputWindow.class.getName()).directory(bin).redirectErrorStream(true).start();
        try {
            // The test passes only if the child is still running after three seconds; if it ends
            // sooner, the test fails with its combined stdout and stderr.
            if (process.waitFor(3, java.util.concurrent.TimeUnit.SECONDS))
                fail("main ended: " + new String(process.getInputStream().readAllBytes()));
        } finally {
            // Ends the child in every case, since a passing run leaves it running.
            process.destroy();
        }
    }

    @Test
    public void systemOutCatcherCopiesLines() {
        PrintStream original = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            // init runs after System.out was replaced, and the check below shows printed lines
            // still reach that replaced stream as well as the window.
            SystemOutCatcher.init();
            System.out.println("caught-line");
            assertTrue(console.toString().contains("caught-line"));
            SystemOutCatcher.showOutputWindow();
            assertTrue(text(SystemOutCatcher.getOutputWindow()).contains("caught-line\n"));
        } finally {
            System.setOut(original);
            SystemOutCatcher.getOutputWindow().dispose();
        }
    }

    @Test
    public void appLayout() throws Exception {
        // The folders need not exist: /srv/app/bin gives /srv/app as the app folder.
        App.init(new File("/srv/app/bin"));
        assertEquals(new File("/srv/app"), App.getDir());
        assertEquals(new File("/srv/app/bin"), App.getBinDir());
        assertSame(XManifest.DEFAULT, App.getManifest());
        JFrame frame = new JFrame();
        App.setMainWindow(frame);
        App.toFront();
        assertSame(frame, App.getMainWindow());
        frame.dispose();
        File lock = new File(Files.createTempDirectory("lock").toFile(), "app.lock");
        assertTrue(App.lock(lock));
        assertTrue(lock.exists());
    }

    @Test(expected = InternalError.class)
    public void appRejectsADirNotNamedBin() {
        // The folder is not named bin, so init throws InternalError.
        App.init(new File("/srv/app/lib"));
    }
}
