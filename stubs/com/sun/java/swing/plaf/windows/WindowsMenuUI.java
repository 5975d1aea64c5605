package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Stand-in for the menu UI of the Windows look and feel, which only Windows JDKs hold; it is the
 * basic menu UI and adds nothing.
 */
public class WindowsMenuUI extends BasicMenuUI {
}
