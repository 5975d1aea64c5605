package net.java.solrator.windows.common;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JMenuItem;

/**
 * Stand-in for the interface of the look-and-feel library that WindowsMenuUI belongs to; that
 * library is not here. What a MenuItemPainter reads from the menu item UI it paints for.
 */
public interface CommonMenuItemUI {

    String getAcceleratorDelimiter();

    Font getAcceleratorFont();

    JMenuItem getMenuItem();

    boolean isMouseOver();

    void setMouseOver(boolean mouseOver);

    Color getSelectionForeground();

    Color getDisabledForeground();

    Color getAcceleratorForeground();

    Color getAcceleratorSelectionForeground();
}
