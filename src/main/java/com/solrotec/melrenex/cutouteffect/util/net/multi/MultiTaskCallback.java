/*
 * Wraps a TaskCallback so it hears only events for the task whose key equals the callback's String
 * tag, which MultipleTaskUtil sets when starting or reconfiguring a task. Every method locks on
 * the class object, so all instances share one lock.
 */
package com.solrotec.melrenex.cutouteffect.util.net.multi;

import android.text.TextUtils;

public class MultiTaskCallback {

    private TaskCallback callback;

    public MultiTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void progress(MultipleTaskUtil.MultiTask task, long currentLen, long total) {
        synchronized (MultiTaskCallback.class) {
            // A tag that is not a String, including one never set, silences every event.
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.progress(currentLen, total);
                }
            }
        }
    }

    /**
     * Dropping the reference after down, and likewise after failed, makes the wrapper one-shot:
     * any later event it receives is ignored.
     */
    public void down(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.down();
                    callback = null;
                }
            }
        }
    }

    public void failed(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.failed();
                    callback = null;
                }
            }
        }
    }

    public void start(MultipleTaskUtil.MultiTask task) {
        synchronized (MultiTaskCallback.class) {
            if (callback != null && callback.getTag() instanceof String) {
                if (TextUtils.equals(task.getTaskKey(), (String) callback.getTag())) {
                    callback.start();
                }
            }
        }
    }
}
