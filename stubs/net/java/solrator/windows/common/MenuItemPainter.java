package net.java.solrator.windows.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Stand-in for the menu entry painter of the look-and-feel library that WindowsMenuUI belongs to;
 * that library is not here. Lays one entry out from left to right: check icon, icon, text,
 * accelerator text and arrow icon, each followed by the text icon gap, in the fonts and colours of
 * the UI. The entry is highlighted when it is armed, when it is an open menu, or when the UI
 * reports the mouse over it.
 */
public class MenuItemPainter {

    private final CommonMenuItemUI ui;

    public MenuItemPainter(CommonMenuItemUI ui) {
        this.ui = ui;
    }

    public Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        JMenuItem item = (JMenuItem) c;
        Insets insets = c.getInsets();
        FontMetrics textMetrics = c.getFontMetrics(c.getFont());
        int width = insets.left + defaultTextIconGap + width(checkIcon) + defaultTextIconGap
                + width(item.getIcon()) + defaultTextIconGap + textMetrics.stringWidth(text(item))
                + acceleratorWidth(item, defaultTextIconGap) + defaultTextIconGap + width(arrowIcon)
                + defaultTextIconGap + insets.right;
        int height = Math.max(textMetrics.getHeight(), Math.max(height(checkIcon), Math.max(height(item.getIcon()), height(arrowIcon))));
        return new Dimension(width, insets.top + height + insets.bottom);
    }

    /**
     * background and foreground are the colours of a highlighted entry.
     */
    public void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
            Color foreground, int defaultTextIconGap) {
        JMenuItem item = (JMenuItem) c;
        ButtonModel model = item.getModel();
        boolean highlighted = model.isArmed() || (item instanceof JMenu && model.isSelected()) || ui.isMouseOver();
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();

        if (c.isOpaque() || highlighted) {
            g.setColor(highlighted ? background : c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }

        Insets insets = c.getInsets();
        int top = insets.top;
        int height = c.getHeight() - insets.top - insets.bottom;
        int x = insets.left + defaultTextIconGap;
        if (checkIcon != null)
            checkIcon.paintIcon(c, g, x, top + (height - height(checkIcon)) / 2);
        x += width(checkIcon) + defaultTextIconGap;
        Icon icon = item.isEnabled() ? item.getIcon() : item.getDisabledIcon();
        if (icon != null)
            icon.paintIcon(c, g, x, top + (height - height(icon)) / 2);
        x += width(item.getIcon()) + defaultTextIconGap;

        FontMetrics textMetrics = g.getFontMetrics(c.getFont());
        g.setFont(c.getFont());
        g.setColor(!item.isEnabled() ? ui.getDisabledForeground() : highlighted ? foreground : c.getForeground());
        g.drawString(text(item), x, top + (height - textMetrics.getHeight()) / 2 + textMetrics.getAscent());

        int right = c.getWidth() - insets.right - defaultTextIconGap;
        if (arrowIcon != null)
            arrowIcon.paintIcon(c, g, right - width(arrowIcon), top + (height - height(arrowIcon)) / 2);
        right -= width(arrowIcon) + defaultTextIconGap;

        String accelerator = acceleratorText(item);
        if (accelerator.length() > 0) {
            FontMetrics acceleratorMetrics = g.getFontMetrics(ui.getAcceleratorFont());
            g.setFont(ui.getAcceleratorFont());
            g.setColor(!item.isEnabled() ? ui.getDisabledForeground()
                    : highlighted ? ui.getAcceleratorSelectionForeground() : ui.getAcceleratorForeground());
            g.drawString(accelerator, right - acceleratorMetrics.stringWidth(accelerator),
                    top + (height - acceleratorMetrics.getHeight()) / 2 + acceleratorMetrics.getAscent());
        }

        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /**
     * The modifiers and the key of the accelerator, joined with the UI's delimiter, such as
     * "Ctrl+Shift+S"; "" without an accelerator.
     */
    String acceleratorText(JMenuItem item) {
        KeyStroke accelerator = item.getAccelerator();
        if (accelerator == null)
            return "";
        String delimiter = ui.getAcceleratorDelimiter();
        String key = accelerator.getKeyCode() == KeyEvent.VK_UNDEFINED
                ? String.valueOf(accelerator.getKeyChar()) : KeyEvent.getKeyText(accelerator.getKeyCode());
        String modifiers = InputEvent.getModifiersExText(accelerator.getModifiers());
        return modifiers.length() == 0 ? key : modifiers.replace("+", delimiter) + delimiter + key;
    }

    private int acceleratorWidth(JMenuItem item, int gap) {
        String accelerator = acceleratorText(item);
        return accelerator.length() == 0 ? 0 : gap + item.getFontMetrics(ui.getAcceleratorFont()).stringWidth(accelerator);
    }

    private static String text(JMenuItem item) {
        return item.getText() == null ? "" : item.getText();
    }

    private static int width(Icon icon) {
        return icon == null ? 0 : icon.getIconWidth();
    }

    private static int height(Icon icon) {
        return icon == null ? 0 : icon.getIconHeight();
    }
}
