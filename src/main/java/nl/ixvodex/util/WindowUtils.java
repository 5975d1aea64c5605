/*
 * Static helpers for AWT and Swing windows. They centre a window on its owner or on the screen
 * while keeping it inside the desktop work area, find the focused window in the owner tree, list
 * all frames with their owned windows, and block or unblock Swing root panes through
 * WindowBlocker. On MS Windows the class loads native libraries when it is initialised. It calls
 * user32 through NativeFunction objects that are created on first use and cached in static fields.
 */
package nl.ixvodex.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.RootPaneContainer;

import nl.ixvodex.util.swing.WindowBlocker;

public class WindowUtils {
   private static NativeFunction user32SystemParametersInfo = null;
   /**
    * Win32 SystemParametersInfo action that fills a RECT of left, top, right and bottom with the
    * desktop area not covered by the taskbar.
    */
   private static final int SPI_GETWORKAREA = 48;
   private static final int GWL_STYLE = -16;
   private static final int GWL_EXSTYLE = -20;
   private static final int WS_EX_TOOLWINDOW = 0x00000080;
   private static NativeFunction user32GetWindowLongA=null;
   private static NativeFunction user32SetWindowLongA=null;

   /**
    * Returns the native handle of a displayable window; the implementation comes from native code,
    * and the static initialiser loads libraries only on MS Windows.
    */
   public static native int getHWnd(Window window);

   private WindowUtils() {
   }

   static {
      // Runs once at class initialisation: jawt.dll from the running Java installation is loaded
      // before the WindowHandle library, which is taken from App.getBinDir().
      if (SystemUtils.IS_MS_WINDOWS) {
         SystemUtils.loadLibrary(new File(System.getProperty("java.home"),"bin/jawt.dll"));
         File lib = new File(App.getBinDir(), System.mapLibraryName("WindowHandle"));
         System.load(lib.getPath());
      }
   }
   
   public static void changeToToolWindow(Window window) {
      if(!SystemUtils.IS_MS_WINDOWS)
      	return;
      // A window without a native peer has no handle yet, so addNotify creates one before getHWnd
      // is called.
      if (!window.isDisplayable())
         window.addNotify();
      int hWnd = getHWnd(window);
      if(user32GetWindowLongA==null)
         user32GetWindowLongA = new NativeFunction("user32", "GetWindowLongA");
      if (user32SetWindowLongA == null)
         user32SetWindowLongA = new NativeFunction("user32", "SetWindowLongA");
      // The extended style is read first and WS_EX_TOOLWINDOW is ORed in, so all other extended
      // style bits are kept.
      int style = user32GetWindowLongA.invokeInt(new Integer(hWnd), new Integer(GWL_EXSTYLE));
      style |= WS_EX_TOOLWINDOW;
      user32SetWindowLongA.invokeInt(new Integer(hWnd), new Integer(GWL_EXSTYLE), new Integer(style));
      window.setSize(window.getSize());   
   }   

   /**
    * Centers specified window relative to its owner window.
    * If owner is null, centers relative to the work area of the screen.
    * If resulting location is outside of the work area, location is adjusted so that window becomes visible.
    *
    * @param window specified window
    */
   public static void centerToOwner(Window window) {
      if (window == null)
         throw new IllegalArgumentException("window == null");

      Window owner = window.getOwner();
      Rectangle workArea = getWorkArea();

      Point ownerLoc;
      Dimension ownerSize;
      if (owner == null){
         ownerLoc = workArea.getLocation();
         ownerSize = workArea.getSize();
      }
      else {
         ownerLoc = owner.getLocation();
         ownerSize = owner.getSize();
      }

      // Example: an owner at (1000,100) sized 600x400 and a 400x300 window give x = 1000 +
      // (600-400)/2 = 1100 and y = 100 + (400-300)/2 = 150.
      int x = (int) (ownerLoc.getX() + (ownerSize.getWidth() - window.getWidth()) / 2);
      int y = (int) (ownerLoc.getY() + (ownerSize.getHeight() - window.getHeight()) / 2);

      // Right and bottom edges are clamped before left and top, so a window larger than the work
      // area ends up pinned at the work area's top-left corner. With a work area of
      // (0,0,1280,1000), the example's 1100 + 400 = 1500 exceeds 1280, so x becomes 1280 - 400 =
      // 880.
      if(x+window.getWidth()>(workArea.getX()+workArea.getWidth())){
         x = (int) (workArea.getWidth()+workArea.getX()-window.getWidth());
      }
      if(y+window.getHeight()>(workArea.getY()+workArea.getHeight())){
         y = (int) (workArea.getHeight()+workArea.getY()-window.getHeight());
      }

      if(x<workArea.getX()){
         x = (int) workArea.getX();
      }
      if(y<workArea.getY()){
         y = (int) workArea.getY();
      }

      window.setLocation(x,y);
   }

   /**
    * Centers specified window on the screen
    *
    * @param aWindow specified window
    */
   public static void centerToScreen(Window aWindow) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle workArea = getWorkArea();
      // Centring is computed against the full screen size, and the clamping below then keeps the
      // window inside the work area.
      int x = (int) ((screenSize.getWidth() - aWindow.getWidth()) / 2);
      int y = (int) ((screenSize.getHeight() - aWindow.getHeight()) / 2);
      if(x+aWindow.getWidth()>(workArea.getX()+workArea.getWidth())){
         x = (int) (workArea.getWidth()+workArea.getX()-aWindow.getWidth());
      }
      if(y+aWindow.getHeight()>(workArea.getY()+workArea.getHeight())){
         y = (int) (workArea.getHeight()+workArea.getY()-aWindow.getHeight());
      }
      if(x<workArea.getX()){
         x = (int) workArea.getX();
      }
      if(y<workArea.getY()){
         y = (int) workArea.getY();
      }

      aWindow.setLocation(  x, y);
   }

   public static Rectangle getWorkArea() {
      Rectangle ret;
      if (SystemUtils.IS_MS_WINDOWS) {
         int[] rect = new int[4];
         if (user32SystemParametersInfo == null)
            user32SystemParametersInfo = new NativeFunction("user32", "SystemParametersInfoA");
         user32SystemParametersInfo.invokeInt(new Integer(SPI_GETWORKAREA), new Integer(0), rect, new Integer(0));
         // Width is right minus left and height is bottom minus top, so a RECT of {0, 0, 1920,
         // 1040} becomes Rectangle(0, 0, 1920, 1040).
         ret = new Rectangle(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
      }
      else {
         Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
         ret = new Rectangle(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
      }
      return ret;
   }

   /**
    * Finds top window.
    *
    * @return top window or null.
    */
   public static Window findTopWindow() {
      final Frame[] frames = Frame.getFrames();
      // A frame's owned windows are searched before the frame itself, so a focused dialog wins
      // over its frame; the first match in Frame.getFrames order is returned.
      for (int i = 0; i < frames.length; i++) {
         Window w = findTopWindow(frames[i]);
         if (w != null) return w;

         Component c = frames[i].getFocusOwner();
         if (c != null) return frames[i];
      }

      return null;
   }

   /**
    * Depth-first search of the windows owned by w for a visible one that has a focus owner; w
    * itself is not tested.
    */
   public static Window findTopWindow(Window w) {
      final Window[] windows = w.getOwnedWindows();
      for (int j = 0; j < windows.length; j++) {
         if (windows[j].isVisible()) {
            Component c = windows[j].getFocusOwner();
            if (c != null) {
               return windows[j];
            }
         }

         Window w1 = findTopWindow(windows[j]);
         if (w1 != null) return w1;
      }
      return null;
   }

   /**
    * Each frame is followed by all windows it owns directly or indirectly, in depth-first
    * pre-order, whether they are visible or not.
    */
   public static Window[] getWindows() {
      List res = new ArrayList(10);
      final Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++) {
         Frame frame = frames[i];
         res.add(frame);
         res.addAll(Arrays.asList(getDeepOwnedWindows(frame)));
      }
      return (Window[]) res.toArray(new Window[res.size()]);
   }

   private static Window[] getDeepOwnedWindows(Window window) {
      final Window[] ownedWindows = window.getOwnedWindows();
      List res = new ArrayList(ownedWindows.length);
      for (int i = 0; i < ownedWindows.length; i++) {
         Window ownedWindow = ownedWindows[i];
         res.add(ownedWindow);
         res.addAll(Arrays.asList(getDeepOwnedWindows(ownedWindow)));
      }
      return (Window[]) res.toArray(new Window[res.size()]);
   }

   public static boolean isBlocked(RootPaneContainer window) {
      return WindowBlocker.isBlocked(window);
   }

    /**
     * Only windows that are RootPaneContainers, such as JFrame or JDialog, are blocked; other
     * entries in the array are skipped.
     */
    public static void block(Window[] windows, Window caller) {
        for (int i = 0; i < windows.length; i++) {
            Window window = windows[i];
            if ( window instanceof RootPaneContainer ){
                block((RootPaneContainer) window,caller);
            }
        }

    }
    
    public static void unblock(Window[] windows) {
        for (int i = 0; i < windows.length; i++) {
            Window window = windows[i];
            if (window instanceof RootPaneContainer) {
               unblock((RootPaneContainer) window);
            }
        }
    }


    public static void block(RootPaneContainer container, Window caller) {
       WindowBlocker.block(container);
    }

    public static void unblock(RootPaneContainer container) {
       WindowBlocker.unblock(container);
    }
}
