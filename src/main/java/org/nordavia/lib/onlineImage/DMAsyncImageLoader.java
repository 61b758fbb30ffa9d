package org.nordavia.lib.onlineImage;

/**
 * The image loader of org.nordavia.lib.net.onlineImag under this package: downloads in the
 * background and calls back on the main thread.
 */
public class DMAsyncImageLoader extends org.nordavia.lib.net.onlineImag.DMAsyncImageLoader {

    public interface ImageCallback extends org.nordavia.lib.net.onlineImag.DMAsyncImageLoader.ImageCallback {
    }
}
