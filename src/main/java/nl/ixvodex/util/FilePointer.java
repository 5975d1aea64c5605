package nl.ixvodex.util;

import java.io.IOException;

/**
 * Exposes only the current byte offset of a file.
 */
public interface FilePointer {

    /**
     * Returns the current offset in this file.
     *
     * @return the offset from the beginning of the file, in bytes, at which the
     *         next read or write occurs.
     * @throws IOException if an I/O error occurs.
     */
    long getFilePointer() throws IOException;
}
