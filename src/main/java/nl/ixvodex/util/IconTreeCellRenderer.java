/*
 * Wraps another tree cell renderer and adjusts the JLabel it returns, adding the item's icon and
 * enabled state. Tree nodes are unwrapped to their user object before the item checks. As in the
 * list renderer, the first call remembers the tree and adds a focus listener that repaints it when
 * focus changes.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class IconTreeCellRenderer implements TreeCellRenderer {
    private final TreeCellRenderer defaultRenderer;
    private JTree tree = null;

    public IconTreeCellRenderer(TreeCellRenderer defaultRenderer) {
        this.defaultRenderer = defaultRenderer;
    }

    private FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            tree.repaint();
        }

        public void focusLost(FocusEvent e) {
            tree.repaint();
        }
    };

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int index, boolean cellHasFocus) {
        JLabel res = (JLabel) defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, index, cellHasFocus);
        // Only the first tree rendered with this instance is stored and gets the listener. The
        // listener reads this field.
        if (this.tree == null) {
            this.tree = tree;
            tree.addFocusListener(focusListener);
        }

        // Unwrapping lets the IconListItem and Enabled checks below look at the user object rather
        // than the node.
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            value = node.getUserObject();
        }

        if (value instanceof IconListItem) {
            IconListItem item = (IconListItem) value;
            Icon icon = item.getIcon();
            // A non-leaf item without its own icon keeps the icon chosen by the wrapped renderer.
            // A leaf with a null icon ends up with no icon.
            if (!isLeaf && icon == null) icon = res.getIcon();
            res.setIcon(icon);
            res.setDisabledIcon(icon);
        }

        // Items that do not implement Enabled count as enabled. The cell also needs the tree
        // itself to be enabled.
        boolean enabled = value instanceof Enabled ? ((Enabled) value).isEnabled() : true;
        res.setEnabled(enabled && tree.isEnabled());

        return res;
    }
}
