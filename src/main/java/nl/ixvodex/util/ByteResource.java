package nl.ixvodex.util;

/**
 * Declares a resource which contains actual bytes.
 */
public interface ByteResource {

	/**
	 * Returns the bytes which are part of this resource. 
	 * @return the bytes which are part of this resource. 
	 */
	byte[] getBytes();
}
