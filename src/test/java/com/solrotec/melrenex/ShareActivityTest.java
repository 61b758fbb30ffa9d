/*
 * Starts the share screen with a saved PNG and checks what it shows and what each button sends. A
 * missing app gives a toast, an installed one gets an ACTION_SEND with the image Uri as its
 * stream, More wraps the same send in a chooser, and Home returns to MainActivity with CLEAR_TOP.
 * A second test starts the screen without extras and expects the error toast, result code 1 and a
 * finish.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoeditor.photoeffect.filter.stickers.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsTheSavedImageAndItsPathAndSendsItOn() throws Exception {
        // A real 30 x 20 PNG in the cache directory, so the screen has an image to decode for its
        // preview.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        // Only Facebook is installed on the package manager shadow, so the Facebook button finds
        // its target while the Instagram button does not.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // The image is passed both as a Uri string and as a file path, and the path is what
        // txt_save_path shows.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("keyShareBmp", uri.toString()).putExtra("keyShareBmpPath", file.getPath()).putExtra("shareBmpWidth", 30)).setup().get();
        assertEquals(file.getPath(), ((TextView) share.findViewById(R.id.txt_save_path)).getText().toString());
        // The round preview is as wide as the picture's shorter side.
        assertEquals(20, ((android.graphics.drawable.BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_bmp_preview)).getDrawable()).getBitmap().getWidth());

        // Instagram is not installed, so its button only shows the warning_no_installed toast.
        share.findViewById(R.id.btn_share_instagram).performClick();
        assertEquals(share.getString(org.nordavia.lib.R.string.warning_no_installed), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.btn_share_facebook).performClick();
        // The send is addressed to the Facebook package and carries the original Uri as
        // EXTRA_STREAM.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.btn_share_more).performClick();
        // More starts a chooser whose inner intent holds the same stream.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btn_back_home).performClick();
        // Back home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void withoutAnImageItClosesWithTheErrorToast() {
        // No extras at all: neither a Uri nor a path.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(share.getString(R.string.tips_share_error), ShadowToast.getTextOfLatestToast());
        // Result code 1 equals Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }
}
