/*
 * Replaces System.err with a stream that prints as before and also gathers each println line into
 * a shared buffer. The first gathered line starts a low-priority thread, which waits a second and
 * then shows the buffer in a dialog. Each dialog's text is also written to a log file in the
 * application directory and copied to the clipboard. If continuing is not allowed, the process
 * exits with status -1 after the dialog. None of this happens until init has run.
 */
package nl.ixvodex.util;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import javax.swing.JOptionPane;

/**
 * To be able to collect textual output we replace standard error stream
 * with our own error stream. This way we can display a message in case of an error,
 * and terminate the application.
 */
public class ErrorDisplayer
{
    /**
     * Shared between threads: println appends to its end, while the dialog thread removes shown
     * text from its start. It is null until the first line is gathered.
     */
    private static StringBuffer message = null;
    private static PrintStream realErrStream;
    private static boolean initialized;
    /**
     * Chooses between a yes/no dialog that lets the user keep running and a plain dialog that is
     * followed by exit.
     */
    private static boolean continueAllowed = false;

    private ErrorDisplayer()
    {
    }

    private static class ErrPrintStream extends PrintStream
    {
        public ErrPrintStream(final OutputStream out)
        {
            super(out);
        }

        public void println(final char[] x)
        {
            printp(String.valueOf(x));
            super.println(x);
        }

        public void println(final Object x)
        {
            printp(String.valueOf(x));
            super.println(x);
        }

        public void println(final String s)
        {
            printp(String.valueOf(s));
            super.println(s);
        }

        /**
         * Lines with these prefixes are still printed by the calling println, but they are never
         * gathered and never start a dialog.
         */
        private void printp(String s)
        {
            if (s.startsWith("AAA"))
            {
                return;
            }
            if (s.startsWith("###"))
            {
                return;
            }
            if (s.startsWith("Could not find mediaLib"))
            {
                return;
            }
            if (s.startsWith("log4j:WARN"))
            {
                return;
            }
            if (s.startsWith("CPU"))
            {
                return;
            }
            if (s.startsWith("snapshot"))
            {
                return;
            }
            if (s.startsWith("[YourKit"))
            {
                return;
            }
            if (s.startsWith("Allocation recording is started"))
            {
                return;
            }
            if (s.startsWith("Allocation recording is stopped"))
            {
                return;
            }
            if (s.startsWith("cancelled"))
            {
                return;
            }

            // Only a line arriving while no dialog thread runs starts a new one; otherwise the
            // line just joins the buffer.
            if (dialogThread == null)
            {
                dialogThread = new DialogThread();
                dialogThread.start();
            }

            s = TextUtils.wordWrap(s, 150);

            if (message == null)
            {
                message = new StringBuffer(s);
            }
            else
            {
                // Lines are separated by newlines, so each println starts a new line of dialog
                // text.
                message.append("\n" + s);
            }
        }
    }

    /**
     * Set by printp and cleared by the thread itself once the user has continued past its last
     * dialog.
     */
    private static DialogThread dialogThread = null;

    private static class DialogThread extends Thread
    {
        public void run()
        {
            setPriority(MIN_PRIORITY);
            try
            {
                // The pause lets the lines printed just after the first one, such as the rest of a
                // stack trace, join the first dialog.
                sleep(1000);
            }
            catch (InterruptedException e)
            {
            }
            // Lines printed while a dialog is open are kept, and shown in the next one when the
            // user continues.
            do
            {
                showErrorMessage();
            }
            while (message.length() > 0);
            // Cleared only after the dialogs close, so lines printed while one is open join the
            // message.
            dialogThread = null;
        }
    }


    public static boolean isInitialized()
    {
        return initialized;
    }

    public static void init()
    {
        initialized = true;

        // The original stream is wrapped rather than discarded, so every line still reaches the
        // console.
        realErrStream = System.err; // keep real stderr
        System.setErr(new ErrorDisplayer.ErrPrintStream(realErrStream));
    }

    public static boolean isContinueAllowed()
    {
        return continueAllowed;
    }

    public static void setContinueAllowed(final boolean continueAllowed)
    {
        ErrorDisplayer.continueAllowed = continueAllowed;
    }

    private static void showErrorMessage()
    {
        // Lines that arrive from here on are not in text, and stay in message for the next dialog.
        final String text = message.toString();
        // A failed write is ignored so that the dialog still appears.
        File file = new File(App.getDir() + "/lastexception.log");
        try
        {
            FileUtils.writeText(file, text);
        }
        catch (IOException e)
        {
            /* ignore */
        }

        // Tabs become spaces only in the clipboard copy; the log file keeps them.
        ClipboardUtils.setText(text.replace('\t', ' '));

        // Without a main window, the top window found is used as the dialog parent.
        Window mainWindow = App.getMainWindow();
        if (mainWindow != null)
        {
            mainWindow.requestFocus();
        }
        else
        {
            mainWindow = WindowUtils.findTopWindow();
        }

        if (continueAllowed)
        {
            // Any answer other than yes, including closing the dialog, keeps the application
            // running.
            final int option = JOptionPane.showConfirmDialog(mainWindow,
                    getFirstnLinesWithoutStacktrace(text, 30) +
                            "\n\nThis message is written to " + file + "\nand is also copied to the clipboard." +
                            "\n\nDo you want to quit the application?\n\n",
                    "Exception detected",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
            if (option == JOptionPane.YES_OPTION)
            {
                System.exit(-1);
            }
        }
        else
        {
            // This dialog only informs the user; the exit follows once it is closed.
            JOptionPane.showMessageDialog(mainWindow,
                    getFirstnLinesWithoutStacktrace(text, 30) +
                            "\n\nThis message is written to " + file + "\nand is also copied to the clipboard." +
                            "\n\nThe application will be terminated.\n\n",
                    "Exception detected",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        // Reached only when the user continues. Only what was shown is removed, so the next dialog
        // shows the output that came after it.
        message.delete(0, text.length());
    }

    /**
     * Reads at most n lines, skips stack frame lines and "... more" lines, and turns tabs into
     * spaces. Skipped lines still count toward n: with n = 30, a message followed by 40 frames
     * yields just the message plus a "..." line.
     */
    private static String getFirstnLinesWithoutStacktrace(final String text, final int n)
    {
        final StringBuffer res = new StringBuffer();
        try
        {
            BufferedReader reader = new BufferedReader(new StringReader(text));
            try
            {
                String line = null;
                for (int i = 0; i < n; i++)
                {
                    line = reader.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    if (line.startsWith("\tat "))
                    {
                        continue;
                    }
                    if (line.startsWith("\t...") && line.endsWith("more"))
                    {
                        continue;
                    }
                    line = line.replace('\t', ' ');
                    if (res.length() > 0)
                    {
                        res.append('\n');
                    }
                    res.append(line);
                }
                // When the limit was reached, one more read shows whether text was left out. With
                // exactly n lines that read returns null, so no "..." is added.
                if (line != null)
                {
                    line = reader.readLine();
                }

                if (line != null)
                {
                    res.append("\n...");
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        return res.toString();
    }

}
