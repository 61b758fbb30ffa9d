/*
 * Checks that DMFontManager lists exactly one font and that every listed FontRes yields a Typeface
 * from the application's assets. It also checks that a FontRes pointing at an asset path that does
 * not exist returns null instead of throwing.
 */
package org.nordavia.instatextview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.instatextview.resource.manager.DMFontManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DMFontManagerTest {

    @Test
    public void everyListedFontLoadsFromTheAssetsAndAMissingOneGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        DMFontManager fm = new DMFontManager(context);
        assertEquals(1, fm.getCount());
        for (int i = 0; i < fm.getCount(); i++) {
            assertNotNull(fm.getRes(i).getFontTypeface(context));
        }
        assertNull(new DMFontManager.FontRes("fonts/none.ttf").getFontTypeface(context));
    }
}
