/*
 * Opens a PDF file in the desktop's registered PDF application. The executable is resolved once,
 * during class initialization, from the platform's file-type associations for application/pdf, and
 * launch runs it as a separate process with the file path. Problems are shown to the user in error
 * dialogs parented on App's main window rather than thrown; only a null file throws.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.internal.AppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.GnomeAppAssociationReader;
import org.jdesktop.jdic.filetypes.internal.WinAppAssociationReader;

/**
 * Helper class to easily launch the Acrobat Reader with a specified pdf file.
 */
public class AcrobatReaderLauncher {
    private static final Logger log = Logger.getLogger(AcrobatReaderLauncher.class);

    /**
     * Null when no "Open" action is registered for PDFs; launch then shows an error each time, and
     * the lookup is not repeated.
     */
    private static File acrobatReaderExe;

    static {
        // looked up once when the class is loaded
        acrobatReaderExe = getAcrobatReaderExe();
    }

    private AcrobatReaderLauncher() {
    }

    public static void launch(File file) {

        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }

        if (acrobatReaderExe == null) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Acrobat Reader not installed", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!file.exists()) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Can not find pdf file\n" + file, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String[] cmdarray;
        String acropath = acrobatReaderExe.getPath();

        // When the executable path contains "acro" in any letter case, "/A pagemode=bookmarks" is
        // passed before the file; any other program gets only the file path.
        if (acropath.toLowerCase().indexOf("acro") >= 0) {
            cmdarray = new String[] { acropath, "/A", "pagemode=bookmarks", file.getPath() };
        } else {
            cmdarray = new String[] { acropath, file.getPath() };
        }

        try {
            // The process is started and not waited on; only an IOException while starting it is
            // reported.
            Runtime.getRuntime().exec(cmdarray);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Can not launch acrobat reader", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Uses the Windows association reader on MS Windows and the Gnome reader on every other
     * system.
     */
    private static File getAcrobatReaderExe() {
        AppAssociationReader reader = null;
        if (SystemUtils.IS_MS_WINDOWS) {
            reader = new WinAppAssociationReader();
        } else {
            reader = new GnomeAppAssociationReader();
        }
        List<Action> actions = reader.getActionListByMimeType("application/pdf");
        Action res = getOpenAction(actions);

        if (res == null) {
            return null;
        }

        // Only the first token of the registered command is kept as the executable, dropping any
        // arguments that follow it.
        String command = res.getCommand();
        String[] strings = TextUtils.splitString(command);

        return new File(strings[0]);
    }

    /**
     * The first action whose verb equals "Open", ignoring case, is returned; an empty list or no
     * match gives null.
     */
    private static Action getOpenAction(List<Action> actions) {
        for (Action action : actions) {
            if (action.getVerb().equalsIgnoreCase("Open")) {
                return action;
            }
        }

        return null;
    }
}
