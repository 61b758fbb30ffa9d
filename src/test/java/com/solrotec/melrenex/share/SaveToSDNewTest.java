/*
 * Tests saving bitmaps to storage and resolving Uris back to files. SaveToSDNew.saveImage writes a
 * PNG into the public DCIM directory and reports both the path and a Uri, which
 * UriParseUtil.getImageAbsolutePath must turn back into that path. The same resolver is checked on
 * a media-store image from MediaImages and on an http Uri. The second test blocks
 * AsyncSaveToSdImplNew's executor so that two setData and execute pairs queue up, then checks that
 * each writes its own bitmap.
 */
package com.solrotec.melrenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static contentserver.ContentServerRule.await;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.solrotec.melrenex.MediaImages;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveToSDNewTest {

    @Test
    public void savesIntoDcimAndTheUrisLeadBackToTheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Slot 0 holds the path on success or the exception text on failure, so the wait ends
        // either way and the assertions below show which happened.
        final String[] saved = new String[2];
        // The bitmap is 30 x 10, so the saved file's width of 30 shows the right picture was
        // written.
        SaveToSDNew.saveImage(context, Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888), DMSaveDIR.DCIM,
                Bitmap.CompressFormat.PNG, new AsyncSaveToSdImplNew.SaveDoneListener() {
                    @Override
                    public void onSavingProgress(int progress) {
                    }

                    @Override
                    public void onSaveDone(String result, Uri uri) {
                        saved[0] = result;
                        saved[1] = uri.toString();
                    }

                    @Override
                    public void onSavingException(Exception exception) {
                        saved[0] = exception.toString();
                    }
                });
        await(() -> saved[0] != null);
        File file = new File(saved[0]);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        assertEquals(30, BitmapFactory.decodeFile(saved[0]).getWidth());
        // The Uri passed to onSaveDone must resolve back to the same absolute path.
        assertEquals(saved[0], UriParseUtil.getImageAbsolutePath(context, Uri.parse(saved[1])));

        Uri media = MediaImages.install(4, 4, 0xff00ff00).get(0);
        // A Uri from the media store resolves to the installed file, whose name ends in
        // "media0.png".
        assertTrue(UriParseUtil.getImageAbsolutePath(context, media).endsWith("media0.png"));
        // An http Uri has no local file, so the resolver returns null.
        assertNull(UriParseUtil.getImageAbsolutePath(context, Uri.parse("http://127.0.0.1/a.png")));
    }

    @Test
    public void twoSavesQueuedBehindAnotherWriteEachTheirOwnPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // initLoader runs before getInstance, so the instance already exists when it is fetched.
        AsyncSaveToSdImplNew.initLoader(context);
        AsyncSaveToSdImplNew saver = AsyncSaveToSdImplNew.getInstance();
        CountDownLatch busy = new CountDownLatch(1);
        // The private executorService field is read by reflection so a blocking task can be placed
        // ahead of the saves.
        ExecutorService executor = (ExecutorService) ReflectionHelpers.getField(saver, "executorService");
        // This task waits on the latch, so the saves queue behind it and the second setData runs
        // before the first write starts.
        executor.submit(() -> { busy.await(); return null; });
        File first = new File(context.getCacheDir(), "first.png");
        File second = new File(context.getCacheDir(), "second.png");
        saver.setData(context, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), first.getPath(), Bitmap.CompressFormat.PNG);
        saver.execute();
        saver.setData(context, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), second.getPath(), Bitmap.CompressFormat.PNG);
        // Each execute must capture the data set just before it, or the first file would get the
        // 20 x 20 bitmap.
        saver.execute();
        // Releasing the latch lets the queued writes run in the order they were queued.
        busy.countDown();
        executor.submit(() -> null).get(); // its one thread has written both files by then
        assertEquals(10, BitmapFactory.decodeFile(first.getPath()).getWidth());
        assertEquals(20, BitmapFactory.decodeFile(second.getPath()).getWidth());
    }
}
