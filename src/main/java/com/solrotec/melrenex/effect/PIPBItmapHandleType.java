/*
 * Holds public static string keys for two blend modes and several handling categories; being
 * non-final, they can be reassigned.
 */
package com.solrotec.melrenex.effect;

public class PIPBItmapHandleType {

	public static String BLEND_SCREEN = "screen";
	public static String BLEND_SOFTLT = "softlight";
	

	public static String VIDEO = "Video";
	public static String PIP = "PIP";

	public static String EFFECTS = "Effects";

	public static String FILTER = "filter";

}
