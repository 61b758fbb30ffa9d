/*
 * Tells whether an effect package's files are bundled assets or downloaded.
 */
package com.solrotec.melrenex.effect;

public enum  WBEffectResType {
    ASSETS,     // 本地
    ONLINE;     // 在线
}
