/*
 * Builds small inputs by hand, calls one library utility per line and prints each result to
 * standard output. The calls share no state, so any line can be removed or reordered. The strlen
 * line goes through JNA to a native C library at run time.
 */
import java.util.Arrays;
import java.util.TimeZone;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.EventCodeHelper;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TimeZoneUtils;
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
        // The messages of the chain come back separated by line breaks; turning each break into
        // '|' prints all three levels on one line.
        System.out.println("messages = " + ExceptionUtils.getAllMessages(e).replace('\n', '|'));
        System.out.println("default manifest = " + XManifest.DEFAULT);
        // The String goes in as a NUL-terminated char*, so strlen counts its three characters and
        // 3 is printed.
        System.out.println("strlen(\"abc\") = " + new NativeFunction("c", "strlen").invokeInt("abc"));
        System.out.println("compressed 100 zero bytes = " + CompressUtils.compress(new byte[100], 0, 100, new byte[102], 0, 102, 1) + " bytes");
        System.out.println("merge = " + Arrays.toString(ByteArrayUtils.merge(new byte[]{1, 3}, new byte[]{3, 5})));
        float[] values = {1, 2, Float.NaN, 4, 5};
        // The single segment starts at 0 and is 5 long, so it selects all five values, the NaN
        // included.
        System.out.println("meanSkipNaN = " + StatisticFunctions.MEAN_SKIP_NAN.calc(values, ArraySegmentIteratorUtils.createSingleSegmenttIterator(0, 5)));
        Season winter = new Season("winter", TimeZone.getTimeZone("UTC"), 11, 1, 2, 28);
        System.out.println("winter 2021 = " + winter.getPeriod(2021).getStartTime() + " .. " + winter.getPeriod(2021).getEndTime());
        // 19800000 ms is 5.5 hours, an offset of five hours thirty minutes.
        System.out.println("time zone = " + TimeZoneUtils.getTimeZoneString(19800000L));
    }
}
