/*
 * Exercises several library helpers on real files in a TemporaryFolder. The first test writes
 * photos with DMLibTestUtil, tags some with an EXIF orientation, and decodes them through
 * DMBitmapCrop both directly and asynchronously. It checks the size cap, that small images are
 * never enlarged, that turned photos come back upright, and that missing files or folders give
 * null. A zip holding a "../" entry checks that DMTZipUtil.unZip writes only inside the target
 * folder. The last test shows and dismisses the local recommend activity's non-cancelable
 * "process" dialog fragment.
 */
package org.nordavia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static contentserver.ContentServerRule.await;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.nordavia.lib.bitmap.DMAsyncBitmapCropExecute;
import org.nordavia.lib.bitmap.DMBitmapCrop;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.recommend.local.DMLocalRecommendActivity;
import org.nordavia.lib.zip.DMTZipUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DMLibRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a w x h red and blue JPEG into the temp folder and returns a file Uri for it, since
     * the crop helpers take Uris. Unless the orientation is normal, it stamps the EXIF orientation
     * tag into the file so the decoder has to turn the picture.
     */
    private Uri jpeg(String name, int w, int h, int orientation) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), DMLibTestUtil.image("jpg", w, h));
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    @Test
    public void photosAreReadNoLargerThanAskedAndUpright() throws Exception {
        // 400 x 200 with a limit of 150 gives 150 x 75: the longer side comes down to the limit
        // and the other follows the ratio, 200 * 150 / 400 = 75.
        Bitmap flat = DMBitmapCrop.CropItemImage(context, jpeg("flat.jpg", 400, 200, ExifInterface.ORIENTATION_NORMAL), 150);
        assertEquals(150, flat.getWidth());
        assertEquals(75, flat.getHeight());
        Bitmap small = DMBitmapCrop.CropItemImage(context, jpeg("small.jpg", 40, 20, ExifInterface.ORIENTATION_NORMAL), 150);
        assertEquals("never enlarged", 40, small.getWidth());

        final Bitmap[] turned = new Bitmap[1];
        final boolean[] called = new boolean[1];
        // With ROTATE_90 the same 400 x 200 photo must come back upright as 75 x 150. The separate
        // called flag ends the wait even if the result is null.
        DMAsyncBitmapCropExecute.asyncBitmapCrop(context, jpeg("turned.jpg", 400, 200, ExifInterface.ORIENTATION_ROTATE_90), 150, bmp -> {
            turned[0] = bmp;
            called[0] = true;
        });
        // await idles the main looper every 20 ms until the flag is set, failing after 500 rounds.
        await(() -> called[0]);
        assertEquals(75, turned[0].getWidth());
        assertEquals(150, turned[0].getHeight());

        // A Uri to a file that was never created must give null rather than an exception.
        assertNull(DMBitmapCrop.CropItemImage(context, Uri.fromFile(new File(tmp.getRoot(), "none.jpg")), 150));
        assertNull("a folder is no image", DMBitmapUtil.getImageFromSDFile(context, tmp.getRoot().getPath() + "/"));
        // sampeZoomFromBitmap is expected to return the very same bitmap when it is already 40
        // wide, and a new 20-wide one when asked to shrink it.
        assertSame(small, DMBitmapUtil.sampeZoomFromBitmap(small, 40));
        assertEquals(20, DMBitmapUtil.sampeZoomFromBitmap(small, 20).getWidth());
    }

    @Test
    public void unzipWritesEntriesInsideTheFolderAndRefusesOthers() throws Exception {
        File zip = tmp.newFile("data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The third entry name climbs out of dest; after extraction nothing named outside.txt
            // may appear in the temp root, which is dest's parent.
            String[][] entries = {{"config.json", "{}"}, {"img/a.txt", "A"}, {"../outside.txt", "X"}};
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File dest = new File(tmp.getRoot(), "dest");
        // dest does not exist yet, so unZip must create it; the folder path is passed with a
        // trailing "/".
        DMTZipUtil.unZip(zip.getPath(), dest.getPath() + "/");

        assertEquals("{}", new String(Files.readAllBytes(new File(dest, "config.json").toPath()), "UTF-8"));
        assertEquals("A", new String(Files.readAllBytes(new File(dest, "img/a.txt").toPath()), "UTF-8"));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }

    @Test
    public void templateProcessDialogComesAndGoes() {
        // setup() takes the activity built from this intent, with its string "topcolor" extra,
        // through create, start and resume.
        Intent intent = new Intent(context, DMLocalRecommendActivity.class).putExtra("topcolor", "-16777216");
        DMLocalRecommendActivity activity = Robolectric.buildActivity(DMLocalRecommendActivity.class, intent).setup().get();

        activity.showProcessDialog();
        // executePendingTransactions runs any queued fragment transaction now, so the lookup by
        // the "process" tag can see the dialog fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("process");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(dialog.isCancelable());
        // The expected text uses the single ellipsis character, not three dots.
        assertEquals("Processing…", ((TextView) dialog.getDialog().findViewById(R.id.dm_process_text)).getText().toString());
        activity.dismissProcessDialog();
        // After dismissing, the transaction is run at once again, so the tag lookup must find
        // nothing.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("process"));
    }
}
