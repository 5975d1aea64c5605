/*
 * Wraps Pool so that lookups and toArray return Strings, casting each Object result that Pool
 * gives back.
 */
package nl.ixvodex.util;

public class StringPool extends Pool
{
    public StringPool(int initialCapacity)
    {
        super(initialCapacity);
    }

    public StringPool(String[] strings)
    {
        super(strings);
    }

    public String getString(int index)
    {
        return (String)super.getObject(index);
    }

    public String[] toArray()
    {
        // The target array is sized to size(), so the entries are copied into a String[] of
        // exactly that length.
        return (String[]) super.toArray(new String[this.size()]);
    }

    public String getString(String string)
    {
        return (String) super.getObject(string);
    }
}
