/*
 * Starts a Windows program through the kernel32 CreateProcessA call, keeps the new process's
 * handle, and reports on it by reading its exit code. Each native call goes through a
 * NativeFunction. Ints and booleans are boxed into Integer, and int arrays stand for the memory
 * blocks that the native side reads or fills. The constructor builds the STARTUPINFO and
 * PROCESS_INFORMATION blocks and stores the process handle. On success it closes the thread
 * handle. isActive and waitFor then poll GetExitCodeProcess against STILL_ACTIVE, and finalize
 * closes the process handle.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;

@SuppressWarnings({"ResultOfMethodCallIgnored", "MagicNumber", "UnusedDeclaration", "PointlessArithmeticExpression"})
public class MSWindowsProcess
{
    // show code
    public final static int HIDDEN = 0;
    public final static int NORMAL = 1;
    public final static int MINIMIZED = 2;
    public final static int MAXIMIZED = 3;
    public final static int NOT_ACTIVE = 4;
    public final static int MINIMIZED_NOT_ACTIVE = 7;
    public final static int DEFAULT = 10;

    // dwFlags bit that makes the new process use the show-window value in the startup block.
    private final static int STARTF_USESHOWWINDOW = 0x0001;

    // Process creation bit flags, OR-ed into the dwCreationFlags argument of CreateProcessA; the
    // constructor passes CREATE_NEW_CONSOLE.
    private final static int DEBUG_PROCESS         = 0x00000001;
    private final static int DEBUG_ONLY_THIS_PROCESS = 0x00000002;
    private final static int CREATE_SUSPENDED         = 0x00000004;
    private final static int DETACHED_PROCESS         = 0x00000008;
    private final static int CREATE_NEW_CONSOLE        = 0x00000010;
    private final static int NORMAL_PRIORITY_CLASS     = 0x00000020;
    private final static int IDLE_PRIORITY_CLASS       = 0x00000040;
    private final static int HIGH_PRIORITY_CLASS       = 0x00000080;
    private final static int REALTIME_PRIORITY_CLASS   = 0x00000100;
    private final static int CREATE_NEW_PROCESS_GROUP  = 0x00000200;
    private final static int CREATE_UNICODE_ENVIRONMENT = 0x00000400;
    private final static int CREATE_SEPARATE_WOW_VDM    = 0x00000800;
    private final static int CREATE_SHARED_WOW_VDM      = 0x00001000;
    private final static int CREATE_FORCEDOS            = 0x00002000;
    private final static int CREATE_DEFAULT_ERROR_MODE  = 0x04000000;
    private final static int CREATE_NO_WINDOW           = 0x08000000;

    // The exit code Windows reports for a process that is still running.
    private final static int STILL_ACTIVE = 259;
    
    // createProcess
    private final static NativeFunction dll_createProcess = new NativeFunction("kernel32", "CreateProcessA");
    // Returns the raw BOOL result of CreateProcessA. lpProcessInformation must have room for four
    // ints, because the native side writes the handles and ids into it.
    private static int createProcess(String lpApplicationName,
            String lpCommandLine,
            int[] lpProcessAttributes,
            int[] lpThreadAttributes,
            boolean bInheritHandles,
            int dwCreationFlags,
            int[] lpEnvironment,
            String lpCurrentDirectory,
            int[] lpStartupInfo,
            int[] lpProcessInformation)
    {
        return dll_createProcess.invokeInt(lpApplicationName, lpCommandLine, lpProcessAttributes,
                lpThreadAttributes, new Integer(bInheritHandles ? 1 : 0), new Integer(dwCreationFlags),
                lpEnvironment, lpCurrentDirectory, lpStartupInfo, lpProcessInformation);
    }

    // getExitCodeProcess
    private final static NativeFunction dll_getExitCodeProcess = new NativeFunction("kernel32", "GetExitCodeProcess");
    // Writes the process's exit code into lpExitCode[0], which therefore needs at least one slot.
    private final static int getExitCodeProcess(int hProcess, int[] lpExitCode)
    {
        return dll_getExitCodeProcess.invokeInt(new Integer(hProcess), lpExitCode);
    }

    // closeHandle
    private final static NativeFunction dll_closeHandle = new NativeFunction("kernel32", "CloseHandle");
    private int closeHandle(int hObject)
    {
        return dll_closeHandle.invokeInt(new Integer(hObject));
    }

    // process
    private int handle;

    // construction
    public MSWindowsProcess(final String aPath, final String aCommandLine, final String aCurrentDirectory, final int aWindowState) throws IOException
    {
        // A null directory stays null, so CreateProcessA starts the program in the caller's
        // current directory.
        this(new File(aPath), aCommandLine, aCurrentDirectory == null ? null : new File(aCurrentDirectory), aWindowState);
    }

    public MSWindowsProcess(final String aPath, final String aCommandLine, final String aCurrentDirectory) throws IOException
    {
        // Uses DEFAULT (10) as the window state.
        this(aPath, aCommandLine, aCurrentDirectory, DEFAULT);
    }

    public MSWindowsProcess(final File aFile, final String aCommandLine, final File aCurrentDirectory) throws IOException
    {
        // Same as the String overload, with DEFAULT as the window state.
        this(aFile, aCommandLine, aCurrentDirectory, DEFAULT);
    }

    public MSWindowsProcess(final File aFile, final String aCommandLine, final File aCurrentDirectory, final int aWindowState) throws IOException
    {
        // The STARTUPINFO block: seventeen 4-byte slots, 68 bytes; slot 0 must hold that byte count.
        int[] startupInfo = new int[17];
        startupInfo[0] = startupInfo.length * 4;
        // Slot 11 is dwFlags in the 32-bit STARTUPINFO layout.
        startupInfo[11] = STARTF_USESHOWWINDOW;
        // Slot 12 holds wShowWindow in its low 16 bits, so the window state must fit in 16 bits.
        startupInfo[12] = aWindowState;
        // PROCESS_INFORMATION: slot 0 process handle, slot 1 thread handle, slots 2 and 3 the
        // process and thread ids.
        int[] processInformation = new int[4];

        // aFile is the program to run and aCommandLine is passed unchanged. Handles are not
        // inherited, and the child gets its own console window.
        int ret = createProcess(
            aFile.getPath(),
            aCommandLine,
            null,
            null,
            false,
            CREATE_NEW_CONSOLE,
            null,
            aCurrentDirectory == null ? null : aCurrentDirectory.toString(),
            startupInfo,
            processInformation);

        // The handle is read before the result is checked, so it is 0 if the native call wrote
        // nothing.
        handle = processInformation[0];
        // Any result other than 1 is a failure, reported as an IOException without a message.
        if (ret != 1) throw new IOException();
        // Slot 1 is the handle of the new process's main thread, which is not used.
        closeHandle(processInformation[1]);
    }

    // operations
    public int getExitCode()
    {
        // One-slot buffer that receives the native DWORD exit code. If nothing is written, it
        // stays 0.
        int[] res = new int[1];
        getExitCodeProcess(handle, res);
        return res[0];
    }

    public synchronized boolean isActive()
    {
        return getExitCode() == STILL_ACTIVE;
    }

    // Polls every 500 ms. The method is synchronized so it can wait on this object's monitor; a
    // notify on this object ends a pause early, and an interrupt ends the wait.
    public synchronized int waitFor()
    {
        while (isActive())
        {
            try
            {
                // wait releases this object's monitor during each pause, so other threads can call
                // the synchronized isActive or waitFor in the meantime.
                wait(500);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait; the exit code is then STILL_ACTIVE.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return getExitCode();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases the process handle once the object is collected; getExitCode needs the handle,
        // so it must not be called after this.
        closeHandle(handle);
    }
}
