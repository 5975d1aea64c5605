/*
 * Checks FileVersion comparison and formatting, and that AcrobatReaderLauncher opens a PDF through
 * the freedesktop MIME association rather than through a fixed program. The association test
 * builds a private config and data tree holding a shell-script viewer. It then starts this class's
 * main in a child JVM whose XDG variables point at that tree, so the launcher sees only the test's
 * mimeapps.list and desktop entry. The child opens the PDF, then tries a missing file on a second
 * thread, and prints and dismisses the error dialog that raises. The parent checks that printed
 * text and the arguments the viewer recorded.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Jobs 8.5 and 8.10: version values, and opening a PDF through the desktop's association. The
 * other jobs of section 8 call Windows DLLs and do not run here.
 */
public class DesktopTest {

    @Test
    public void fileVersions() {
        assertEquals("1.2.3.4", new FileVersion(1, 2, 3, 4).toString());
        assertEquals(-1, new FileVersion(1, 2, 3, 4).compareTo(new FileVersion(1, 3)));
        assertEquals(1, new FileVersion(2).compareTo(new FileVersion(1, 9, 9, 9)));
        assertEquals(0, new FileVersion(1, 2, 3).compareTo(new FileVersion(1, 2, 3, 0)));
        assertNotEquals(new FileVersion(1, 2), new FileVersion(1, 2, 0, 1));
        assertEquals(new FileVersion(1, 2).hashCode(), new FileVersion(1, 2, 0, 0).hashCode());
    }

    /**
     * Runs in a JVM of its own with the test's XDG folders: opens args[0], then a missing file,
     * whose error dialog it reports and closes.
     */
    public static void main(String[] args) throws Exception {
        AcrobatReaderLauncher.launch(new File(args[0]));
        // The launch of a missing file runs on a second thread so that this thread stays free to
        // find and close the error dialog while that call has not returned.
        Thread missing = new Thread(() -> AcrobatReaderLauncher.launch(new File("nope.pdf")));
        missing.start();
        // Polls for up to about ten seconds (100 rounds of 100 ms) and stops early once the launch
        // thread ends.
        for (int i = 0; i < 100 && missing.isAlive(); i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isVisible()) {
                    // The dialog's first content component is taken to be the JOptionPane; setting
                    // its value to OK answers the pane as a click would.
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    System.out.println(((JDialog) window).getTitle() + ": " + pane.getMessage());
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        }
        missing.join();
        // Exits explicitly so the child ends with status 0 even if AWT threads are still running.
        System.exit(0);
    }

    @Test
    public void opensAPdfWithTheAssociatedViewer() throws Exception {
        File dir = FilesTest.tempDir();
        File record = new File(dir, "args.txt");
        File viewer = new File(dir, "viewer.sh");
        // The viewer writes its arguments to a .part file and then renames it, so the parent never
        // reads a half-written record.
        FileUtils.writeText(viewer, "#!/bin/sh\necho \"$@\" > " + record + ".part && mv " + record + ".part " + record);
        viewer.setExecutable(true);
        new File(dir, "config").mkdirs();
        // The PDF default lists other.desktop first, which has no desktop entry, so only the
        // launch of viewer.desktop can produce the record; the text/plain line is an unrelated
        // association.
        FileUtils.writeText(new File(dir, "config/mimeapps.list"), "[Added Associations]\ntext/plain=none.desktop\n[Default Applications]\napplication/pdf=other.desktop;viewer.desktop;\n");
        new File(dir, "data/applications").mkdirs();
        // The desktop entry's %f is replaced by the file path, which the script then records.
        FileUtils.writeText(new File(dir, "data/applications/viewer.desktop"), "[Desktop Entry]\nType=Application\nExec=" + viewer + " %f\n");
        File pdf = new File(dir, "doc.pdf");
        FileUtils.writeBytes(pdf, new byte[]{'%', 'P', 'D', 'F'});

        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Adds the build's class folders to the test class path so the child JVM finds both this
        // test class and the launcher.
        String classPath = System.getProperty("java.class.path") + File.pathSeparator + new File("target/classes").getAbsolutePath()
                + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", classPath, DesktopTest.class.getName(), pdf.getPath());
        Map<String, String> environment = builder.environment();
        environment.put("XDG_CONFIG_HOME", new File(dir, "config").getPath());
        environment.put("XDG_DATA_HOME", new File(dir, "data").getPath());
        // XDG_DATA_DIRS points at a folder that does not exist, so system-wide desktop entries
        // cannot answer for application/pdf.
        environment.put("XDG_DATA_DIRS", new File(dir, "none").getPath());
        Process process = builder.start();
        // Reads all output before waitFor so that a full pipe cannot stall the child.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        assertEquals("Error: Can not find pdf file\nnope.pdf\n", out);
        // The viewer may still be running after the child exits, so its record is awaited for up
        // to five seconds.
        for (int i = 0; i < 50 && !record.exists(); i++) Thread.sleep(100);
        assertEquals(pdf.getPath(), FileUtils.readText(record));
    }
}
