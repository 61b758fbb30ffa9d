/*
 * Initialises Firebase for the Robolectric application, loads the defaults from the XML resource,
 * then writes the given pairs straight into the remote config instance's private values map by
 * reflection.
 */
package com.melrenex.bestcutout.libads;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Remote config for tests: the shipped defaults, with the given key/value pairs laid over them. */
public class RemoteConfigValues {

    @SuppressWarnings("unchecked")
    public static void set(String... keyValues) throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(R.xml.remote_config_defaults);
        // The arguments are taken in pairs, key at an even index and value after it; an odd count
        // ends with ArrayIndexOutOfBoundsException.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("values");
        field.setAccessible(true);
        Map<String, String> values = (Map<String, String>) field.get(config);
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        // Clears AdmobConstants' cache so values read before this call are read again with the
        // overrides.
        AdmobConstants.clearCache();
    }
}
