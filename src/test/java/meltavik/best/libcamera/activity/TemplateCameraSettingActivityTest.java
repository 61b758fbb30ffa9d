/*
 * Drives the camera settings screen under Robolectric and checks what it writes to the "setting"
 * shared preferences. One test opens the timestamp dialog and picks the fourth sample format. It
 * expects index "3" to be stored and the label to show that sample text, and a second screen built
 * afterwards must show the fourth sample of its own dialog. The other test checks the switch
 * defaults written on start, that each toggle rewrites its key as "open" or "close", that a new
 * screen reads them back, and that the back button finishes the screen.
 */
package meltavik.best.libcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import meltavik.best.libcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateCameraSettingActivityTest {

    /**
     * Reads a key straight from the "setting" preferences file, giving null for a key never
     * written, so assertions see what the screen stored rather than what it shows.
     */
    private static String pref(Context context, String key) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void choosingADateFormatStoresItAndShowsIt() {
        TemplateCameraSettingActivity activity = Robolectric.setupActivity(TemplateCameraSettingActivity.class);
        TextView timestamp = activity.findViewById(R.id.select_timestamp);
        timestamp.performClick();
        // The click is expected to show an AlertDialog at once; getLatestDialog returns the one
        // most recently shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The item text is read before the click so it can be compared with the label afterwards;
        // item 3 must read as month/day/year with 12-hour time and AM or PM.
        String choice = (String) list.getAdapter().getItem(3);
        shadowOf(list).performItemClick(3);

        assertEquals("3", pref(activity, "time_format"));
        assertEquals(choice, timestamp.getText().toString());
        assertTrue(choice.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));

        TemplateCameraSettingActivity again = Robolectric.setupActivity(TemplateCameraSettingActivity.class);
        // A new screen formats its own time, so its text is the fourth sample of its own dialog.
        TextView againTimestamp = again.findViewById(R.id.select_timestamp);
        againTimestamp.performClick();
        ListView againList = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(againList.getAdapter().getItem(3), againTimestamp.getText().toString());
    }

    @Test
    public void switchesStartFromTheirDefaultsAndStoreEachChange() {
        ActivityController<TemplateCameraSettingActivity> controller = Robolectric.buildActivity(TemplateCameraSettingActivity.class).setup();
        TemplateCameraSettingActivity activity = controller.get();
        // These values must already be in the preferences right after setup, before any switch is
        // touched: sound and timestamp closed, front mirror open.
        assertEquals("close", pref(activity, "shutter_sound"));
        assertEquals("open", pref(activity, "frontmirror"));
        assertEquals("close", pref(activity, "time_stamp"));

        ((SwitchCompat) activity.findViewById(R.id.mSlideSwitchView_sound)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.mSlideSwitchView_frontmirror)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.mSlideSwitchView_time)).setChecked(true);
        // Only setChecked was called, so each switch has to write its new state through to the
        // preferences immediately.
        assertEquals("open", pref(activity, "shutter_sound"));
        assertEquals("close", pref(activity, "frontmirror"));
        assertEquals("open", pref(activity, "time_stamp"));

        TemplateCameraSettingActivity again = Robolectric.setupActivity(TemplateCameraSettingActivity.class);
        assertTrue(((SwitchCompat) again.findViewById(R.id.mSlideSwitchView_sound)).isChecked());
        assertTrue(!((SwitchCompat) again.findViewById(R.id.mSlideSwitchView_frontmirror)).isChecked());
        // isFinishing only shows that finish() was called; Robolectric does not go on to destroy
        // the activity here.
        again.findViewById(R.id.camera_setting_back).performClick();
        assertTrue(again.isFinishing());
    }
}
