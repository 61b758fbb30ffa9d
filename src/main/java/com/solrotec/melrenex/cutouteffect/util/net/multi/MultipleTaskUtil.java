/*
 * Process-wide registry that starts downloads on the AppExecutor pool. Each start call hashes
 * fileUrl into a task key, tags the caller's TaskCallback with that key, wraps it in a
 * MultiTaskCallback, records a MultiTask under the key and hands a DownloadTask to the executor.
 * The map is what lets isTaskDownloading look up a download by URL and configCallback attach a new
 * callback to a task already running.
 */
package com.solrotec.melrenex.cutouteffect.util.net.multi;

import android.content.Context;
import android.text.TextUtils;

import com.solrotec.melrenex.cutouteffect.util.net.AppExecutor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MultipleTaskUtil {

    private static MultipleTaskUtil instance;

    private Map<String, MultiTask> tasks = new HashMap<>();

    public static MultipleTaskUtil getInstance() {
        if (instance == null) {
            synchronized (MultipleTaskUtil.class) {
                if (instance == null) {
                    instance = new MultipleTaskUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Delivers callbacks on the main thread by default.
     */
    public void startTask(boolean isNetRes, Context context, String fileUrl, String downloadPath, String path, TaskCallback callback) {
        startTask(isNetRes, context, fileUrl, downloadPath, path, callback, true);
    }

    /**
     * An empty fileUrl returns silently without calling the callback. Starting the same URL again
     * replaces its map entry while the earlier DownloadTask keeps running. Only the application
     * context is handed on.
     */
    public void startTask(boolean isNetRes, Context context, String fileUrl, String downloadPath, String path, TaskCallback callback, boolean resultInMainThread) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }

        String taskKey = key(fileUrl);

        String path1 = path;

        if (callback != null) {
            callback.setTag(taskKey);
        }
        MultiTask task = new MultiTask(taskKey);
        task.setCallback(new MultiTaskCallback(callback));
        if (isNetRes) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }

        tasks.put(taskKey, task);

        // downloadPath is the intermediate file; DownloadTask renames it to path once the copy
        // completes.
        DownloadTask downloadTask = new DownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, path1, resultInMainThread);
        AppExecutor.getExecutor().execute(downloadTask);
    }

    public void startZipTask(boolean isNetRes, Context context, String fileUrl, String downloadPath, String path, String unzipPath, TaskCallback callback) {
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }

        String taskKey = key(fileUrl);

        if (callback != null) {
            callback.setTag(taskKey);
        }
        MultiTask task = new MultiTask(taskKey);
        task.setCallback(new MultiTaskCallback(callback));
        if (isNetRes) {
            task.setSource(MultiTask.SOURCE_NET);
        } else {
            task.setSource(MultiTask.SOURCE_ASSET);
        }

        tasks.put(taskKey, task);

        DownloadTask downloadTask = new DownloadTask(context.getApplicationContext(), task, fileUrl, downloadPath, path, true, unzipPath);
        AppExecutor.getExecutor().execute(downloadTask);
    }

    /**
     * Only the downloading state counts; finished, failed and never-started URLs all give false.
     */
    public boolean isTaskDownloading(String fileUrl) {
        if (fileUrl != null &&
                tasks.get(key(fileUrl)) != null &&
                tasks.get(key(fileUrl)).getCurrentState() == MultiTask.STATE_DOWNLOADING) {
            return true;
        }

        return false;
    }

    /**
     * Looks the task up under the key of filePath, so it finds one only when given the same string
     * that was passed as fileUrl to start it; the callback is tagged either way.
     */
    public void configCallback(TaskCallback callback, String filePath) {
        if (callback != null && !TextUtils.isEmpty(filePath)) {
            callback.setTag(key(filePath));
            MultiTask task = tasks.get(key(filePath));
            if (task != null) {
                task.setCallback(new MultiTaskCallback(callback));
            }
        }
    }

    /**
     * MD5 of the string's bytes in the platform default charset, as 32 lowercase hex characters;
     * if MD5 is unavailable the decimal hashCode is used instead.
     */
    public static String key(String s) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(s.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(s.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes "ff"; single digits are
            // padded, so 10 becomes "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Mutable per-download record; DownloadTask moves currentState from not downloaded to
     * downloading, then to downloaded or back to not downloaded.
     */
    public static class MultiTask {
        public static final int STATE_NOT_DOWNLOAD = 0x11;
        public static final int STATE_DOWNLOADING = 0x13;
        public static final int STATE_DOWNLOADED = 0x12;

        public static final int SOURCE_NET = 0x14;
        public static final int SOURCE_ASSET = 0x15;

        private MultiTaskCallback callback;
        private int currentState = STATE_NOT_DOWNLOAD;
        /**
         * Defaults to network; startTask and startZipTask always set it explicitly from isNetRes.
         */
        private int source = SOURCE_NET;
        private String taskKey;

        public MultiTask(String key) {
            taskKey = key;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getCurrentState() {
            return currentState;
        }

        public void setCurrentState(int currentState) {
            this.currentState = currentState;
        }

        public MultiTaskCallback getCallback() {
            return callback;
        }

        public String getTaskKey() {
            return taskKey;
        }

        public void setCallback(MultiTaskCallback callback) {
            this.callback = callback;
        }
    }
}
