/*
 * Copies the body of an HTTP 200 answer into a file next to the destination with a .part suffix,
 * and renames that file to the destination only after the copy loop ends. Progress and the result
 * reach the listener through AsyncTask's main-thread callbacks. A failure at any step deletes the
 * partial file and returns null, which onPostExecute turns into onImageDownLoadFaile.
 */
package org.nordavia.lib.net.onlineImag;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads execute(url, destPath) to destPath. The listener hears the progress in percent (when
 * the length is known), then the path on success or onImageDownLoadFaile on failure.
 */
public class DMAsyncDownloadFileLoad extends AsyncTask<String, Integer, Object> {

    private AsyncDownloadFileListener listener;

    public void setAsyncDownloadFileListener(AsyncDownloadFileListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        File dest = new File(params[1]);
        File part = new File(params[1] + ".part");
        try {
            HttpURLConnection connection = DMAsyncImageLoader.open(params[0]);
            // getContentLength gives -1 when the server sends no length, and then no progress is
            // published.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying before dividing keeps the percentage exact in long
                        // arithmetic: 3 MB done out of 12 MB gives 25.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                connection.disconnect();
            }
            // The rename happens only after the copy loop, so an interrupted download stays under
            // the .part name.
            if (!part.renameTo(dest)) {
                throw new IOException("cannot write " + dest);
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            part.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no listener the result is dropped, but the downloaded file stays on disk.
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onImageDownLoadFaile();
        } else {
            listener.onPostExecute(result);
        }
    }

    public interface AsyncDownloadFileListener {
        void onProgressUpdate(Integer... values);

        void onPostExecute(Object result);

        void onImageDownLoadFaile();
    }
}
