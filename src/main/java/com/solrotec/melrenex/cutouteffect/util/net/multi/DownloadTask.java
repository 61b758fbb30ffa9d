/*
 * Runnable that performs one MultiTask: it copies fileUrl to downloadPath through
 * AsyncSourceLoader, network or asset as the task's source says, then in taskDown renames
 * downloadPath to filePath and, for zip tasks, extracts it into unzZipPath. Along the way it moves
 * the task through downloading, downloaded or not-downloaded states and forwards start, progress,
 * down and failed to the task's MultiTaskCallback. With resultInMainThread set, each of those
 * calls is posted to the main thread; otherwise they run on whichever thread raised the event.
 */
package com.solrotec.melrenex.cutouteffect.util.net.multi;

import android.content.Context;
import android.text.TextUtils;

import com.solrotec.melrenex.cutouteffect.util.net.AppExecutor;
import com.solrotec.melrenex.cutouteffect.util.net.AsyncSourceLoader;

import java.io.File;

import org.nordavia.lib.zip.DMTZipUtil;

public class DownloadTask implements Runnable {

    private String fileUrl;
    private String filePath;
    private Context context;
    private String downloadPath;
    /**
     * The same object MultipleTaskUtil keeps in its map, so the state set here is what
     * isTaskDownloading later reads.
     */
    private MultipleTaskUtil.MultiTask task;
    private String unzZipPath;
    private boolean isZip = false;
    /**
     * The zip constructor leaves this at true, so zip tasks always report on the main thread.
     */
    private boolean resultInMainThread = true;

    /**
     * Bridges the loader's events to the task's callback; the same instance is passed to both the
     * network and the asset loader.
     */
    private AsyncSourceLoader.SimpleCallback callback = new AsyncSourceLoader.SimpleCallback() {

        @Override
        public void downloadProgress(final long currentLen, final long totalLen) {
            super.downloadProgress(currentLen, totalLen);
            if(resultInMainThread) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().progress(task, currentLen, totalLen);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().progress(task, currentLen, totalLen);
                }
            }
        }

        @Override
        public void down() {
            super.down();
            if(resultInMainThread) {
                // The rename and the unzip run on a worker (the asset copy reports from the main
                // thread); taskDown hands only the result to the main thread.
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        taskDown();
                    }
                });
            } else {
                taskDown();
            }
        }
    };

    public DownloadTask(Context context, MultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath, boolean resultInMainThread) {
        this.task = task;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.downloadPath = downloadPath;
        this.context = context;
        this.resultInMainThread = resultInMainThread;
    }

    /**
     * Extraction happens only when isZip is true and unzZipPath is non-empty; otherwise taskDown
     * just renames.
     */
    public DownloadTask(Context context, MultipleTaskUtil.MultiTask task, String fileUrl, String downloadPath, String filePath, boolean isZip, String unzZipPath) {
        this.task = task;
        this.downloadPath = downloadPath;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.context = context;
        this.isZip = isZip;
        this.unzZipPath = unzZipPath;
    }

    /**
     * Any exception from the rename step or the unzip, such as a corrupt archive, becomes the
     * failed result and resets the state to not downloaded. Inside each result Runnable the
     * callback runs before the state change, so a listener called from down() still sees the
     * downloading state.
     */
    private void taskDown() {
        Runnable result;
        try {
            File file1 = new File(downloadPath);
            file1.renameTo(new File(filePath));

            if (isZip && !TextUtils.isEmpty(unzZipPath)) {
                DMTZipUtil.unZip(filePath, unzZipPath);
            }

            result = new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().down(task);
                    }

                    task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADED);
                }
            };
        } catch (Exception e) {
            result = new Runnable() {
                @Override
                public void run() {
                    if (task.getCallback() != null) {
                        task.getCallback().failed(task);
                    }
                    task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
                }
            };
        }
        if(resultInMainThread) {
            AppExecutor.MainThreadExecutor.instance().execute(result);
        } else {
            result.run();
        }
    }

    @Override
    public void run() {
        // With any of the three paths empty the task fails at once without touching its state, and
        // no loading starts.
        if (TextUtils.isEmpty(filePath) ||
                TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(downloadPath)) {
            if(task != null) {
                if (task.getCallback() != null) {
                    if(resultInMainThread) {
                        AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                            @Override
                            public void run() {
                                task.getCallback().failed(task);
                            }
                        });
                    } else {
                        task.getCallback().failed(task);
                    }
                }
            }
            return;
        }

        try {
            // Set before start is reported, so isTaskDownloading answers true as soon as a worker
            // picks the task up.
            task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_DOWNLOADING);

            if(resultInMainThread) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().start(task);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().start(task);
                }
            }

            AsyncSourceLoader sourceLoader = new AsyncSourceLoader();
            if (task.getSource() == MultipleTaskUtil.MultiTask.SOURCE_NET) {
                sourceLoader.saveToDiskFromUrl(fileUrl, downloadPath, callback);
            } else if (task.getSource() == MultipleTaskUtil.MultiTask.SOURCE_ASSET) {
                sourceLoader.saveToDiskFromAsset(context, fileUrl, downloadPath, callback);
            } else {
                if(resultInMainThread) {
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (task.getCallback() != null) {
                                task.getCallback().failed(task);
                            }
                        }
                    });
                } else {
                    if (task.getCallback() != null) {
                        task.getCallback().failed(task);
                    }
                }
            }
        } catch (Exception e) {
            // Loader errors, including an unexpected HTTP status or a missing asset, end here:
            // failure is reported and the state returns to not downloaded.
            e.printStackTrace();
            if(resultInMainThread) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (task.getCallback() != null) {
                            task.getCallback().failed(task);
                        }
                    }
                });
            } else {
                if (task.getCallback() != null) {
                    task.getCallback().failed(task);
                }
            }

            task.setCurrentState(MultipleTaskUtil.MultiTask.STATE_NOT_DOWNLOAD);
        }
    }

}
