/*
 * Counts the app's started activities once init has registered the single instance with the
 * Application. It calls every added listener when that count leaves zero, passing the activity
 * that started, and again when the count returns to zero. The copy-on-write list lets a listener
 * be added while the others are being called.
 */
package com.melrenex.bestcutout.libads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first screen starts) and when it goes
 * to the background (its last started screen stops).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity launchActivity);

        void onBecameBackground();
    }

    /**
     * Stays null until init runs, so get returns null before then.
     */
    private static ForegroundCallbacks instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The number of started activities that have not stopped yet.
     */
    private int startedCount;

    /**
     * Registers at most once per process; later calls return the first instance and ignore their
     * app argument.
     */
    public static ForegroundCallbacks init(Application app) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the start that moves the count from 0 to 1 notifies. For example,
        // screen A starts (0 to 1, notify), then screen B starts on top (1 to 2, silent).
        if (startedCount++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement: only the stop that brings the count to 0 notifies. A screen switch starts
        // the new screen before stopping the old one, so the count stays above zero.
        if (--startedCount == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
