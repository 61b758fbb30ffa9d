package com.solrotec.melrenex.cutouteffect.util.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool (downloads, unzipping, catalogue parsing) and an executor for the
 * main thread. Tasks may queue further tasks and wait on nothing, so the pool grows as needed.
 */
public class AppExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Runs each task on the main looper.
     */
    public static class MainThreadExecutor implements Executor {

        private static final MainThreadExecutor instance = new MainThreadExecutor();

        public static MainThreadExecutor instance() {
            return instance;
        }

        @Override
        public void execute(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
