/*
 * Drives the Swing helpers on a real display (Xvfb): window placement, listing and blocking, the
 * splash screen, combined icons and renderers, bitmap masks, unique colours and the menu UI. The
 * error dialog needs its own JVM, because it changes System.err and shows modal dialogs. So
 * errorDialogForStderr starts this class's main in a child process and compares the child's stdout
 * with a fixed transcript.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.java.solrator.windows.common.WindowsMenuUI;

import org.junit.Test;

/**
 * Jobs 7.1 to 7.10: placing, listing and blocking windows, the splash screen, the error dialog,
 * icons and renderers, bitmap masks, colours and the menu UI. Runs under Xvfb.
 */
public class SwingTest {

    /**
     * A fully transparent ARGB image, so only its size matters when it is combined or painted.
     */
    static Icon icon(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    @Test
    public void placeAndListWindows() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Under Xvfb there are no panels, so the work area is the whole screen.
        assertEquals(new Rectangle(0, 0, screen.width, screen.height), WindowUtils.getWorkArea());
        JFrame owner = new JFrame();
        owner.setBounds(100, 100, 800, 600);
        JWindow window = new JWindow(owner);
        window.setSize(400, 300);
        WindowUtils.centerToOwner(window);
        // Owner at (100,100) sized 800x600 and window 400x300: x = 100 + (800 - 400) / 2 = 300, y
        // = 100 + (600 - 300) / 2 = 250.
        assertEquals(new Point(300, 250), window.getLocation());
        window.setSize(screen.width + 10, 300);
        WindowUtils.centerToScreen(window);
        // The window is 10 pixels wider than the screen, so centring would give x = -5; the
        // expected 0 shows x is clamped to the screen's left edge while y is still centred.
        assertEquals(new Point(0, (screen.height - 300) / 2), window.getLocation());
        List<Window> windows = Arrays.asList(WindowUtils.getWindows());
        // The owned window must come directly after its owner in the list.
        assertEquals(windows.indexOf(owner) + 1, windows.indexOf(window));
        owner.dispose();
    }

    @Test
    public void blockAndUnblock() {
        JFrame frame = new JFrame();
        // The array mixes a JFrame with a plain java.awt.Frame, which has no glass pane, and block
        // must accept both; the second argument is null.
        WindowUtils.block(new Window[]{frame, new java.awt.Frame()}, null);
        assertTrue(WindowUtils.isBlocked(frame));
        // A blocked JFrame shows a wait cursor through its glass pane.
        assertEquals(java.awt.Cursor.WAIT_CURSOR, frame.getGlassPane().getCursor().getType());
        WindowUtils.unblock(new Window[]{frame});
        assertFalse(WindowUtils.isBlocked(frame));
        assertFalse(frame.getGlassPane().isVisible());
        frame.dispose();
    }

    @Test
    public void splashScreen() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        SplashScreen splash = new SplashScreen(new ImageIcon(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB)));
        assertEquals(new Dimension(200, 100), splash.getSize());
        // The splash takes the image size and is centred: on a 1024x768 screen that is ((1024 -
        // 200) / 2, (768 - 100) / 2) = (412, 334).
        assertEquals(new Point((screen.width - 200) / 2, (screen.height - 100) / 2), splash.getLocation());
        splash.dispose();
    }

    /**
     * Runs in a JVM of its own: stderr lines reach lastexception.log and the dialog, whose No
     * button lets the program go on. A line printed while the dialog is open gets a second one.
     */
    public static void main(String[] args) throws Exception {
        // args[0] is the bin folder; lastexception.log is read from App.getDir(), its parent.
        App.init(new File(args[0]));
        ErrorDisplayer.init();
        ErrorDisplayer.setContinueAllowed(true);
        // Printing a null String writes the line "null", which the transcript expects first in the
        // log.
        System.err.println((String) null);
        System.err.println("Boom");
        System.err.println("\tat x.y(Z.java:1)");
        // Polls every 100 ms, about 10 seconds in all; if two dialogs have not been handled by
        // then, exit code 1 fails the parent's check.
        for (int i = 0, dialogs = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isVisible()) {
                    System.out.println("dialog: " + ((JDialog) window).getTitle());
                    System.out.println(FileUtils.readText(new File(App.getDir(), "lastexception.log")).trim());
                    // Post-increment: only while the first dialog is open is "Later" printed. The
                    // transcript shows that this line produces a second dialog, whose log holds
                    // only "Later".
                    if (dialogs++ == 0) System.err.println("Later");
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    // Setting the value closes the option pane's dialog as if No were pressed;
                    // with continuing allowed, the program goes on and prints "continued".
                    pane.setValue(JOptionPane.NO_OPTION);
                    // Gives the dialog time to close before the windows are scanned again.
                    Thread.sleep(500);
                    System.out.println("continued");
                    if (dialogs == 2) System.exit(0);
                }
            }
        }
        System.exit(1);
    }

    @Test
    public void errorDialogForStderr() throws Exception {
        File bin = new File(Files.createTempDirectory("app").toFile(), "bin");
        bin.mkdir();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/test-classes").getAbsolutePath();
        // stderr is not redirected, so only stdout is compared; readAllBytes returns only when the
        // child closes stdout, normally when it exits.
        Process process = new ProcessBuilder(java, "-cp", classPath, SwingTest.class.getName(), bin.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals("dialog: Exception detected\nnull\nBoom\n\tat x.y(Z.java:1)\ncontinued\n"
                + "dialog: Exception detected\nLater\ncontinued\n", out);
        assertEquals(0, process.waitFor());
    }

    @Test
    public void combinedIcons() {
        // A stack is as wide and as tall as its largest icon: max(10, 16) by max(10, 8) gives
        // 16x10.
        assertEquals(new Dimension(16, 10), size(new IconStack(new Icon[]{icon(10, 10), icon(16, 8)})));
        // Side by side, the widths add and the height is the larger one: 8 + 16 = 24 wide, max(8,
        // 16) = 16 high.
        assertEquals(new Dimension(24, 16), size(new LeftAndRightIcons(icon(8, 8), icon(16, 16))));
        IconBackground background = new IconBackground(Color.RED, icon(4, 4), 8, 8);
        assertEquals(new Dimension(8, 8), size(background));
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Painted at (5,5), the red background covers pixel (5,5), because the 4x4 icon on top of
        // it is transparent.
        background.paintIcon(null, g, 5, 5);
        g.dispose();
        assertEquals(Color.RED.getRGB(), image.getRGB(5, 5));
        JFrame frame = new JFrame();
        ImageIcon imageIcon = IconUtils.toImageIcon(background, frame);
        assertEquals(8, imageIcon.getIconWidth());
        frame.dispose();
    }

    static Dimension size(Icon icon) {
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    /**
     * A list and tree value that supplies its own icon and reports itself disabled, so the
     * renderers are expected to copy both onto the label.
     */
    static class Value implements IconListItem, Enabled {
        final Icon icon = icon(4, 4);

        public Icon getIcon() {
            return icon;
        }

        public boolean isEnabled() {
            return false;
        }
    }

    @Test
    public void iconRenderers() {
        Value value = new Value();
        JLabel label = (JLabel) new IconListCellRenderer(new DefaultListCellRenderer()).getListCellRendererComponent(new JList(), value, 0, false, false);
        assertSame(value.icon, label.getIcon());
        assertFalse(label.isEnabled());
        // A plain String carries no icon or enabled flag, so the label keeps its default enabled
        // state.
        label = (JLabel) new IconListCellRenderer(new DefaultListCellRenderer()).getListCellRendererComponent(new JList(), "x", 0, true, false);
        assertTrue(label.isEnabled());
        // The tree renderer finds the value inside the DefaultMutableTreeNode, the node's user
        // object.
        label = (JLabel) new IconTreeCellRenderer(new DefaultTreeCellRenderer()).getTreeCellRendererComponent(new JTree(), new DefaultMutableTreeNode(value), false, false, true, 0, false);
        assertSame(value.icon, label.getIcon());
        assertFalse(label.isEnabled());
    }

    @Test
    public void bitmapMasks() {
        // In the 2x2 mask only the diagonal is set. Drawn at (1,1) in a 3x3 image, mask cell (0,0)
        // lands on index 1 * 3 + 1 = 4 and cell (1,1) on 2 * 3 + 2 = 8.
        BitmapMask mask = new BitmapMask(new boolean[]{true, false, false, true}, 2, 2);
        int[] pixels = new int[9];
        assertTrue(mask.draw(pixels, 3, 3, 1, 1, 7));
        assertArrayEquals(new int[]{0, 0, 0, 0, 7, 0, 0, 0, 7}, pixels);
        assertTrue(mask.containsColor(pixels, 3, 3, 1, 1, 7));
        assertTrue(mask.containsOnlyColor(pixels, 3, 3, 1, 1, 7));
        // At (0,0) the mask covers indexes 0 and 4, and index 0 is still 0, so the area is not all
        // colour 7.
        assertFalse(mask.containsOnlyColor(pixels, 3, 3, 0, 0, 7));
        // At (5,5) the mask lies wholly outside the 3x3 image, so nothing is drawn and draw
        // returns false.
        assertFalse(mask.draw(pixels, 3, 3, 5, 5, 7));
        BitmapMask circle = BitmapMask.createCircleMask(10);
        int[] image = new int[100];
        circle.draw(image, 10, 10, 0, 0, 1);
        // In a 10x10 circle, index 55 is row 5, column 5, near the centre; index 0 is the corner,
        // outside the circle.
        assertEquals(1, image[55]);
        assertEquals(0, image[0]);
        BitmapMask cached = new CircleBitmapMaskFactory(new int[]{10}).getMask(0);
        assertEquals(10, cached.getWidth());
        ArrowBitmapMaskFactory arrows = new ArrowBitmapMaskFactory(new int[]{20});
        BitmapMask right = arrows.getMask(0, 0f);
        // Angles 0 and 2.5 share one cached mask, while 90 gets another one.
        assertSame(right, arrows.getMask(0, 2.5f));
        assertNotSame(right, arrows.getMask(0, 90f));
        assertNotNull(right.getExtent());
        int[] arrow = new int[400];
        right.draw(arrow, 20, 20, 0, 0, 1);
        // In the 20x20 arrow for angle 0, row 10, column 17 is set and row 2, column 17 is not.
        assertEquals(1, arrow[10 * 20 + 17]);
        assertEquals(0, arrow[2 * 20 + 17]);
        try {
            // Three cells cannot fill a 2x2 mask, so the constructor throws.
            new BitmapMask(new boolean[3], 2, 2);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("width * height != mask.length", e.getMessage());
        }
    }

    @Test
    public void uniqueColors() {
        UniqueColorReleaser releaser = new UniqueColorReleaser();
        // The asserted order: BLUE and then RED; with GREEN reserved, the third colour is
        // AQUAMARINE.
        assertSame(HtmlColor.BLUE, releaser.getUniqueColor());
        assertSame(HtmlColor.RED, releaser.getUniqueColor());
        releaser.reserveColor(HtmlColor.GREEN);
        assertSame(HtmlColor.AQUAMARINE, releaser.getUniqueColor());
        // Asking for a given colour returns that colour even though it is reserved.
        assertSame(HtmlColor.GREEN, releaser.getUniqueColor(HtmlColor.GREEN));
        releaser.stopUsingColor(HtmlColor.BLUE);
        for (int i = 0; i < 23; i++) releaser.getUniqueColor();
        // After BLUE is released, it comes back on the 24th call and BLACK follows on the 25th.
        assertSame(HtmlColor.BLUE, releaser.getUniqueColor());
        assertSame(HtmlColor.BLACK, releaser.getUniqueColor());
        UniqueColorReleaser afterReset = new UniqueColorReleaser();
        afterReset.reserveColor(HtmlColor.BLUE);
        afterReset.reset();
        // Even after reserveColor(BLUE) and reset, the first colour handed out is RED, not BLUE.
        assertSame(HtmlColor.RED, afterReset.getUniqueColor());
        // The mask drops the alpha byte, leaving the plain 24-bit RGB value.
        assertEquals(0x0000FF, HtmlColor.BLUE.getRGB() & 0xFFFFFF);
    }

    @Test
    public void menuUIFromTheLookAndFeel() {
        // The MenuUI entry is global, so it is restored in finally to keep other tests on their
        // own menu UI.
        Object old = UIManager.get("MenuUI");
        UIManager.put("MenuUI", WindowsMenuUI.class.getName());
        try {
            JMenu file = new JMenu("File");
            JMenu recent = new JMenu("Recent files");
            file.add(recent);
            JMenuBar bar = new JMenuBar();
            bar.add(file);
            // The submenu's UI is created from the MenuUI entry set above, so the cast holds.
            WindowsMenuUI ui = (WindowsMenuUI) recent.getUI();
            String delimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
            // Without a look-and-feel delimiter, "+" is expected.
            assertEquals(delimiter == null ? "+" : delimiter, ui.getAcceleratorDelimiter());
            assertTrue(file.getPreferredSize().width > 0);

            Dimension size = recent.getPreferredSize();
            // The preferred width must exceed the bare text width, since gaps and icons are added
            // around the text.
            assertTrue(size.width > recent.getFontMetrics(recent.getFont()).stringWidth("Recent files"));
            recent.setSize(size);
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // Mouse-over alone highlights the entry, so pixel (1,1) must show the selection
            // background.
            ui.setMouseOver(true);
            assertTrue(ui.isMouseOver());
            recent.paint(g);
            g.dispose();
            assertEquals(UIManager.getColor("Menu.selectionBackground").getRGB(), image.getRGB(1, 1));
            boolean text = false;
            for (int x = 0; x < size.width; x++)
                text |= image.getRGB(x, size.height / 2) != image.getRGB(1, 1);
            assertTrue(text);
        } finally {
            UIManager.put("MenuUI", old);
        }
    }
}
