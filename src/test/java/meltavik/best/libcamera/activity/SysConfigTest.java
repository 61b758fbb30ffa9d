/*
 * Checks that SysConfig.getImageQuality reads the ImgQuality entry of the "Setting" store through
 * the running application. Before anything is saved it is expected to return 960, and after "1280"
 * is saved it returns that number.
 */
package meltavik.best.libcamera.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.store.DMStoreUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysConfigTest {

    @Test
    public void imageQualityIsReadThroughTheRunningApplication() {
        assertEquals(960, SysConfig.getImageQuality());
        DMStoreUtil.save(RuntimeEnvironment.getApplication(), "Setting", "ImgQuality", "1280");
        assertEquals(1280, SysConfig.getImageQuality());
    }
}
