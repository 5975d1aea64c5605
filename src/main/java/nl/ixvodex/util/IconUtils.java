/*
 * Turns any Icon into an ImageIcon by painting it once into a translucent image compatible with
 * the component's graphics configuration.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtils {
    private IconUtils() {
    }

    public static ImageIcon toImageIcon(Icon icon, Component component) {
        // Component.getGraphicsConfiguration returns null for a component not yet in a window, so
        // the component must be shown in one. The image takes the icon's own width and height.
        BufferedImage image = component.getGraphicsConfiguration().createCompatibleImage(icon.getIconWidth(), icon.getIconHeight(), Transparency.TRANSLUCENT);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(ColorUtils.TRANSPARANT_COLOR);
        icon.paintIcon(component, graphics, 0, 0);
        graphics.dispose();
        return new ImageIcon(image);
    }
}
