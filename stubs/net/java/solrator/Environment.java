package net.java.solrator;

import java.awt.Toolkit;

/**
 * Stand-in for the environment class of the look-and-feel library that WindowsMenuUI belongs to;
 * that library is not here. Tells whether Windows XP visual styles are active.
 */
public class Environment {

    public Environment() {
    }

    /**
     * The desktop property "win.xpstyle.themeActive"; false where there is none.
     */
    public boolean isWindowsXPThemed() {
        return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
    }
}
