/*
 * Static helpers built on java.io.File for moving, copying and deleting files and directory trees,
 * reading and writing whole files, path and name arithmetic, searches, and a few Windows-only
 * queries made through NativeFunction calls into kernel32. move and copy dispatch on whether the
 * source is a file or a directory, and the directory forms recurse through the tree. move falls
 * back to copy followed by a recursive delete when a rename fails. Native functions sit in static
 * fields created on first use and reused afterwards, and a handle from createFileHandle must be
 * released with closeFileHandle, as getCreationTime does.
 */
package nl.ixvodex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class FileUtils {

    /**
     * Only static members, so the class is never instantiated.
     */
    private FileUtils() {
    }

    public static void move(String src, String dest) throws IOException {
        move(new File(src), new File(dest));
    }

    /**
     * A source that is neither a file nor a directory, such as a missing path, is silently
     * ignored: nothing is moved and no exception is thrown.
     */
    public static void move(File src, File dest) throws IOException {
        if (src.isFile()) {
            moveFile(src, dest);
        } else if (src.isDirectory()) {
            moveDir(src, dest);
        }
    }

    private static void moveFile(File src, File dest) throws IOException {

        // Check source
        if (!src.exists()) {
            throw new IOException("source not found: " + src);
        }
        if (!src.canRead()) {
            throw new IOException("source is unreadable: " + src);
        }

        // Compute move destination
        File destFile;
        // When dest is an existing directory the file lands inside it under its own name;
        // otherwise dest is the target path itself, and a file already there is deleted before the
        // rename so the move replaces it.
        if (dest.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }
            destFile = new File(dest, src.getName());
        } else {
            destFile = dest;
        }

        // Move file
        if (destFile.exists())
            destFile.delete();
        if (!src.renameTo(destFile)) {// renaming failed: try a copy and delete
            copy(src, destFile);
            delete(src);
        }
    }

    /**
     * Unlike moveFile, dest is always the new path of the directory itself, never a container to
     * move into.
     */
    private static void moveDir(File src, File dest) throws IOException {

        // Check source
        if (!src.exists()) {
            throw new IOException("source not found: " + src);
        }
        if (!src.canRead()) {
            throw new IOException("source is unreadable: " + src);
        }

        // Precondition: destdir must be a directory or none existing
        if (dest.isFile()) {
            throw new IOException("cannot copy directory " + src + " to file " + dest);
        }
        // Only one missing level is created here (mkdir, not mkdirs), which gives renameTo an
        // existing parent to move into.
        File parentdir = parent(dest);
        if (!parentdir.exists()) {
            parentdir.mkdir();
        }

        // Move dir
        if (!src.renameTo(dest)) {// renaming failed: try a copy and delete
            // The fallback copies the whole tree recursively and then deletes the source tree
            // through delete(File), which retries each directory after emptying it.
            copy(src, dest);
            delete(src);
        }
    }

    public static void copy(String src, String dest) throws IOException {
        copy(new File(src), new File(dest));
    }

    /**
     * Same dispatch as move: a missing source copies nothing and raises no error.
     */
    public static void copy(File src, File dest) throws IOException {
        if (src.isFile()) {
            copyFile(src, dest);
        } else if (src.isDirectory()) {
            copyDir(src, dest);
        }
    }

    public static void copy(File[] files, File destDir) throws IOException {
        // ensure destDir is a directory
        if (destDir.exists()) {
            if (!destDir.isDirectory()) {
                throw new IOException("dest dir is not a direcotry");
            }
        } else { // create destDir
            // mkdirs creates every missing ancestor as well, so a deep destDir works in one call.
            final boolean successful = destDir.mkdirs();
            if (!successful)
                throw new IOException("Can not create " + destDir);
        }

        // copy the files into the destDir
        for (int i = 0; i < files.length; i++) {
            // Each entry keeps its own name under destDir, and a directory entry is copied as a
            // whole tree through copy(File, File).
            File srcFile = files[i];
            File dstFile = new File(destDir, srcFile.getName());
            copy(srcFile, dstFile);
        }
    }

    /**
     * Copies one regular file byte for byte with an 8192-byte buffer, then gives the copy the
     * source's last-modified time.
     */
    private static void copyFile(File src, File dest) throws IOException {

        // Check source
        if (!(src.exists())) {
            throw new IOException("source not found: " + src);
        }
        if (!src.canRead()) {
            throw new IOException("source is unreadable: " + src);
        }

        // Precondition: dest must be existing dir or nonexisting file
        if (!dest.exists()) {
            // For a new target file all missing parent directories are created first, so a deep
            // destination path works.
            File parentdir = parent(dest);
            if (!parentdir.exists())
                parentdir.mkdirs();
        } else if (dest.isDirectory()) {
            // An existing directory receives the file under the source's name; an existing regular
            // file is overwritten by the FileOutputStream below.
            dest = new File(dest, src.getName());
        }

        // Copy file
        InputStream source = new FileInputStream(src);
        // The nested try/finally blocks close both streams even when opening the output or copying
        // fails, with the output closed before the input.
        try {
            OutputStream destination = new FileOutputStream(dest);
            try {
                IOUtils.copy(source, destination, new byte[8192]);
            } finally {
                destination.close();
            }
        } finally {
            source.close();
        }
        // Set only after both streams are closed, so no pending write to dest can change the
        // timestamp again.
        dest.setLastModified(src.lastModified());
    }

    private static void copyDir(File src, File dest) throws IOException {

        // Any directory named ".svn", in any letter case, is skipped together with its whole
        // subtree, at the top level as well as during recursion.
        if (src.getName().equalsIgnoreCase(".svn"))
            return;
        // Check source
        if (!src.exists()) {
            throw new IOException("source not found: " + src);
        }
        if (!src.canRead()) {
            throw new IOException("source is unreadable: " + src);
        }

        // Precondition: destdir must be a directory or none existing
        if (dest.isFile()) {
            throw new IOException("cannot copy directory " + src + " to file " + dest);
        }
        if (!dest.exists()) {
            // mkdir creates only the last level, which is enough during recursion because the
            // parent was created one call earlier.
            dest.mkdir();
        }

        // Copy source dir to dest dir
        String[] files = src.list();
        // Subdirectories recurse through copyDir and everything else goes through copyFile, so the
        // tree is rebuilt in depth-first order.
        for (int i = 0; i < files.length; i++) {
            String targetfile = files[i];
            File targetsrc = new File(src, targetfile);
            File targetdest = new File(dest, targetfile);
            if (targetsrc.isDirectory()) {
                copyDir(targetsrc, targetdest);
            } else {
                copyFile(targetsrc, targetdest);
            }
        }
    }

    /**
     * Returns the parent dir of given file; if any. Or the dir we are right now
     * using the {@code user.dir} system property.
     *
     * @param f The file
     * @return f's parent dir; never null
     */
    private static File parent(File f) {
        // Examples: "a.txt" has no parent and is relative, so the current working directory is
        // returned; "/" has no parent but is absolute, so the root separator is returned.
        String dirname = f.getParent();
        if (dirname == null) {
            if (f.isAbsolute()) {
                return new File(File.separator);
            }
            return new File(System.getProperty("user.dir"));
        }
        return new File(dirname);
    }

    /**
     * A null array counts as success. Every element is attempted even after a failure, because &=
     * always evaluates delete(file); the result is true only if all deletions succeeded.
     */
    public static boolean delete(File[] files) {
        if (files == null)
            return true;
        boolean successful = true;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            successful &= delete(file);
        }
        return successful;
    }

    /**
     * Builds a File whose name has every map key replaced by its value; a null or empty name gives
     * null. Keys and values must be Strings or the casts fail.
     */
    public static File createFile(String fileName, Map variables) {
        if (fileName == null || fileName.equals(""))
            return null;
        String newFileName = fileName;
        if (!variables.isEmpty()) {
            Iterator iter = variables.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Replacements are chained in the map's iteration order, so text produced by one
                // entry can be matched by a later key.
                newFileName = TextUtils.replaceAll(newFileName, key, (String) variables.get(key));
            }
        }
        return new File(newFileName);
    }

    public static boolean delete(File file) {
        // Paths of three or fewer characters are rejected outright, so short roots such as "/" or
        // "C:\" are never passed to the recursive delete below.
        if (file.getPath().length() <= 3) {
            throw new IllegalArgumentException("Path length is too short");
        }
        // A plain delete succeeds for files and empty directories; only a non-empty directory
        // falls through to the recursive branch.
        boolean successful = file.delete();
        if (successful) {
            return true;
        }
        if (!file.isDirectory()) {
            return false;
        }

        // recursive delete
        File[] files = file.listFiles();
        // Child results are ignored here; the final delete of the directory reports whether
        // everything inside was actually removed.
        for (int i = 0; i < files.length; i++) {
            delete(files[i]);
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * Returns file itself when it is free, otherwise the first free numbered sibling: with
     * "report.txt" and "report(2).txt" both present, the loop tries index 2, then 3, and returns
     * "report(3).txt".
     */
    public static File getNoneExistingFile(File file) {
        if (!file.exists())
            return file;
        int i = 2;
        while (true) {
            File res = getFileSequence(file, i);
            if (!res.exists())
                return res;
            i++;
        }
    }

    public static File getFileSequence(File file, int index) {
        String ext = getFileExt(file);
        // A name without a dot (null) and a name ending in a dot ("") both get no extension, so
        // "a." with index 2 becomes "a(2)".
        String pointAndExt = ext == null || ext.length() == 0 ? "" : "." + ext;
        String name = getNameWithoutExt(file);
        return new File(file.getParent(), name + "(" + index + ")" + pointAndExt);
    }

    public static String getFileExt(File file) {
        return getFileExt(file.getName());
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "README" gives null, and "a."
     * gives the empty string.
     */
    public static String getFileExt(String name) {
        int lastPointPos = name.lastIndexOf('.');
        if (lastPointPos == -1)
            return null;
        if (lastPointPos == name.length() - 1)
            return "";
        return name.substring(lastPointPos + 1);
    }

    /**
     * Cuts at the last '.' anywhere in the string, so a dot in a directory part counts too:
     * "dir.v1/file" gives "dir".
     */
    public static String getPathWithoutExt(String path) {
        int lastPointPos = path.lastIndexOf('.');
        if (lastPointPos == -1)
            return path;
        return path.substring(0, lastPointPos);
    }

    public static String getNameWithoutExt(String path) {
        return getNameWithoutExt(new File(path));
    }

    /**
     * Applies the cut to the name only, so "/x.y/report.txt" gives "report".
     */
    public static String getNameWithoutExt(File file) {
        return getPathWithoutExt(file.getName());
    }

    public static File getFileWithOtherExtension(File file, String newExtension) {
        return new File(getPathWithOtherExtension(file.getPath(), newExtension));
    }

    /**
     * Appends the new extension after removing the old one: "a/b.txt" with "md" gives "a/b.md",
     * and "a/b" with "md" also gives "a/b.md".
     */
    public static String getPathWithOtherExtension(String path, String newExtension) {
        return getPathWithoutExt(path) + "." + newExtension;
    }

    public static String getShortPath(String path) {
        return getShortPath(new File(path));
    }

    /**
     * Created on first use on Windows and reused for every later call.
     */
    private static NativeFunction kernel32GetShortPathNameANativeFunction = null;

    /**
     * On Windows asks GetShortPathNameA for the short form of the path, written into a
     * 128-character buffer whose capacity is passed as the last argument; other systems get the
     * path unchanged.
     */
    public static String getShortPath(File file) {
        if (SystemUtils.IS_MS_WINDOWS) {
            if (kernel32GetShortPathNameANativeFunction == null) {
                kernel32GetShortPathNameANativeFunction = new NativeFunction("kernel32", "GetShortPathNameA");
            }
            final StringBuffer shortPath = new StringBuffer(128);
            kernel32GetShortPathNameANativeFunction.invokeInt(file.getPath(), shortPath, new Integer(128));
            return shortPath.toString();
        } else {
            return file.getPath();
        }
    }

    private static NativeFunction kernel32GetFileTimeNativeFunction = null;

    /**
     * Returns Long.MIN_VALUE on systems other than Windows, and when the file can not be opened.
     */
    public static long getCreationTime(File file) {
        long res = Long.MIN_VALUE;

        if (SystemUtils.IS_MS_WINDOWS) {
            if (kernel32GetFileTimeNativeFunction == null) {
                kernel32GetFileTimeNativeFunction = new NativeFunction("kernel32", "GetFileTime");
            }

            // The handle is opened with backup semantics, so this works for directories as well as
            // files.
            final int handle = createFileHandle(file);
            // INVALID_HANDLE_VALUE: the file could not be opened, so there is no time to read.
            if (handle == -1)
                return res;

            long[] microsoftTime = new long[1];
            // The array receives the creation time; the zero arguments pass null for the
            // last-access and last-write times, which are not requested.
            final int res2 = kernel32GetFileTimeNativeFunction.invokeInt(new Integer(handle), microsoftTime, new Integer(0), new Integer(0));
            assert (res2 != 0);

            // Closed before the conversion so the handle is released as soon as the raw time has
            // been read.
            closeFileHandle(handle);

            // The raw Windows file time is converted to Java time by DateUtils.
            res = DateUtils.toTimeFromMicrsoftWindowFileTime(microsoftTime[0]);
        }

        return res;
    }

    private static NativeFunction kernel32CreateFileNativeFunction = null;

    /**
     * Returns 0 without opening anything on other systems; on Windows returns the raw CreateFileA
     * result, -1 on failure, and any other handle must be released with closeFileHandle.
     */
    public static int createFileHandle(File file) {
        int res = 0;

        if (SystemUtils.IS_MS_WINDOWS) {
            if (kernel32CreateFileNativeFunction == null) {
                kernel32CreateFileNativeFunction = new NativeFunction("kernel32", "CreateFileA");
            }

            // reads file's metadata (time)

            // Read access and full sharing, so a read-only file or one that another process has
            // open for writing can still be opened.
            final int GENERIC_READ = 0x80000000;

            final int FILE_SHARE_READ = 0x00000001;
            final int FILE_SHARE_WRITE = 0x00000002;
            final int FILE_SHARE_DELETE = 0x00000004;

            // Backup semantics let CreateFile open a directory handle, which a plain open refuses.
            final int FILE_FLAG_BACKUP_SEMANTICS = 0x02000000;
            final int OPEN_EXISTING = 3;

            // The zero arguments are a null security descriptor and no template file;
            // OPEN_EXISTING means a missing path fails instead of being created.
            res = kernel32CreateFileNativeFunction.invokeInt(file.getPath(), new Integer(GENERIC_READ),
                    new Integer(FILE_SHARE_READ | FILE_SHARE_WRITE | FILE_SHARE_DELETE), new Integer(0),
                    new Integer(OPEN_EXISTING), new Integer(FILE_FLAG_BACKUP_SEMANTICS), new Integer(0));

        }

        return res;
    }

    private static NativeFunction kernel32CloseHandle = null;

    /**
     * Does nothing on systems other than Windows, matching createFileHandle, which opens nothing
     * there.
     */
    public static void closeFileHandle(int fileHandle) {
        if (SystemUtils.IS_MS_WINDOWS) {
            if (kernel32CloseHandle == null) {
                kernel32CloseHandle = new NativeFunction("kernel32", "CloseHandle");
            }
            kernel32CloseHandle.invokeInt(new Integer(fileHandle));
        }
    }

    /**
     * Reads the text from the given file.
     *
     * @param file the file to read
     * @return never null
     */
    public static String getText(File file) throws IOException {
        return readText(file);
    }

    public static String readText(String path) throws IOException {
        return readText(new File(path));
    }

    public static String readText(File file) throws IOException {
        // The whole file is read into memory first, and the bytes and the File are then handed to
        // IOUtils for the conversion to a String.
        return IOUtils.readText(readBytes(file), file);
    }

    public static String readText(String path, String charSetName) throws IOException {
        return readText(new File(path), charSetName);
    }

    public static String readText(File file, String charSetName) throws IOException {
        return IOUtils.readText(new FileInputStream(file), charSetName, file);
    }

    /**
     * Reads the text from the given file. In case of
     * an exception we wrap this in a RuntimeException and save the trouble of
     * catching IOExceptions.
     *
     * @param file the file to read
     * @return never null
     */
    public static String getTextContent(File file) {
        // Only IOException is wrapped, and it becomes the cause of the RuntimeException.
        try {
            return readText(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String readFirstLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // Returns null for an empty file; the reader is closed whether or not reading fails.
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public static String readFirstLine(String path) throws IOException {
        return readFirstLine(new File(path));
    }

    public static String readLastLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String res = null;
            String newLine;
            // Reads every line and keeps only the latest one, so the whole file is scanned and an
            // empty file gives null.
            while ((newLine = reader.readLine()) != null) {
                res = newLine;
            }
            return res;
        } finally {
            reader.close();
        }
    }

    public static String[] readAllLines(String path) throws IOException {
        return readAllLines(new File(path));
    }

    /**
     * The reader is handed to IOUtils.readAllLines, which does the reading.
     */
    public static String[] readAllLines(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        return IOUtils.readAllLines(reader);
    }

    public static String readLastLine(String path) throws IOException {
        return readLastLine(new File(path));
    }

    public static void writeText(String path, String text) throws IOException {
        writeText(new File(path), text);
    }

    /**
     * FileOutputStream creates the file or truncates an existing one before IOUtils writes the
     * text.
     */
    public static void writeText(File file, String text) throws IOException {
        IOUtils.writeText(new FileOutputStream(file), text);
    }

    public static void writeText(String path, String charsetName, String text) throws IOException {
        writeText(new File(path), charsetName, text);
    }

    public static void writeText(File file, String charsetName, String text) throws IOException {
        IOUtils.writeText(new FileOutputStream(file), charsetName, text);
    }

    /**
     * Writes the text to the given file. In case of an exception we wrap this
     * in a RuntimeException and save the trouble of catching IOExceptions.
     *
     * @param file the file to write
     */
    public static void writeTextFile(File file, String text) {
        // Any Exception is caught, including runtime ones; its stack trace goes to standard error
        // and the thrown RuntimeException carries no message or cause.
        try {
            writeText(file, text);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public static byte[] getBytes(String path) throws IOException {
        return readBytes(path);
    }

    public static byte[] getBytes(File file) throws IOException {
        return readBytes(file);
    }

    public static byte[] readBytes(String path) throws IOException {
        return readBytes(new File(path));
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            // The array is sized from the length on disk, and readNBytes fills it, so the whole
            // file is held in memory at once.
            byte[] res = new byte[(int) file.length()];

            // readNBytes goes on reading until the array is full or the file ends.
            int byteCount = inputStream.readNBytes(res, 0, res.length);
            assert byteCount == res.length;

            return res;
        } finally {
            inputStream.close();
        }
    }

    public static void writeBytes(String path, byte[] contents) throws IOException {
        writeBytes(new File(path), contents);
    }

    /**
     * Null contents are refused before the file is opened, so an existing file is not truncated in
     * that case.
     */
    public static void writeBytes(File file, byte[] contents) throws IOException {
        if (contents == null)
            throw new IllegalArgumentException("contents == null");

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(contents);
        } finally {
            outputStream.close();
        }
    }

    public static File[] searchDirectoryStructure(String startDirectory, String pattern) {
        return searchDirectoryStructure(new File(startDirectory), pattern);
    }

    public static File[] searchDirectoryStructure(File startDirectory, String pattern) {
        return searchDirectoryStructure(startDirectory, pattern, false);
    }

    /**
     * Walks the tree depth first and returns every regular file whose name matches the pattern;
     * with includeEmptyDirs, a subdirectory that yields no matches is returned in place of its
     * contents.
     */
    public static File[] searchDirectoryStructure(File startDirectory, String pattern, boolean includeEmptyDirs) {
        if (!startDirectory.exists()) {
            throw new IllegalArgumentException(startDirectory + " does not exists");
        }
        if (!startDirectory.isDirectory()) {
            throw new IllegalArgumentException(startDirectory + "\nis not a directory");
        }
        final ArrayList list = new ArrayList();
        // The pattern is tested against file names only, never against directory names or full
        // paths.
        final WildcardMatch match = new WildcardMatch(pattern);
        File[] files = startDirectory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                final File[] extraFiles = searchDirectoryStructure(file, pattern, includeEmptyDirs);
                // A subtree counts as empty when it yields no matches at all, even if it holds
                // non-matching files.
                if (extraFiles.length == 0) {
                    if (includeEmptyDirs) {
                        list.add(file);
                    }
                } else {
                    for (int j = 0; j < extraFiles.length; j++) {
                        list.add(extraFiles[j]);
                    }
                }
            } else {
                if (match.matches(file.getName())) {
                    list.add(file);
                }
            }
        }
        return (File[]) list.toArray(new File[list.size()]);
    }

    public static File getAbsoluteFile(String path, File rootDir) {
        if (path == null)
            return null;
        return getAbsoluteFile(new File(path), rootDir);
    }

    /**
     * null gives null, and an absolute file is returned unchanged. Each leading ".." moves rootDir
     * up one level and drops three characters: "../../a.txt" against "/x/y/z" gives "/x/a.txt", and
     * ".." gives "/x/y".
     */
    public static File getAbsoluteFile(File file, File rootDir) {
        if (file == null)
            return null;
        if (file.isAbsolute())
            return file;
        String path = file.getPath();
        while (path.startsWith("..")) {
            rootDir = rootDir.getParentFile();
            // Math.min lets a bare ".." of two characters be consumed without overrunning the
            // string.
            path = path.substring(Math.min(3, path.length()));
        }
        return new File(rootDir, path);
    }

    /**
     * Turns an absolute file below rootDir into a path relative to it; a null argument gives null,
     * and relative files or files outside rootDir are returned unchanged.
     */
    public static File getRelativeFile(File file, File rootDir) {
        if (file == null)
            return null;
        if (rootDir == null)
            return null;
        if (!file.isAbsolute()) {
            return file;
        }

        String rootPath = rootDir.getAbsolutePath();
        String filePath = file.getAbsolutePath();

        // Only a file below rootDir (its path and a separator) is made relative, to the part after
        // that separator, which getAbsoluteFile resolves against rootDir again.
        if (filePath.startsWith(rootPath + File.separator)) {
            String relativePath = filePath.substring(rootPath.length() + 1);
            return new File(relativePath);
        }

        return file;
    }

    /**
     * Rejects exactly nine characters: backslash, slash, colon, asterisk, question mark, double
     * quote, less-than, greater-than and vertical bar; every other character, control characters
     * included, is accepted.
     */
    public static boolean isValidFileNameChar(char ch) {
        switch (ch) {
            case '\\':
            case '/':
            case ':':
            case '*':
            case '?':
            case '\"':
            case '<':
            case '>':
            case '|':
                return false;
            default:
                return true;
        }
    }

    /**
     * An empty name passes, since there are no characters to reject.
     */
    public static boolean isValidFileName(String fileName) {
        for (int i = 0; i < fileName.length(); i++)
            if (!isValidFileNameChar(fileName.charAt(i)))
                return false;
        return true;
    }

    /**
     * Each rejected character is replaced one for one, so the length is kept: "a:b?.txt" with '_'
     * gives "a_b_.txt". A name with nothing to replace is returned as the same String.
     */
    public static String replaceInvalidFileNameChars(String name, char newChar) {
        if (isValidFileName(name))
            return name;
        final char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (!isValidFileNameChar(ch))
                chars[i] = newChar;
        }
        return new String(chars);
    }

    /**
     * An absolute file is returned only if it exists; a relative file is resolved against each
     * directory in order through getAbsoluteFile, so leading ".." parts apply per directory, and
     * the first existing result wins.
     */
    public static File searchFile(File file, File[] dirs) {
        if (file.isAbsolute() && file.exists())
            return file;
        if (file.isAbsolute())
            return null;
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            File res = getAbsoluteFile(file, dir);
            if (res.exists())
                return res;
        }
        return null;
    }

    public static File[] getDirs(String searchPath) {
        // Splits on the platform path separator, ';' on Windows and ':' elsewhere, and makes one
        // File for each piece.
        final String[] paths = TextUtils.splitString(searchPath, File.pathSeparatorChar);
        final File[] res = new File[paths.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = new File(paths[i]);
        }
        return res;
    }

    public static boolean binaryEquals(File file1, File file2) throws IOException {
        // Comparing lengths first avoids reading either file when the sizes already differ;
        // otherwise both are loaded whole and compared byte by byte.
        if (file1.length() != file2.length())
            return false;
        byte[] bytes1 = readBytes(file1);
        byte[] bytes2 = readBytes(file2);
        return Arrays.equals(bytes1, bytes2);
    }

    public static File getCurrentDir() {
        // "x" is only resolved against the working directory and never touched on disk, so its
        // parent is the current directory whether or not "x" exists.
        return new File("x").getAbsoluteFile().getParentFile();
    }

    public static void truncate(File file, long size) throws IOException {
        // Files already at the requested size are left untouched; RandomAccessFile.setLength can
        // also extend a shorter file.
        if (file.length() == size)
            return;
        // Mode "rw" creates the file if it is missing.
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        try {
            randomAccessFile.setLength(size);
        } finally {
            randomAccessFile.close();
        }
    }

    /**
     * Treats a file as in use when it cannot be renamed: it is renamed to a sibling temporary name
     * and, on success, renamed straight back. A missing file is reported as not in use.
     */
    public static boolean isInUse(File file) {
        if (!file.exists())
            return false;
        File tempFile = new File(file + ".5343212231");
        // Removes any leftover file with the temporary name so it cannot block the probe rename.
        tempFile.delete();
        boolean successful = file.renameTo(tempFile);
        if (!successful)
            return true;
        tempFile.renameTo(file);
        return false;
    }

    public static long size(File[] files) {
        long res = 0;
        for (int i = 0; i < files.length; i++)
            res += size(files[i]);
        return res;
    }

    /**
     * Regular files give their length and directories the recursive sum of their contents;
     * anything else, such as a missing path, counts as 0.
     */
    public static long size(File file) {
        if (file.isFile())
            return file.length();
        if (!file.isDirectory())
            return 0L;
        long res = 0;
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++)
            res += size(files[i]);
        return res;
    }

    /**
     * Compares the absolute and canonical paths after removing one trailing '.', '/' or '\\' and
     * upper-casing a drive letter. Paths of different lengths, for example through links or ".."
     * parts, and failures of getCanonicalPath give true; false only when the paths are the same
     * length but differ, such as in letter case.
     */
    public static boolean caseEqualsIgnoringDriveLetter(File file) {
        try {
            String path = file.getAbsolutePath();
            String canonicalPath = file.getCanonicalPath();

            path = removeDecoration(path);
            canonicalPath = removeDecoration(canonicalPath);
            if (path.length() != canonicalPath.length())
                return true;

            path = driveLetterToUpperCase(path);
            canonicalPath = driveLetterToUpperCase(canonicalPath);

            return path.equals(canonicalPath);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Only a letter followed by ':' at index 1 is changed: "c:\a" gives "C:\a", while "/c:" and
     * "c" are returned as they are.
     */
    public static String driveLetterToUpperCase(String path) {
        if (path.length() < 2)
            return path;
        if (path.charAt(1) != ':')
            return path;
        char driveLetter = path.charAt(0);
        if (Character.isUpperCase(driveLetter))
            return path;
        else
            return Character.toUpperCase(driveLetter) + path.substring(1);
    }

    /**
     * Removes at most one trailing '.', '/' or '\\': "C:\dir\" gives "C:\dir", while "C:\dir\\."
     * loses only the dot.
     */
    private static String removeDecoration(String path) {
        if (path.length() == 0)
            return path;
        char lastChar = path.charAt(path.length() - 1);
        boolean decorated = lastChar == '.' ||
                lastChar == '/' ||
                lastChar == '\\';
        if (!decorated)
            return path;
        return path.substring(0, path.length() - 1);
    }

    public static File createDirectories(String path) {
        try {
            // Canonicalizing first removes "." and ".." parts before the directories are created;
            // a failure there gives null.
            File dir = new File(path).getCanonicalFile();
            // The mkdirs result is not checked, so the returned directory may still not exist.
            dir.mkdirs();
            return dir;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sums the lengths of the given entries only, without recursing; directories are skipped.
     */
    public static long getTotalFileLength(File[] files) {
        long res = 0;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory()) { // skip directories
                res += file.length();
            }
        }
        return res;
    }
}
