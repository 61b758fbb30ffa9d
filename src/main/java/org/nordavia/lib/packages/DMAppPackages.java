package org.nordavia.lib.packages;

/**
 * Holder for the package names of this maker's own apps; none are listed.
 */
public class DMAppPackages {
}
