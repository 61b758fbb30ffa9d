/*
 * Starts the local and card recommend screens through their public entry points and checks the
 * colours they were given and their list contents. started() takes the intent the host fired,
 * checks its target class and builds the screen from that same intent, so the colour extras reach
 * it unchanged. The lists are expected to be empty, and the home button or the back key must
 * finish the screen. One case passes a null text colour to show the layout's own white text is
 * kept.
 */
package org.nordavia.lib.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.recommend.local.DMCardRecommendActivity;
import org.nordavia.lib.recommend.local.DMLocalRecommendActivity;
import org.nordavia.lib.sysoperation.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommend screens show the bars they are given and the (empty) list the managers hold. */
@RunWith(RobolectricTestRunner.class)
public class RecommendScreensTest {

    /**
     * Builds the screen from the captured intent rather than a fresh one, so whatever extras the
     * entry point put on it are what the screen reads.
     */
    private static <T extends Activity> T started(Activity host, Class<T> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Assumes the view's background is a ColorDrawable, which holds when the screen sets it from a
     * plain colour int.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void localRecommendShowsItsTopBarAndList() {
        Activity host = Robolectric.setupActivity(Activity.class);
        DMRecommendApps.recommend(host, Color.RED);
        DMLocalRecommendActivity screen = started(host, DMLocalRecommendActivity.class);
        assertEquals(Color.RED, background(screen, R.id.top_rec));
        // Zero items: no recommendations are loaded here, yet the list must still have an adapter
        // or getAdapter() would be null.
        assertEquals(0, ((ListView) screen.findViewById(R.id.recommendListView)).getAdapter().getCount());
        assertFalse(screen.isFinishing());
        // The top_home tap is the only action between the two isFinishing checks, so it alone
        // closes the screen.
        screen.findViewById(R.id.top_home).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardRecommendTakesItsColoursAndBackCloses() {
        Activity host = Robolectric.setupActivity(Activity.class);
        DMCardRecommendApps.recommend(host, Color.BLUE, Color.YELLOW);
        DMCardRecommendActivity screen = started(host, DMCardRecommendActivity.class);
        assertEquals(Color.BLUE, background(screen, R.id.top_relative_temp));
        // The one text colour is applied to both the title and the back label.
        assertEquals(Color.YELLOW, ((TextView) screen.findViewById(R.id.top_title_id)).getCurrentTextColor());
        assertEquals(Color.YELLOW, ((TextView) screen.findViewById(R.id.txtBack_id)).getCurrentTextColor());
        assertEquals(0, ((ListView) screen.findViewById(R.id.recommendListView)).getAdapter().getCount());
        // The key is sent straight to onKeyDown, so the screen itself must finish on KEYCODE_BACK
        // without relying on the default back handling.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardRecommendWithoutTextColourKeepsTheLayoutText() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A null text colour must not be applied; the title keeps the white it has in the layout.
        DMCardRecommendApps.recommendWithFacebookAd(host, Color.GREEN, null);
        DMCardRecommendActivity screen = started(host, DMCardRecommendActivity.class);
        assertEquals(Color.GREEN, background(screen, R.id.top_relative_temp));
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.top_title_id)).getCurrentTextColor());
        assertFalse(screen.isFinishing());
    }
}
