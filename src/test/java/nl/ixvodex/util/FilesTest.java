/*
 * Exercises IOUtils, FileUtils, WildcardFileFilter, ZipUtils and ExclusiveFileLock on real files
 * in fresh temporary folders. tempDir and tree build the inputs. The sizes, search results and zip
 * entry lists below all count on tree's fixed layout of one text file, one two-byte file and one
 * empty folder. Each test stands alone, and temporary folders are left behind except where delete
 * itself is under test. The lock test starts a second JVM running a single-file source program, so
 * the lock is contested by another process and not just by another thread.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Jobs 2.6 to 2.12: stream and text I/O, the file system, searching, filters, zip, file locks.
 */
public class FilesTest {

    static File tempDir() throws IOException {
        return Files.createTempDirectory("files").toFile();
    }

    /** base/a/x.txt, base/r.dat and the empty folder base/a/e */
    static File tree() throws IOException {
        File base = tempDir();
        new File(base, "a/e").mkdirs();
        FileUtils.writeText(new File(base, "a/x.txt"), "x");
        FileUtils.writeBytes(new File(base, "r.dat"), new byte[]{1, 2});
        return base;
    }

    @Test
    public void streamsAndText() throws IOException {
        // readText is expected to turn CRLF endings into \n and to drop the final line break.
        assertEquals("a\nb", IOUtils.readText("a\r\nb\r\n".getBytes("UTF-8"), "loc"));
        // The three leading bytes do not reach the text, and the remaining bytes are read as
        // UTF-8, giving two characters from three bytes.
        assertEquals("hé", IOUtils.readText(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', (byte) 0xC3, (byte) 0xA9}, "loc"));
        assertEquals("", IOUtils.readText(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "loc"));
        // An XML declaration naming ISO-8859-1 is expected to switch the decoding, so the single
        // byte after ?> comes back as é.
        assertTrue(IOUtils.readText("<?xml encoding=\"ISO-8859-1\"?>é".getBytes("ISO-8859-1"), "loc").endsWith("?>é"));
        try {
            // A final byte that is not valid UTF-8 must raise IOException instead of being
            // replaced.
            IOUtils.readText(new byte[]{'c', 'a', 'f', (byte) 0xE9}, "loc");
            fail("bad last byte read");
        } catch (IOException e) {
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies exactly 2 of the 3 bytes through a one-byte buffer, so the count limit, not the
        // buffer size, ends the copy.
        IOUtils.copy(new ByteArrayInputStream(new byte[]{1, 2, 3}), out, 2, new byte[1]);
        assertArrayEquals(new byte[]{1, 2}, out.toByteArray());
        out.reset();
        // This stream returns at most two bytes per read, so copying five bytes through a
        // four-byte buffer takes several short reads that copy must keep filling.
        IOUtils.copy(new java.io.FilterInputStream(new ByteArrayInputStream(new byte[5])) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 2));
            }
        }, out, 5, new byte[4]);
        assertEquals(5, out.size());
        out.reset();
        // writeText ends the text with a line break, as the decoded a\nb\n shows.
        IOUtils.writeText(out, "UTF-16BE", "a\nb");
        assertEquals("a\nb\n", new String(IOUtils.readBytes(new ByteArrayInputStream(out.toByteArray())), "UTF-16BE"));
        // isXml looks for the declaration at the given offset: it is found at 2 but not at 1.
        assertTrue(IOUtils.isXml("xx<?xml".getBytes(), 2));
        assertFalse(IOUtils.isXml("<?xml".getBytes(), 1));
        try {
            // Asking for 2 bytes from a 1-byte stream must end in EOFException rather than in a
            // short copy.
            IOUtils.copy(new ByteArrayInputStream(new byte[1]), out, 2, new byte[4]);
            fail();
        } catch (java.io.EOFException expected) {
        }
    }

    @Test
    public void wholeFileText() throws IOException {
        File f = new File(tempDir(), "t.txt");
        // Like the stream form, the file form adds a final line break, which readText then drops
        // again.
        FileUtils.writeText(f, "line1\nline2");
        assertEquals("line1\nline2\n", new String(FileUtils.readBytes(f), "UTF-8"));
        assertEquals("line1\nline2", FileUtils.readText(f));
        assertEquals("line1", FileUtils.readFirstLine(f));
        assertEquals("line2", FileUtils.readLastLine(f));
        assertArrayEquals(new String[]{"line1", "line2"}, FileUtils.readAllLines(f));
        // The three-argument forms take the charset name as the middle argument.
        FileUtils.writeText(f, "ISO-8859-1", "é");
        assertEquals("é", FileUtils.readText(f, "ISO-8859-1"));
    }

    @Test
    public void fileSystem() throws IOException {
        File base = tree();
        File copy = new File(tempDir(), "copy");
        // The whole folder is copied; size sums file lengths, where x.txt holds x plus the added
        // line break (2 bytes) and r.dat holds 2 bytes, giving 4.
        FileUtils.copy(base, copy);
        assertEquals(4L, FileUtils.size(copy));
        assertTrue(FileUtils.binaryEquals(new File(base, "r.dat"), new File(copy, "r.dat")));
        File moved = new File(copy.getParentFile(), "moved");
        FileUtils.move(copy, moved);
        assertFalse(copy.exists());
        assertTrue(new File(moved, "a/e").isDirectory());
        File r = new File(moved, "r.dat");
        // Cuts r.dat from 2 bytes down to 1.
        FileUtils.truncate(r, 1);
        assertEquals(1L, r.length());
        assertFalse(FileUtils.isInUse(r));
        // Since r.dat exists, the next free name inserts (2) before the extension.
        assertEquals(new File(moved, "r(2).dat"), FileUtils.getNoneExistingFile(r));
        assertTrue(FileUtils.delete(moved));
        assertFalse(moved.exists());

        assertEquals("gz", FileUtils.getFileExt("a.tar.gz"));
        assertNull(FileUtils.getFileExt("README"));
        // getFileSequence inserts (n) before the extension and keeps the parent folder.
        assertEquals(new File("d/r(4).csv"), FileUtils.getFileSequence(new File("d/r.csv"), 4));
        assertEquals(new File("data(2).txt"), FileUtils.getFileSequence(new File("data.txt"), 2));
        // Each .. climbs one level from /x/y/z, landing in /x.
        assertEquals(new File("/x/a.txt"), FileUtils.getAbsoluteFile(new File("../../a.txt"), new File("/x/y/z")));
        File root = new File("/x/y");
        // getRelativeFile and getAbsoluteFile must undo each other against the same root.
        assertEquals(new File("/x/y/a.txt"), FileUtils.getAbsoluteFile(FileUtils.getRelativeFile(new File("/x/y/a.txt"), root), root));
        // Here getShortPath is expected to return the path unchanged, getCreationTime to return
        // Long.MIN_VALUE and createFileHandle to return 0.
        assertEquals("/srv/x", FileUtils.getShortPath("/srv/x"));
        assertEquals(Long.MIN_VALUE, FileUtils.getCreationTime(r));
        assertEquals(0, FileUtils.createFileHandle(r));
        try {
            // delete refuses a path as short as /a with an IllegalArgumentException carrying this
            // exact message.
            FileUtils.delete(new File("/a"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Path length is too short", e.getMessage());
        }
    }

    /**
     * Copies the files into a new list and sorts them by File's natural order, so the assertions
     * do not depend on the order in which results are returned.
     */
    static List<File> sorted(File[] files) {
        List<File> res = new ArrayList<File>(Arrays.asList(files));
        Collections.sort(res);
        return res;
    }

    @Test
    public void searchAndFilter() throws IOException {
        File base = tree();
        // The pattern also finds matches in subfolders; with true, the three-argument form also
        // lists the empty folder a/e.
        assertEquals(Arrays.asList(new File(base, "a/x.txt")), sorted(FileUtils.searchDirectoryStructure(base, "*.txt")));
        assertEquals(Arrays.asList(new File(base, "a/e"), new File(base, "a/x.txt")),
                sorted(FileUtils.searchDirectoryStructure(base, "*.txt", true)));
        // *.* matches both files and neither folder.
        assertEquals(2, FileUtils.searchDirectoryStructure(base, "*.*").length);

        // Matching ignores case; ? stands for one character and * for any run of characters.
        assertTrue(new WildcardFileFilter("*.gmo").accept(new File("map.GMO")));
        assertFalse(new WildcardFileFilter("*.gmo").accept(new File("map.gif")));
        assertTrue(new WildcardFileFilter("?a*.g??").accept(new File("mapx.gif")));
        // An empty pattern accepts everything, and a pattern ending in a dot matches any extension
        // for that base name.
        assertTrue(new WildcardFileFilter("").accept(new File("any.thing")));
        assertTrue(new WildcardFileFilter("abc.").accept(new File("abc.txt")));
        assertFalse(new WildcardFileFilter("abc.").accept(new File("abd.txt")));
        assertEquals(Arrays.asList(new File(base, "r.dat")), Arrays.asList(base.listFiles(new WildcardFileFilter("*.dat"))));
    }

    @Test
    public void zipAndUnzip() throws IOException {
        File base = tree();
        File zip = new File(tempDir(), "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are named relative to base, and copy adds one more entry under a chosen
            // name; the try block closes the stream so the archive is complete before validation.
            ZipUtils.zipFiles(base, out);
            ZipUtils.copy(new File(base, "r.dat"), "extra/r.dat", out);
        }
        ZipUtils.validateZipFile(zip);
        List<String> names = new ArrayList<String>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) names.add(entry.getName());
        }
        // The expected order is the write order, with the empty folder stored as an entry ending
        // in /.
        assertEquals(Arrays.asList("a/e/", "a/x.txt", "r.dat", "extra/r.dat"), names);
        File out = tempDir();
        ZipUtils.unzipFiles(zip, out);
        assertEquals("x", FileUtils.readText(new File(out, "a/x.txt")));
        assertTrue(new File(out, "a/e").isDirectory());
        try {
            // A two-byte file that is not a zip must fail validation with IOException.
            ZipUtils.validateZipFile(new File(base, "r.dat"));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void unzipRejectsEntriesOutsideTheFolder() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The .. in this name would place the file beside the output folder if the entry were
            // extracted unchecked.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write('x');
        }
        File dir = new File(tempDir(), "out");
        try {
            ZipUtils.unzipFiles(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())), dir);
            fail();
        } catch (IOException e) {
            // Extraction must stop with an IOException that names the entry, and no file may
            // appear next to dir.
            assertEquals("Zip entry is outside of the output directory: ../evil.txt", e.getMessage());
        }
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void exclusiveLockBetweenProcesses() throws Exception {
        File dir = tempDir();
        ExclusiveFileLock lock = new ExclusiveFileLock(new File(dir, "lock"));
        // This process now holds the lock, so the probe below must fail to get it.
        assertTrue(lock.tryLock());
        File probe = new File(dir, "Probe.java");
        // The probe exits with 0 when it gets the lock and with 3 when it does not, and the parent
        // reads that as the exit status.
        FileUtils.writeText(probe, "public class Probe { public static void main(String[] a) throws Exception {"
                + " System.exit(new nl.ixvodex.util.ExclusiveFileLock(new java.io.File(a[0])).tryLock() ? 0 : 3); } }");
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Only target/classes is on the probe's class path, and passing a .java path makes java
        // compile and run that single source file.
        String[] command = {java, "-cp", new File("target/classes").getAbsolutePath(), probe.getPath(), new File(dir, "lock").getPath()};
        assertEquals(3, new ProcessBuilder(command).inheritIO().start().waitFor());
        // After release, the same command must get the lock.
        lock.release();
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        try {
            // A lock file in a missing folder must fail with FileNotFoundException.
            new ExclusiveFileLock(new File(dir, "none/lock"));
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
        // getFile is expected to return the name as a plain relative File.
        assertEquals(new File("lock"), new ExclusiveFileLock("lock").getFile());
    }
}
