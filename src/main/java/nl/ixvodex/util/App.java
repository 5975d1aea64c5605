package nl.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

import javax.swing.JFrame;

/**
 * Utility methods  related to the directory structure layout of the
 * application and its auxilary files.  
 *
 * <p>The main jar file is expected inside the bin directory of the
 * application directory. When the jar file is not available, the current
 * working directory is assumed to be the bin dir.
 *
 * <p> The method isInitialized returns true if the App class is already initialised.
 * Typically this should return true in normal Application, but it can be used to
 * distinguish between normal and plugin usages. 
 */
public class App {
    
    private static File dir = null;
    private static File binDir = null;
    private static File manifestJarFile = null;
    private static TimeZone initialDefaultTimeZone = null;
    private static JFrame mainWindow = null;
    private static XManifest manifest = null;
    private static String product = null;
    /**
     * Prevent App from being instantiated.
     */
    private App() {
    }

    /**
     * The bin directory is the folder of the jar holding cls. When cls is not loaded from a jar,
     * the working directory is used.
     */
    public static void init(Class cls) {
        if (cls == null) {
            throw new IllegalArgumentException("cls == null");
        }
        
        File jarFile = SystemUtils.getJarFile(cls);
        File binDir;
        if (jarFile == null) {
            // Resolving a relative name and taking its parent gives the working directory itself.
            binDir = new File("x").getAbsoluteFile().getParentFile();
            if (!binDir.getName().equalsIgnoreCase("bin")) {
                throw new IllegalArgumentException(
                        "when jar file is not available current working directory should be the bin dir and not  " + binDir);
            }
        } else {
            binDir = jarFile.getParentFile();
            if (!binDir.getName().equalsIgnoreCase("bin")) {
                throw new InternalError(
                        "The main jar file should be located inside the bin directory\n" + jarFile);
            }
        }
        // Set before init(binDir), so that method's error message can name the jar.
        manifestJarFile = jarFile;
        init(binDir);
    }

    public static void init(File binDir) {
        if (binDir == null) {
            throw new IllegalArgumentException("binDir == null");
        }
        // Stored before the name check, so a failed check still leaves binDir set.
        App.binDir = binDir;
        if (!binDir.getName().equalsIgnoreCase("bin")) {
            throw new InternalError(
                    "The main jar file should be located inside the bin directory\n" + manifestJarFile);
        }
        // The application directory is the parent of bin; for example, app/bin gives app.
        dir = binDir.getParentFile();
        // Captured at init, so the default in effect at start stays available after later
        // TimeZone.setDefault calls.
        initialDefaultTimeZone = TimeZone.getDefault();
    }
    
    public static File getManifestJarFile() {
        return manifestJarFile;
    }

    public static void setManifestJarFile(File mainJarFile) {
        manifestJarFile = mainJarFile;
        // Clears the cached manifest, so the next getManifest reads the new jar.
        manifest = null; 
    }
    
    private static void checkInitialization() {
        if (binDir == null) {
            throw new IllegalStateException(
                    "App class is not intialised\n" +
                    "public static void main(String[] args) {\n" +
                    "     //this line is missing\n" +
                    "     App.init(%CLASSNAME%.class); "
            );
        }
    }

    public static File getDir() {
        checkInitialization();
        return dir;
    }
    
    public static void setDir(File dir) {
        App.dir = dir;
    }

    /**
     * Throws IllegalStateException until init has run.
     */
    public static File getBinDir() {
        
        if (binDir == null) {
            checkInitialization();
        }
        return binDir;
    }

    /**
     * Tests dir rather than binDir, so a non-null setDir alone makes this return true.
     */
    public static boolean isInitialized() {
        return dir != null;
    }

    public static XManifest getManifest() {
        // the manifest is cached after the first lookup
        XManifest res = manifest;
        if (res != null) {
            return res;
        }
        // Read once into a local, so the null check and the lookup use the same value.
        File manifestJarFile = App.manifestJarFile;
        if (manifestJarFile != null) {
            res = SystemUtils.getManifest(manifestJarFile);
        }
        if (res == null) {
            // Falls back to the default manifest, so this method does not return null.
            res = XManifest.DEFAULT;
        }
        
        manifest = res;
        return res;
    }

    public static TimeZone getInitialDefaultTimeZone() {
        return initialDefaultTimeZone;
    }

    public static JFrame getMainWindow() {
        return mainWindow;
    }

    public static void setMainWindow(JFrame mainWindow) {
        App.mainWindow = mainWindow;
    }

    public static String getProduct() {
        return product;
    }

    public static void setProduct(String product) {
        App.product = product;
    }

    public static void toFront() {
        JFrame mainWindow = App.mainWindow;
        if (mainWindow == null) {
            return;
        }
                        
        mainWindow.toFront();

      
    }
    
    // keeps the lock file open while the program runs
    private static FileOutputStream lockOutputStream=null;
    
    
    /**
     * Returns true only when no file remains after deleting and a new one can be opened. The
     * stream is kept open in lockOutputStream.
     */
    public static boolean lock(File lockFile) {
        boolean res;
        lockFile.delete();//Delete the file if exist
        res = ! lockFile.exists(); // locked only if no file remains after deleting
        try{
            lockOutputStream= new FileOutputStream(lockFile);
        }
        catch (IOException e){
            return false;
        }
        return res;
    }

}
