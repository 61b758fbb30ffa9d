/*
 * Drives the launch screen under Robolectric: it checks that the privacy link is drawn underlined
 * and that tapping it starts a view intent for FsLanchActivity.URI_STRING. It then steps the main
 * looper to show that the home screen starts, and the launch screen finishes, only once the 3.5
 * second delay has passed.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.photoeditor.photoeffect.filter.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FsLanchActivityTest {

    @Test
    public void showsTheUnderlinedPolicyLinkThenOpensHomeAfterThreeAndAHalfSeconds() {
        FsLanchActivity activity = Robolectric.buildActivity(FsLanchActivity.class).setup().get();
        TextView link = activity.findViewById(R.id.hint_privacy_link_id);
        assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        link.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FsLanchActivity.URI_STRING, view.getDataString());

        // 3400 ms stops just short of the 3500 ms delay, so nothing may have started yet; the next
        // 100 ms crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        // getNextStartedActivity consumes queue entries, so the view intent read above cannot show
        // up here again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
