/*
 * Wraps another list cell renderer and adjusts the JLabel it returns: it adds the item's own icon,
 * a fixed gray background for some selected cells and the item's enabled state. The first call
 * also remembers the list and registers a focus listener on it that repaints the list whenever it
 * gains or loses focus.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.java.solrator.windows.xp.DefaultListCellRenderer;

public class IconListCellRenderer implements ListCellRenderer {
    private static final Color GRAY = new Color(0xD4D0C8);

    /**
     * Assigned on the first render call, before the listener is added. The listener reads this
     * field, so it is always set by the time the listener fires. Only the first list rendered with
     * this instance gets the listener.
     */
    private JList list = null;

    private FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            list.repaint();
        }

        public void focusLost(FocusEvent e) {
            list.repaint();
        }
    };
    private final ListCellRenderer defaultRenderer;

    public IconListCellRenderer(ListCellRenderer defaultRenderer) {
        this.defaultRenderer = defaultRenderer;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The wrapped renderer must return a JLabel, otherwise this cast throws
        // ClassCastException.
        JLabel res = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (this.list == null) {
            this.list = list;
            list.addFocusListener(focusListener);
        }
        if (value instanceof IconListItem) {
            IconListItem item = (IconListItem) value;
            Icon icon = item.getIcon();
            res.setIcon(icon);
            // Using the same icon as the disabled icon keeps it drawn unchanged when the label is
            // disabled.
            res.setDisabledIcon(icon);
        }
        // Applies only with the wrapped DefaultListCellRenderer type, and only when it left a
        // selected cell in a colour other than the list's selection background.
        if (isSelected && !res.getBackground().equals(list.getSelectionBackground()) && defaultRenderer instanceof DefaultListCellRenderer) {
            res.setBackground(GRAY);
        }

        // Items that do not implement Enabled count as enabled. The cell is enabled only when both
        // the item and the list are.
        boolean enabled = value instanceof Enabled ? ((Enabled) value).isEnabled() : true;
        res.setEnabled(enabled && list.isEnabled());

        return res;
    }
}
