/*
 * Calls the native HtmlHelpA function of hhctrl.ocx through NativeFunction to show topics or the
 * table of contents of one help file. Each public method converts an optional AWT window to a
 * native handle, using 0 when none is given. It then passes that handle, the file path and one of
 * the HH_ command codes to winHelp.
 */
package nl.ixvodex.util;

import java.awt.Window;
import java.io.File;

/**
 * HtmlHelp java interface
 */
public class HtmlWinHelp {
	private static final int HH_CLOSE_ALL = 18;
	private static final int HH_GET_WIN_HANDLE = 6;
	private static final int HH_GET_WIN_TYPE = 5;
	private static final int HH_DISPLAY_TEXT_POPUP = 14;
	private static final int HH_SET_WIN_TYPE = 4;
	private static final int HH_DISPLAY_TOPIC = 0;
	private static final int HH_HELP_CONTEXT = 15;

	private static final int HH_TP_HELP_CONTEXTMENU = 16;
	private static final int HH_TP_HELP_WM_HELP = 17;
	private static final int HH_ALINK_LOOKUP = 19;
	private static final int HH_KEYWORD_LOOKUP = 13;

	private static final int HH_DISPLAY_INDEX = 2;
	private static final int HH_DISPLAY_SEARCH = 3;
	private static final int HH_DISPLAY_TOC = 1;
	private static final int HH_GET_LAST_ERROR = 20;
	private static final int HH_SYNC = 9;
	private static final int HH_INITIALIZE = 28;
	private static final int HH_PRETRANSLATEMESSAGE = 253;
	private static final int HH_UNINITIALIZE = 29;
	private static final NativeFunction dll_htmlHelp = new NativeFunction("hhctrl.ocx", "HtmlHelpA");
	private final File file;
	private int cookie;

	/**
	 * Boxes the int arguments for invokeInt and returns the native int result unchanged.
	 */
	private static int winHelp(int hWnd, String lpHelpFile, int wCommand, Object dwData) {
		return dll_htmlHelp.invokeInt(new Integer(hWnd), lpHelpFile, new Integer(wCommand), dwData);
	}

	public HtmlWinHelp(String path) {
		this(new File(path));
	}

	public HtmlWinHelp(File file) {
		this.file = file;
	}

	public int showTopic(Window window, int topicId) {
		int hWnd = window == null ? 0 : WindowUtils.getHWnd(window);
		// A result of 0 causes the last error code to be printed to standard output, and the 0 is
		// still returned.
		int res = winHelp(hWnd, file.getPath(), HH_HELP_CONTEXT, new Integer(topicId));
		if (res == 0)
			System.out.println(getLastErrorCode());
		return res;
	}

	public int getLastErrorCode() {
		// The error code is read from element 1 after the call, so the native side must fill the
		// array in place.
		int[] dwData = new int[3];
		dwData[0] = 12;
		winHelp(0, null, HH_GET_LAST_ERROR, dwData);
		return dwData[1];
	}

	public int showTopic(Window window, String topic) {
		int hWnd = window == null ? 0 : WindowUtils.getHWnd(window);
		// The topic is appended to the file path after "::/", e.g. path a.x and topic intro.htm
		// give a.x::/intro.htm.
		return winHelp(hWnd, file.getPath() + "::/" + topic, HH_DISPLAY_TOPIC, null);
	}

	public int showToc(Window window) {
		int hWnd = window == null ? 0 : WindowUtils.getHWnd(window);
		return winHelp(hWnd, file.getPath(), HH_DISPLAY_TOC, null);
	}
}
