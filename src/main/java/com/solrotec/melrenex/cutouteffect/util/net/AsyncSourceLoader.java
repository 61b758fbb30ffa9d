/*
 * Copies a resource to a local file, either from an HTTP URL or from the app's assets, and reports
 * byte progress and completion through a SourceCallback; SimpleCallback is a do-nothing base that
 * callers extend to override only the events they need. Network downloads are written to dest plus
 * ".temp", can resume from that file's length, and are renamed to dest when complete. Network
 * progress is reported on the calling thread, while asset progress and completion are posted to
 * the main thread.
 */
package com.solrotec.melrenex.cutouteffect.util.net;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncSourceLoader {
    private String cachePath;

    /**
     * Accepts only a path ending in "/", otherwise returns without storing anything; the directory
     * is created if absent.
     */
    public void setCacheDir(String dir) {
        if (!dir.endsWith("/")) {
            return;
        }
        cachePath = dir;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Blocks the caller for the whole transfer, so it must run off the main thread; any failure is
     * printed and rethrown to the caller.
     */
    public void saveToDiskFromUrl(String path, final String dest, final SimpleCallback callback) throws Exception {

        final File file = new File(dest + ".temp");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        // Asks only for the bytes after those already in the temp file, for example "bytes=1000-"
        // when 1000 bytes are on disk, and requests no compression so the byte counts match the
        // file.
        connection.setRequestProperty("range", "bytes=" + file.length() + "-");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setDoInput(true);

        try {
            // A 301 is followed by recursing with the Location header; any code other than 301,
            // 200 or 206 throws with the code as its message.
            if (connection.getResponseCode() == 301) {
                String location = connection.getHeaderField("Location");
                saveToDiskFromUrl(location, dest, callback);
            } else if (connection.getResponseCode() == 200 || connection.getResponseCode() == 206) {

                InputStream is = connection.getInputStream();
                // A 206 continues the temp file; a 200 (the range was ignored) starts it over.
                FileOutputStream os = new FileOutputStream(file, connection.getResponseCode() == 206);

                byte[] buffer = new byte[4 * 1024];

                int len;

                // Read after the stream is opened: on a 200 the non-append stream has already
                // emptied the file, so counting starts at 0, while on a 206 it starts at the
                // resumed length. Example: 1000 bytes on disk and a 206 with content length 500
                // give a total of 1500.
                long currentLen = file.length();

                final long total = currentLen + connection.getContentLength();

                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    currentLen += len;

                    if(callback != null) {
                        callback.downloadProgress(currentLen, total);
                    }
                }

                // The temp file takes its final name before down() fires, so listeners see the
                // finished file.
                file.renameTo(new File(dest));
                if(callback != null) {
                    callback.down();
                }

                is.close();
                os.close();
            } else {
                throw new RuntimeException(connection.getResponseCode() +"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void saveToDiskFromAsset(Context ctx, String path, final String dest, final SimpleCallback callback) throws Exception {
        try {
            if (ctx == null) {
                throw new RuntimeException("context can not be null");
            }
            InputStream is = ctx.getAssets().open(path);
            // The progress total is whatever available() reports when the asset is opened.
            final long total = is.available();
            new File(dest).getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(dest);

            byte[] buffer = new byte[4 * 1024];

            int len;
            int currentLen = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                currentLen += len;

                // Copied into a final local because the posted Runnable runs later and needs the
                // count at this step.
                final int finalCurrentLen = currentLen;
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null) {
                            callback.downloadProgress(finalCurrentLen, total);
                        }
                    }
                });
            }
            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {
                        callback.down();
                    }
                }
            });

            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static class SimpleCallback implements SourceCallback {
        @Override
        public void down() {

        }

        @Override
        public void imageLoaded(Bitmap bitmap) {
        }

        @Override
        public void downloadProgress(long currentLen, long totalLen) {
        }

        @Override
        public void imageLoadedError(Exception e) {
        }
    }

    public interface SourceCallback {
        void down();

        void imageLoaded(Bitmap bitmap);

        void downloadProgress(long currentLen, long totalLen);

        void imageLoadedError(Exception e);
    }

    public interface NetCallback {
        void done(String data);

        void fail(Exception e);
    }
}
