/*
 * Declares an empty public class with no fields or methods.
 */
package org.nordavia.lib.about;

public class DMAboutActivity {
}
