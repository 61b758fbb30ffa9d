package org.nordavia.instafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import org.nordavia.lib.filter.gpu.GPUFilterFactory;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.gpu.blend.GPUImageScreenBlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;

/**
 * Draws bitmaps through GPU filters with GPUImage's renderer, off screen.
 */
public class GPUFilter {

    /** One thread for the asynchronous runs, so they take turns on the GPU. */
    private static final Executor FILTER_THREAD = Executors.newSingleThreadExecutor();

    /**
     * A new bitmap of src's size: src drawn through the filter, which is destroyed after.
     */
    public static Bitmap filterForFilter(Bitmap src, GPUImageFilter filter) {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        // GL reads the picture back from the bottom row up: drawing it flipped gives it upright.
        renderer.setRotation(Rotation.NORMAL, false, true);
        PixelBuffer buffer = new PixelBuffer(src.getWidth(), src.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(src, false);
        Bitmap result = buffer.getBitmap();
        filter.destroy();
        renderer.deleteImage();
        buffer.destroy();
        return result;
    }

    /**
     * filterForFilter off the calling thread; the listener gets the result on the main thread.
     */
    public static void asyncFilterForFilter(final Bitmap src, final GPUImageFilter filter, final OnPostFilteredListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        FILTER_THREAD.execute(() -> {
            final Bitmap result = filterForFilter(src, filter);
            main.post(() -> listener.postFiltered(result));
        });
    }

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        return GPUFilterFactory.createFilterForType(context, type);
    }

    /**
     * The screen or soft-light blend of the picture with blend; other types as createFilterForType.
     */
    public static GPUImageFilter createFilterForBlendType(Context context, GPUFilterType type, Bitmap blend) {
        GPUImageTwoInputFilter filter;
        if (type == GPUFilterType.BLEND_SCREEN) {
            filter = new GPUImageScreenBlendFilter();
        } else if (type == GPUFilterType.BLEND_SOFT_LIGHT) {
            filter = new GPUImageTwoInputFilter(GPUImageSoftLightBlendFilter.SOFT_LIGHT_BLEND_FRAGMENT_SHADER);
        } else {
            return createFilterForType(context, type);
        }
        filter.setBitmap(blend);
        return filter;
    }
}
