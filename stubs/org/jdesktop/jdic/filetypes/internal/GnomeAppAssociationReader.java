package org.jdesktop.jdic.filetypes.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdesktop.jdic.filetypes.Action;

/**
 * Stand-in for the GNOME association reader of the desktop integration library, which no registry
 * serves. Reads the freedesktop.org MIME associations: the default application of a MIME type from
 * mimeapps.list (under XDG_CONFIG_HOME, XDG_DATA_HOME and XDG_DATA_DIRS), defaults.list and then
 * mimeinfo.cache, and gives the Exec line of its .desktop file as an action with the verb "open".
 */
public class GnomeAppAssociationReader implements AppAssociationReader {

    public GnomeAppAssociationReader() {
    }

    /**
     * Reads the freedesktop files in plain Java, where the library's reader asks GNOME through
     * native calls, and gives at most one action, built from the first desktop file found.
     */
    public List<Action> getActionListByMimeType(String mimeType) {
        String home = System.getProperty("user.home");
        List<File> applicationDirs = new ArrayList<File>();
        applicationDirs.add(new File(getenv("XDG_DATA_HOME", home + "/.local/share"), "applications"));
        for (String dir : getenv("XDG_DATA_DIRS", "/usr/local/share:/usr/share").split(":"))
            if (dir.length() > 0)
                applicationDirs.add(new File(dir, "applications"));
        List<File> mimeAppsLists = new ArrayList<File>();
        mimeAppsLists.add(new File(getenv("XDG_CONFIG_HOME", home + "/.config"), "mimeapps.list"));
        for (File dir : applicationDirs)
            mimeAppsLists.add(new File(dir, "mimeapps.list"));

        // Defaults come first, then the other associations, each in the order of the directories.
        List<String> desktopIds = new ArrayList<String>();
        for (File list : mimeAppsLists)
            addDesktopIds(desktopIds, list, "Default Applications", mimeType);
        for (File dir : applicationDirs)
            addDesktopIds(desktopIds, new File(dir, "defaults.list"), "Default Applications", mimeType);
        for (File list : mimeAppsLists)
            addDesktopIds(desktopIds, list, "Added Associations", mimeType);
        for (File dir : applicationDirs)
            addDesktopIds(desktopIds, new File(dir, "mimeinfo.cache"), "MIME Cache", mimeType);

        for (String desktopId : desktopIds) {
            for (File dir : applicationDirs) {
                String exec = getValue(new File(dir, desktopId), "Desktop Entry", "Exec");
                if (exec != null) {
                    List<Action> res = new ArrayList<Action>();
                    res.add(new Action("open", exec));
                    return res;
                }
            }
        }
        return new ArrayList<Action>();
    }

    private static String getenv(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    private static void addDesktopIds(List<String> desktopIds, File file, String section, String mimeType) {
        String value = getValue(file, section, mimeType);
        if (value == null)
            return;
        for (String desktopId : value.split(";"))
            if (desktopId.trim().length() > 0)
                desktopIds.add(desktopId.trim());
    }

    /**
     * The value of key in the [section] of a desktop entry style file; null when it is not there.
     */
    private static String getValue(File file, String section, String key) {
        List<String> lines;
        try {
            lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
        } catch (IOException e) {
            return null;
        }
        boolean inSection = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("["))
                inSection = line.equals("[" + section + "]");
            else if (inSection && line.startsWith(key + "="))
                return line.substring(key.length() + 1).trim();
        }
        return null;
    }
}
