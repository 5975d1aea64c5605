/*
 * Swing look-and-feel delegate for JMenu that builds on the Windows menu UI. Top-level menus keep
 * the inherited sizing and painting, while menus nested in a popup are measured and painted by a
 * MenuItemPainter. That painter is handed this UI, and the CommonMenuItemUI getters at the end
 * give it the colors, fonts, accelerator delimiter and hover flag. installDefaults creates the
 * painter, so it must run before any sizing or painting. A menu listener added in installUI
 * deselects disabled buttons each time the menu opens, and a custom mouse handler tracks hover on
 * disabled submenus and rollover on top-level menus.
 */
package net.java.solrator.windows.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

import net.java.solrator.Environment;

public class WindowsMenuUI extends com.sun.java.swing.plaf.windows.WindowsMenuUI implements CommonMenuItemUI {
	private String _acceleratorDelimiter;
	private MenuItemPainter _painter;
	private WindowsMenuUI.FocusHandler focusHandler;
	private boolean xpThemed;

	/**
	 * xpThemed is fixed at construction; when true, paint hands everything to the superclass with
	 * no color change.
	 */
	public WindowsMenuUI(boolean xpThemed) {
		this.xpThemed = xpThemed;
	}

	/**
	 * Called once per component by the UIManager, so each menu gets its own instance, with the
	 * theme flag read from a new Environment at that moment.
	 */
	public static ComponentUI createUI(JComponent comp) {
		return new WindowsMenuUI(new Environment().isWindowsXPThemed());
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		// Falls back to "+" when the look and feel defines no delimiter, so
		// getAcceleratorDelimiter returns a non-null value once defaults are installed.
		_acceleratorDelimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
		if (_acceleratorDelimiter == null)
			_acceleratorDelimiter = "+";
		// The painter gets this UI, whose getters expose the inherited color and font fields that
		// super.installDefaults has just set.
		_painter = new MenuItemPainter(this);
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		((JMenu) c).addMenuListener(resetStateListener);
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		((JMenu) c).removeMenuListener(resetStateListener);
	}

	/**
	 * Only menuSelected acts; the cancel and deselect callbacks do nothing.
	 */
	MenuListener resetStateListener = new MenuListener() {
		@Override
		public void menuCanceled(MenuEvent e) {
		}

		@Override
		public void menuDeselected(MenuEvent e) {
		}

		@Override
		public void menuSelected(MenuEvent e) {
			// when the menu opens, all disabled buttons in it are deselected
			Component[] menuComponents = ((JMenu) e.getSource()).getMenuComponents();
			// Walks the popup's components from last to first; enabled buttons and non-button
			// components such as separators are left untouched.
			for (int j = menuComponents.length - 1; j >= 0; j--) {
				Component component = menuComponents[j];
				if (!component.isEnabled() && component instanceof AbstractButton) {
					AbstractButton button = (AbstractButton) component;
					button.setSelected(false);
					if (button.getUI() instanceof CommonMenuItemUI) {
						CommonMenuItemUI ui = (CommonMenuItemUI) ((AbstractButton) component).getUI();
					}
				}
			}
		}
	};

	@Override
	protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
		// Top-level menus in the menu bar keep the inherited Windows sizing; submenus inside a
		// popup are sized by the painter, matching how paintMenuItem draws them.
		if (((JMenu) c).isTopLevelMenu()) {
			return super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
		}

		return _painter.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
    }

	@Override
	protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
			Color foreground, int defaultTextIconGap) {
		// Same top-level split as getPreferredMenuItemSize, so size and painting come from the
		// same source.
		if (((JMenu) c).isTopLevelMenu()) {
			super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
		} else {
			_painter.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
		}
	}

	protected void installListeners() {
		super.installListeners();
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (xpThemed) {
			super.paint(g, c);
			return;
		}
		// in the classic theme, top-level menus of an inactive window are painted
		// in the disabled foreground color
		Component window = SwingUtilities.windowForComponent(c);
		// The color is saved before and restored after super.paint, so the disabled color does not
		// carry over into later painting on the same Graphics.
		Color oldColor = g.getColor();
		if( ((JMenu)c).isTopLevelMenu() && !((Window)window).isActive() ) {
			g.setColor(disabledForeground);
		}
		super.paint(g, c);
		g.setColor(oldColor);
	}
	
	
	/**
	 * If a menu path is currently selected it is cleared; otherwise this UI's menu item, when
	 * installed, is repainted and revalidated.
	 */
	private class FocusHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent event) {
            MenuSelectionManager m = MenuSelectionManager.defaultManager();
          if (m != null && m.getSelectedPath().length > 0) {
              m.clearSelectedPath();
          } else
          {
          	if(menuItem!=null) {
          		menuItem.repaint();
          		menuItem.validate();
          	}
          }
        }
    }	
	
	/**
	 * Swaps in XPMouseInputHandler for the inherited mouse handling of this menu.
	 */
	protected MouseInputListener createMouseInputListener(JComponent jc)
	{
		return new XPMouseInputHandler();
	}
	
	/**
	 * As an inner class, menuItem below is the enclosing UI's installed menu, which is also the
	 * event source.
	 */
	protected class XPMouseInputHandler
	extends BasicMenuUI.MouseInputHandler
{
  protected XPMouseInputHandler()
  {
		super();
  }

			@Override
			public void mouseEntered(MouseEvent me)
			{
					super.mouseEntered(me);
					// For a disabled submenu the selected path is set directly from getPath(), and
					// m_mouseOver is raised so it can be read through isMouseOver; mouseExited
					// lowers it again.
					if(!((JMenu)me.getSource()).isTopLevelMenu() && !menuItem.isEnabled() ){
						MenuSelectionManager.defaultManager().setSelectedPath(
								getPath());
						m_mouseOver = true;
						menuItem.repaint();
					}
					// Top-level menus only get the model's rollover flag set when rollover is
					// enabled on the menu; mouseExited clears it under the same condition.
					if(((JMenu)me.getSource()).isTopLevelMenu()){
									JMenu m = (JMenu)me.getSource();
								ButtonModel model = m.getModel();

										if (m.isRolloverEnabled()){
												model.setRollover(true);
												menuItem.repaint();
										}
					}
			}

			@Override
			public void mouseExited(MouseEvent me)
			{
				super.mouseExited(me);
				// Undoes only the hover flag and rollover from mouseEntered; the selected path set
				// on entry is not cleared here.
				if(!((JMenu)me.getSource()).isTopLevelMenu() && !menuItem.isEnabled()){
					m_mouseOver = false;
					menuItem.repaint();
				}
				if(((JMenu)me.getSource()).isTopLevelMenu()){
												JMenu m = (JMenu)me.getSource();
												ButtonModel model = m.getModel();

														if (m.isRolloverEnabled()){

																model.setRollover(false);
																menuItem.repaint();
														}
				}

			}			
	}	
	
	
	 /**
	  * Hover flag for disabled submenus, written by the mouse handler and setMouseOver and read by
	  * isMouseOver.
	  */
	 private boolean m_mouseOver = false;

	  /**
			 * @return Returns the _acceleratorDelimiter.
			 */
	  @Override
		public String getAcceleratorDelimiter()
	  {
			return _acceleratorDelimiter;
		}

	  /**
			 * @return Returns the acceleratorFont.
			 */
	  @Override
		public Font getAcceleratorFont()
	  {
			return this.acceleratorFont;
		}

	  /**
			 * @return Returns the menuItem.
			 */
	  @Override
		public JMenuItem getMenuItem()
	  {
			return this.menuItem;
		}

	  /**
			 * @return Returns the mouseOver.
			 */
	  @Override
		public boolean isMouseOver()
	  {
			return m_mouseOver;
		}

	  /**
			 * @param b
			 */
	  @Override
		public void setMouseOver(boolean b)
	  {
			m_mouseOver = b;
		}

	  /**
			 * @return Returns the selectionForeground.
			 */
	  @Override
		public Color getSelectionForeground()
	  {
			return selectionForeground;
		}

		 @Override
		public Color getDisabledForeground()
		 {
			 return disabledForeground;
		 }
		 
	  /**
			 * @return Returns the acceleratorForeground.
			 */
	  @Override
		public Color getAcceleratorForeground()
	  {
			return acceleratorForeground;
		}

	  /**
			 * @return Returns the acceleratorSelectionForeground.
			 */
	  @Override
		public Color getAcceleratorSelectionForeground()
	  {
			return acceleratorSelectionForeground;
		}		 

}
