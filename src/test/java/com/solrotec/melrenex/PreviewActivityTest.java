/*
 * Starts the preview screen with no photo in its intent and expects it to finish during setup and
 * show the camera_save_failed toast.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.photoeditor.photoeffect.filter.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void withoutAPhotoItSaysSoAndCloses() {
        // buildActivity without an intent gives the activity no extras at all.
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.camera_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
