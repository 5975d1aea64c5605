/*
 * Packs files into zip archives and unpacks zip archives into a directory, preserving each entry's
 * modification time. When packing, each entry's name is the file's path relative to a base
 * directory, always written with '/' separators. When unpacking, every entry's destination is
 * checked against the output directory before anything is written. The stream-based methods leave
 * their streams open, and the File-based wrappers open and close them around those calls.
 */
package nl.ixvodex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    /**
     * Copy buffer size for zipFiles and unzipFiles; the shorter copy overload uses 1024 bytes
     * instead.
     */
    static final int BUFFER_SIZE = 8192;

    private ZipUtils()
    {
    }

    /**
     * Zip a collection of files. The file names will be relative to the given basedir.
     *
     * @param inputFiles  The fils that must be putten in the output zip.
     * @param baseDirectory The basedir, wich becomes the 'root' of the zip.
     * @param outputZipFile The output zip.
     * @throws java.io.IOException when something goes wrong.
     */
    public static void zipFiles(File[] inputFiles, File baseDirectory, File outputZipFile) throws IOException
    {
        // This method owns the stream, and the finally block closes it so the file handle is
        // released even if zipping fails.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputZipFile)));

        try
        {
            zipFiles(inputFiles, baseDirectory, zipOutputStream);
        }
        finally
        {
            zipOutputStream.close();
        }
    }

    public static void zipFiles(File inputDir, ZipOutputStream zipOutputStream) throws IOException
    {
        File[] files = FileUtils.searchDirectoryStructure(inputDir, "*.*", true);
        zipFiles(files, inputDir, zipOutputStream);
    }


    /**
     * Zip a collection of files. The file names will be relative to the given basedir.
     *
     * @param inputFiles         The fils that must be putten in the output zip.
     * @param baseDir         The basedir, which becomes the 'root' of the zip.
     * @param zipOutputStream The zip output stream.
     * @throws java.io.IOException when something goes wrong.
     */
    public static void zipFiles(File[] inputFiles, File baseDir, ZipOutputStream zipOutputStream) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];

        // Sort the entries to give the zip file a nice structure.
        inputFiles = inputFiles.clone();
        // The array is cloned so the caller's array keeps its order. Sorting by path puts a
        // directory before the paths it prefixes, so its entry comes first.
        Arrays.sort(inputFiles);

        // Backslashes become '/' so that the prefix check and the entry names use zip's separator
        // on every platform.
        String baseDirPath = baseDir.getPath().replace('\\', '/');
        for (int i = 0; i < inputFiles.length; i++)
        {
            File file = inputFiles[i];
            String path = file.getPath().replace('\\', '/');
            // This is a string prefix test on the normalised paths, not on canonical paths.
            if (!path.startsWith(baseDirPath))
                throw new IllegalArgumentException("file not in basedir\n" + file);
            if (file.isDirectory())
                path += '/';
            // The +1 skips the separator after the base path. For example, base "out/data" and
            // file "out/data/img/a.png" give "img/a.png", and the directory "out/data/img" gives
            // "img/".
            String entryName = path.substring(baseDirPath.length() + 1, path.length());
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTime(file.lastModified());
            zipOutputStream.putNextEntry(entry);
            // Directory entries carry no data; the trailing '/' added above marks them as
            // directories.
            if (!file.isDirectory())
            {
                InputStream sourceStream = new FileInputStream(file);
                try
                {
                    // One buffer is reused for every file. Each entry is finished by the next
                    // putNextEntry or by closing the stream.
                    IOUtils.copy(sourceStream, zipOutputStream, buffer);
                }
                finally
                {
                    sourceStream.close();
                }
            }
        }
    }

    public static void copy(File inputFile, String name, ZipOutputStream zipOutputStream) throws IOException
    {
        copy(inputFile, name, zipOutputStream, new byte[1024]);
    }

    public static void copy(File inputFile, String name, ZipOutputStream zipOutputStream, byte[] buffer) throws IOException
    {
        InputStream inputStream = new FileInputStream(inputFile);
        try
        {
            copy(inputStream, name, inputFile.lastModified(), zipOutputStream, buffer);
        }
        finally
        {
            inputStream.close();
        }
    }

    /**
     * Writes a single entry. The input stream and the open entry are left for the caller to close
     * or finish.
     */
    public static void copy(InputStream inputStream, String name, long lastModified, ZipOutputStream zipOutputStream, byte[] buffer) throws IOException
    {
        ZipEntry zipEntry = new ZipEntry(name);
        zipEntry.setTime(lastModified);
        zipOutputStream.putNextEntry(zipEntry);
        IOUtils.copy(inputStream, zipOutputStream, buffer);
    }

    /**
     * Opening a ZipFile reads the archive's entry directory and throws an IOException if it is
     * malformed. Only that listing is walked; entry data is never read.
     */
    public static void validateZipFile(File file) throws IOException
    {
        if ( file.isDirectory() )
        {
            throw new IOException( "This is directory, not a zip file." );
        }
        ZipFile zip = new ZipFile(file);
        try
        {
            Enumeration e = zip.entries();
            while ( e.hasMoreElements() )
            {
                e.nextElement();
            }
        }
        finally
        {
            zip.close();
        }
    }

    public static void unzipFiles(File zipInputFile, File outputDir) throws IOException
    {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipInputFile)));
        try
        {
            unzipFiles(zipInputStream, outputDir);
        }
        finally
        {
            zipInputStream.close();
        }
    }

    public static File[] unzipFiles(ZipInputStream zipInputStream, File outputDir) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];

        // The canonical form resolves ".." and links, so the check below compares real locations.
        String outputDirPath = outputDir.getCanonicalPath();
        List res = new ArrayList();
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null)
        {
            String entryName = entry.getName();
            final String fileName;
            // Directory entry names end in '/'. For example, "img/" becomes "img".
            if (entry.isDirectory())
                // Remove trailing slash.
                fileName = entryName.substring(0, entryName.length() - 1);
            else
                fileName = entryName;
            File file = new File(outputDir, fileName);
            // Reject entries that would end up outside the output directory.
            String canonicalPath = file.getCanonicalPath();
            // With output directory /tmp/out, the entry "../etc/x" resolves to /tmp/etc/x and is
            // rejected. Appending the separator stops /tmp/outer from passing the check.
            if (!canonicalPath.equals(outputDirPath) && !canonicalPath.startsWith(outputDirPath + File.separator))
                throw new IOException("Zip entry is outside of the output directory: " + entryName);
            res.add(file);
            if (entry.isDirectory())
            {
                if (!file.exists())
                    file.mkdirs();
            }
            else
            {
                // Parent directories are created here because a file entry may arrive without
                // earlier entries for its directories.
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                OutputStream outputStream = new FileOutputStream(file);
                try
                {
                    // Reading from the zip stream stops at the end of the current entry, so the
                    // zip stream stays usable for the next getNextEntry.
                    IOUtils.copy(zipInputStream, outputStream, buffer);
                }
                finally
                {
                    outputStream.close();
                }
                // A time of -1 means the entry has no recorded time.
                if (entry.getTime() != -1)
                    file.setLastModified(entry.getTime());
            }
        }
        // Returns the files and directories in archive order.
        return (File[]) res.toArray(new File[res.size()]);
    }
}
