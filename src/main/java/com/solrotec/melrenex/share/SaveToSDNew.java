package com.solrotec.melrenex.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.nordavia.lib.bitmap.output.save.DMSaveDIR;

/**
 * Saves a finished image into a public folder, off the main thread.
 */
public class SaveToSDNew {

    /**
     * Writes bmp as <time in ms>.png (or .jpg, .webp) into the folder dir names (DCIM) through
     * AsyncSaveToSdImplNew; once written the file is handed to the media scanner so galleries
     * list it. The listener hears progress, then the path and file Uri, or the failure, on the
     * main thread.
     */
    public static void saveImage(Context context, Bitmap bmp, DMSaveDIR dir, Bitmap.CompressFormat format,
                                 final AsyncSaveToSdImplNew.SaveDoneListener listener) {
        final Context appContext = context.getApplicationContext();
        File folder = Environment.getExternalStoragePublicDirectory(dir.name());
        folder.mkdirs();
        String ext = format == Bitmap.CompressFormat.JPEG ? ".jpg" : format == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File file = new File(folder, System.currentTimeMillis() + ext);
        AsyncSaveToSdImplNew.initLoader(appContext);
        AsyncSaveToSdImplNew saver = AsyncSaveToSdImplNew.getInstance();
        saver.setData(appContext, bmp, file.getAbsolutePath(), format);
        saver.setOnSaveDoneListener(new AsyncSaveToSdImplNew.SaveDoneListener() {
            @Override
            public void onSavingProgress(int progress) {
                listener.onSavingProgress(progress);
            }

            @Override
            public void onSaveDone(String result, Uri uri) {
                MediaScannerConnection.scanFile(appContext, new String[]{result}, null, null);
                listener.onSaveDone(result, uri);
            }

            @Override
            public void onSavingException(Exception exception) {
                listener.onSavingException(exception);
            }
        });
        saver.execute();
    }
}
