package org.nordavia.lib.rate.pop;

/**
 * Class that defines the constants used to save the data in the <b>SharedPreferences</b>
 *
 */
public class DMPrefsContract {
    /**
     * These keys are stored on the device, so renaming one loses the values saved under the old
     * name.
     */
    public static final String SHARED_PREFS_NAME = "apprate_prefs";
    public static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
    public static final String PREF_LAUNCH_COUNT = "launch_count";
    public static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
    public static final String PREF_DONT_SHOW_IF_CRASHED = "pref_dont_show_if_crashed";
    public static final String PREF_APP_HAS_CRASHED = "pref_app_has_crashed";
}
