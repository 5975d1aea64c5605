/*
 * Swaps a window's glass pane for a transparent one that captures all input, and swaps the old
 * pane back on unblock. The blocking pane keeps a reference to the pane it replaced; isBlocked
 * recognises it by type and visibility, so a second block or unblock does nothing.
 */
package nl.ixvodex.util.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Blocks mouse and key input to a window with a glass pane that takes the events and shows the
 * wait cursor. Unblocking puts the window's own glass pane back.
 */
public class WindowBlocker {

    private WindowBlocker() {
    }

    private static class BlockingGlassPane extends JComponent {
        private final Component previousGlassPane;

        BlockingGlassPane(Component previousGlassPane) {
            this.previousGlassPane = previousGlassPane;
            // Not opaque, so the window's contents stay visible beneath the pane.
            setOpaque(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A mouse listener makes the pane the target of every mouse event over the window.
            MouseAdapter mouseEater = new MouseAdapter() {
                // Only presses are consumed as well; the other mouse events stop here because the
                // pane receives them.
                public void mousePressed(MouseEvent e) {
                    e.consume();
                }
            };
            addMouseListener(mouseEater);
            addMouseMotionListener(mouseEater);
            addMouseWheelListener(mouseEater);
            // Holding the focus, the pane takes the keys too, Tab included.
            setFocusable(true);
            // Otherwise focus traversal would take Tab and Shift-Tab and move the focus away from
            // the pane.
            setFocusTraversalKeysEnabled(false);
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }
            });
        }
    }

    public static boolean isBlocked(RootPaneContainer window) {
        Component glassPane = window.getGlassPane();
        // A BlockingGlassPane that is hidden does not count as blocked.
        return glassPane instanceof BlockingGlassPane && glassPane.isVisible();
    }

    public static void block(RootPaneContainer window) {
        // Returning early keeps a second block from stacking another pane on top, which would stop
        // one unblock from restoring the original.
        if (isBlocked(window))
            return;
        BlockingGlassPane glassPane = new BlockingGlassPane(window.getGlassPane());
        window.setGlassPane(glassPane);
        glassPane.setVisible(true);
        // Focus must move to the pane for its key listener to get the keys.
        glassPane.requestFocusInWindow();
    }

    public static void unblock(RootPaneContainer window) {
        if (!isBlocked(window))
            return;
        BlockingGlassPane glassPane = (BlockingGlassPane) window.getGlassPane();
        glassPane.setVisible(false);
        window.setGlassPane(glassPane.previousGlassPane);
    }
}
