/*
 * Robolectric tests of CameraActivity with shadow cameras: preview frames shown through the chosen
 * filter, the fisheye and mirror bars, switching cameras, filter likes, the shutter path to
 * PreviewActivity and ShareActivity, and the buttons that leave the screen. setUp registers a back
 * and a front camera before each activity starts, because the activity opens a camera as it
 * starts. Frames are sent through the preview callback, and each test waits for the GPU work to
 * reach the preview or to start the next screen.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static contentserver.ContentServerRule.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;

import meltavik.best.libcamera.R;
import meltavik.best.libcamera.activity.TemplateCameraSettingActivity;
import meltavik.best.libcamera.filters.GPUImageLookupFilter64;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * A fresh activity for each test, made in setUp after the cameras are registered.
     */
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Camera ids 0 and 1, with sensor orientations 90 and 270.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        activity = Robolectric.setupActivity(CameraActivity.class);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private Camera camera() {
        // Reads the activity's private "camera" field by reflection, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** Sends a 640x480 NV21 frame and waits until the GPU layer has handed it on. */
    private void frame(BooleanSupplier done) throws InterruptedException {
        // An NV21 frame holds w * h * 3 / 2 bytes: 640 * 480 * 3 / 2 = 460800, all zero here.
        shadowOf(camera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Waits until the condition holds, since filtering finishes off the calling thread.
        await(done);
    }

    private Bitmap shown() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.camera_preview)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void opensTheCameraAndShowsItsFramesThroughTheChosenFilter() throws InterruptedException {
        // The activity opens the back camera, id 0, by default and starts its preview.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        frame(() -> shown() != null);
        assertEquals(240, shown().getWidth());
        // The 640 x 480 frame is shown upright at half size: 240 wide and 320 high.
        assertEquals(320, shown().getHeight());

        activity.findViewById(R.id.camera_filter).performClick();
        // Opening the filter strip hides the tool bar until the pull-down closes the strip.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_tool_bar).getVisibility());
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewSelectorFilter)).getChildAt(0);
        // The strip has 26 items; item 24 is Noir, a lookup filter, and choosing it shows the like
        // button.
        assertEquals(26, strip.getChildCount());
        strip.getChildAt(24).performClick();
        assertEquals("Noir", FilterArtManager.getInstance(activity).getSelectRes().getName());
        assertTrue(ReflectionHelpers.getField(activity, "filter") instanceof GPUImageLookupFilter64);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_like_filter_img).getVisibility());

        activity.findViewById(R.id.camera_pull_down_ly).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_tool_bar).getVisibility());
    }

    @Test
    public void fisheyeAndMirrorBarsChooseTheLayoutOfTheFrames() throws InterruptedException {
        activity.findViewById(R.id.camera_fisheye).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_fisheye_bar).getVisibility());
        activity.findViewById(R.id.ly_fisheye2).performClick();
        // Choosing the second fisheye layout sets its bg_fisheye2 view to INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bg_fisheye2).getVisibility());
        frame(() -> shown() != null);

        activity.findViewById(R.id.camera_mirror).performClick();
        // Opening the mirror bar hides the fisheye bar.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_fisheye_bar).getVisibility());
        ImageView four = activity.findViewById(R.id.img_camera_four);
        four.performClick();
        // The four-way mirror icon changes to its selected drawable.
        assertEquals(R.drawable.img_camera_tool_four_select, shadowOf(four.getDrawable()).getCreatedFromResId());
        Bitmap before = shown();
        // A new frame gives a new bitmap, still 240 wide.
        frame(() -> shown() != before);
        assertEquals(240, shown().getWidth());
    }

    @Test
    public void switchOpensTheFrontCameraWhichShootsSilentlyByDefault() throws InterruptedException {
        Camera back = camera();
        activity.findViewById(R.id.camera_switch).performClick();
        // The back camera is released before the front one, id 1, is opened and previews.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());

        activity.findViewById(R.id.camera_shutter).performClick();
        // With no shutter_sound setting saved, the front camera shoots without the sound.
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // The shot is taken from the next frame, so a frame is sent before the saved file is
        // checked.
        frame(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(new File(shadowOf(activity).getNextStartedActivity().getStringExtra("path")).length() > 0);
    }

    @Test
    public void aLikedFilterIsKeptAndShownLikedWhenChosenAgain() {
        activity.findViewById(R.id.camera_filter).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.viewSelectorFilter)).getChildAt(0);
        View like = activity.findViewById(R.id.camera_like_filter_img);
        strip.getChildAt(3).performClick();
        like.performClick();
        // Likes are kept as one string with a comma before each name; liking item 3, Gorgeous,
        // gives ",Gorgeous".
        assertEquals(",Gorgeous", DMPreferencesUtil.get(activity, "setting", "filter_like"));
        strip.getChildAt(4).performClick();
        // The like button shows the state of the chosen filter: off for item 4, on again for item
        // 3.
        assertFalse(like.isSelected());
        strip.getChildAt(3).performClick();
        assertTrue(like.isSelected());
        like.performClick();
        // Unliking removes the name and its comma, leaving "".
        assertEquals("", DMPreferencesUtil.get(activity, "setting", "filter_like"));
    }

    @Test
    public void shutterSavesThePhotoForThePreviewWhichGoesOnToShare() throws InterruptedException {
        // The "open" value turns on the shutter sound and the time stamp; the sound plays once on
        // the shutter click.
        DMPreferencesUtil.save(activity, "setting", "shutter_sound", "open");
        DMPreferencesUtil.save(activity, "setting", "time_stamp", "open");
        activity.findViewById(R.id.camera_shutter).performClick();
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        frame(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent toPreview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        String path = toPreview.getStringExtra("path");
        assertTrue(new File(path).length() > 0);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());
        preview.findViewById(R.id.preview_next).performClick();
        Intent toShare = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertEquals(path, toShare.getStringExtra("keyShareBmpPath"));
        // The shared photo is 480 wide, the 640 x 480 frame turned upright.
        assertEquals(480, toShare.getIntExtra("shareBmpWidth", 0));
        assertEquals("camera", toShare.getStringExtra("from"));
        // ShareActivity stays open with this intent, so the extras it needs are present.
        assertFalse(Robolectric.buildActivity(ShareActivity.class, toShare).setup().get().isFinishing());
    }

    @Test
    public void photoSettingAndBackButtons() {
        activity.findViewById(R.id.camera_photo).performClick();
        Intent toGallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        // The gallery is opened for one photo, which is then edited in SingleActivity.
        assertEquals(1, toGallery.getIntExtra("max_select_pic_number_key", 0));
        assertEquals(SingleActivity.class.getName(), ((Intent) toGallery.getParcelableExtra("next_activity_intent")).getComponent().getClassName());
        activity.findViewById(R.id.camera_setting).performClick();
        assertEquals(TemplateCameraSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.camera_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraItSaysSoAndCloses() {
        // With no cameras registered, the activity shows camera_unavailable in a toast and
        // finishes while starting.
        ShadowCamera.clearCameraInfo();
        CameraActivity none = Robolectric.setupActivity(CameraActivity.class);
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
