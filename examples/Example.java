import nl.ixvodex.util.EventCodeHelper;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.XManifest;

/**
 * Calls a few jobs of the library and prints what they return.
 * Run: java -cp 'target/bin/*' examples/Example.java
 */
public class Example {
    public static void main(String[] args) throws Exception {
        MainMethodArgs mainArgs = new MainMethodArgs(new String[]{"in.txt", "42"}, new String[]{"input", "count", "outDir"});
        System.out.println("count = " + mainArgs.getInt("count") + ", outDir = " + mainArgs.getInt("outDir", 7));
        System.out.println("event code = " + EventCodeHelper.getEventCode("a.b: x") + ", message = " + EventCodeHelper.getMessage("a.b: x"));
        Exception e = new IllegalStateException("top", new java.io.IOException("mid", new RuntimeException("deep")));
        System.out.println("messages = " + ExceptionUtils.getAllMessages(e).replace('\n', '|'));
        System.out.println("default manifest = " + XManifest.DEFAULT);
        System.out.println("strlen(\"abc\") = " + new NativeFunction("c", "strlen").invokeInt("abc"));
    }
}
