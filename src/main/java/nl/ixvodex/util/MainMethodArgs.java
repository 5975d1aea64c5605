/*
 * Binds positional command-line arguments to names given by the program, then serves them as
 * typed, validated values. The constructor fills a name-to-value map, in which names with no
 * supplied argument get a null value. Every getter goes through getString, which separates unknown
 * names (a program error) from missing values (a user error). Overloads with a default return the
 * default when isSpecified is false. Errors are IllegalArgumentExceptions whose text names the
 * argument as "args[i] (name)".
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainMethodArgs
{
    /**
     * Names past the end of args are present with a null value; a null entry inside args gets no
     * key at all.
     */
    private final Map<String, String> args;
    /**
     * Kept in order, so that a name's index is its position on the command line for getArgId and
     * toString.
     */
    private String[] argsNames;

    public MainMethodArgs(String[] args, String[] argNames)
    {
        this.argsNames = argNames.clone();
        this.args = new HashMap<String, String>(args.length);
        // More arguments than names is rejected; fewer is allowed, and the missing ones count as
        // unspecified.
        if(args.length>argNames.length)
           throw new IllegalArgumentException("A maximum of "+argNames.length+" arguments is allowed");
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg == null) continue;
            this.args.put(argNames[i], arg);
        }

        for(int i= args.length;i<argNames.length;i++)
        {
             this.args.put(argNames[i], null);

        }
    }

    public boolean isSpecified(String argName)
    {
        // An unknown name means the calling code asked for an argument it never declared.
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        return args.get(argName) != null;
    }

    public String getString(String argName)
    {
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        String res = args.get(argName);
        if (res == null)
            throw new IllegalArgumentException("Required " + getArgId(argName) + " not specified");
        return res;
    }

    public Date getDateTime(String argName, SimpleDateFormat dateFormat)
    {
        String dateTimeText = getString(argName);
        try
        {
            // DateFormat.parse(String) reads from the start of the text and may leave trailing
            // characters unparsed.
            return dateFormat.parse(dateTimeText);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(getArgId(argName) + " should be date time with format " + dateFormat.toPattern());
        }
    }

    public String getString(String argName, String defaultString)
    {
        // Unknown names still throw here, through isSpecified.
        if (!isSpecified(argName)) return defaultString;
        return getString(argName);
    }

    public File getFile(String argName, String extension)
    {
        File res = new File(getString(argName));
        // Only an existing directory is rejected; a path that does not exist yet is accepted.
        if (res.isDirectory())
            throw new IllegalArgumentException("File argument specified for " + getArgId(argName) + " is directory "
                                               + "instead of a file " + res);

        if (extension != null)
        {
            // The extension is compared case-insensitively with whatever FileUtils.getFileExt
            // returns for the file.
            if (!extension.equalsIgnoreCase(FileUtils.getFileExt(res)))
                throw new IllegalArgumentException("Argument " + argName + " should be a file with extension " + extension + " and not " + res);
        }

        return res;
    }

    public File getDir(String argName)
    {
        File res = new File(getString(argName));
        // Only an existing plain file is rejected, so a path that does not exist passes.
        if (res.isFile())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) + " is a file "
                                               + "instead of a directory " + res);
        return res;
    }

    public File getExistingDir(String argName, File defaultDir)
    {
         if (!isSpecified(argName)) return defaultDir;
        return getExistingDir(argName);
    }

    public File getExistingDir(String argName)
    {
        File res = getDir(argName);
        if (!res.exists())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) + " not found " + res);
        return res;
    }

    public File getNewFile(String argName, String extension) throws IOException
    {
        File res = getFile(argName, extension);
        // Checks that the path can be written: any existing file is deleted, a file is created as
        // a test, then deleted again. The caller gets a path that does not exist but could be
        // created.
        res.delete();
        if (res.exists()) throw new IOException("Can not delete file " + res);
        boolean successful = res.createNewFile();
        if (!successful) throw new IOException("Can not create file " + res);
        res.delete();
        return res;
    }

    public File getExistingFile(String argName, String extension)
    {
        File res = getFile(argName, extension);
        if(!res.exists())
                throw new IllegalArgumentException(getArgId(argName) + " should be an existing file " + res);

        return res;
    }

    public int getInt(String argName)
    {
        try
        {
            return Integer.parseInt(getString(argName));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(getArgId(argName) + " should be 32 bit integer and not " + getString(argName));
        }
    }

    public int getNonNegativeInt(String argName)
    {
        int res = getInt(argName);
        if (res < 0)
            throw new IllegalArgumentException(getArgId(argName) + " should be non negative integer and not " + getString(argName));
        return res;
    }
    public int getNonNegativeInt(String argName, int defaultValue)
    {
         if (!isSpecified(argName)) return defaultValue;
        return getNonNegativeInt(argName);
    }

    public int getInt(String argName, int defaultInt)
    {
        if (!isSpecified(argName)) return defaultInt;
        return getInt(argName);
    }

    private String getArgId(String argName)
    {
        int argIndex = ObjectArrayUtils.indexOf(argsNames, argName);
        return "args[" + argIndex + "] (" + argName + ")";
    }
    public String toString(int argIndex)
    {
        String argsName = argsNames[argIndex];
        // Unspecified arguments print as "[missing]" instead of throwing.
        return getArgId(argsName) + " = " + getString(argsName, "[missing]");
    }

    @Override
    public String toString()
    {
        ArrayList<String> res = new ArrayList<String>(args.size());
        int n = size();
        for (int i = 0; i < n; i++)
        {
            res.add(toString(i));
        }
        // One "args[i] (name) = value" line per declared name, in declaration order, joined with
        // newlines.
        return TextUtils.join(res.toArray(), '\n');
    }

    public int size()
    {
        // Counts declared names, not the arguments actually supplied.
        return argsNames.length;
    }
}
