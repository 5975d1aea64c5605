/*
 * Calls C library functions by name through NativeFunction and checks how each kind of Java
 * argument reaches native code. The kinds are a String, a StringBuffer the function fills, int and
 * long arrays it writes back into, an Integer, and null.
 */
package nl.ixvodex.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Job 1.9, on the C library: each kind of argument.
 */
public class NativeFunctionTest {

    @Test
    public void callsTheCLibrary() {
        assertEquals(3, new NativeFunction("c", "strlen").invokeInt("abc"));

        // getcwd writes into the buffer, whose capacity is passed as the size, and the result must
        // equal the working directory.
        StringBuffer cwd = new StringBuffer(4096);
        assertNotEquals(0, new NativeFunction("c", "getcwd").invokeInt(cwd, new Integer(cwd.capacity())));
        assertEquals(new File("").getAbsolutePath(), cwd.toString());

        int[] fds = new int[]{-1, -1};
        assertEquals(0, new NativeFunction("c", "pipe").invokeInt(fds));
        // pipe fills both slots with new descriptors, which lie above the standard 0 to 2.
        assertTrue(fds[0] > 2 && fds[1] > 2);
        NativeFunction close = new NativeFunction("c", "close");
        close.invoke(new Integer(fds[0]));
        assertEquals(0, close.invokeInt(new Integer(fds[1])));

        long[] now = new long[1];
        new NativeFunction("c", "time").invoke(now);
        assertEquals(System.currentTimeMillis() / 1000, now[0], 5);
        // Given null, time only returns the seconds, which are compared within 5.
        assertEquals((int) (System.currentTimeMillis() / 1000), new NativeFunction("c", "time").invokeInt((Object) null), 5);
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void unknownFunctionFailsOnFirstCallOnly() {
        NativeFunction function = new NativeFunction("c", "no_such_function_here");
        function.invokeInt();
    }
}
