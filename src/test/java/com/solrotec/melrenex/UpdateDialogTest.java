/*
 * Checks under Robolectric that the update dialog's two buttons differ. The update button starts a
 * view intent for the app's store details page and leaves the dialog open. The close button runs
 * the registered close action and dismisses the dialog.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.photoeditor.photoeffect.filter.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void updateOpensTheStorePageAndStaysCloseTellsTheListenerAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(activity, R.style.DialogTheme);
        // A one-element array lets the lambda set a flag the test reads afterwards, because a
        // captured local must be effectively final.
        boolean[] closed = {false};
        dialog.setOnUpdateDialogCloseAction(() -> closed[0] = true);
        dialog.show();

        dialog.findViewById(R.id.go_up).performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.close_up).performClick();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }
}
