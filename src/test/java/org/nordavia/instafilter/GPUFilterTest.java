/*
 * Runs the image filters under Robolectric and checks output sizes, callback threads and
 * fallbacks. The first test configures a set of filters and expects GPUFilter.filterForFilter to
 * return a new bitmap of the 30 x 20 input for each one. The set is mosaic, polka dot, a
 * blur-plus-plain group, a video effect, the screen and soft-light blends, and both sketch
 * variants. The second test gives every camera filter resource a 16 x 9 source and waits on the
 * main thread until all asynchronous icons arrive. It then checks that tone-curve and lookup types
 * load their asset data. The third test checks that a missing table or a null type yields the base
 * GPUImageFilter.
 */
package org.nordavia.instafilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static contentserver.ContentServerRule.await;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.solrotec.melrenex.sketch.filter.GPUImageSketchFilter;
import com.solrotec.melrenex.video_effect.filter.GPUImageVideoEffectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meltavik.best.libcamera.filters.GPUImageLookupFilter64;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager.CameraFilterFactory;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager.CameraFilterType;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager.CameraGPUFilterRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.instafilter.resource.GPUFilterRes;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.gpu.GPUImageFilterCreator;
import org.nordavia.lib.filter.gpu.blend.GPUImageScreenBlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.newfilter.GPUImagePIPBlurAllFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageLookupFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImagePixelationFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImagePolkaDotFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageToneCurveFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterTest {

    /**
     * The Robolectric application; the filter factories use it for asset and resource lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void everyFilterTheScreensBuildGivesABitmapOfTheInputsSize() {
        GPUImagePixelationFilter mosaic = new GPUImagePixelationFilter();
        mosaic.setOutBitmap(true);
        mosaic.setFractionalWidthOfPixel(0.04f);
        GPUImagePolkaDotFilter dots = new GPUImagePolkaDotFilter();
        dots.setOutBitmap(true);
        dots.setDotScaling(0.8f);
        GPUImagePIPBlurAllFilter blur = new GPUImagePIPBlurAllFilter();
        blur.setTexelWidthOffset(1 / 30f);
        blur.setTexelHeightOffset(1 / 20f);
        blur.setBlurSize(5.6f);
        // The group starts from a fresh ArrayList and is filled by addFilter: the blur first, then
        // the plain filter made for NOFILTER.
        GPUImageFilterGroup pip = new GPUImageFilterGroup(new ArrayList<>());
        pip.addFilter(blur);
        pip.addFilter(GPUFilter.createFilterForType(context, GPUFilterType.NOFILTER));
        GPUImageVideoEffectFilter video = new GPUImageVideoEffectFilter();
        video.setBitmap(bitmap(30, 20));
        // The screen blend gets its second bitmap when it is created, sized like the 30 x 20
        // sources, and a mix of 1f; the soft-light blend below is left at its own default mix.
        GPUImageFilter screen = GPUFilter.createFilterForBlendType(context, GPUFilterType.BLEND_SCREEN, bitmap(30, 20));
        screen.setMix(1f);
        List<GPUImageFilter> filters = Arrays.asList(mosaic, dots, pip, video, screen,
                GPUFilter.createFilterForBlendType(context, GPUFilterType.BLEND_SOFT_LIGHT, bitmap(30, 20)),
                new GPUImageSketchFilter(bitmap(30, 20), bitmap(30, 20), false, context),
                new GPUImageSketchFilter(bitmap(30, 20), bitmap(30, 20), true, context));
        for (GPUImageFilter filter : filters) {
            Bitmap src = bitmap(30, 20);
            // Each filter gets a fresh source, and the result must be a different object of the
            // same 30 x 20 size; the class name in the width assertion tells which filter failed.
            Bitmap out = GPUFilter.filterForFilter(src, filter);
            assertNotSame(src, out);
            assertEquals(filter.getClass().getName(), 30, out.getWidth());
            assertEquals(20, out.getHeight());
        }
    }

    @Test
    public void everyCameraFilterPreviewComesBackOnTheMainThreadAtTheSourcesSize() throws InterruptedException {
        List<Bitmap> icons = new ArrayList<>();
        // Every listed resource is cast to CameraGPUFilterRes, so a list holding any other kind
        // fails here with a ClassCastException.
        List<GPUFilterRes> filters = FilterArtManager.getInstance(context).getResList();
        for (GPUFilterRes res : filters) {
            ((CameraGPUFilterRes) res).setSRC(bitmap(16, 9));
            // The callback checks that it runs on the main looper's thread, so the icons list is
            // only touched from that thread.
            res.getAsyncIconBitmap(icon -> {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                icons.add(icon);
            });
        }
        // await idles the main looper every 20 ms for up to 500 rounds, which is what lets
        // callbacks posted to it be delivered.
        await(() -> icons.size() >= CameraFilterType.values().length); // results come from the filter thread
        // The list is expected to hold one resource per CameraFilterType, so an equal count shows
        // that each one called back exactly once.
        assertEquals(CameraFilterType.values().length, icons.size());
        for (Bitmap icon : icons) {
            assertEquals(16, icon.getWidth());
            assertEquals(9, icon.getHeight());
        }
        // the curves (.acv) and tables shipped in the assets are read: no type falls back to a plain filter
        assertSame(GPUImageToneCurveFilter.class, CameraFilterFactory.createFilter(context, CameraFilterType.LS_CHOCOLATE).getClass());
        assertSame(GPUImageLookupFilter.class, CameraFilterFactory.createFilter(context, CameraFilterType.LUT_1).getClass());
        assertSame(GPUImageLookupFilter64.class, CameraFilterFactory.createFilter(context, CameraFilterType.WT_14).getClass());
    }

    @Test
    public void aTableThatCantBeHadLeavesAPlainFilter() {
        // A lookup table asset that doesn't exist ("none.png") makes the creator return the base
        // class instead of throwing.
        assertSame(GPUImageFilter.class, GPUImageFilterCreator.createFilterForTwoInputFilter(context, "none.png", GPUImageLookupFilter.class).getClass());
        assertSame(GPUImageFilter.class, GPUFilter.createFilterForType(context, null).getClass());
        // A blend type with a bitmap still gives the concrete screen blend class, so the plain
        // fallback is kept for missing input.
        assertSame(GPUImageScreenBlendFilter.class, GPUFilter.createFilterForBlendType(context, GPUFilterType.BLEND_SCREEN, bitmap(2, 2)).getClass());
    }
}
