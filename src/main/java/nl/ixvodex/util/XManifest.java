/*
 * Extends java.util.jar.Manifest with readers for version attributes in the main section. Build
 * number, build time and build type fall back to fixed values when the attribute is absent or
 * cannot be parsed. DEFAULT is parsed once from built-in manifest text.
 */
package nl.ixvodex.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.jar.Manifest;

/**
 * JAR file manifest which provides access to environment version information.
 */
public class XManifest extends Manifest {
   /**
    * Content of the DEFAULT manifest.
    */
   private static final String DEFAULT_MANIFEST_CONTENT =
         "Manifest-Version: 1.0\n" +
               "Implementation-Title: Unknown\n" +
               "Implementation-Version: 0.0\n" +
               "Implementation-Vendor: Unknown\n" +
               "Sources-Version: development\n" +
               "Build-Type: development\n";

   public static final XManifest DEFAULT;

   static {
      // Any IOException is rethrown unchecked, which makes the initialisation of XManifest fail.
      try {
         final ByteArrayInputStream inputStream = new ByteArrayInputStream(DEFAULT_MANIFEST_CONTENT.getBytes());
         try {
            DEFAULT = new XManifest(inputStream);
         }
         finally {
            inputStream.close();
         }
      }
      catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   public XManifest(Manifest parent) {
      super(parent);
   }

   public XManifest() {
   }

   public XManifest(InputStream is) throws IOException {
      super(is);
   }

   /**
    * Returns the Sources-Version manifest attribute.
    */
   public String getSourcesVersion() {
      return getMainAttributes().getValue("Sources-Version");
   }

   /**
    * Parses build number from Sources-Version manifest attribute.
    */
   public int getBuildNumber() {
      String sourcesVersion = getSourcesVersion();
      if (sourcesVersion == null) return 0;
      try {
         // The text before the first M, S or colon is parsed, so "1234M" gives 1234 and
         // "1200:1234" gives 1200. DEFAULT's "development" contains none of these uppercase
         // characters, so it fails to parse and yields 0.
         return Integer.parseInt(sourcesVersion.split("[MS:]")[0]);
      }
      catch (NumberFormatException e) {
         return 0;
      }
   }


   public String getImplementationVersion() {
      return getMainAttributes().getValue("Implementation-Version");
   }

   public Date getBuildTime() {
      final String s = getMainAttributes().getValue("Build-Time");
      final Locale locale = Locale.ENGLISH;
      final DateFormat fmt = new SimpleDateFormat("MMMMM dd yyyy, hh:mm aa", locale);
      // A missing or unparsable Build-Time yields the current time rather than null. The pattern
      // expects English month names and a 12-hour clock with an AM/PM marker.
      try {
         return fmt.parse(s);
      }
      catch (Exception e) {
         return new Date();
      }
   }

   public String getBuildType(){
      String value = getMainAttributes().getValue("Build-Type");
      if (value==null) return "Unknown";
      return value;
   }

   public String toString() {
      // For DEFAULT this gives "version: 0.0, build: 0, type: development".
      return "version: " + getImplementationVersion() + ", build: " + getBuildNumber() + ", type: " + getBuildType();
   }
}
