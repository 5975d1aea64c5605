/*
 * Checks small helpers whose results can be fixed exactly. They are XManifest build info parsed
 * from manifest text, MainMethodArgs lookup by argument name and its error messages, and
 * ExceptionUtils cause-chain text. EventCodeHelper splitting, ThreadUtils.DEAD_THREAD and
 * EnumUtils are checked too. Error cases go through assertMessage, which demands an
 * IllegalArgumentException with an exact message.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Jobs 1.4 and 1.12 to 1.16: manifest, arguments, exceptions, event codes, dead thread, enums.
 */
public class HelpersTest {

    @Test
    public void manifestBuildInfo() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // The build time text carries no zone, so the default zone is set to UTC to give a fixed
        // epoch value, and it is put back in finally so other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            XManifest manifest = new XManifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n"
                    + "Sources-Version: 1234M\nBuild-Time: January 05 2021, 03:04 PM\n").getBytes()));
            // The trailing M after the number is dropped, and with no Build-Type the type reads
            // Unknown.
            assertEquals(1234, manifest.getBuildNumber());
            assertEquals(1609859040000L, manifest.getBuildTime().getTime());
            assertEquals("Unknown", manifest.getBuildType());
        } finally {
            TimeZone.setDefault(zone);
        }
        // DEFAULT reports build 0 and type development, unlike a parsed manifest without
        // Build-Type.
        assertEquals(0, XManifest.DEFAULT.getBuildNumber());
        assertEquals("development", XManifest.DEFAULT.getBuildType());
    }

    @Test
    public void mainMethodArgs() throws Exception {
        // Values are matched to names by position, so outDir has no value.
        MainMethodArgs args = new MainMethodArgs(new String[]{"in.txt", "42"}, new String[]{"input", "count", "outDir"});
        assertEquals(42, args.getInt("count"));
        // The two-argument getInt returns the given default when the argument is absent.
        assertEquals(7, args.getInt("outDir", 7));
        assertTrue(args.isSpecified("input"));
        assertFalse(args.isSpecified("outDir"));
        // The extension is given in upper case while the file ends in .txt, and the file is still
        // accepted.
        assertEquals(new File("in.txt"), args.getFile("input", "TXT"));
        assertEquals("args[0] (input) = in.txt\nargs[1] (count) = 42\nargs[2] (outDir) = [missing]", args.toString());
        args = new MainMethodArgs(new String[]{"2021-01-05", "/"}, new String[]{"day", "dir"});
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2021-01-05"), args.getDateTime("day", new SimpleDateFormat("yyyy-MM-dd")));
        assertEquals(new File("/"), args.getDir("dir"));
    }

    @Test
    public void mainMethodArgsErrors() {
        MainMethodArgs args = new MainMethodArgs(new String[]{"x"}, new String[]{"count", "outDir"});
        // In turn: x is not a number, no value is given for outDir, zz is not a declared name, and
        // two values for one declared name exceed the maximum.
        assertMessage("args[0] (count) should be 32 bit integer and not x", () -> args.getInt("count"));
        assertMessage("Required args[1] (outDir) not specified", () -> args.getString("outDir"));
        assertMessage("Program error, zz is a unknown argument", () -> args.getString("zz"));
        assertMessage("A maximum of 1 arguments is allowed", () -> new MainMethodArgs(new String[]{"a", "b"}, new String[]{"a"}));
    }

    static void assertMessage(String message, Runnable call) {
        try {
            call.run();
            fail("no exception");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void exceptionText() {
        RuntimeException deep = new RuntimeException("deep");
        Exception e = new IllegalStateException("top", new IOException("mid", deep));
        // getAllMessages lists each message down the cause chain, one per line; a null message
        // prints as null.
        assertEquals("top\nmid\ndeep", ExceptionUtils.getAllMessages(e));
        assertEquals("null\ndeep", ExceptionUtils.getAllMessages(new RuntimeException(null, deep)));
        assertSame(deep, ExceptionUtils.getDeepestCause(e));
        // toString prints the messages above the deepest cause and then that cause's full text,
        // while getStacktrace begins with the top exception.
        assertTrue(ExceptionUtils.toString(e).startsWith("top\nmid\njava.lang.RuntimeException: deep"));
        assertTrue(ExceptionUtils.getStacktrace(e).startsWith("java.lang.IllegalStateException: top"));
    }

    @Test
    public void eventCodes() {
        // The text before the colon counts as an event code when it has a dot; ab has none, so
        // there is no code and the whole text is the message.
        assertEquals("a.b", EventCodeHelper.getEventCode("a.b: x"));
        assertEquals("x", EventCodeHelper.getMessage("a.b: x"));
        assertNull(EventCodeHelper.getEventCode("ab: x"));
        assertEquals("ab: x", EventCodeHelper.getMessage("ab: x"));
    }

    @Test
    public void deadThread() {
        // DEAD_THREAD is expected to have already run and ended.
        assertEquals(Thread.State.TERMINATED, ThreadUtils.DEAD_THREAD.getState());
        assertFalse(ThreadUtils.DEAD_THREAD.isAlive());
    }

    @Test
    public void enumFields() {
        // The result is typed as the enum's own array class and holds 8 constants, with MILLI
        // first and YEAR last.
        Object[] units = EnumUtils.getEnumFields(TimeUnit.class);
        assertEquals(TimeUnit[].class, units.getClass());
        assertEquals(8, units.length);
        assertSame(TimeUnit.MILLI, units[0]);
        assertSame(TimeUnit.YEAR, units[7]);
    }
}
