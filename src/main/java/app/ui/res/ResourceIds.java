/*
 * Two named int ids, fixed as compile-time constants for other code.
 */
package app.ui.res;

/**
 * resource id's
 */
public final class ResourceIds {

public static final int firstId   = 0x7f0a0002;
public static final int secondId   = 0x7f0a0014;
}
