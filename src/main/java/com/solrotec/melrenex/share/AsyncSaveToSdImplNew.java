/*
 * Saves a bitmap to a file path on one background thread and reports progress, completion or
 * failure back on the main thread through a listener. initLoader creates the shared instance and
 * starts its executor, getInstance returns it, and shutdownLoder tears it down. Callers set the
 * image, path and format with setData and the listener with setOnSaveDoneListener, then call
 * execute. The worker compresses the bitmap into memory, writes it out in slices, and posts every
 * callback through a main-looper handler.
 */
package com.solrotec.melrenex.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncSaveToSdImplNew {
    /**
     * Shared instance; null until initLoader runs and again after shutdownLoder, so getInstance
     * returns null outside that window.
     */
    private static AsyncSaveToSdImplNew loader = null;
    public static AsyncSaveToSdImplNew getInstance() {
        return loader;
    }
    public static void initLoader(Context context) {
        if (null == loader) {
            loader = new AsyncSaveToSdImplNew( );
        }
        // Runs on every call, so calling initLoader again shuts down the current pool and starts a
        // fresh one on the same instance.
        loader.initExecutor();
    }
    public static void shutdownLoder() {
        if (null != loader) {
            loader.shutDownExecutor();
        }
        loader = null;
    }

    /**
     * Bound to the main looper so every listener callback runs on the UI thread rather than on the
     * worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executorService;
    public void initExecutor() {
        if (null != executorService) {
            shutDownExecutor();
        }
        // A single thread means saves submitted by execute never overlap.
        this.executorService = Executors.newFixedThreadPool(1);
    }
    public void shutDownExecutor() {
        if (null != executorService) {
            // shutdown lets queued saves finish but rejects new submits, so execute fails until
            // initExecutor runs again.
            executorService.shutdown();
        }
        // Clears the stored context and bitmap; a task already submitted keeps its own captured
        // bitmap.
        context = null;
        mBitmap = null;
    }
    Bitmap mBitmap;
    String mFullName;
    Bitmap.CompressFormat format;
    private Context context;
    /**
     * Only stores the values; nothing is written until execute is called.
     */
    public void setData(Context context, Bitmap bitmap, String fullName, Bitmap.CompressFormat format) {
        this.mBitmap = bitmap;
        this.context = context;
        this.mFullName = fullName;
        this.format = format;
    }
    SaveDoneListener onSaveDoneListener;

    public void setOnSaveDoneListener(SaveDoneListener onSaveDoneListener) {
        this.onSaveDoneListener = onSaveDoneListener;
    }

    /**
     * Writes the bitmap to mFullName on the worker thread, reporting progress on the main thread.
     */
    public void execute( ) {
        // The task keeps the bitmap, format, name and listener set when it is submitted, so a
        // later setData does not change it. The single-thread pool runs queued saves one at a
        // time in submit order.
        final Bitmap mBitmap = this.mBitmap;
        final String mFullName = this.mFullName;
        final Bitmap.CompressFormat format = this.format;
        final SaveDoneListener onSaveDoneListener = this.onSaveDoneListener;
        // Requires initExecutor to have run, since executorService is null before that.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Uri uri;
                final String result;
                FileOutputStream outStream = null;
                Exception err;
                try {
                    /**
                     * @功能描述 将bitmap转换成byte数组,准备写入中
                     */
                    ByteArrayOutputStream baos = new ByteArrayOutputStream( );
                    mBitmap.compress(format,100,baos);
                    byte[] buffer = baos.toByteArray( );
                    int mByteCount = buffer.length;
                    outStream = new FileOutputStream(mFullName);
                    // write in 100 equal parts plus the remainder so progress can be reported
                    final int part = mByteCount / 100;
                    int total = part * 100;
                    int left = (total < mByteCount) ? mByteCount - total : 0;
                    // Posts 0 through 99 after each slice; under 100 bytes part is 0, so these
                    // writes are empty and all data goes through the remainder write.
                    for (int i = 0; i < 100; i++) {
                        outStream.write(buffer, i * part, part);
                        Log.i("lucaprogress", "aaa  progress:" + i);
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != onSaveDoneListener) {
                                    onSaveDoneListener.onSavingProgress(finalI);
                                }
                            }
                        });
                    }
                    // Both branches post 100, so the listener sees 100 after the last byte is
                    // written and before onSaveDone.
                    if (left > 0) {
                        outStream.write(buffer, total, left);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != onSaveDoneListener) {
                                    onSaveDoneListener.onSavingProgress(100);
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != onSaveDoneListener) {
                                    onSaveDoneListener.onSavingProgress(100);
                                }
                            }
                        });
                    }
                    outStream.close( );
                    baos.close( );
                    // The Uri is built from the path after the stream is closed.
                    uri = Uri.fromFile(new File(mFullName));
                    result = mFullName;
                    /**
                     * @功能描述 处理完回调
                     */
                    if (null != onSaveDoneListener) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSaveDoneListener.onSaveDone(result, uri);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a null bitmap or an unwritable path, lands here; the
                    // stream is closed quietly and the listener gets the exception on the main
                    // thread instead of onSaveDone.
                    err = e;
                    if (outStream != null) {
                        try {
                            outStream.close( );
                        } catch (IOException e2) {
                        }
                    }
                    if (null != onSaveDoneListener) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSaveDoneListener.onSavingException(err);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Callbacks run on the main thread: progress values up to 100, then either onSaveDone with the
     * path and its file Uri, or onSavingException.
     */
    public interface SaveDoneListener {
        void onSavingProgress(int progress);
        void onSaveDone(String result, Uri uri);
        void onSavingException(Exception exception);
    }
}
