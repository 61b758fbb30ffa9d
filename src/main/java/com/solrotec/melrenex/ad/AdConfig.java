/*
 * Holds one shared static flag that any caller can change; it starts out true.
 */
package com.solrotec.melrenex.ad;

public class AdConfig {
    public static boolean isNewUser = true; //是否是新用户
}
