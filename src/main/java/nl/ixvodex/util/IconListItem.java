/*
 * Supplies the icon that the list and tree cell renderers put on a cell.
 */
package nl.ixvodex.util;

import javax.swing.Icon;

public interface IconListItem {
    Icon getIcon();
}
