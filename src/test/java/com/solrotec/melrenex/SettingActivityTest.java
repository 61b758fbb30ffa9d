/*
 * Opens the settings screen and taps its entries in turn. It checks the version text, the share
 * chooser carrying the app description, the feedback mail to a fixed address, the rate dialog, and
 * that the back button finishes the screen.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.photoeditor.photoeffect.filter.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.rate.DMRateAgent;
import org.nordavia.lib.rate.dialog.DMRateDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void sharesSendsFeedbackRatesShowsTheVersionAndGoesBack() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version_info)).getText().toString());

        activity.findViewById(R.id.nav_share).performClick();
        // Share starts a chooser; the send intent itself sits in the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_app_describe), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.nav_feed).performClick();
        // The feedback intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());

        activity.findViewById(R.id.nav_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DMRateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closes the rate dialog before the back press.
        DMRateAgent.cancelRateDialog();

        activity.findViewById(meltavik.best.libcamera.R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
