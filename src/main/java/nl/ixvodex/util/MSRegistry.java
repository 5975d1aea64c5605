package nl.ixvodex.util;

/**
 * Deze class wordt gebruikt om string waarden uit de Microsoft Windows
 * registry te kunnen lezen.
 */
public class MSRegistry {
	private static NativeFunction regOpenKeyEx = new NativeFunction("advapi32", "RegOpenKeyExA");
	private static NativeFunction regCloseKey = new NativeFunction("advapi32", "RegCloseKey");
	private static NativeFunction regQueryValueEx = new NativeFunction("advapi32", "RegQueryValueExA");

	private static final int REG_SZ = 1;
	private static final int REG_EXPAND_SZ = 2;
	private static final int KEY_ALL_ACCESS = 63;
	private static final int KEY_READ = 0x20019;
	private static final int REG_OPTION_NON_VOLATILE = 0;

	public static final int HKEY_CLASSES_ROOT = 0x80000000;
	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int HKEY_USERS = 0x80000003;
	public static final int HKEY_PERFORMANCE_DATA = 0x80000004;

	/**
	 * Haalt een waarde op uit een bepaalde plaats in de registry.
	 * @param aHKey een van de vijf geldige registry "toplevel" niveaus.
	 * @param aKey een geldig pad onder dat toplevel.
	 * @return de string die op de opgegeven plaats in de registry stond. <code>null</code>
	 * als die plaats niet bestond.
	 */
	public static String getText(int aHKey, String aKey) {
		return getText(aHKey, aKey, "");
	}

	/**
	 * Haalt een waarde op uit een bepaalde plaats in de registry.
	 * @param aHKey een van de vijf geldige registry "toplevel" niveaus.
	 * @param aKey een geldig pad onder dat toplevel.
	 * @param aName De naam van de waarde waarvan de inhoud gespecificeerd wordt door
	 * het pad en het toplevel.
	 * @return de string die op de opgegeven plaats in de registry stond. <code>null</code>
	 * als die plaats niet bestond.
	 */
	public static String getText(int aHKey, String aKey, String aName) {
		// handle[0] receives the opened key. Every path after a successful open closes it before
		// returning. Read access is enough, and a user without admin rights gets it.
		int[] handle = new int[1];
		int openResult = regOpenKeyEx.invokeInt(new Integer(aHKey), aKey,
			new Integer(REG_OPTION_NON_VOLATILE), new Integer(KEY_READ), handle);
		if (openResult != 0) {
			// opening the key failed
			return null;
		}

		int[] valueType = new int[1];
		int[] size = new int[1];
		// The first query passes no buffer (0) to learn the value type and, in size[0], its size.
		// The buffer is then allocated with that size and filled by a second call.
		int queryResult = regQueryValueEx.invokeInt(new Integer(handle[0]), aName,
			new Integer(0), valueType, new Integer(0), size);
		if (queryResult != 0) {
			// query of the value failed
			regCloseKey.invokeInt(new Integer(handle[0]));
			return null;
		}

		// Only string types are read; REG_EXPAND_SZ is returned as stored, without expanding
		// environment references.
		if ((valueType[0] != REG_SZ) && (valueType[0] != REG_EXPAND_SZ)) {
			// value is not a string
			regCloseKey.invokeInt(new Integer(handle[0]));
			return null;
		}

		StringBuffer res = new StringBuffer(size[0]);
		int readResult = regQueryValueEx.invokeInt(new Integer(handle[0]), aName,
			new Integer(0), valueType, res, size);
		// The key is closed before the read result is checked, so a failed read still releases the
		// handle.
		regCloseKey.invokeInt(new Integer(handle[0]));
		if (readResult != 0) {
			// getting the value into res failed
			return null;
		}

		return res.toString();
	}

}
