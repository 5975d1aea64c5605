/*
 * Splits strings of the form "code: message". The code is the non-empty text before the first
 * colon, contains no space and has at least one dot; other strings keep their whole text as the
 * message.
 */
package nl.ixvodex.util;

public class EventCodeHelper {
    private EventCodeHelper() {
    }

    public static String getEventCode(final String s) {
        if (s == null) {
            return null;
        }
        final int pos = s.indexOf(":");
        if (pos <= 0) {
            return null;
        }
        final String res = s.substring(0, pos);
        if (res.indexOf(' ') != -1) {
            return null;
        }
        if (res.indexOf('.') == -1) {
            return null;
        }
        return res;
    }

    public static String getMessage(final String s) {
        final String eventCode = getEventCode(s);
        if (eventCode != null) {
            // For "app.save: done" the code is "app.save"; one leading space is then dropped,
            // giving "done".
            String res = s.substring(eventCode.length() + ":".length());
            if (res.length() > 0 && res.charAt(0) == ' ') {
                res = res.substring(1);
            }
            return res;
        } else {
            return s;
        }
    }
}
