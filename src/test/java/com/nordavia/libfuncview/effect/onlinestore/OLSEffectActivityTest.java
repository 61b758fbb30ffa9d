/*
 * Robolectric tests of the online filter store: it lists the filters served by ContentServerRule,
 * downloads a tapped one and closes with result code 113 and the chosen filter, or shows a toast
 * and stays open when the download fails. openStore is shared by both tests: it waits for the
 * filter list to be loaded and lays out the grid so that a filter cell can be clicked.
 */
package com.nordavia.libfuncview.effect.onlinestore;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;

import contentserver.ContentServerRule;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OLSEffectActivityTest {

    /**
     * The rule's server supplies the store's data; the failure test stops it after the list has
     * loaded.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /** The store with the server's filters listed; returns the cell of the second one (Cool). */
    private View openStore(OLSEffectActivity activity) throws InterruptedException {
        final String files = activity.getFilesDir().getPath();
        // Waits for two materials, the second with a content folder under the app's files folder,
        // so the list is complete before the grid is used.
        await(() -> {
            List<WBEMaterialRes> list = EffectDataWrapper.getInstance(activity).getMaterials().getValue();
            return list.size() == 2 && list.get(1).getContentDir().startsWith(files);
        });
        RecyclerView grid = activity.findViewById(R.id.ols_list);
        // The grid has to be measured and laid out at a fixed 720 x 1280 size; until then it has
        // no view holders, and position 1 would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void aTappedFilterIsDownloadedAndGoesBackWithResult113() throws Exception {
        OLSEffectActivity activity = Robolectric.buildActivity(OLSEffectActivity.class).setup().get();
        View cool = openStore(activity);
        assertEquals("Cool", ((TextView) cool.findViewById(R.id.ols_name)).getText().toString());
        assertEquals("Download", ((TextView) cool.findViewById(R.id.ols_state)).getText().toString());

        // The click starts the download; finishing the activity marks its end.
        cool.performClick();
        await(activity::isFinishing);
        assertEquals(113, shadowOf(activity).getResultCode());
        // The chosen filter is returned under "effect_home_select", and its content folder now
        // holds the downloaded effect.png.
        WBEMaterialRes chosen = (WBEMaterialRes) shadowOf(activity).getResultIntent().getSerializableExtra("effect_home_select");
        assertEquals("f402", chosen.getUniqid());
        assertTrue(new File(chosen.getContentDir(), "effect.png").isFile());
    }

    @Test
    public void aFailedDownloadSaysSoAndTheStoreStaysOpen() throws Exception {
        OLSEffectActivity activity = Robolectric.buildActivity(OLSEffectActivity.class).setup().get();
        View cool = openStore(activity);
        // Stopping the server only after the list has loaded makes the download itself fail, not
        // the listing.
        server.server.stop();
        cool.performClick();
        await(() -> "Load Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
