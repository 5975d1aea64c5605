/*
 * Decides whether a patch jar may be applied over the main jar and, if so, relaunches the
 * application with the patch first on the class path. init stores the patch file, then compares
 * the two manifests' build types and build numbers. On any mismatch it records a warning and
 * stops, and it flags a restart only when the patch is valid and not already loaded. The static
 * state set by init is read by the later calls.
 */
package nl.ixvodex.util;

import java.io.File;
import java.net.URLClassLoader;

public class Patch {

    //=========================================================================

    private static boolean restartRequired = false;
    private static File jarFile = null;
    private static String warningMessage = null;

    //=========================================================================

    private Patch() {
    }

    //=========================================================================

    public static void init(File jarFile, File mainJarFile) {
        // A missing or empty patch leaves every field at its default, with no warning and no
        // restart.
        if (!jarFile.exists() || jarFile.length() == 0)
            return;

        // Stored before the manifest checks, so restartApplication has a path even when a check
        // fails.
        Patch.jarFile = jarFile;
        XManifest patchManifest = SystemUtils.getManifest(jarFile);
        if (patchManifest == null) {
            warningMessage = "Manifest missing in " + jarFile;
            return;
        }

        XManifest mainManifest = SystemUtils.getManifest(mainJarFile);
        if (mainManifest == null) {
            warningMessage = "Manifest missing in " + mainJarFile;
            return;
        }

        if (!patchManifest.getBuildType().equals(mainManifest.getBuildType())) {
            warningMessage = "Build type of the patch (" + patchManifest.getBuildType() + ") should be the same as build type of " + mainJarFile.getName() + " (" + mainManifest.getBuildType() + ")";
            return;
        }

        // The patch must be strictly newer: patch build 12 against main build 12 is rejected.
        if (patchManifest.getBuildNumber() <= mainManifest.getBuildNumber()) {
            warningMessage = "Build number of the patch (" + patchManifest.getBuildNumber() + ") should be higher than the build number of " + mainJarFile.getName() + " (" + mainManifest.getBuildNumber() + ")";
            return;
        }

        restartRequired = !isLoaded() && jarFile.exists();
    }

    public static boolean isLoaded() {
        // Only the exact URLClassLoader class counts as loaded; any subclass or other loader does
        // not.
        return Thread.currentThread().getContextClassLoader().getClass() == URLClassLoader.class;
    }

    public static boolean isLoadedOnEventDispatchThread() {
        return SystemUtils.getEventDispatchThread().getContextClassLoader().getClass() == URLClassLoader.class;
    }

    public static void restartApplication(Class mainClass, String[] args) throws Exception {
        String defaultClassPath = System.getProperty("java.class.path");
        // The patch jar comes first so its classes are found before those in the main jar. jarFile
        // must have been set by init, or this step fails.
        String classPath = jarFile.getPath() + File.pathSeparatorChar + defaultClassPath;
        JavaProcess process = new JavaProcess(classPath, mainClass.getName(), args, 5);
        process.waitFor();
        // A failure inside the child process is thrown again to the caller after it ends.
        if (process.getException() != null)
            throw process.getException();
    }

    public static boolean isRestartRequired() {
        return restartRequired;
    }

    //=========================================================================

    public static String getWarningMessage() {
        return warningMessage;
    }

    //=========================================================================
}
