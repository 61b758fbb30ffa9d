/*
 * Robolectric tests of photo picking in GalleryActivity with media installed by MediaImages. open
 * builds the intent with the selection limit, the people tip turned off and the next screen's
 * intent, a SingleActivity for editing. The grid shows the installed images with the last one
 * first. With a limit of one, a tap starts the next screen at once and closes the gallery; with a
 * higher limit, taps toggle a selection until Done is pressed.
 */
package com.photoeditor.photoeffect.filter.stickers.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.MediaImages;
import com.solrotec.melrenex.SingleActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static GalleryActivity open(int max) {
        // The gallery starts this intent with the chosen photo added, so "from" reaching the
        // started intent shows that the extras are passed on.
        Intent next = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class).putExtra("from", "edit");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("max_select_pic_number_key", max)
                .putExtra("show_people_tip_key", false)
                .putExtra("next_activity_intent", next);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void pickingAPhotoStartsTheNextScreenWithIt() throws Exception {
        List<Uri> uris = MediaImages.install(4, 4, 0xffff0000, 0xff00ff00, 0xff0000ff);
        GalleryActivity gallery = open(1);
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        // Three installed images give three cells, and cell 0 holds the last installed,
        // uris.get(2).
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(uris.get(2), grid.getAdapter().getItem(0));

        // Cell 1 holds the middle image, uris.get(1), since the order is reversed.
        shadowOf(grid).performItemClick(1);

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uris.get(1), started.getData());
        // The picked photo goes both into the intent's data and into the "uri" extra.
        assertEquals(uris.get(1), started.getParcelableExtra("uri"));
        assertEquals("edit", started.getStringExtra("from"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void severalPhotosWaitForDoneAndATapUnpicks() throws Exception {
        List<Uri> uris = MediaImages.install(4, 4, 0xffff0000, 0xff00ff00, 0xff0000ff);
        GalleryActivity gallery = open(3);
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        // Cells 0, 1, 0 pick uris.get(2), pick uris.get(1) and unpick uris.get(2), leaving only
        // uris.get(1) picked.
        shadowOf(grid).performItemClick(0);
        // With a limit above one, picking does not start the next screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.findViewById(R.id.gallery_done).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(uris.get(1), started.getData());
    }

    @Test
    public void noPhotosShowsTheEmptyNote() {
        GalleryActivity gallery = open(1);
        // No MediaImages are installed in this test, so the grid is empty and the empty note is
        // shown.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_empty).getVisibility());
    }
}
