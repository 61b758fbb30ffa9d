/*
 * Robolectric tests for the recommendation detail screen, each launching it with its own Intent.
 * The screen takes a RecBean under the "rec" extra and loads the bean's inter_link image into
 * rec_content. The direct button starts an ACTION_VIEW on the bean's target and then finishes the
 * screen. The screen is expected to finish when there is no bean, when close is clicked, or when
 * direct is clicked on a bean with no target.
 */
package com.melrenex.bestcutout.libads.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static contentserver.ContentServerRule.await;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.melrenex.bestcutout.libads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecDetailActvityTest {

    /**
     * The image points into the app's assets, so it loads without any network, and the market
     * target is the exact URI the click test later compares against.
     */
    private static RecBean rec() {
        RecBean bean = new RecBean();
        bean.setName("collage");
        bean.setInter_link("file:///android_asset/img_rec_startpage.jpg");
        bean.setTarget("market://details?id=com.example.collage");
        return bean;
    }

    @Test
    public void showsTheRecAndOpensItsTarget() throws Exception {
        // The "from" extra is passed the way a caller would pass it; nothing here asserts on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecDetailActvity.class)
                .putExtra("rec", rec()).putExtra("from", "share_btn");
        RecDetailActvity activity = Robolectric.buildActivity(RecDetailActvity.class, intent).setup().get();
        ImageView content = activity.findViewById(R.id.rec_content);
        // The image loads asynchronously, so the test waits for the drawable before clicking;
        // clicking earlier would exercise a screen that is only half built.
        await(() -> content.getDrawable() != null);
        activity.findViewById(R.id.rec_direct).performClick();
        // The click should hand off to whatever handles the target URI and then finish the screen,
        // which is why isFinishing is checked after the launch.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.collage"), opened.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutARecAndOnClose() {
        // Started with no extras at all, the screen has nothing to show and is expected to finish
        // during setup.
        assertTrue(Robolectric.setupActivity(RecDetailActvity.class).isFinishing());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecDetailActvity.class).putExtra("rec", rec());
        RecDetailActvity activity = Robolectric.buildActivity(RecDetailActvity.class, intent).setup().get();
        activity.findViewById(R.id.rec_close).performClick();
        assertTrue(activity.isFinishing());
        // A rec without a target link: the direct button only closes.
        intent.putExtra("rec", new RecBean());
        // Reuses the same intent and overwrites "rec" with an empty bean, so only the missing
        // target changes between this launch and the previous one.
        activity = Robolectric.buildActivity(RecDetailActvity.class, intent).setup().get();
        activity.findViewById(R.id.rec_direct).performClick();
        assertTrue(activity.isFinishing());
    }
}
