package host;

import com.solrotec.melrenex.MelreNexApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for the device's process table, in force only under Robolectric
 * (src/test/resources/robolectric.properties). The app names its process from
 * /proc/&lt;pid&gt;/cmdline, which on a device holds the process name; Robolectric's pid is 0 and
 * has no such file. Here the name comes from the running processes that Robolectric's
 * ActivityManager reports for this pid (the app's own getProcessName): the main process, named
 * as the package, unless a test sets others.
 */
@Implements(value = MelreNexApplication.class, isInAndroidSdk = false)
public class ShadowMelreNexApplication extends ShadowApplication {

    @RealObject
    private MelreNexApplication app;

    @Implementation
    protected String getProcessNameK() {
        return app.getProcessName(app);
    }
}
