/*
 * Wraps the parent class loader so that a .properties resource that begins with a UTF-8 byte order
 * mark is read fully, decoded as text and rewritten through an EscapeUnicodeWriter into a new
 * in-memory stream; every other resource passes through unchanged.
 */
package nl.ixvodex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>ClassLoader</code> for loading resources as streams.
 * The resources that end with the suffix .properties and start with a
 * UTF-8 byte order mark will be loaded as UTF-8 encoded content.
 */
public class Utf8EncodedPropertiesResourceLoader extends ClassLoader {
   public static final Utf8EncodedPropertiesResourceLoader INSTANCE = new Utf8EncodedPropertiesResourceLoader();

   private Utf8EncodedPropertiesResourceLoader() {
      super(Utf8EncodedPropertiesResourceLoader.class.getClassLoader());
   }

   public InputStream getResourceAsStream(String name) {
      InputStream stream = super.getResourceAsStream(name);

      if (stream == null) return null;
      if (!name.endsWith(".properties")) return stream;

      try {
         // The whole resource is buffered so that the byte order mark can be checked and the bytes
         // read again; any IOException becomes an unchecked RuntimeException.
         byte[] bytes = IOUtils.readBytes(stream);
         InputStream newStream = new ByteArrayInputStream(bytes);
         try {
            // Closing a ByteArrayInputStream in the finally block has no effect, so the stream
            // returned here stays readable.
            if (!IOUtils.startsWithUtf8ByteOrderMark(bytes)) return newStream;
            String text = IOUtils.readText(newStream, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
            EscapeUnicodeWriter writer = new EscapeUnicodeWriter(out);
            try {
               writer.write(text);
            }
            finally {
               writer.close();
            }
            return new ByteArrayInputStream(out.toByteArray());
         }
         finally {
            newStream.close();
         }
      }
      catch (IOException e) {
         throw new RuntimeException(e);
      }
   }
}
