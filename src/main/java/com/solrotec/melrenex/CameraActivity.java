/*
 * Camera screen built on the template camera activity from the camera library. It supplies the
 * classes used for preview, sharing and settings, and logs an analytics event when created and
 * when a photo is taken. The photo-select button opens a gallery rather than returning a result,
 * and the gallery is handed the intent for the next screen.
 */
package com.solrotec.melrenex;

import android.content.Intent;
import android.os.Bundle;

import meltavik.best.libcamera.activity.TemplateCameraActivity;
import meltavik.best.libcamera.activity.TemplateCameraSettingActivity;

import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.solrotec.melrenex.util.PointEventUtil;

public class CameraActivity extends TemplateCameraActivity {


    @Override
    public Class getPreviewActivity() {
        return PreviewActivity.class;
    }

    @Override
    public Class getCameraShareActivity() {
        return ShareActivity.class;
    }

    @Override
    protected void onPhotoSelectClicked() {
        // Not started here: it rides along as the "next_activity_intent" extra, so the gallery
        // starts SingleActivity once a picture is picked.
        Intent intent = new Intent(CameraActivity.this, SingleActivity.class);
        Intent openGalleryIntent = new Intent(this, GalleryActivity.class);
        // Caps the gallery selection at one picture, since the next screen is a single-image
        // editor.
        openGalleryIntent.putExtra("max_select_pic_number_key", 1);
        openGalleryIntent.putExtra("show_people_tip_key", false);
        openGalleryIntent.putExtra("next_activity_intent", intent);
        startActivity(openGalleryIntent);
    }

    @Override
    public Class getCameraSettingActivity() {
        return TemplateCameraSettingActivity.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each creation, including a re-creation of the activity, so "camera_new" can be
        // logged more than once per visit.
        PointEventUtil.logCameta("camera_new");
    }

    @Override
    public void onCameraBackImpl() {
        super.onCameraBackImpl();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void logCameraClick() {
        PointEventUtil.logCameta("Camera_click");
    }
}
