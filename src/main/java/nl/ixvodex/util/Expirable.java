package nl.ixvodex.util;

/**
 * An item that expires at a given time.
 */
public interface Expirable {

    /**
     * @return the time in milliseconds at which this item expires.
     */
    long getExpiryTime();
}
