/*
 * Shows a maximized Swing frame whose scrolling text area collects appended log lines and keeps
 * the view at the newest one. Pressing Escape disposes the frame, and close only hides it. The
 * main method sets up the application and shows a window with two sample messages.
 */
package nl.ixvodex.util;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>Simple window to do some logging.</p>
 *
 */
public class OutputWindow extends JFrame {

    //=========================================================================

    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTextArea outputArea = new JTextArea();

    //=========================================================================

    public OutputWindow() {
        // The frame asks to open maximized in both directions.
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        try {
            // Layout errors are only printed, so construction still returns a frame, even if it is
            // empty.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The escape key character and VK_ESCAPE share the same code, which lets the key
                // character be compared with it.
                if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
                    dispose();
            }
        });
    }

    //=========================================================================

    /**
     * Posts a new message to this OutputWindow.
     *
     * @param newmsg a new message.
     */
    public void addMessage(String newmsg) {
        //Don't add a null message
        if (newmsg == null)
            return;
        // Each message gets its own line.
        outputArea.append(newmsg + "\n");
        //Scroll down
        JScrollBar sp = jScrollPane1.getVerticalScrollBar();
        // Moving the scroll bar to its maximum brings the newest line into view.
        if (sp != null)
            sp.setValue(sp.getMaximum());
    }

    //=========================================================================

    /**
     * Erases all messages from the {@link OutputWindow} text area.
     */
    public void clear() {
        outputArea.setText("");
    }

    //=========================================================================

    public void close() {
        // Hiding keeps the frame so it can be shown again, unlike the dispose on Escape.
        hide();
    }

    //=========================================================================

    private void jbInit() throws Exception {
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        // The text area becomes the scroll pane's view, and the pane fills the frame's center.
        jScrollPane1.getViewport().add(outputArea, null);
    }

    //=========================================================================

    public static void main(String[] args) {
        App.init(OutputWindow.class);

        OutputWindow window = new OutputWindow();
        window.show();

        window.addMessage("dffddf");
        window.addMessage("test");

    }

    //=========================================================================
}
