/*
 * Gathers string helpers: literal replace, three kinds of splitting, joining, extracting bracketed
 * text and word wrapping. wordWrap first cuts the text into lines with the single-char
 * splitString, then breaks each line on its own.
 */
package nl.ixvodex.util;

import java.util.ArrayList;

public class TextUtils {

    private TextUtils() {
    }

    /**
     * Replaces every occurrence of find, taken literally and not as a regular expression.
     */
    public static String replaceAll(String text, String find, String replacement) {
        return text.replace(find, replacement);
    }

    /**
     * Splits at every separator, so "a,,b," gives {"a", "", "b", ""}.
     */
    public static String[] splitString(String text, char separator) {
        ArrayList res = new ArrayList();
        int start = 0;
        // Each separator closes the item before it, and the final add takes the tail after the
        // last separator, so empty text gives one empty item.
        for (int pos; (pos = text.indexOf(separator, start)) != -1; start = pos + 1)
            res.add(text.substring(start, pos));
        res.add(text.substring(start));
        return (String[]) res.toArray(new String[res.size()]);
    }

    /**
     * Splits a command line at spaces, keeping double-quoted text together.
     */
    public static String[] splitString(String command) {
        // run "my file" x gives run, my file and x.
        return splitString(command, ' ', '"');
    }

    /**
     * Items are separated by one or more separators. Quoted text stays one item and loses its
     * quotes: one "two three" four gives {one, two three, four}.
     */
    public static String[] splitString(String text, char separator, char quote) {
        ArrayList res = new ArrayList();
        StringBuffer item = new StringBuffer();
        boolean inItem = false;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == quote) {
                // A quote starts an item even with no text, so two adjacent quotes between spaces
                // give an empty item; with no closing quote, separators stay inside the item up to
                // the end.
                quoted = !quoted;
                inItem = true;
            } else if (ch == separator && !quoted) {
                // Only a started item is stored, so runs of separators and leading separators add
                // nothing.
                if (inItem)
                    res.add(item.toString());
                item.setLength(0);
                inItem = false;
            } else {
                item.append(ch);
                inItem = true;
            }
        }
        if (inItem)
            res.add(item.toString());
        return (String[]) res.toArray(new String[res.size()]);
    }

    public static String join(Object[] items, char separator) {
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                res.append(separator);
            // StringBuffer.append(Object) writes null items as "null"; an empty array gives an
            // empty string.
            res.append(items[i]);
        }
        return res.toString();
    }

    /**
     * Splits on white space; null or blank text gives an empty array.
     */
    public static String[] splitToWords(String text) {
        // The trim keeps leading white space from producing an empty first word in split.
        if (text == null || text.trim().length() == 0)
            return new String[0];
        return text.trim().split("\\s+");
    }

    /**
     * The text between the first open at or after fromIndex and the next close; null when either
     * is missing.
     */
    public static String getTextBetweenChars(String text, char open, char close, int fromIndex) {
        int start = text.indexOf(open, fromIndex);
        if (start == -1)
            return null;
        // The search for close starts after open, so open and close may be the same char: x
        // between two single quotes gives x.
        int end = text.indexOf(close, start + 1);
        if (end == -1)
            return null;
        return text.substring(start + 1, end);
    }

    /**
     * Breaks lines longer than columns at the last space that keeps them within columns; a word
     * longer than columns keeps a line of its own.
     */
    public static String wordWrap(String text, int columns) {
        String[] lines = splitString(text, '\n');
        StringBuffer res = new StringBuffer(text.length() + 16);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                res.append('\n');
            String line = lines[i];
            while (line.length() > columns) {
                // lastIndexOf looks back from index columns, so a space right at columns still
                // counts: "aaa bbb ccc" at 5 becomes aaa, bbb and ccc on three lines.
                int pos = line.lastIndexOf(' ', columns);
                // No usable space at or before columns, so cut at the first space after it, which
                // leaves an over-long line.
                if (pos <= 0)
                    pos = line.indexOf(' ', columns);
                // No space left at all, so the remainder is kept whole.
                if (pos <= 0)
                    break;
                res.append(line, 0, pos).append('\n');
                line = line.substring(pos + 1);
            }
            res.append(line);
        }
        return res.toString();
    }
}
