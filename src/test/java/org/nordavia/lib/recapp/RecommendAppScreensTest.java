/*
 * Drives the two dynamic recommend screens with a canned two-app reply. The checks cover which
 * entry popIndex picks, the texts and button labels shown, and that the OK, card and cancel taps
 * each finish the screen. OK and the card also first start a page whose id query parameter is the
 * chosen package. Each screen is built from an intent made by intent(), so everything it shows
 * comes from the popItemJson and popIndex extras. Separate cases check that two parses in a row
 * keep their own values, and that a screen with no app to show closes during setup.
 */
package org.nordavia.lib.recapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.SysRecommend.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the rec loaders start: the app at popIndex of the reply popItemJson. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppScreensTest {
    /**
     * Two entries under "data". Index 0 has only a name, package, text and idFlag. Index 1 adds a
     * start activity and its own OK and cancel labels, so popIndex "1" exercises the custom labels
     * and "2" points past the end.
     */
    static final String REPLY = "{\"data\":["
            + "{\"beRecAppName\":\"One\",\"beRecAppPackageName\":\"com.example.one\",\"appText\":\"first\",\"idFlag\":\"1\"},"
            + "{\"beRecAppName\":\"Two\",\"beRecAppPackageName\":\"com.example.two\",\"beRecAppStartActivity\":\"com.example.two.Main\","
            + "\"appText\":\"second\",\"okBtnText\":\"Get\",\"cancelBtnText\":\"Later\",\"idFlag\":\"2\"}]}";

    /**
     * popIndex travels as a string, not an int, so every caller passes "0", "1" or "2".
     */
    private static Intent intent(Class<?> screen, String json, String index) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("popItemJson", json).putExtra("popIndex", index);
    }

    /**
     * Casts the view to TextView, so the id must belong to a TextView or subclass such as a
     * button.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dynamicScreenShowsTheChosenAppAndOkOpensItsMarketPage() {
        DMRecommendAppActivity_Dynamic screen = Robolectric.buildActivity(DMRecommendAppActivity_Dynamic.class,
                intent(DMRecommendAppActivity_Dynamic.class, REPLY, "1")).setup().get();
        assertEquals("Two", text(screen, R.id.appName));
        assertEquals("second", text(screen, R.id.txt_Desc));
        assertEquals("Get", text(screen, R.id.btnOk));
        assertEquals("Later", text(screen, R.id.btnCancel));
        // ly_download is the tappable area behind the OK label checked above.
        screen.findViewById(R.id.ly_download).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Only the id query parameter is compared, so the check holds whatever scheme or host the
        // screen uses for the market page.
        assertEquals("com.example.two", opened.getData().getQueryParameter("id"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dynamicScreenCancelCloses() {
        DMRecommendAppActivity_Dynamic screen = Robolectric.buildActivity(DMRecommendAppActivity_Dynamic.class,
                intent(DMRecommendAppActivity_Dynamic.class, REPLY, "0")).setup().get();
        assertEquals("One", text(screen, R.id.appName));
        screen.findViewById(R.id.ly_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dynamic2ScreenShowsTheAppAsACardThatOpensIt() {
        DMRecommendAppActivity_Dynamic2 screen = Robolectric.buildActivity(DMRecommendAppActivity_Dynamic2.class,
                intent(DMRecommendAppActivity_Dynamic2.class, REPLY, "0")).setup().get();
        assertEquals("One", text(screen, R.id.appName));
        // The whole card root is the tap target here, not a separate OK button.
        screen.findViewById(R.id.recView_root).performClick();
        assertEquals("com.example.one", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("id"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachParsedRecommendationKeepsItsOwnValues() throws Exception {
        // The second reply lacks recAppImageUrl. Its null image URL below shows nothing from the
        // first parse carries over into the second item.
        DMRecommendAppItem first = DMRecommendAppItem.fromJson(new JSONObject("{\"data\":[{\"recid\":1,\"recAppImageUrl\":\"a.png\"}]}"));
        DMRecommendAppItem second = DMRecommendAppItem.fromJson(new JSONObject("{\"data\":[{\"recid\":2}]}"));
        // recid is a JSON number but comes back as the string "1".
        assertEquals("1", first.getId());
        assertEquals("a.png", first.getImageurl());
        assertNull(second.getImageurl());
    }

    @Test
    public void screensCloseWithoutAnAppToShow() {
        // Three ways to have nothing to show: index 2 past a two-entry list, an empty data array,
        // and an activity started with no extras at all. Each must already be finishing when setup
        // returns.
        assertTrue(Robolectric.buildActivity(DMRecommendAppActivity_Dynamic.class,
                intent(DMRecommendAppActivity_Dynamic.class, REPLY, "2")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DMRecommendAppActivity_Dynamic2.class,
                intent(DMRecommendAppActivity_Dynamic2.class, "{\"data\":[]}", "0")).setup().get().isFinishing());
        assertTrue(Robolectric.setupActivity(DMRecommendAppActivity_Dynamic.class).isFinishing());
    }
}
