/*
 * Lets any object expose a single text id through one getter.
 */
package nl.ixvodex.util;

/**
 * An object with a text id.
 */
public interface Identifiable {

    String getId();
}
