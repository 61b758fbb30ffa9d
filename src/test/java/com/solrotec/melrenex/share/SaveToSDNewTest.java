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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.bitmap.output.save.DMSaveDIR;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveToSDNewTest {

    @Test
    public void savesIntoDcimAndTheUrisLeadBackToTheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] saved = new String[2];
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
        assertEquals(saved[0], UriParseUtil.getImageAbsolutePath(context, Uri.parse(saved[1])));

        Uri media = MediaImages.install(4, 4, 0xff00ff00).get(0);
        assertTrue(UriParseUtil.getImageAbsolutePath(context, media).endsWith("media0.png"));
        assertNull(UriParseUtil.getImageAbsolutePath(context, Uri.parse("http://127.0.0.1/a.png")));
    }
}
