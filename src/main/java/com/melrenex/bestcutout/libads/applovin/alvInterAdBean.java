/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melrenex.bestcutout.libads.applovin;

class alvInterAdBean{}
