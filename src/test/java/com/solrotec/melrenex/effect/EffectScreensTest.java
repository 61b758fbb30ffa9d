/*
 * Drives the effect screens end to end under Robolectric against a local content server whose
 * effect list gives two entries: the effect list, the detail screen that downloads an effect, the
 * apply screens, and saving through to ShareActivity. The static helpers do the shared work:
 * layout fixes the window at 320 x 470, settle runs the main looper until a condition holds, apply
 * starts a screen with a generated 40 x 40 photo as its intent data, and savesAndShares checks
 * that a save opens the share screen with a written file. Tests that read the EffectLolalManager
 * and EffectLibData singletons reset them first, through initLocalData and by clearing the effect
 * list.
 */
package com.solrotec.melrenex.effect;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melrenex.bestcutout.libads.RemoteConfigValues;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;

import com.solrotec.melrenex.MediaImages;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.UpdateDialog;
import com.solrotec.melrenex.sketch.SketchActivity;
import com.solrotec.melrenex.video_effect.ui.EffectVideoView;

import contentserver.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectScreensTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /** The server's effects, fetched as the home screen does at start. */
    private EffectLibData serverEffects() throws InterruptedException {
        // The built-in effects load first, and the list is cleared so that the wait below counts
        // only what getData parses from the server's reply.
        EffectLolalManager.getInstance().initLocalData();
        final EffectLibData effects = EffectLibData.getInstance();
        effects.getEffects().clear();
        effects.getData(app);
        await(() -> effects.getEffects().size() == 2);
        return effects;
    }

    private static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // intent or null; the update-dialog test relies on the null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void layout(Activity activity) {
        // EXACTLY specs force 320 x 470 whatever the views ask for; settle repeats this after
        // every looper step so that views added in the meantime are also measured and placed.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
    }

    /** Runs the main looper, with the screen laid out at 320 x 470, until done holds (20 s at most). */
    static void settle(Activity activity, BooleanSupplier done) throws InterruptedException {
        // done is tested before each step, so a condition that already holds runs no looper at
        // all. Each failed try sleeps 20 ms of real time for background threads and moves the
        // looper's clock 100 ms. After 1000 tries, about 20 s of real time, the test fails with
        // "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            layout(activity);
        }
    }

    /** Starts the screen as the gallery does, with a picked 40 x 40 photo, and waits until ready holds. */
    static <T extends Activity> T apply(Class<T> screen, WBEffectRes effect, Predicate<T> ready) throws Exception {
        // The intent carries the extras the list would set: the effect under "data" and "list"
        // under "from".
        return apply(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", effect).putExtra("from", "list"), ready);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T apply(Intent intent, Predicate<T> ready) throws Exception {
        // The photo is installed as a 40 x 40 picture in one colour, and its first Uri becomes the
        // intent data that the screen reads.
        intent.setData(MediaImages.install(40, 40, 0xff3366cc).get(0));
        // The screen class comes from the intent's component, so callers must choose a T that
        // matches it, or the cast fails when T is used.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // laid out before the photo arrives, as on a device
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        layout(controller.get());
        T activity = controller.start().postCreate(null).resume().visible().get();
        settle(activity, () -> ready.test(activity));
        return activity;
    }

    /** Saving ends on the share screen with the saved picture. */
    static void savesAndShares(Activity activity, int saveId) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so started below can still take it.
        activity.findViewById(saveId).performClick();
        settle(activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = started(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file must be non-empty, and keyShareBmp must be the file Uri of the same path
        // that keyShareBmpPath gives.
        assertTrue(new File(share.getStringExtra("keyShareBmpPath")).length() > 0);
        assertEquals(Uri.fromFile(new File(share.getStringExtra("keyShareBmpPath"))).toString(), share.getStringExtra("keyShareBmp"));
    }

    private WBEffectRes downloaded(String uniqueId) throws InterruptedException {
        WBEffectRes effect = serverEffects().getEffectByUniqId(uniqueId);
        final AtomicBoolean done = new AtomicBoolean();
        // error does nothing, so only down ends the wait; a failed download leaves await to time
        // out.
        effect.save(app, new WBEffectRes.StoreCallback() {
            public void progress(long current, long total) {
            }

            public void down() {
                done.set(true);
            }

            public void error() {
            }
        });
        await(done::get);
        return effect;
    }

    @Test
    public void theListShowsLocalAndServerEffectsAndATapOpensTheDetail() throws Exception {
        // The same "{}" value is set in both list tests before the list screen is built.
        RemoteConfigValues.set("adshow_js", "{}");
        EffectLibData effects = serverEffects();
        // each later parse, from the cache here, tells the observers
        int[] told = {0};
        // The list already came from the server once, so each getData call here parses again from
        // the cache: two calls, two notices.
        effects.addObserver((o, arg) -> told[0]++);
        effects.getData(app);
        effects.getData(app);
        // The observer is removed before the screen starts so the counter records only the two
        // calls above.
        effects.deleteObservers();
        assertEquals(2, told[0]);
        EffectActivity list = Robolectric.buildActivity(EffectActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.cy_content);
        // 4 is the 2 built-in effects plus the 2 from the server; the offline test below shows
        // only the 2 built-in ones.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.nonet).getVisibility());
        View neon = grid.getChildAt(0);
        assertEquals("Neon", ((TextView) neon.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, neon.findViewById(R.id.d_status).getVisibility());
        assertEquals("Colorful Sketch", ((TextView) grid.getChildAt(2).findViewById(R.id.name)).getText().toString());

        // Tapping the picture of the first item opens the detail screen with the server entry
        // "e101" and "list" as its source.
        neon.findViewById(R.id.img).performClick();
        Intent detail = started(list);
        assertEquals(EffectDetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals("list", detail.getStringExtra("from"));
        assertEquals("e101", ((WBEffectRes) detail.getSerializableExtra("data")).getUniqueId());
    }

    @Test
    public void offlineTheListShowsTheBuiltInEffectsAndSaysSo() throws Exception {
        RemoteConfigValues.set("adshow_js", "{}");
        EffectLolalManager.getInstance().initLocalData();
        EffectLibData.getInstance().getEffects().clear();
        // The server stops before the screen starts, so the list fetch fails and only the built-in
        // effects remain, with the nonet view shown.
        server.server.stop();
        EffectActivity list = Robolectric.buildActivity(EffectActivity.class).setup().get();
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.cy_content)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.nonet).getVisibility());
    }

    @Test
    public void theDetailDownloadsWithProgressThenOpensTheGalleryForTheApplyScreen() throws Exception {
        WBEffectRes neon = serverEffects().getEffectByUniqId("e101");
        Intent open = new Intent(app, EffectDetailActivityNew.class).putExtra("data", neon).putExtra("from", "list");
        EffectDetailActivityNew detail = Robolectric.buildActivity(EffectDetailActivityNew.class, open).setup().get();
        TextView status = detail.findViewById(R.id.status_t);
        assertEquals("Neon", ((TextView) detail.findViewById(R.id.page_title)).getText().toString());
        assertEquals("Download", status.getText().toString());

        // The download button's id comes from the camera library's R, not from this app's R.
        View button = detail.findViewById(meltavik.best.libcamera.R.id.btn_download);
        button.performClick();
        // The status changes and the button is disabled as soon as it is clicked, before the
        // download thread has finished.
        assertEquals("Loading", status.getText().toString());
        assertFalse(button.isClickable());
        await(() -> "Apply".equals(status.getText().toString()));
        assertTrue(neon.isContentExits(app));
        assertFalse("the zip goes once unpacked", new File(EffectLibData.DIR + app.getPackageName() + "/teffect/Neon").exists());

        // A second click once the effect is present opens the gallery with a limit of one photo,
        // and hands on the apply screen as the next intent.
        button.performClick();
        Intent gallery = started(detail);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("max_select_pic_number_key", 0));
        Intent next = gallery.getParcelableExtra("next_activity_intent");
        assertEquals(EffectApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e101", ((WBEffectRes) next.getSerializableExtra("data")).getUniqueId());
    }

    @Test
    public void aSketchEffectDrawsThePhotoAndSaves() throws Exception {
        EffectLolalManager.getInstance().initLocalData();
        // The first built-in effect is used here as the sketch effect that this test applies.
        WBEffectRes sketch = EffectLolalManager.getInstance().getLocalEffects().get(0);
        EffectApplyActivity screen = apply(EffectApplyActivity.class, sketch,
                a -> ((ImageView) a.findViewById(R.id.effect_sketch)).getDrawable() != null);
        // The sketch bitmap keeps the photo's width of 40.
        assertEquals(40, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.effect_sketch)).getDrawable()).getBitmap().getWidth());
        savesAndShares(screen, meltavik.best.libcamera.R.id.ly_done);
    }

    @Test
    public void aFailedDownloadSaysSoAndItsProgressStops() throws Exception {
        WBEffectRes neon = serverEffects().getEffectByUniqId("e101");
        // The server stops only after the effect list was fetched, so the detail screen gets a
        // valid entry but its download fails.
        server.server.stop();
        EffectDetailActivityNew detail = Robolectric.buildActivity(EffectDetailActivityNew.class,
                new Intent(app, EffectDetailActivityNew.class).putExtra("data", neon)).setup().get();
        detail.findViewById(meltavik.best.libcamera.R.id.btn_download).performClick();
        await(() -> "Load Error".equals(((TextView) detail.findViewById(R.id.status_t)).getText().toString()));
        // The wait ends only when no live thread has the detail screen's class in its stack, that
        // is, when the download work started from it has stopped.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains(EffectDetailActivityNew.class.getName())));
    }

    @Test
    public void aPipEffectPutsThePhotoInItsFrameAndSaves() throws Exception {
        // The effect is downloaded and unpacked before the screen starts, so the apply screen
        // finds its frame data.
        WBEffectRes neon = downloaded("e101");
        EffectApplyActivity screen = apply(EffectApplyActivity.class, neon,
                a -> ((EffectPIPView) a.findViewById(R.id.effect_pip)).getFrontOri_bitmap() != null);
        EffectPIPView pip = screen.findViewById(R.id.effect_pip);
        assertEquals(View.VISIBLE, pip.getVisibility());
        assertEquals(40, pip.getFrontOri_bitmap().getWidth());
        // a redraw while a new blur filter is still running
        pip.changeBlurBitmapFilter(GPUFilterType.NOFILTER);
        // The redraw goes onto a plain 320 x 320 canvas; it passes if it does not throw.
        pip.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        savesAndShares(screen, meltavik.best.libcamera.R.id.ly_done);
    }

    @Test
    public void aVideoEffectCropsPlaysAndRecordsTheVideo() throws Exception {
        // The video effect is built by hand as an ONLINE effect whose data directory is
        // "Clip_data", with a config listing one Video step at the path "video".
        WBEffectRes clip = new WBEffectRes();
        clip.setResName("Clip");
        clip.setType("Video");
        clip.setResType(WBEffectResType.ONLINE);
        File data = new File(EffectLibData.DIR + app.getPackageName() + "/teffect/Clip_data");
        new File(data, "video").mkdirs();
        Files.write(new File(data, "config.json").toPath(), "{\"data\":[{\"type\":\"Video\",\"path\":\"video\"}]}".getBytes());
        String video = new File(data, "video/video.mp4").getPath();
        // One byte is enough for the file, because the shadow retriever below supplies its
        // duration and frames by path.
        Files.write(Paths.get(video), new byte[]{0});
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "80");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Two frames, at times 0 and 40000, give the two frames the recording is expected to have.
        ShadowMediaMetadataRetriever.addFrame(video, 40000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // the device's H.264 encoder: passes each frame through
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));

        // The screen is ready once the confirm button exists and has a click listener set.
        EffectApplyActivity screen = apply(EffectApplyActivity.class, clip,
                a -> a.findViewById(R.id.ly_confirm) != null && a.findViewById(R.id.ly_confirm).hasOnClickListeners());
        screen.findViewById(R.id.ly_confirm).performClick();
        EffectVideoView preview = screen.findViewById(R.id.effect_video);
        // The preview shows a drawable only after the crop is confirmed.
        settle(screen, () -> preview.getDrawable() != null);
        assertEquals(View.VISIBLE, preview.getVisibility());

        screen.findViewById(meltavik.best.libcamera.R.id.ly_done).performClick();
        settle(screen, () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = started(screen);
        assertTrue(share.getBooleanExtra("key_share_video", false));
        // two frames of the 40 x 40 photo, YUV 4:2:0
        assertEquals(2 * 40 * 40 * 3 / 2, new File(share.getStringExtra("keyShareVideoPath")).length());
        // The preview is ended directly, because the activity is not destroyed in this test.
        preview.onDestroy();
    }

    @Test
    public void anEffectsTypeGoesThroughTheGalleryToTheAllEffectsScreenWhichComposesAndSaves() throws Exception {
        // e102 is downloaded first, so the detail screen shows "Play" instead of "Download", and
        // its button goes on to the gallery.
        WBEffectRes dream = downloaded("e102");
        Intent open = new Intent(app, EffectDetailActivityNew.class).putExtra("data", dream).putExtra("from", "home");
        EffectDetailActivityNew detail = Robolectric.buildActivity(EffectDetailActivityNew.class, open).setup().get();
        assertEquals("Play", ((TextView) detail.findViewById(R.id.status_t)).getText().toString());
        detail.findViewById(meltavik.best.libcamera.R.id.btn_download).performClick();
        // The gallery's next intent targets EffectsAllActivity and is then started as that screen
        // by apply.
        Intent next = started(detail).getParcelableExtra("next_activity_intent");
        assertEquals(EffectsAllActivity.class.getName(), next.getComponent().getClassName());

        // the gallery hands the picked photo on as the intent's data
        EffectsAllActivity screen = apply(next, a -> a.findViewById(R.id.effect_all).getVisibility() == View.VISIBLE);
        // The overlay bitmap is kept so that after the save the test can check it is the same
        // object and has not been recycled.
        Bitmap overlay = screen.overLayBmp;
        savesAndShares(screen, meltavik.best.libcamera.R.id.ly_done);
        // the overlay stays as loaded, so saving again gives the same picture
        assertTrue(overlay == screen.overLayBmp && !overlay.isRecycled());

        // an effect without its data shows an empty frame
        dream.setResName("Missing");
        // Renamed to "Missing", the effect points at a data directory that does not exist; the
        // screen must still show its view and must not finish.
        EffectsAllActivity empty = apply(EffectsAllActivity.class, dream, a -> a.findViewById(R.id.effect_all).getVisibility() == View.VISIBLE);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void theSketchScreenDrawsBothStylesAndSavesTheShownOne() throws Exception {
        Uri photo = MediaImages.install(40, 40, 0xff3366cc).get(0);
        SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, new Intent(app, SketchActivity.class).setData(photo)).setup().get();
        ViewPager pager = sketch.findViewById(R.id.sketch_pager);
        // Both pager pages must exist and each must have a drawable before saving, so both sketch
        // styles have been drawn.
        settle(sketch, () -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        savesAndShares(sketch, R.id.sketch_save);
    }

    @Test
    public void withoutAPhotoTheApplyScreensSaySoAndClose() {
        // Each screen starts with no intent data, so each must finish and show the "data wrong"
        // toast.
        for (Class<? extends Activity> screen : Arrays.asList(EffectApplyActivity.class, EffectsAllActivity.class, SketchActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals("data wrong", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void squareCropsLeaveTheirPicturesUsableAndTheProgressBarIsAGradient() {
        // Bitmaps made from pixel arrays are immutable; square is already 40 x 40, while wide, at
        // 60 x 40, must be cropped.
        Bitmap square = Bitmap.createBitmap(new int[40 * 40], 40, 40, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(new int[60 * 40], 60, 40, Bitmap.Config.ARGB_8888);
        // When no resize is needed, the result must not be a recycled bitmap.
        assertFalse(EffectPIPView.centerSquareScaleBitmap(square, 40).isRecycled());
        assertFalse(EffectsAllView.centerSquareScaleBitmap(square, 40).isRecycled());
        // The returned crops are ignored; the check is only that cropping does not recycle the
        // bitmap it was given.
        EffectPIPView.centerSquareScaleBitmap(wide, 40);
        EffectsAllView.centerSquareScaleBitmap(wide, 40);
        assertFalse(wide.isRecycled());

        GradientProgressView bar = new GradientProgressView(app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 10);
        // At 100 the progress part has a width to draw.
        bar.setProgressValue(100);
        final List<Shader> bars = new ArrayList<>();
        // The canvas subclass draws nothing and records the shader of each round rectangle in the
        // order they are drawn.
        bar.draw(new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                bars.add(paint.getShader());
            }
        });
        // the background, then the progress in its colours' gradient
        assertTrue(bars.get(1) instanceof LinearGradient);
    }

    @Test
    public void anEffectWithAStepThisVersionLacksAsksForAnUpdate() throws Exception {
        // The Glow data gives a config whose one step has the type "sparkle", plus one-byte mask
        // and overlay files in pip1.
        File pip = new File(EffectLibData.DIR + app.getPackageName() + "/teffect/Glow_data/pip1");
        pip.mkdirs();
        Files.write(new File(pip.getParent(), "config.json").toPath(), "{\"data\":[{\"type\":\"sparkle\",\"path\":\"pip1\"}]}".getBytes());
        Files.write(new File(pip, "mask.pj").toPath(), new byte[]{0});
        Files.write(new File(pip, "overlay.pj").toPath(), new byte[]{0});
        WBEffectRes glow = new WBEffectRes();
        glow.setResName("Glow");
        glow.setType("PIP");
        glow.setResType(WBEffectResType.ONLINE);
        glow.setDescripUrl("");

        Intent open = new Intent(app, EffectDetailActivityNew.class).putExtra("data", glow).putExtra("from", "list");
        EffectDetailActivityNew detail = Robolectric.buildActivity(EffectDetailActivityNew.class, open).setup().get();
        // With the data already present, the button checks the steps and shows UpdateDialog
        // instead of starting any screen, so started returns null.
        detail.findViewById(meltavik.best.libcamera.R.id.btn_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(null, started(detail));
    }
}
