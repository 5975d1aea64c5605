/*
 * Finds standard Windows locations and component versions. Common Files and Program Files come
 * from HKLM registry values, with fixed c:/ paths as fallbacks. The system directory comes from
 * GetSystemDirectoryA and is cached. The DLL version getters build their paths from these
 * directories, and getExecutable resolves an App Paths entry.
 */
package nl.ixvodex.util;

import java.io.File;

public class MSWindowsSystem
{
    /**
     * Cache filled by the first getSystemDir call; later calls return it without calling the
     * native function again.
     */
    private static File systemDir = null;
    // common files ----------------------------------------------------------

    /**
     * The Common Files path
     */
    public static File getCommonFilesDir()
    {

        String path = MSRegistry.getText(MSRegistry.HKEY_LOCAL_MACHINE,
                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
                "CommonFilesDir");
        File res = null;
        if (path != null) res = new File(path);
        // The fallback applies both when the registry gives no value and when the path it names
        // does not exist.
        if (res == null || !res.exists()) res = new File("c:/Program Files/Common Files");
        return res;
    }

    /**
     * The Program Files path
     */
    public static File getProgramFilesDir()
    {

        String path = MSRegistry.getText(MSRegistry.HKEY_LOCAL_MACHINE,
                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
                "ProgramFilesDir");
        File res = null;
        if (path != null) res = new File(path);
        // As for Common Files: a missing value or a missing directory gives c:/Program Files.
        if (res == null || !res.exists()) res = new File("c:/Program Files");
        return res;
    }

    /**
     * Get the system directory
     *
     * @return The system directory
     */
    public static File getSystemDir()
    {
        if(systemDir!=null) return systemDir;
        // allocate 256 characters for sys dir
        StringBuffer path = new StringBuffer(256);
        // The buffer's capacity (256) is passed as its size, and the native call fills the
        // StringBuffer with the directory path.
        new NativeFunction("kernel32", "GetSystemDirectoryA").
                invokeInt(path, new Integer(path.capacity()));
        systemDir = new File(path.toString());
        return systemDir;
    }

    public static FileVersion getMDACVersion()
    {
        File file = new File(getCommonFilesDir() + "/System/ADO/msado15.dll");
        // A missing DLL is reported as FileVersion(0) rather than as null.
        if (!file.exists()) return new FileVersion(0);
        return new FileVersion(file);
    }

    /**
     * Get the file version of the jet engine
     *
     * @return The file version
     */
    public static FileVersion getMSJet40Version()
    {
        File file = new File(getSystemDir() + "/msjet40.dll");
        if (!file.exists()) return new FileVersion(0);
        return new FileVersion(file);
    }

    public static File getExecutable(String aAppName)
    {
        String path = MSRegistry.getText(MSRegistry.HKEY_LOCAL_MACHINE,
                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\" + aAppName + ".exe");
        if (path == null) return null;
        // Quotes are stripped, then %ProgramFiles% is expanded. For example,
        // "%ProgramFiles%\X\x.exe" in quotes becomes "c:\Program Files\X\x.exe" when
        // getProgramFilesDir returns c:\Program Files.
        path = TextUtils.replaceAll(path, "\"", "");
        if (path.indexOf("%ProgramFiles%") != -1)
            path = TextUtils.replaceAll(path, "%ProgramFiles%", getProgramFilesDir().getPath());
        return new File(path);
    }

}
