/*
 * Composite icon that paints several icons on top of each other in array order. The constructor
 * checks the icons and computes the stack's size once, as the largest width and the largest height
 * among them. paintIcon centres each icon horizontally and, if requested, vertically within that
 * box.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.Icon;

public class IconStack implements Icon {
    private final int iconHeight;
    private final int iconWidth;
    private final boolean alignVerticalCenter;
    private final Icon[] icons;

    public IconStack(Icon[] icons) {
        this(icons, true);
    }

    /**
     * Rejects a null array, null elements and icons whose width is -1. The array is stored without
     * copying, while the size is fixed here. An empty array gives a 0 by 0 icon that paints
     * nothing.
     */
    public IconStack(Icon[] icons, boolean alignVerticalCenter) {
        if (icons == null) throw new IllegalArgumentException("icons == null");
        for (int i = 0; i < icons.length; i++) {
            Icon icon = icons[i];
            if (icon == null) throw new IllegalArgumentException("icons[" + i + "] == null");
            if (icon.getIconWidth() == -1) throw new IllegalArgumentException("icons[" + i + "].getIconWidth() == -1");
        }
        this.icons = icons;

        int w = 0;
        int h = 0;
        for (int i = 0; i < icons.length; i++) {
            Icon icon = icons[i];

            int iconWidth = icon.getIconWidth();
            if (iconWidth > w) w = iconWidth;

            int iconHeight = icon.getIconHeight();
            if (iconHeight > h) h = iconHeight;
        }
        this.iconWidth = w;
        this.iconHeight = h;

        this.alignVerticalCenter = alignVerticalCenter;
    }

    public int size() {
        return icons.length;
    }

    public Icon get(int index) {
        return icons[index];
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (int i = 0; i < icons.length; i++) {
            Icon icon = icons[i];
            // Example: a 16-wide icon in a 20-wide stack gets dx = 2. An odd difference rounds
            // down, so 21 gives dx = 2.
            int dx = (iconWidth - icon.getIconWidth()) / 2;
            // When the flag is false, every icon is aligned to the top edge y.
            int dy = alignVerticalCenter ? (iconHeight - icon.getIconHeight()) / 2 : 0;
            icon.paintIcon(c, g, x + dx, y + dy);
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IconStack)) return false;

        final IconStack iconStack = (IconStack) o;

        if (iconHeight != iconStack.iconHeight) return false;
        if (iconWidth != iconStack.iconWidth) return false;
        // Compares the icons pairwise with their own equals, so order matters.
        if (!Arrays.equals(icons, iconStack.icons)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = iconHeight;
        // Only the dimensions feed the hash, which agrees with equals because equal stacks share
        // both. Example: 16 by 16 gives 29 * 16 + 16 = 480.
        result = 29 * result + iconWidth;
        return result;
    }
}
