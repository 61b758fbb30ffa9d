/* Stand-in for the Firebase SDK, an analytics and remote-config service that is not rebuilt here. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    /** The context handed to initializeApp, or null before it. */
    public static Context getContext() {
        return instance == null ? null : instance.context;
    }
}
