package nl.ixvodex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Wraps an OS-level exclusive lock on a file. Only the parent directory has to exist. The file is
 * created when locking.
 */
public class ExclusiveFileLock {
    private boolean locked = false;
    private File file;
    private FileLock fileLock;
    private FileOutputStream outputStream;


    public ExclusiveFileLock(final String pathname) throws FileNotFoundException {
        if (pathname == null)
            throw new IllegalArgumentException("pathname == null");

        file = new File(pathname);
        // A plain file name has no parent of its own; its directory is the current one.
        final File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.exists())
            throw new FileNotFoundException(dir.getPath());
    }

    public ExclusiveFileLock(final File parent, final String child) throws FileNotFoundException {
        if (parent == null)
            throw new IllegalArgumentException("parent == null");
        if (child == null)
            throw new IllegalArgumentException("child == null");

        file = new File(parent, child);
        if (!parent.exists()) {
            throw new FileNotFoundException(parent.getPath());
        }
    }

    public ExclusiveFileLock(final File file) throws FileNotFoundException {
        // file we need access to
        final File dir = file.getAbsoluteFile().getParentFile();
        if(!dir.exists())
            throw new FileNotFoundException(dir.getPath());

        this.file = file;
    }

    /**
     * Try to acquire this lock.
     *
     * @return current lock status based on successful file lock on this Lock's File.
     * @throws java.io.IOException
     */
    public boolean tryLock() throws IOException {
        // Opening the stream creates or truncates the file even when another process holds the
        // lock.
        outputStream = new FileOutputStream(file);
        // A lock already held inside this JVM makes tryLock throw OverlappingFileLockException
        // instead of returning null.
        fileLock = outputStream.getChannel().tryLock();
        locked = fileLock != null;
        // Closing here frees the handle when the lock was not obtained.
        if (!locked) {
            outputStream.close();
        }
        return locked;
    }

    /**
     * Makes timeOut/100 attempts, 100 ms apart. For example, 1050 gives 10 attempts, and anything
     * below 100 gives none and returns false. An interrupt ends the wait with false and stays set.
     */
    public boolean tryLock(long timeOut) throws IOException {
        for (int i = 0, n = (int) (timeOut / 100); i < n; i++) {
            boolean successful = tryLock();
            if (successful)
                return true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Call only after tryLock returned true. The lock is released before the stream is closed,
     * because releasing it on a closed channel would throw.
     */
    public void release() throws IOException {
        fileLock.release();
        outputStream.close();
    }

    public File getFile() {
        return file;
    }
}
