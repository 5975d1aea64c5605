/*
 * Test helpers that build a real jar: compile writes one source file, compiles it with the system
 * Java compiler into the same folder and deletes the source, and jar packs that folder under a
 * manifest parsed from text. Used together, they give a jar containing only class files.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

/**
 * Test helpers: compile a class from source, and pack a folder into a jar.
 */
class TestFiles {

    static File compile(File dir, String className, String source) throws IOException {
        dir.mkdirs();
        File java = new File(dir, className + ".java");
        FileUtils.writeText(java, source);
        // The system compiler returns 0 on success; null streams send its messages to the
        // process's own streams.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), java.getPath()) != 0)
            throw new IOException("compile failed " + java);
        // The source is removed so that jar packs only the class files.
        java.delete();
        return dir;
    }

    static File jar(File jarFile, String manifestText, File classDir) throws IOException {
        // The text must use manifest syntax, with each line ending in a newline.
        Manifest manifest = new Manifest(new java.io.ByteArrayInputStream(manifestText.getBytes("UTF-8")));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile), manifest)) {
            // Entries are named by file name alone and folders are not walked, so only top-level
            // files are packed, which suits a class in the default package; a null classDir gives
            // a jar holding just the manifest.
            File[] files = classDir == null ? new File[0] : classDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                out.putNextEntry(new JarEntry(files[i].getName()));
                out.write(FileUtils.readBytes(files[i]));
            }
        }
        return jarFile;
    }
}
