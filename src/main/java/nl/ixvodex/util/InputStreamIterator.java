/*
 * Steps through a sequence of input streams; opening the next one may fail with IOException.
 */
package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamIterator {
    boolean hasNext();

    InputStream next() throws IOException;
}
