/*
 * Keeps one process-wide object that sets up Firebase Remote Config, fetches and activates values,
 * and passes the RateConfig string to RateUtils. Callers get it through getInstance and must call
 * init. init initializes Firebase, applies the settings and in-app defaults, then starts the
 * fetch. mFirebaseRemoteConfig is assigned during that setup and is read by the fetch callback.
 */
package com.solrotec.melrenex.rate;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.photoeditor.photoeffect.filter.stickers.R;

public class FirebaseConfig {

    private static FirebaseConfig instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private Context mContext;

    private FirebaseConfig(Context context) {
        // Only the application context is kept, since the static instance lives longer than any
        // caller's context.
        mContext = context.getApplicationContext();
    }

    public static FirebaseConfig getInstance(Context context) {
        // The second check inside the lock stops two racing threads from both creating an
        // instance; later calls ignore their context argument.
        if (instance == null) {
            synchronized (FirebaseConfig.class) {
                if (instance == null) {
                    instance = new FirebaseConfig(context);
                }
            }
        }
        return instance;
    }

    private void fetchConfig() {
        try {
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                // The config is read whether or not the fetch succeeded, so after a failure it
                // gets previously activated values or the XML defaults.
                task.isSuccessful();
                getFirebaseConfig();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化FirebaseRomote
     */
    private void initFirebaseRomote() {
        FirebaseApp.initializeApp(mContext);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void init() {
        initFirebaseRomote();
        // Order matters, because fetchConfig uses the instance that initFirebaseRomote assigns.
        fetchConfig();
    }

    private void getFirebaseConfig() {
//获取RateConfig的值
        String rateJson = mFirebaseRemoteConfig.getString("RateConfig");
        if (rateJson != null) {
            RateUtils.recordRateJson(mContext, rateJson);
        }
    }
}
