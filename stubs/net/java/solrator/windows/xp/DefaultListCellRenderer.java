package net.java.solrator.windows.xp;

/**
 * Stand-in for the XP list cell renderer of the look-and-feel library that WindowsMenuUI belongs
 * to; that library is not here. It is the Swing default list cell renderer.
 */
public class DefaultListCellRenderer extends javax.swing.DefaultListCellRenderer {
}
