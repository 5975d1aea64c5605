/*
 * Implementers report through one boolean whether they are currently enabled.
 */
package nl.ixvodex.util;

/**
 * A value that can be disabled; the icon renderers show it greyed out then.
 */
public interface Enabled {

    boolean isEnabled();
}
