/*
 * Extracts the xsi:schemaLocation value from raw XML text and splits it into namespace-to-location
 * pairs.
 */
package nl.ixvodex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class XmlUtils {

   public static String getSchemaLocationString(final String xmlText) {
      int pos = xmlText.indexOf("xsi:schemaLocation");
      if (pos == -1) return null;
      // The value lies between the next two double quotes after the attribute name, so
      // xsi:schemaLocation="ns a.xsd" gives ns a.xsd; the result is null if either quote is
      // missing.
      final int startPos = xmlText.indexOf('"', pos + 1);
      if (startPos == -1) return null;
      final int endPos = xmlText.indexOf('"', startPos + 1);
      if (endPos == -1) return null;
      if (endPos == startPos + 1) return ""; // To handle empty schemas.
      return xmlText.substring(startPos + 1, endPos);
   }

   public static Map getSchemaUrls(final String xmlText) {
      final String s = getSchemaLocationString(xmlText);
      final String[] strings = TextUtils.splitToWords(s);
      // A LinkedHashMap keeps the pairs in document order.
      Map res = new LinkedHashMap(strings.length / 2);
      // A lone last word has no location and is left out.
      for (int i = 0; i + 1 < strings.length; i += 2) {
         String nameSpace = strings[i];
         String url = strings[i + 1];
         res.put(nameSpace, url);
      }
      return res;
   }
}
