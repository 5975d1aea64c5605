/*
 * Icon that paints a solid colour box and then another icon centred on it; its reported size is
 * never smaller than the wrapped icon's.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconBackground implements Icon {
	private final Color backgroundColor;
	private final Icon foregroundIcon;
	private final int width;
	private final int height;

	public IconBackground(final Color backgroundColor, final Icon foregroundIcon) {
		this(backgroundColor, foregroundIcon, foregroundIcon.getIconWidth(), foregroundIcon.getIconHeight());
	}

	public IconBackground(final Color backgroundColor, final Icon foregroundIcon, int width, int height) {
		if (backgroundColor == null)
			throw new IllegalArgumentException("backgroundColor == null");
		if (foregroundIcon == null)
			throw new IllegalArgumentException("foregroundIcon == null");

		this.backgroundColor = backgroundColor;
		this.foregroundIcon = foregroundIcon;
		// Requested sizes smaller than the foreground icon are raised to its size, e.g. width 10
		// with a 16-wide icon gives 16.
		this.width = Math.max(width, foregroundIcon.getIconWidth());
		this.height = Math.max(height, foregroundIcon.getIconHeight());
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	/**
	 * Fills a background rectangle and paints the icon centered on it.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(backgroundColor);
		// The fill reaches 1 pixel past each side and 5 pixels past the top and bottom, beyond the
		// reported icon size.
		g.fillRect(x - 1, y - 5, width + 2, height + 10);
		// Width 20 with a 16-wide icon draws it at x + 2; an odd difference rounds toward the
		// left.
		int xx = x + (width - foregroundIcon.getIconWidth()) / 2;
		int yy = y + (height - foregroundIcon.getIconHeight()) / 2;
		foregroundIcon.paintIcon(c, g, xx, yy);
	}
}
