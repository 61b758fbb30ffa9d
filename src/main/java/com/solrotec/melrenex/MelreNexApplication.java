/*
 * Sets up process-wide state when the app process starts. attachBaseContext stores a static
 * context. onCreate then initialises remote config, registers an activity-destroy hook, loads the
 * GPU image native library and gives WebView a per-process data directory on Android P and later.
 * Only when the process name read from /proc marks this as the main process does it record the
 * first-install time, classify the user as new or old for ad configuration, preload sticker and
 * home data, set a VM policy, and start analytics, ads and foreground tracking.
 */
package com.solrotec.melrenex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.nordavia.libfuncview.utils.LogUtils;
import com.solrotec.melrenex.ad.AdConfig;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.home.HomeDataWrapper;
import com.solrotec.melrenex.rate.FirebaseConfig;
import com.melrenex.bestcutout.libads.AdUtils;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.ForegroundCallbacks;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.nordavia.lib.sysutillib.DMAppInitializeUtil;

public class MelreNexApplication extends Application {
    /**
     * Set first to the base context in attachBaseContext, then replaced in the main process by
     * this Application. getContext returns it, so it is null only before attachBaseContext runs.
     */
    static Context context;
    /**
     * Held only while getProcessNameK runs; its finally block closes the reader and nulls this
     * field again.
     */
    private BufferedReader mBufferedReader;

    int memoryVolume, memClass;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here so getContext already returns a usable context before onCreate runs.
        context = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs in every process of the app, before the main-process check further down.
        FirebaseConfig.getInstance(this).init();
        // Registered in every process, so each destroyed activity gets the static-context cleanup.
        registerActivityLifecycleCallbacks(new ActivityManagerDetacher());

        try {
            // Class.forName forces the static initialiser to run now. Any Throwable, including a
            // failed native load, is swallowed so startup continues.
            Class.forName(GPUImageNativeLibrary.class.getName()); // its static initializer loads the native library
        } catch (Throwable e) {
        }

        try {
            // Android P and later refuse to share one WebView data directory between processes.
            // Any process whose name differs from the given string gets its own suffix, and any
            // exception here is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(this);
                if (!"com.photoeditor.photoeffect.filter.stickers".equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {

        }

        if (isAppMainProcess(this)) {
            // getApplicationContext is overridden below to return this Application itself.
            context = getApplicationContext();
            EffectLibData.getInstance().initFileDir(context);

            SharedPreferences sp = context.getSharedPreferences("app_user", Context.MODE_PRIVATE);
            // A default of 0 means no install time has been stored yet, which is the case on the
            // first main-process launch.
            long time = sp.getLong("first_install", 0L);
            long nowTime = System.currentTimeMillis();

            // 86400000 ms is 24 h. No install time yet (the first launch) or one stored less than
            // a day ago marks a new user.
            if (time != 0 && nowTime - time >= 86400000) {
                // 旧用户,激活时间大于24h
                AdConfig.isNewUser = false;
            } else {
                // 新用户
                AdConfig.isNewUser = true;
            }

            // Written only once, so later launches compare against the first launch. Stored 2 h
            // earlier gives 7,200,000 < 86,400,000 and the user stays new; stored 25 h earlier
            // gives 90,000,000 and isNewUser becomes false. commit() writes synchronously before
            // startup goes on.
            if (time == 0) {
                sp.edit().putLong("first_install", System.currentTimeMillis()).commit();
            }

            DMAppInitializeUtil.setUserInitialize(getApplicationContext());

            // Failures while preloading sticker or home data are ignored so they cannot stop
            // application start.
            try {
                StickerDataWrapper.getInstance().getData(getApplicationContext());
                HomeDataWrapper.getInstance().getData(getApplicationContext());
            } catch (Exception e) {
            }

            // On Android N and later, a VmPolicy built from a fresh builder is installed as the
            // process-wide policy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .build(this, "YOUR_FLURRY_API_KEY");

            // Ads are initialised before the foreground listener is attached, so the listener
            // never fires against an uninitialised ad layer.
            AdUtils.getInstance().init(this);
            //add listener to the background changes
            ForegroundCallbacks.init(this);
            ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
                @Override
                public void onBecameForeground(Activity launchActivity) {
                    // Set every time the app returns to the foreground; going to the background
                    // changes nothing.
                    BaseAdActivity.isBecameForeground = true;
                }

                @Override
                public void onBecameBackground() {

                }
            });

        }
    }

    /**
     * Scans ActivityManager's running-process list for the entry whose pid equals this process's
     * pid. Returns null when the context is null, when the service is missing, or when no entry
     * matches.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo != null && processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Returns the static context, which stays null until attachBaseContext has run.
     */
    public static Context getContext() {
        return context;
    }

    //判断是否为主进程
    public boolean isAppMainProcess(Context context) {
        // A name that starts with the package name and contains no ':' counts as the main process,
        // so "pkg:remote" fails. A null name counts as not main, but an exception counts as main.
        try {
            String process = getProcessNameK();
            if (process == null) {
                return false;
            }
            if (process
                    .startsWith(context.getPackageName())
                    && !process.contains(":")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline for this process, which begins with the process
     * name. Returns null on any failure after logging it.
     */
    private String getProcessNameK() {
        try {
            File file = new File("/proc/"
                    + android.os.Process.myPid()
                    + "/"
                    + "cmdline");
            mBufferedReader = new BufferedReader(new FileReader(file));
            return mBufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Service", e.toString());
            return null;
        } finally {
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e("Service", e.toString());
                }
                mBufferedReader = null;
            }
        }
    }

    /**
     * Reads assets/json.txt fully in 4 KB chunks. On an IOException it logs and returns whatever
     * was read so far, possibly an empty string.
     */
    private String getConfigJSON(Context context) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream is = null;
        try {

            is = new BufferedInputStream(context.getAssets().open("json.txt"));
            byte[] buffer = new byte[1024 * 4];
            int read = -1;
            // The loop ends as soon as read returns 0 or less; -1 marks end of stream.
            while ((read = is.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("", "IOException :" + e.getMessage());

        } finally {
            closeQuietly(is);
        }
        // The bytes are decoded with the platform default charset.
        return baos.toString();
    }

    /**
     * A null argument is allowed, and an IOException from close is ignored.
     */
    private void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void setupFirebaseConfig() {
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    /**
     * After each activity is destroyed, clears ActivityManager's static mContext if it still
     * points at that activity, so the static reference no longer holds it. Reflection failures are
     * swallowed in onActivityDestroyed.
     */
    private static class ActivityManagerDetacher implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                detachActivityFromActivityManager(activity);
            } catch (Exception e) {

            }
        }

        private void detachActivityFromActivityManager(Activity activity)
                throws NoSuchFieldException, IllegalAccessException {

            ActivityManager activityManager =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

            // Throws NoSuchFieldException when the class declares no such field.
            // onActivityDestroyed catches and ignores it.
            Field contextField = activityManager.getClass().getDeclaredField("mContext");

            // OR-ing in STATIC changes the value only if the bit is missing. For example, private
            // (0x2) becomes 0xA ≠ 0x2, so an instance field returns early; private static (0xA)
            // stays 0xA and processing continues.
            int modifiers = contextField.getModifiers();

            // Test if mContext is a static field
            if ((modifiers | Modifier.STATIC) != modifiers) {
                return;
            }

            contextField.setAccessible(true);

            // get(null) is valid only because the field was just checked to be static.
            Object objectContext = contextField.get(null);

            // Identity comparison, so the field is cleared only when it holds this exact activity;
            // any other context is left in place.
            if (objectContext == activity) {
                contextField.set(null, null);
            }
        }
    }
}
