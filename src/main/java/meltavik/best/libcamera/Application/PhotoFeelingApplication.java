package meltavik.best.libcamera.Application;

import android.app.Application;
import android.content.Context;

import com.solrotec.melrenex.MelreNexApplication;

/**
 * The camera library's application. The app runs as MelreNexApplication, so the context handed
 * out is that running application's.
 */
public class PhotoFeelingApplication extends Application {

    public static Context getContext() {
        return MelreNexApplication.getContext();
    }
}
