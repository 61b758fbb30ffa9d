/* Stand-in for Google Play services Tasks, as the Firebase stand-in hands them out. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<T> {
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

    public abstract boolean isSuccessful();

    /** A task that has already completed successfully; listeners hear of it on the main thread. */
    public static <T> Task<T> completed() {
        return new Task<T>() {
            @Override
            public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
                return this;
            }

            @Override
            public boolean isSuccessful() {
                return true;
            }
        };
    }
}
