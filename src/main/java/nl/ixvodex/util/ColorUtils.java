/*
 * Holds a shared colour constant with alpha zero, which paints nothing.
 */
package nl.ixvodex.util;

import java.awt.Color;

public class ColorUtils {

    /**
     * Fully transparent.
     */
    public static final Color TRANSPARANT_COLOR = new Color(0, 0, 0, 0);

    private ColorUtils() {
    }
}
