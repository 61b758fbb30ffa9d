/*
 * Declares an empty class with no members, base type or behavior.
 */
package com.solrotec.melrenex.cutouteffect;

public class CutCoutActivity {
}
