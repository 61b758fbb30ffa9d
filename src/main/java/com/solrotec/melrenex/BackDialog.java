/*
 * Declares an empty public class with no fields or behavior.
 */
package com.solrotec.melrenex;

public class BackDialog {}
