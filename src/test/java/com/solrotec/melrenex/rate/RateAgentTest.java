/*
 * Tests the rating flow in the nordavia rate library and this app's RateAgent on a plain
 * Robolectric activity. One test answers the like dialog yes and checks the store link, one takes
 * the feedback path to a mail intent, and two check when showRateDialog shows. That decision uses
 * the JSON stored by RateUtils.recordRateJson, the old-user flag and the two constructor booleans,
 * and is counted across calls. The @After hook cancels the dialog after every test.
 */
package com.solrotec.melrenex.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.rate.DMRateAgent;
import org.nordavia.lib.rate.dialog.DMRateDialog;
import org.nordavia.lib.sysoperation.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAgentTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** DMRateAgent keeps its dialog in a static field: none may outlive the test. */
    @After
    public void closeTheDialog() {
        DMRateAgent.cancelRateDialog();
    }

    @Test
    public void theLikeDialogAnsweredYesAsksForStarsThenOpensTheStore() {
        new RateAgent(false, false).showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first right-button click is yes to the like question, and the same dialog then asks
        // for five stars.
        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(activity.getString(R.string.rate_5stars), ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        // The second right-button click opens the store page, records that the user has rated, and
        // closes the dialog.
        dialog.findViewById(R.id.rightbutton).performClick();

        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The store link ends with details?id= and this app's package name.
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertTrue(DMRateAgent.rateAlready(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogShownWithoutFeedbackMailsTheSuggestionAndCloses() {
        // The dialog is built directly, not through RateAgent; left then right takes the feedback
        // path, which starts a SENDTO intent.
        DMRateDialog dialog = new DMRateDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.leftbutton).performClick();
        dialog.findViewById(R.id.rightbutton).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsFromTheLimitOfRateConfigOnlyForOldUsersAndWhereItsPlaceIsOn() {
        // The config sets a limit of 2 and turns home_back off.
        RateUtils.recordRateJson(activity, "{\"limit\":2,\"home_back\":false}");
        // Without the old-user flag nothing shows, and no dialog is ever created.
        assertFalse(new RateAgent(true, false).showRateDialog(activity));
        assertNull(ShadowDialog.getLatestDialog());

        RateUtils.setOldUserFlag(activity);
        // With the flag set, the two calls whose first argument is true still decline under this
        // config, and the call with both arguments false shows the dialog at once.
        assertFalse(new RateAgent(true, true).showRateDialog(activity));
        assertFalse(new RateAgent(true, false).showRateDialog(activity));
        assertTrue(new RateAgent(false, false).showRateDialog(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnreadableRateConfigCountsAsNoneLimitFive() {
        // The text is not JSON, so the default limit of 5 applies: calls 1 to 4 return false and
        // the fifth returns true.
        RateUtils.recordRateJson(activity, "not json");
        RateUtils.setOldUserFlag(activity);
        for (int i = 1; i < 5; i++) {
            assertFalse(new RateAgent(true, true).showRateDialog(activity));
        }
        assertTrue(new RateAgent(true, true).showRateDialog(activity));
    }
}
