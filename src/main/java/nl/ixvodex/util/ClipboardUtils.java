/*
 * Copies text to the system clipboard as a plain string selection.
 */
package nl.ixvodex.util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the system clipboard.
     */
    public static void setText(String text) {
        StringSelection selection = new StringSelection(text);
        // The selection also acts as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
