/*
 * Case-insensitive linear search for a string in a whole String array or in a range of one,
 * validated by ObjectArrayUtils.checkArg and returning the first absolute index or -1.
 */
package nl.ixvodex.util;

public class StringArrayUtils
{
    private StringArrayUtils()
    {
    }

    public static int indexOfIgnoreCase(String[] array, String text)
    {
        return indexOfIgnoreCase(array, 0, array.length, text);
    }

    public static int indexOfIgnoreCase(String[] array, int pos, int length, String text)
    {
        // Handle null or empty arrays
        ObjectArrayUtils.checkArg("array", array, pos, length);

        // Look for value in the array
        if (text == null)
        {
            for (int i = pos, n = pos + length; i < n; i++)
                if (array[i] == null) return i;
        } else
        {
            for (int i = pos, n = pos + length; i < n; i++)
            {
                String o = array[i];
                if (o != null && o.equalsIgnoreCase(text)) return i;
            }
        }
        return -1;
    }
}
