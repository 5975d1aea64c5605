/*
 * A holder class with no instances whose getHWND returns 0 for any Frame.
 */
package nl.ixvodex.util;

import java.awt.Frame;

public class Native {

    private Native() {}

    // gethwnd ------------------------------------------------------------
    public static int getHWND(final Frame aFrame)
    {
        return 0;
    }
}
