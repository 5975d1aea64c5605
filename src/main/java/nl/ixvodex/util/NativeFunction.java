/*
 * Binds a named native function on first use and calls it with Java arguments. invokeInt swaps
 * each StringBuffer for a zeroed native buffer, makes the call, then copies the text the function
 * wrote back into that StringBuffer; invoke does the same and drops the result.
 */
package nl.ixvodex.util;

import com.sun.jna.Function;
import com.sun.jna.Memory;

/**
 * An exported function of a native library, called through JNA. The library is bound on the
 * first invoke, so instances can be created in static fields on every platform. On Windows the
 * stdcall convention is used.
 *
 * <p>Arguments: Integer by value, String as a NUL-terminated char*, null as NULL, int[] and long[]
 * as in/out buffers, StringBuffer as an output char buffer of its capacity.
 */
public class NativeFunction {

    private final String library;
    private final String function;
    private Function nativeFunction = null;

    public NativeFunction(String library, String function) {
        this.library = library;
        this.function = function;
    }

    /**
     * synchronized so threads racing on the first call bind the function once and all see the
     * cached reference.
     */
    private synchronized Function getFunction() {
        if (nativeFunction == null)
            nativeFunction = Function.getFunction(library, function,
                    SystemUtils.IS_MS_WINDOWS ? Function.ALT_CONVENTION : Function.C_CONVENTION);
        return nativeFunction;
    }

    /**
     * Calls the function and returns its int result.
     */
    public int invokeInt(Object... args) {
        Function f = getFunction();
        // Replacing StringBuffers in a copy leaves the caller's args array unchanged.
        Object[] nativeArgs = args.clone();
        Memory[] buffers = new Memory[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof StringBuffer) {
                // JNA does not take a StringBuffer: pass a zeroed buffer of its capacity instead.
                buffers[i] = new Memory(((StringBuffer) args[i]).capacity() + 1);
                buffers[i].clear();
                nativeArgs[i] = buffers[i];
            }
        }
        int res = f.invokeInt(nativeArgs);
        for (int i = 0; i < args.length; i++) {
            if (buffers[i] != null) {
                StringBuffer text = (StringBuffer) args[i];
                text.setLength(0);
                // getString(0) reads up to the first NUL, so the StringBuffer ends up holding only
                // what the function wrote.
                text.append(buffers[i].getString(0));
            }
        }
        return res;
    }

    /**
     * Calls the function and ignores its result.
     */
    public void invoke(Object... args) {
        invokeInt(args);
    }
}
