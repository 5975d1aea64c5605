/*
 * Collects the link targets of a web page with Swing's HTML parser, and turns plain text into HTML
 * that keeps its line breaks. getLinks first connects to learn the final URL after redirects. It
 * then parses the page from a separate stream and resolves each anchor, image and frame reference
 * against that final URL.
 */
package nl.ixvodex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class HtmlUtils {

	private HtmlUtils() {
	}

	/**
	 * Anchor hrefs are kept only when they resolve to http, while img and frame src values are
	 * kept under any protocol. A reference that cannot form a URL is printed to standard error and
	 * skipped. Results come in document order.
	 */
	public static URL[] getLinks(final URL url) throws IOException {
		final List res = new ArrayList();

		final URLConnection con = url.openConnection();
		// Connects, so the URL after redirects is known
		con.getDate();
		final URL realURL = con.getURL();

		final HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
			@Override
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t.equals(HTML.Tag.A)) {
					String href = (String) a.getAttribute(HTML.Attribute.HREF);
					if (href != null)
						try {
							final URL link = new URL(realURL, href);
							if (link.getProtocol().equals("http")) {
								res.add(link);
							}
						} catch (MalformedURLException exp) {
							System.err.println(exp.getMessage());
							exp.printStackTrace(System.err);
						}
				}
			}

			@Override
			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t.equals(HTML.Tag.IMG) || t.equals(HTML.Tag.FRAME)) {
					String src = (String) a.getAttribute(HTML.Attribute.SRC);
					if (src != null)
						try {
							res.add(new URL(realURL, src));
						} catch (MalformedURLException exp) {
							System.err.println(exp.getMessage());
							exp.printStackTrace(System.err);
						}
				}
			}
		};

		// The bytes are decoded with the platform default charset, and true makes the parser
		// ignore charset declarations in the page.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			new ParserDelegator().parse(reader, callback, true);
		} finally {
			reader.close();
		}
		return (URL[]) res.toArray(new URL[res.size()]);
	}

	public static String getMultilineHtmlText(String text) {
		if (text.length() == 0)
			return "<html></html>";

		// & is escaped first, so the &lt; and &gt; added next are not escaped again. "a\nb"
		// becomes <html><NOBR>a</NOBR><BR><NOBR>b</NOBR></html>.
		text = TextUtils.replaceAll(text, "&", "&amp;");
		text = TextUtils.replaceAll(text, "<", "&lt;");
		text = TextUtils.replaceAll(text, ">", "&gt;");
		String[] lines = TextUtils.splitString(text, '\n');
		// The capacity is only an estimate; StringBuffer grows past it when needed.
		StringBuffer res = new StringBuffer(
				text.length() + lines.length * "<br>".length() + "<html></html>".length());
		res.append("<html>");
		for (int i = 0; i < lines.length - 1; i++) {
			res.append("<NOBR>" + lines[i] + "</NOBR>");
			res.append("<BR>");
		}
		// The last line gets no <BR>, so the output has no trailing break.
		res.append("<NOBR>" + lines[lines.length - 1] + "</NOBR>");
		res.append("</html>");
		return res.toString();
	}
}
