/*
 * Encodes characters into an ASCII-only byte stream. Writer's other write methods end in the
 * char-array write, which passes ASCII through and escapes everything else; flush and close go
 * straight to the wrapped stream.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes characters below 0x80 as single bytes and all others as \\uXXXX escapes, the form that
 * Properties.load reads back.
 */
public class EscapeUnicodeWriter extends Writer {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private final OutputStream out;

    public EscapeUnicodeWriter(OutputStream out) {
        if (out == null)
            throw new IllegalArgumentException("out == null");
        this.out = out;
    }

    public void write(char[] chars, int off, int len) throws IOException {
        for (int i = off, n = off + len; i < n; i++) {
            char ch = chars[i];
            if (ch < 0x80) {
                // OutputStream.write keeps the low 8 bits, which for a char below 0x80 is the
                // character itself.
                out.write(ch);
            } else {
                out.write('\\');
                out.write('u');
                // Four hex digits, high nibble first: 0xE9 is written as a backslash, u and 00E9;
                // a character outside the BMP arrives as two surrogate chars and gets two escapes.
                out.write(HEX_DIGITS[(ch >> 12) & 0xF]);
                out.write(HEX_DIGITS[(ch >> 8) & 0xF]);
                out.write(HEX_DIGITS[(ch >> 4) & 0xF]);
                out.write(HEX_DIGITS[ch & 0xF]);
            }
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
