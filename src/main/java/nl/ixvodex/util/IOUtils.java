/*
 * Stream copying plus text reading and writing with charset detection and line-ending conversion.
 * Reading picks a charset from a UTF-8 byte order mark, then from an XML encoding attribute, then
 * from a caller default or the platform charset. It normalises line endings to '\n' and removes
 * one trailing separator. Writing reverses this: '\n' becomes the platform line separator and one
 * trailing separator is ensured, so reading back text that had no trailing newline gives the same
 * text. Every helper that takes a stream, reader or writer closes it, except copy.
 */
package nl.ixvodex.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;

public class IOUtils {
	public static final String LINE_SEPARATOR;

	static {
		// Captures what PrintWriter.println writes, which is the platform line separator, such as
		// "\r\n" on Windows.
		final StringWriter stringWriter = new StringWriter(2);
		PrintWriter printWriter = new PrintWriter(stringWriter);
		printWriter.println();
		printWriter.close();
		LINE_SEPARATOR = stringWriter.toString();
	}

	public static byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

	/**
	 * Filled lazily by getDefaultCharset.
	 */
	private static Charset defaultCharset;

	private IOUtils() {
	}

	public static void copy(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
		if (inputStream == null)
			throw new IllegalArgumentException("inputStream == null");
		if (outputStream == null)
			throw new IllegalArgumentException("outputStream == null");
		if (buffer == null)
			throw new IllegalArgumentException("buffer == null");
		// An empty buffer would make read return 0 forever instead of -1.
		if (buffer.length == 0)
			throw new IllegalArgumentException("buffer.length = 0");

		int bytesRead;
		// Reads until end of stream and closes neither stream.
		while ((bytesRead = inputStream.read(buffer)) != -1)
			outputStream.write(buffer, 0, bytesRead);
	}

	public static void copy(InputStream inputStream, OutputStream outputStream, long copyByteCount, byte[] buffer) throws IOException {
		if (inputStream == null)
			throw new IllegalArgumentException("inputStream == null");
		if (outputStream == null)
			throw new IllegalArgumentException("outputStream == null");
		if (buffer == null)
			throw new IllegalArgumentException("buffer == null");
		if (buffer.length == 0)
			throw new IllegalArgumentException("buffer.length = 0");
		if (copyByteCount < 0L)
			throw new IllegalArgumentException("length < 0");

		// Copies exactly copyByteCount bytes; 0 copies nothing. A read returning fewer bytes than
		// asked is followed by more reads; the end of the stream before that ends in EOFException.
		for (long left = copyByteCount, toRead; (toRead = Math.min(left, buffer.length)) > 0L; left -= toRead) {
			int actualRead = inputStream.read(buffer, 0, (int) toRead);
			assert actualRead <= toRead;
			if (actualRead == -1)
				throw new EOFException();
			outputStream.write(buffer, 0, actualRead);
			// left then drops by the bytes actually written. For 5000 bytes with a 2048 buffer, a
			// short read of 1000 leaves 4000 for the next pass.
			toRead = actualRead;
		}
	}

	public static void writeText(OutputStream out, String charSetName, String text) throws IOException {
		// Closing the writer inside writeText also closes out.
		OutputStreamWriter writer = new OutputStreamWriter(out, charSetName);
		writeText(writer, text);
	}

	public static void writeText(OutputStream out, String text) throws IOException {
		if (isXml(text)) {
			// Only the first 40 characters are searched for the encoding; without one the platform
			// default charset is used.
			String charSet = getXmlCharSet(text.substring(0, Math.min(40, text.length())));
			if (charSet != null) {
				OutputStreamWriter writer = new OutputStreamWriter(out, charSet);
				writeText(writer, text);
				return;
			}
		}

		OutputStreamWriter writer = new OutputStreamWriter(out);
		writeText(writer, text);
	}

	public static void writeText(Writer writer, String text) throws IOException {
		// With a "\r\n" separator, "a\nb" becomes "a\r\nb\r\n".
		String s = TextUtils.replaceAll(text, "\n", LINE_SEPARATOR);
		if (!s.endsWith(LINE_SEPARATOR))
			s += LINE_SEPARATOR;

		// The writer is closed even when the write fails.
		try {
			writer.write(s);
		} finally {
			writer.close();
		}
	}

	public static String readText(InputStream in, Object location) throws IOException {
		return readText(readBytes(in), location);
	}

	public static String readText(InputStream in, String charsetName, Object location) throws IOException {
		return readText(readBytes(in), charsetName, location);
	}

	public static String readText(byte[] bytes, Object location) throws IOException {
		return readText(bytes, null, location);
	}

	/**
	 * The charset comes from the byte order mark first (UTF-8, with the three marker bytes
	 * skipped), then from an XML header, then from defaultCharSet. An XML header without an
	 * encoding yields null, so the platform charset is used rather than defaultCharSet.
	 */
	public static String readText(byte[] bytes, String defaultCharSet, Object location) throws IOException {
		String charSet;
		int offSet;
		if (startsWithUtf8ByteOrderMark(bytes)) {
			charSet = "UTF-8";
			offSet = 3;
		} else if (isXml(bytes, 0)) {
			charSet = getXmlCharSet(bytes, 0);
			offSet = 0;
		} else {
			charSet = defaultCharSet;
			offSet = 0;
		}

		CharsetDecoder charsetDecoder;
		if (charSet != null)
			charsetDecoder = Charset.forName(charSet).newDecoder();
		else
			charsetDecoder = getDefaultCharset().newDecoder();

		// One char is allowed per input byte; slots the decoder leaves unfilled stay NUL and are
		// trimmed below, along with any real trailing NUL chars.
		CharBuffer output = CharBuffer.allocate(bytes.length);
		ByteBuffer input = ByteBuffer.wrap(bytes, offSet, bytes.length - offSet);

		CoderResult coderResult = charsetDecoder.decode(input, output, true);
		// location serves only to label the message.
		if (coderResult.isError()) {
			throw new IOException(coderResult.toString() + " in " + location + " using charset encoding " + charSet);
		}

		char[] chars = output.array();
		// Stays 0 when every char is NUL, as for input that is only a byte order mark.
		int length = 0;

		// Strip trailing null characters.
		for (int i = chars.length - 1; i >= 0; i--) {
			char ch = chars[i];
			if (ch != '\0') {
				length = i + 1;
				break;
			}
		}

		// Strip trailing line separator
		if (length > 0 && chars[length - 1] == '\n')
			length--;
		// Removing '\n' and then '\r' strips one trailing "\r\n", "\n" or "\r", but only one:
		// "a\n\n" keeps "a\n".
		if (length > 0 && chars[length - 1] == '\r')
			length--;

		String res = new String(chars, 0, length);
		// Normalize line endings to '\n'
		res = TextUtils.replaceAll(res, "\r\n", "\n");
		// CRLF is replaced first so each pair becomes a single '\n', e.g. "a\r\nb\rc" gives
		// "a\nb\nc".
		res = TextUtils.replaceAll(res, "\r", "\n");
		return res;
	}

	/**
	 * Charset named by the file.encoding system property.
	 */
	public static Charset getDefaultCharset() {
		// Looked up on the first call and reused afterwards.
		if (defaultCharset == null) {
			String csn = System.getProperty("file.encoding");
			Charset charset = Charset.forName(csn);
			if (charset == null)
				charset = Charset.forName("UTF-8");
			defaultCharset = charset;
		}
		return defaultCharset;
	}

	public static String readText(Reader reader) throws IOException {
		return readText(new BufferedReader(reader));
	}

	public static String readText(BufferedReader reader) throws IOException {
		try {
			StringBuffer buffer = new StringBuffer();
			String line;
			// Every line, the last included, is followed by '\n' whatever terminator the source
			// used.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append('\n');
			}
			return buffer.toString();
		} finally {
			reader.close();
		}
	}

	public static void writeBytes(OutputStream out, byte[] bytes) throws IOException {
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		// Copies until end of stream and closes in even on failure.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
		try {
			copy(in, out, new byte[2048]);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static boolean startsWithUtf8ByteOrderMark(byte[] bytes) {
		if (bytes.length < 3)
			return false;
		if (bytes[0] != UTF8_BOM[0])
			return false;
		if (bytes[1] != UTF8_BOM[1])
			return false;
		if (bytes[2] != UTF8_BOM[2])
			return false;

		return true;
	}

	public static boolean isXml(byte[] bytes, int offSet) {
		if (bytes.length - offSet < 5)
			return false;

		// The five bytes are decoded with the platform default charset before the "<?xml" check.
		String start = new String(bytes, offSet, 5);
		return isXml(start);
	}

	public static boolean isXml(final String text) {
		return text.startsWith("<?xml");
	}

	public static String getXmlCharSet(byte[] bytes, int offSet) {
		if (bytes.length < 5)
			return null;

		String header = new String(bytes, offSet, Math.min(40, bytes.length - offSet));
		return getXmlCharSet(header);
	}

	private static String getXmlCharSet(String header) {
		// pos + 1 is passed as the start position, after the keyword's first character, so the
		// quotes of an earlier attribute such as version lie before it.
		int pos = header.indexOf("encoding");
		if (pos == -1)
			return null;

		return TextUtils.getTextBetweenChars(header, '"', '"', pos + 1);
	}

	/**
	 * Lines are returned without terminators, and the reader is closed even on failure.
	 */
	public static String[] readAllLines(BufferedReader reader) throws IOException {
		ArrayList res = new ArrayList();
		try {
			String line;
			while ((line = reader.readLine()) != null)
				res.add(line);
			return (String[]) res.toArray(new String[res.size()]);
		} finally {
			reader.close();
		}
	}
}
