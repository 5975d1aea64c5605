/*
 * Holds a four-part version number, major.minor.revision.build, either given directly or read from
 * the version resource of a Windows file. The File constructor calls Version and kernel32
 * functions through NativeFunction: it asks for the resource size, allocates that much on the
 * process heap, loads the resource there, queries its root block, copies the fixed information
 * into a Java array and frees the heap block. Instances are immutable and are ordered field by
 * field in that sequence, with equals and hashCode built on the same four fields.
 */
package nl.ixvodex.util;

import java.io.File;

public class FileVersion implements Comparable {

    /**
     * All seven native functions are created once, when the class is loaded, and shared by every
     * instance.
     */
    private static NativeFunction getFileVersionInfoSize = new NativeFunction("Version", "GetFileVersionInfoSizeA");
    private static NativeFunction getFileVersionInfo = new NativeFunction("Version", "GetFileVersionInfoA");
    private static NativeFunction verQueryValue = new NativeFunction("Version", "VerQueryValueA");
    private static NativeFunction copyMemory = new NativeFunction("kernel32", "RtlMoveMemory");

    private static NativeFunction getProcessHeap = new NativeFunction("kernel32", "GetProcessHeap");
    private static NativeFunction heapAlloc = new NativeFunction("kernel32", "HeapAlloc");
    private static NativeFunction heapFree = new NativeFunction("kernel32", "HeapFree");

    private final int major;
    private final int minor;
    private final int revision;
    private final int build;

    public FileVersion(final int aMajor) {
        major = aMajor;
        minor = 0;
        revision = 0;
        build = 0;
    }

    public FileVersion(final int aMajor, final int aMinor) {
        major = aMajor;
        minor = aMinor;
        revision = 0;
        build = 0;
    }

    public FileVersion(final int aMajor, final int aMinor, final int aRevision) {
        major = aMajor;
        minor = aMinor;
        revision = aRevision;
        build = 0;
    }

    public FileVersion(final int aMajor, final int aMinor, final int aRevision, final int aBuild) {
        major = aMajor;
        minor = aMinor;
        revision = aRevision;
        build = aBuild;
    }

    public FileVersion(final String aPath) {
        this(new File(aPath));
    }

    public FileVersion(final File aFile) {
        final int[] dummy = new int[1];
        final int size = getFileVersionInfoSize.invokeInt(aFile.getPath(), dummy);
        final int heap = getProcessHeap.invokeInt();
        // The resource is loaded into a block of the size reported above, allocated on the process
        // heap and freed again below.
        final int versionResource = heapAlloc.invokeInt(new Integer(heap), new Integer(0), new Integer(size));
        final int res = getFileVersionInfo.invokeInt(aFile.getPath(), new Integer(0), new Integer(size), new Integer(versionResource));

        final int[] versionPointer = new int[1];
        final int[] versionLength = new int[1];
        // A file without a version resource, or a missing file, fails here and gets 0.0.0.0.
        final int res2 = res == 0 ? 0 : verQueryValue.invokeInt(new Integer(versionResource), "\\", versionPointer, versionLength);
        // Querying the root block "\\" yields a pointer to the fixed version structure, 13 32-bit
        // words or 52 bytes; its third and fourth words hold the file version.
        final int[] versionInfo = new int[13];
        if (res2 != 0 && versionPointer[0] != 0)
            copyMemory.invoke(versionInfo, new Integer(versionPointer[0]), new Integer(52));

        // Freed before the fields are read, which is possible because versionInfo is a Java-side
        // copy of the data.
        heapFree.invokeInt(new Integer(heap), new Integer(0), new Integer(versionResource));

        // Each 32-bit word holds two 16-bit parts, high word first, so the third word gives major
        // and minor and the fourth gives revision and build.
        major = MathUtils.hiWord(versionInfo[2]);
        minor = MathUtils.loWord(versionInfo[2]);
        revision = MathUtils.hiWord(versionInfo[3]);
        build = MathUtils.loWord(versionInfo[3]);
    }

    public int getMayor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    public int getRevision() {
        return revision;
    }

    public String toString() {
        return major + "." + minor + "." + revision + "." + build;
    }

    public int compareTo(final Object o) {
        if (o.equals(this))
            return 0;
        final FileVersion fv = (FileVersion) o;
        if (major > fv.major)
            return +1;
        else if (major == fv.major) {
            if (minor > fv.minor)
                return +1;
            else if (minor == fv.minor) {
                if (revision > fv.revision)
                    return +1;
                else if (revision == fv.revision) {
                    if (build >= fv.build)
                        return +1;
                }
            }
        }
        return -1;
    }

    public boolean equals(final Object obj) {
        if (!(obj instanceof FileVersion))
            return false;
        final FileVersion fv = (FileVersion) obj;
        return major == fv.major && minor == fv.minor && revision == fv.revision && build == fv.build;
    }

    public int hashCode() {
        return ((major * 31 + minor) * 31 + revision) * 31 + build;
    }
}
