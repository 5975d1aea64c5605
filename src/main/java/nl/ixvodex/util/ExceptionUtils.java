/*
 * Renders a throwable and its cause chain as text: its full trace, a compact form, all its
 * messages, or just the deepest cause.
 */
package nl.ixvodex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String toString(final Throwable t) {
        if (t == null)
            throw new IllegalArgumentException("t == null");

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        try {
            Throwable lastThrowable = t;
            String lastMessage = null;
            // Writes each message down the chain, skipping any that equals the one just written,
            // and then only the last cause's trace. For example, A("x") caused by B("x") caused by
            // C gives one "x" line followed by C's stack trace.
            while (lastThrowable.getCause() != null) {
                if (lastMessage == null || !lastMessage.equals(lastThrowable.getMessage())) {
                    writer.println(lastThrowable.getMessage());
                    lastMessage = lastThrowable.getMessage();
                }
                lastThrowable = lastThrowable.getCause();
            }
            lastThrowable.printStackTrace(writer);
        } finally {
            writer.close();
        }

        return stringWriter.toString();
    }

    public static String getStacktrace(final Throwable t) {
        if (t == null)
            throw new IllegalArgumentException("t == null");

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        try {
            t.printStackTrace(writer);
        } finally {
            writer.close();
        }

        return stringWriter.toString();
    }

    /**
     * t must be non-null; a throwable without a cause is returned as it is.
     */
    public static Throwable getDeepestCause(final Throwable t) {
        if (t.getCause() == null) {
            return t;
        }

        Throwable res = t.getCause();
        while (res.getCause() != null) {
            res = res.getCause();
        }

        return res;
    }

    public static String getAllMessages(final Throwable t) {
        if (t == null) {
            throw new IllegalArgumentException("t == null");
        }
        // Without a cause the message is returned as it is, so the result may be null. Otherwise
        // every message in the chain gets its own line, with a null message written as "null".
        if (t.getCause() == null) {
            return t.getMessage();
        }


        final StringBuffer res = new StringBuffer(String.valueOf(t.getMessage()));

        for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
            res.append('\n');
            res.append(cause.getMessage());
        }

        return res.toString();
    }
}
