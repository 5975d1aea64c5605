package org.jdesktop.jdic.filetypes.internal;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.MSRegistry;

import org.jdesktop.jdic.filetypes.Action;

/**
 * Stand-in for the Windows association reader of the desktop integration library, which no
 * registry serves. Reads, through MSRegistry, the MIME type's extension under
 * HKEY_CLASSES_ROOT\MIME\Database\Content Type, the extension's file type and that type's
 * shell\open\command, as an action with the verb "open".
 */
public class WinAppAssociationReader implements AppAssociationReader {

    public WinAppAssociationReader() {
    }

    /**
     * Gives only the open verb, where the library's reader lists every verb under the file type's
     * shell key.
     */
    public List<Action> getActionListByMimeType(String mimeType) {
        List<Action> res = new ArrayList<Action>();
        String extension = MSRegistry.getText(MSRegistry.HKEY_CLASSES_ROOT, "MIME\\Database\\Content Type\\" + mimeType, "Extension");
        if (extension == null)
            return res;
        String fileType = MSRegistry.getText(MSRegistry.HKEY_CLASSES_ROOT, extension);
        if (fileType == null)
            return res;
        String command = MSRegistry.getText(MSRegistry.HKEY_CLASSES_ROOT, fileType + "\\shell\\open\\command");
        if (command != null)
            res.add(new Action("open", command));
        return res;
    }
}
