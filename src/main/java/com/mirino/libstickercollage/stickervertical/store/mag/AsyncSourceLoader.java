/*
 * Downloads remote files into a local cache and decodes them as bitmaps, copies asset files to
 * disk, and sends plain HTTP GET requests. One shared instance holds a five-thread pool, a Handler
 * and an optional cache directory. loadImageBitamp looks up a preferences entry keyed by "cache_"
 * plus the URL and decodes that file at once; with no entry it runs saveToDiskFromUrl on the pool,
 * records the new path and decodes on the Handler's thread. saveToDiskFromUrl fills a ".temp"
 * file, resuming it with a Range request, reports progress and completion to the SourceCallback,
 * then renames the file. asyncNetRequest uses OkHttp and hands the body or the failure to a
 * NetCallback.
 */
package com.mirino.libstickercollage.stickervertical.store.mag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.mirino.libstickercollage.stickervertical.sticker.AppExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class AsyncSourceLoader {


    /**
     * Name of the preferences file that maps URL keys to local file paths, so cached paths outlive
     * the process.
     */
    private String PrefsName = "AsyncImageLoader";
    private String image_cache_key_perfix = "cache_";
    private static AsyncSourceLoader instance = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, so the first
     * getInstance call must run on a thread with a Looper or construction throws; all posted
     * callbacks then run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays null until setCacheDir accepts a value, in which case downloads fall back to
     * cachDir().
     */
    private String cachePath;


    /**
     * Lazily creates the single shared instance; synchronized so two threads racing on the first
     * call cannot create two.
     */
    public static synchronized AsyncSourceLoader getInstance() {
        if (instance == null) {
            instance = new AsyncSourceLoader();
        }
        return instance;
    }


    public static String cachDir() {
        // Hidden ".tmp" folder under external storage; mkdir creates only the last level, so the
        // storage root must already exist.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmp/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // With the separator, a name appended to it lands inside the folder.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Only a path ending in "/" is accepted, because file names are appended to it directly; any
     * other value is ignored and leaves the previous setting in place.
     */
    public void setCacheDir(String dir) {
        if (!dir.endsWith("/"))
            return;
        this.cachePath = dir;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * Shared by both loadImageBitamp overloads, so at most five downloads run at once and later
     * ones queue.
     */
    private  ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Returns the bitmap right away when a cached path is stored, otherwise returns null and
     * delivers the bitmap later through callback.imageLoaded.
     */
    public Bitmap loadImageBitamp(final Context context,
                                  final String imageUrl, final SimpleCallback callback) {
        final String key = (image_cache_key_perfix + imageUrl);
        String cachedFilePath = DMPreferencesUtil.get(context, PrefsName, key);
        if (cachedFilePath == null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // A random UUID as file name keeps two downloads of different URLs from
                    // overwriting each other's file.
                    String uuid = UUID.randomUUID().toString();
                    // Prefer the configured cache directory, fall back to the default one
                    final String fileName = (!TextUtils.isEmpty(cachePath) ? cachePath : cachDir()) + uuid;
                    try {
                        saveToDiskFromUrl(imageUrl, fileName, callback);
                        // The path is saved only after the download succeeds, so a failed download
                        // leaves no entry and the next call tries again.
                        DMPreferencesUtil.save(context, PrefsName, key, fileName);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    // Decoding happens on the Handler's thread, after the rename
                                    // inside saveToDiskFromUrl has put the file at fileName.
                                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                                    callback.imageLoaded(bitmap);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // This error callback runs directly on the pool thread, not through the
                        // Handler.
                        if (callback != null) {
                            callback.imageLoadedError(e);
                        }
                    }
                }
            });
            return null;
        } else {
            // A stored path is decoded without checking the file still exists; BitmapFactory
            // returns null if it cannot decode it.
            return BitmapFactory.decodeFile(cachedFilePath);
        }
    }

    /**
     * Same flow as the overload above, but both the immediate and the later decode use
     * inSampleSize, so a value of 2 yields a bitmap at half width and half height.
     */
    public Bitmap loadImageBitamp(final Context context,
                                  final String imageUrl, final SimpleCallback callback, final int inSampleSize) {
        final String key = (image_cache_key_perfix + imageUrl);
        String cachedFilePath = DMPreferencesUtil.get(context, PrefsName, key);
        if (cachedFilePath == null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    String uuid = UUID.randomUUID().toString();
                    // This overload always writes into cachDir() and does not consult cachePath.
                    final String fileName = cachDir() + uuid;
                    try {
                        saveToDiskFromUrl(imageUrl, fileName, callback);
                        DMPreferencesUtil.save(context, PrefsName, key, fileName);

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = inSampleSize;
                                    // inPurgeable and inInputShareable are deprecated flags that
                                    // newer Android versions ignore.
                                    options.inPurgeable = true;
                                    options.inInputShareable = true;
                                    Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
                                    callback.imageLoaded(bitmap);
                                }
                            }
                        });

                    } catch (Exception e) {
                        if (callback != null) {
                            callback.imageLoadedError(e);
                        }
                    }
                }
            });
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            options.inPurgeable = true;
            options.inInputShareable = true;

            return BitmapFactory.decodeFile(cachedFilePath, options);
        }
    }

    /**
     * Decodes straight from the network without caching; any failure, including a bad URL, is
     * rethrown as an unchecked RuntimeException.
     */
    protected Bitmap loadImageFromUrl(String url) {
        try {
            return BitmapFactory.decodeStream(new URL(url).openStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws on any HTTP status other than 200, 206 or 301, and on I/O failure, leaving the
     * partial ".temp" file behind for a later resume.
     */
    public void saveToDiskFromUrl(final String url, final String destination, final SimpleCallback callback) throws Exception {
        // Data goes to destination plus ".temp" until complete, so a half-finished download never
        // sits at the final path.
        final File file = new File(destination + ".temp");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("GET");
        // resume from whatever part of the temp file already exists
        urlConnection.setRequestProperty("range", "bytes=" + file.length() + "-");
        // Asking for identity encoding keeps the byte counts in the Range header and the
        // Content-Length in step with the stored file.
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        urlConnection.setDoInput(true);
        try {
            // Only a 301 is followed here, by recursing with the Location header and the same
            // destination so the same temp file is reused.
            if (urlConnection.getResponseCode() == 301) {
                saveToDiskFromUrl(urlConnection.getHeaderField("Location"), destination, callback);
                return;
            }


            if (urlConnection.getResponseCode() != 200 && urlConnection.getResponseCode() != 206) {
                throw new RuntimeException(String.valueOf(urlConnection.getResponseCode()));
            }
            // download the file
            final InputStream input;
            input = urlConnection.getInputStream();
            // A 206 continues the temp file; a 200 (the range was ignored) starts it over.
            final FileOutputStream output = new FileOutputStream(file, urlConnection.getResponseCode() == 206);
            final byte data[] = new byte[4096];
            int count;
            long currentLen = file.length();
            // Example: 1000 bytes already in the temp file and a 206 with Content-Length 500 gives
            // total 1500, and progress runs from 1000 upward.
            final long total = currentLen + urlConnection.getContentLength();
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                final long finalCurrentLen = currentLen + count;
                currentLen = finalCurrentLen;
                // One progress message is posted per 4096-byte read, each carrying its own final
                // copy of the running length.
                handler.post(new Runnable() {

                                 @Override
                                 public void run() {
                                     if (callback != null) {
                                         callback.downloadProgress(finalCurrentLen, total);
                                     }
                                 }
                             }

                );

            }
            // The rename to the final name happens before the streams are closed below.
            file.renameTo(new File(destination));
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.down();
                    }
                }
            });

            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Copies an asset to destination, overwriting any existing file, and reports progress and
     * completion through AppExecutor.MainThreadExecutor.
     */
    public void saveToDiskFromAssets(final Context context, final String assetPath, final String destination, final SimpleCallback callback) throws Exception {
        try {
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }
            final InputStream input = context.getAssets().open(assetPath);
            // available() serves as the total size; for an asset stream it is what the stream
            // reports, not a guaranteed length.
            final int total = input.available();
            final FileOutputStream output = new FileOutputStream(destination);
            final byte data[] = new byte[4096];
            int count;
            int currentLen = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                final int finalCurrentLen = currentLen + count;
                currentLen = finalCurrentLen;
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {

                                                                      @Override
                                                                      public void run() {
                                                                          if (callback != null) {
                                                                              callback.downloadProgress(finalCurrentLen, total);
                                                                          }
                                                                      }
                                                                  }

                );

            }

            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.down();
                    }
                }
            });

            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Sends a GET and returns Content-Length when the status is 200, otherwise 0; Content-Length
     * is -1 when the server does not send it.
     */
    public long getFileSize(String uri) throws IOException, Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("Referer", uri);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.connect();
        return conn.getResponseCode() == 200 ? conn.getContentLength() : 0L;
    }

    /**
     * Empty implementations of every SourceCallback method, so a caller overrides only the ones it
     * needs.
     */
    public static class SimpleCallback implements SourceCallback {

        @Override
        public void downloadProgress(long currentLen, long totalLen) {

        }

        @Override
        public void imageLoaded(Bitmap bitmap) {

        }

        @Override
        public void down() {

        }

        @Override
        public void imageLoadedError(Exception e) {

        }
    }

    public interface SourceCallback {
        public void downloadProgress(long currentLen, long totalLen);

        /**
         * Called once after a download or asset copy finishes writing.
         */
        public void down();

        public void imageLoaded(Bitmap bitmap);

        public void imageLoadedError(Exception e);

    }

    public void asyncNetRequest(final String url, final NetCallback responseListener) {
        // A new OkHttpClient is built on every call, so requests share no connection pool.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the request asynchronously; the callbacks below arrive on OkHttp's own
        // threads.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.fail(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status (404, 500, ...) is a failure, not a response to hand on.
                if (!response.isSuccessful()) {
                    // Closing the unused response releases its connection before failure is
                    // reported.
                    response.close();
                    onFailure(call, new IOException(String.valueOf(response.code())));
                    return;
                }

                // The body is read to a String here, off the executor, because it can be consumed
                // only once and may block.
                final String responseString = response.body().string();
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.done(responseString);
                    }
                });
            }
        });
    }

    /**
     * Exactly one of done or fail is invoked for each asyncNetRequest call.
     */
    public interface NetCallback {
        public abstract void done(String response);

        public abstract void fail(Exception e);
    }

}
