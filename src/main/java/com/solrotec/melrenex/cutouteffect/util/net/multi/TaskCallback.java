package com.solrotec.melrenex.cutouteffect.util.net.multi;

/**
 * Callback of one download task. MultipleTaskUtil tags it with the task key, and
 * MultiTaskCallback passes on only the events of the task whose key the tag holds.
 */
public abstract class TaskCallback {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public abstract void start();

    public abstract void progress(long current, long total);

    public abstract void down();

    public abstract void failed();
}
