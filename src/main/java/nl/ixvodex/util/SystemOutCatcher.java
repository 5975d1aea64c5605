/*
 * Copies console output into an in-memory log and an OutputWindow. init replaces System.out with a
 * PrintStream that still writes to the original stream but also appends each println text to a
 * shared static buffer, and forwards it to the window while that window is visible.
 * showOutputWindow refills the window from the buffer, so text printed while the window was hidden
 * is shown too.
 */
package nl.ixvodex.util;

import java.io.OutputStream;
import java.io.PrintStream;

public class SystemOutCatcher
{
    private static String message = null;
    private static PrintStream realOutStream;
    private static boolean initialized = false;
    /**
     * Holds the captured lines, each ending in a newline; printp trims it from the front so it
     * stays near or below one million characters.
     */
    private static StringBuffer buffer = new StringBuffer();
    private static OutputWindow outputWindow;

    private SystemOutCatcher()
    {
    }

    /**
     * Only these three println overloads are overridden; print calls and the other println
     * overloads write to the original stream without being captured.
     */
    private static class SystemOutPrintStream extends PrintStream
    {
        public SystemOutPrintStream(OutputStream out)
        {
            super(out);
        }
        public void println(char[] x)
        {
            // Captures the text before passing it on to the original stream.
            printp(String.valueOf(x));
            super.println(x);
        }
        public void println(Object x)
        {
            printp(String.valueOf(x));
            super.println(x);
        }
        public void println(String s)
        {
            printp(s);
            super.println(s);
        }

        private void printp(String s)
        {
            buffer.append(s);
            buffer.append('\n');
            // When the length passes 1,048,576 characters, the oldest 524,288 are dropped, which
            // can cut the first remaining line in half.
            if (buffer.length() > 1024*1024)
                buffer.delete(0, 512*1024);

            if (outputWindow != null && outputWindow.isVisible())
                outputWindow.addMessage(s);
        }
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static void init()
    {
        initialized = true;
        realOutStream = System.out;
        // The original stream is kept as the target of the wrapper, so console output keeps
        // appearing as before.
        System.setOut(new SystemOutPrintStream(realOutStream));
    }

    public static OutputWindow getOutputWindow()
    {
        // Created lazily on first use and reused afterwards.
        if (outputWindow == null)
            outputWindow = new OutputWindow();
        return outputWindow;
    }

    public static void showOutputWindow()
    {
        // Clearing first keeps the window from showing lines twice, because the whole buffer is
        // added again.
        getOutputWindow().clear();
        getOutputWindow().addMessage(buffer.toString());
        getOutputWindow().show();
    }
}
