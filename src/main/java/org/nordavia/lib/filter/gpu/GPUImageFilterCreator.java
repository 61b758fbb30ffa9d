package org.nordavia.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class GPUImageFilterCreator {

    /**
     * A filter of the given class (public no-argument constructor) with the asset image as its
     * second input. If the class can't be built or the image can't be read, a plain filter comes
     * back, so the picture stays as it is.
     */
    public static GPUImageFilter createFilterForTwoInputFilter(Context context, String assetPath, Class<? extends GPUImageTwoInputFilter> cls) {
        try {
            GPUImageTwoInputFilter filter = cls.newInstance();
            Bitmap bitmap = DMBitmapUtil.getImageFromAssetsFile(context.getResources(), assetPath);
            if (bitmap != null) {
                filter.setBitmap(bitmap);
                return filter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GPUImageFilter();
    }
}
