package nl.ixvodex.util;

import java.awt.Window;
import java.io.File;

/**
 * Windows help helper.
 * <p/>
 * Shows a w32 help file (.hlp file) by calling WinHelpA of user32.
 */
public class WinHelp {
   /**
    * Displays the topic identified by the context identifier contained
    * in the DWORD value pointed to by the dwData parameter (data).
    */
   static private final int HELP_CONTEXT = 0x0001;
   /**
    * Closes the Help window.
    */
   static private final int HELP_QUIT = 0x0002;
   /**
    * Displays help on how to use help.
    */
   static private final int HELP_HELPONHELP = 0x0004;
   /**
    * Displays contents tab
    */
   static private final int HELP_FINDER = 0x000b;
   /**
    * Just selects INDEX tab.
    */
   static private final int HELP_PARTIALKEY = 0x0105;

   //--------------------------------------------------------------------------------------------------------------------
   static private final int HELP_INDEX=3; // Alt name for HELP_CONTENTS
   static private final int HELP_CONTENTS=3;
   static private final int HELP_SETINDEX=5; // Alt name for HELP_SETCONTENTS
   static private final int HELP_SETCONTENTS=5;
   /**
    * Displays the topic associated with the context identifier contained
    * in dwData, in a pop-up window.
    */
   static private final int HELP_CONTEXTPOPUP=8;
   static private final int HELP_FORCEFILE=9;
   /**
    * Displays a topic identified by a keyword.
    * The key keyword is contained in a string pointed to by the dwData parameter.
    */
   static private final int HELP_KEY=257;
   /**
    * Runs Help macros. The macro string is contained in a null-terminated
    * string pointed to by the dwData parameter
    */
   static private final int HELP_COMMAND=258;
   static private final int HELP_MULTIKEY=513;
   /**
    * Windows help show in specific coordinates.
    */
   static private final int HELP_SETWINPOS=515;

   static private final int HELP_CONTEXTMENU=10;
   static private final int HELP_WM_HELP=12;
   static private final int HELP_SETPOPUP_POS=13;

   static private final int HELP_TCARD=0x8000;
   static private final int HELP_TCARD_DATA=16;
   static private final int HELP_TCARD_OTHER_CALLER=17;

   /**
    * Resolved from user32 once, when the class is loaded, and shared by all instances.
    */
   static private final NativeFunction dll_winHelp = new NativeFunction("user32", "WinHelpA");

   /**
    * invokeInt takes objects, so the ints are boxed. Every caller here ignores the returned value.
    */
   private static int winHelp(int hWnd, String lpHelpFile, int wCommand, Object dwData) {
      return dll_winHelp.invokeInt(new Integer(hWnd), lpHelpFile, new Integer(wCommand), dwData);
   }

   private final File file;

   public WinHelp(String aPath) {
      this(new File(aPath));
   }

   public WinHelp(File aFile) {
      file = aFile;
   }

   public void showContentsTab() {
      showContentsTab(null);
   }

   public void showContentsTab(Window aOwnerWindow ) {
      // A null owner passes window handle 0, so the help window is opened without an owner.
      winHelp(aOwnerWindow == null
              ? 0: WindowUtils.getHWnd(aOwnerWindow), file.getPath(),
              HELP_FINDER, null
              );
   }

   public void showIndexTab() {
      showIndexTab(null);
   }

   public void showIndexTab(Window aOwnerWindow) {
      winHelp(aOwnerWindow == null?0: WindowUtils.getHWnd(aOwnerWindow),
               file.getPath(),
               HELP_PARTIALKEY,
               null
      );
   }

   public void showTopic(String aKey) {
      showTopic(null, aKey);
   }

   public void showTopic(Window aOwnerWindow, String aKey ) {
      // Only the path inside the quoted JumpID macro argument gets forward slashes. The file
      // argument keeps the original separators.
      String path = file.getPath().replace('\\', '/');
      winHelp(aOwnerWindow == null
              ? 0
              : WindowUtils.getHWnd(aOwnerWindow), file.getPath(), HELP_COMMAND, "JumpID(\""+path +"\",\""+aKey+"\")"
              );
   }

   public void showTopic(int aTopicID) {
      showTopic(null, aTopicID);
   }

   public void showTopic(Window aOwnerWindow, int aTopicID) {
      // For HELP_CONTEXT the topic ID travels as the data argument.
      winHelp(aOwnerWindow == null
              ? 0
              : WindowUtils.getHWnd(aOwnerWindow), file.getPath(), HELP_CONTEXT, new Integer(aTopicID)
              );
   }

   public void showPopup(int aTopicID) {
      showPopup(null, aTopicID);
   }

   public void showPopup(Window aOwnerWindow, int aTopicID ) {
      // Same data as showTopic(int), but HELP_CONTEXTPOPUP shows the topic in a pop-up.
      winHelp(
              aOwnerWindow == null
              ? 0
              : WindowUtils.getHWnd(aOwnerWindow), file.getPath(),
              HELP_CONTEXTPOPUP, new Integer(aTopicID)
      );
   }


   public void quit() {
      quit(null);
   }

   /**
    * Passes the same file path as the show methods.
    */
   public void quit(Window window) {
      winHelp(window==null ? 0 : WindowUtils.getHWnd(window), file.getPath(), HELP_QUIT, null);
   }
}
