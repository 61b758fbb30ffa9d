/* Stand-in for Google Play services Tasks, as the Firebase stand-in hands them out. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
