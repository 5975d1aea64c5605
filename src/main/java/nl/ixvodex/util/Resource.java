/*
 * Abstracts a readable resource as a stream, its full byte content and a location string.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;

public interface Resource {
    InputStream getInputStream();
    byte[] getBytes() throws IOException;
    String getLocation();
}
