/*
 * Extends java.util.Properties with stricter key rules, a changed flag and typed accessors for
 * int, float, file and string-array values. Every key passed to getProperty or setProperty must be
 * non-null and non-empty. The one-argument getProperty throws on a missing key unless
 * missingAllowed is set, while the typed getters with a default read through the two-argument form
 * and fall back instead. load and save wrap I/O errors in RuntimeException and clear the changed
 * flag. The last loaded file is kept only to add context to error messages.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Propertiesx extends Properties {

  /**
   * When false, getProperty(key) and everything built on it, such as getFileProperty(key, root)
   * and getStringArrayProperty(key), throw on a missing key instead of returning null.
   */
  private boolean missingAllowed = false;
  /**
   * Set by setProperty and the helpers that call it, and cleared by load and save; trimValues and
   * replaceTag write through map entries and leave it as it is.
   */
  private boolean changed = false;
  /**
   * Set only by load, not by save, and used only to name the source in exception messages, so it
   * is null until something is loaded.
   */
  private File file;

  public boolean isChanged() {
    return changed;
  }

  public Propertiesx() {
    super();
  }

  public Propertiesx(final File aFile) {
    super();
    load(aFile);
  }

  public Propertiesx(final String aPath) {
    super();
    load(new File(aPath));
  }

  public boolean isMissingAllowed() {
    return missingAllowed;
  }

  public void setMissingAllowed(final boolean aMissingAllowed) {
    this.missingAllowed = aMissingAllowed;
  }

  /**
   * Keys missing here are looked up in defaults by the inherited getProperty, so a key found only
   * in defaults never counts as missing.
   */
  public Propertiesx(final Properties defaults) {
    super(defaults);
  }

  @Override
  public String getProperty(final String key) {
    if (key == null) {
      throw new NullPointerException("key can't be null");
    }
    if (key.equals("")) {
      throw new IllegalArgumentException("key can't be empty");
    }
    final String res = super.getProperty(key);
    // A null result means the key is absent from both this table and any defaults; an empty-string
    // value is returned as is.
    if (!isMissingAllowed() && res == null) {
      throw new RuntimeException("key '" + key + "' not found\n" + file);
    }
    return res;
  }

  @Override
  public String getProperty(final String key, final String def) {
    if (key == null) {
      throw new NullPointerException("key can't be null");
    }
    if (key.equals("")) {
      throw new IllegalArgumentException("key can't be empty");
    }
    String ret = super.getProperty(key);
    if (ret == null) {
      ret = def;
    }

    return ret;

  }

  @Override
  public Object setProperty(final String key, final String value) {
    if (key == null) {
      throw new NullPointerException("key can't be null");
    }
    if (key.equals("")) {
      throw new IllegalArgumentException("key can't be empty");
    }
    changed = true;
    return super.setProperty(key, value);
  }

  public File getFileProperty(final String key, final File aRootDir) {
    String path = getProperty(key);
    File res = new File(path);
    res = FileUtils.getAbsoluteFile(res, aRootDir);
    if (!res.exists()) {
      throw new RuntimeException("None existing file specified in\n" + file + "\n"
          + "File not found\n" + res);
    }
    return res;
  }

  /**
   * Returns null when both the value and aDefault are absent. A relative path is joined to
   * aRootDir without any existence check, e.g. "data/x.txt" with root /app gives /app/data/x.txt.
   */
  public File getFileProperty(final String aKey, final String aDefault, final File aRootDir) {
    File ret = null;
    String path = getProperty(aKey, aDefault);
    if (path == null) {
      return null;
    }
    // A value that is only whitespace is treated as unset, so aDefault is used instead, and a null
    // default yields null.
    if (path.trim().length() == 0) {
      path = aDefault;
    }
    if (path == null) {
      return null;
    }
    ret = new File(path);
    if (ret.isAbsolute()) {
      return ret;
    } else {
      ret = new File(aRootDir, path);
    }
    return ret;
  }

  public void setFileProperty(final String key, final String aPath, final File aRootDir) {
    final File file = new File(aPath);
    setFileProperty(key, file, aRootDir);
  }

  public void setFileProperty(final String key, final File aFile, final File aRootDir) {
    if (key == null) {
      throw new NullPointerException("key can't be null");
    }
    if (key.equals("")) {
      throw new IllegalArgumentException("key can't be empty");
    }

    // Both paths are normalised to '/' and compared case-insensitively, e.g. root "C:\App" and
    // file "c:\app\conf\a.txt" store "conf/a.txt"; a file elsewhere is stored as its full path
    // with forward slashes.
    String path = aFile.getPath();
    path = path.replace('\\', '/');
    String rootDirPath = aRootDir.getPath();
    rootDirPath = rootDirPath.replace('\\', '/');

    // If the file lies below rootDir (its path and a separator), caputure relative file path and
    // store that. Otherwise, store absolute path
    if (path.toUpperCase().startsWith(rootDirPath.toUpperCase() + "/")) {
      path = path.substring(rootDirPath.length() + 1);
    }
    setProperty(key, path);
  }

  public String[] getStringArrayProperty(final String aKey) {
    final String value = getProperty(aKey);
    // The value is split by TextUtils.splitString with a space as separator and '"' as the quote
    // character; a missing key throws unless missingAllowed is set.
    return TextUtils.splitString(value, ' ', '"');
  }

  public String[] getStringArrayProperty(final String aKey, final String[] aDefault) {
    // Uses the defaulting getProperty, so a missing key returns aDefault whatever missingAllowed
    // says.
    final String value = getProperty(aKey, null);
    final String[] res;
    if (value == null) {
      res = aDefault;
    } else {
      res = TextUtils.splitString(value, ' ', '"');
    }
    return res;
  }

  public void load(final File aFile) {
    if (!aFile.exists()) {
      throw new RuntimeException("Properties file not found \n" + aFile);
    }
    // Properties.load adds to the existing entries without clearing them, so loading a second file
    // merges into the first.
    file = aFile;
    try (InputStream propsStream = new FileInputStream(aFile)) {
      load(propsStream);
    } catch (final Exception ex) {
      // Only the exception's text is kept; the original exception is not attached as the cause.
      throw new RuntimeException(ex.toString());
    }
    changed = false;
  }

  public void save(final File aFile) {
    try (OutputStream propsStream = new FileOutputStream(aFile)) {
      store(propsStream, null);
    } catch (final Exception ex) {
      throw new RuntimeException(ex.toString());
    }
    changed = false;
  }

  public void load(final String aPath) {
    load(new File(aPath));
  }

  public void save(final String aPath) {
    save(new File(aPath));
  }

  public void setIntPropety(final String aKey, final int aValue) {
    setProperty(aKey, String.valueOf(aValue));
  }

  public int getIntProperty(final String aKey, final int aDefaultValue) {
    // Only a missing key falls back to the default; a present but non-numeric value throws.
    // Integer.parseInt does not trim, so "12 " fails.
    final String value = getProperty(aKey, null);
    if (value == null) {
      return aDefaultValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      throw new RuntimeException("key '" + aKey + "' has not a numeric value\n" + file);
    }
  }

  public int getIntProperty(final String aKey) {
    // Throws on a missing key regardless of missingAllowed, because the lookup goes through the
    // defaulting getProperty with null.
    final String value = getProperty(aKey, null);
    if (value == null) {
      throw new RuntimeException("key '" + aKey + "' not found" + file);
    }
    try {
      return Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      throw new RuntimeException("key '" + aKey + "' has not a numeric value\n" + file);
    }
  }

  public void setFloatPropety(final String aKey, final float aValue) {
    setProperty(aKey, String.valueOf(aValue));
  }

  public float getFloatProperty(final String aKey, final float aDefaultValue) {
    final String value = getProperty(aKey, null);
    if (value == null) {
      return aDefaultValue;
    }
    try {
      // Float.parseFloat ignores surrounding whitespace, so " 1.5 " parses to 1.5, unlike the int
      // getters.
      return Float.parseFloat(value);
    } catch (final NumberFormatException e) {
      throw new RuntimeException("key '" + aKey + "' has not a numeric value\n" + file);
    }
  }

  public float getFloatProperty(final String aKey) {
    final String value = getProperty(aKey, null);
    if (value == null) {
      throw new RuntimeException("key '" + aKey + "' not found\n" + file);
    }
    try {
      return Float.parseFloat(value);
    } catch (final NumberFormatException e) {
      throw new RuntimeException("key '" + aKey + "' has not a numeric value" + file);
    }
  }

  /**
   * Every value is cast to String. String.trim returns the same instance when there is nothing to
   * trim, so the identity test rewrites only the entries that actually change.
   */
  public void trimValues() {
    Iterator i = this.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry item = (Map.Entry) i.next();
      String value = (String) item.getValue();
      String newValue = value.trim();
      if (newValue != value) {
        item.setValue(newValue);
      }
    }
  }

  /**
   * Only the first occurrence in each value is replaced, e.g. tag "${h}" with "/x" turns
   * "${h}/a/${h}" into "/x/a/${h}".
   */
  public void replaceTag(final String aTag, final String aValue) {
    Iterator i = this.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry item = (Map.Entry) i.next();
      String value = (String) item.getValue();
      int pos = value.indexOf(aTag);
      if (pos >= 0) {
        StringBuffer buffer = new StringBuffer(value);
        buffer.replace(pos, pos + aTag.length(), aValue);
        value = buffer.toString();
        item.setValue(value);
      }
    }
  }
}
