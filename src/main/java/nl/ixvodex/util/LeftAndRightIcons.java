/*
 * Combines two icons side by side into one icon as wide as both together and as tall as the
 * taller, with each centred vertically.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LeftAndRightIcons implements Icon {
	private int width, height;
	private final Icon leftIcon;
	private final Icon rightIcon;

	public LeftAndRightIcons(final Icon leftIcon, final Icon rightIcon) {
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		width = leftIcon.getIconWidth() + rightIcon.getIconWidth();
		height = Math.max(leftIcon.getIconHeight(), rightIcon.getIconHeight());
	}

	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		// Integer division rounds the centring offset down, so with height 16 a 9-pixel icon is
		// drawn (16 - 9) / 2 = 3 pixels below y.
		leftIcon.paintIcon(c, g, x, y + (height - leftIcon.getIconHeight()) / 2);
		rightIcon.paintIcon(c, g, x + leftIcon.getIconWidth(), y + (height - rightIcon.getIconHeight()) / 2);
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
