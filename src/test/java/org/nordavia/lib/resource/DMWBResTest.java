/*
 * Checks how the resource classes load bitmaps by location type. A PIP resource reads its shape
 * from a cache file. An icon is decoded from its file, kept until dispose and then recycled. An
 * online image is fetched over HTTP, with the listener told of success or failure. file() writes
 * PNGs of known sizes into the cache directory so each decoded size can be compared. The online
 * case serves the cache directory through a ContentServer and stops it in a finally block.
 */
package org.nordavia.lib.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.solrotec.melrenex.effect.WBPIPRes;
import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.DMLibTestUtil;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMWBResTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Puts the size in the name so files of different sizes do not overwrite one another.
     */
    private String file(int w, int h) throws Exception {
        File f = new File(context.getCacheDir(), "icon" + w + "x" + h + ".png");
        Files.write(f.toPath(), DMLibTestUtil.image("png", w, h));
        return f.getAbsolutePath();
    }

    @Test
    public void pipShapeIsReadFromTheCacheFileItsTypeNames() throws Exception {
        WBPIPRes res = new WBPIPRes();
        res.setImgFileName(file(30, 20));
        // CACHE makes the image file name an absolute path on disk; the 30 by 20 size shows that
        // file was decoded.
        res.setIconType(DMWBRes.LocationType.CACHE);
        Bitmap shape = res.getShapeBitmap(context);
        assertEquals(30, shape.getWidth());
        assertEquals(20, shape.getHeight());

        // The same file under ONLINE yields null, so getShapeBitmap only decodes for the location
        // types it handles.
        res.setIconType(DMWBRes.LocationType.ONLINE);
        assertNull(res.getShapeBitmap(context));
    }

    @Test
    public void iconIsDecodedByItsLocationAndKeptUntilDispose() throws Exception {
        DMWBRes res = new DMWBRes();
        res.setContext(context);
        res.setIconType(DMWBRes.LocationType.CACHE);
        res.setIconFileName(file(12, 8));
        Bitmap icon = res.getIconBitmap();
        assertEquals(12, icon.getWidth());
        // A second call returns the same bitmap instead of decoding again.
        assertSame(icon, res.getIconBitmap());
        List<Bitmap> posted = new ArrayList<>();
        // The async getter hands over the cached bitmap before returning, since posted is read
        // straight away.
        res.getAsyncIconBitmap(posted::add);
        assertSame(icon, posted.get(0));

        res.dispose();
        // dispose recycles the cached bitmap, and the next get decodes a new one.
        assertTrue(icon.isRecycled());
        assertNotSame(icon, res.getIconBitmap());

        // A second dispose is allowed, and it drops the freshly decoded icon before the location
        // type changes.
        res.dispose();
        res.setIconType(DMWBRes.LocationType.ASSERT);
        res.setIconFileName("no/such/icon.png");
        // ASSERT with a path that does not exist gives null rather than throwing, and FILTERED
        // gives null too.
        assertNull(res.getIconBitmap());
        res.setIconType(DMWBRes.LocationType.FILTERED);
        assertNull(res.getIconBitmap());
    }

    @Test
    public void onlineImageIsDownloadedAndAFailedOneReportsFailure() throws Exception {
        Files.write(new File(context.getCacheDir(), "img.png").toPath(), DMLibTestUtil.image("png", 16, 9));
        ContentServer server = ContentServer.start(context.getCacheDir(), 0);
        try {
            String base = server.getBase();
            DMWBImageRes res = new DMWBImageRes();
            res.setImageType(DMWBRes.LocationType.ONLINE);
            List<Object> got = new ArrayList<>();
            DMWBImageRes.OnResImageLoadListener listener = new DMWBImageRes.OnResImageLoadListener() {
                public void onImageLoadFinish(Bitmap bmp) {
                    got.add(bmp);
                }

                public void onImageLoadFaile() {
                    got.add("failed");
                }
            };
            // The image URL is the server base plus the file name in the cache directory.
            res.setImageFileName(base + "/img.png");
            res.getImageBitmap(context, listener);
            // The listener has run by the time getImageBitmap returns, so the result can be read
            // at once.
            assertEquals(16, ((Bitmap) got.get(0)).getWidth());

            res.setImageFileName(base + "/missing.png");
            res.getImageBitmap(context, listener);
            // A null image type is also reported as a failure, through onImageLoadFaile like the
            // missing file.
            res.setImageType(null);
            res.getImageBitmap(context, listener);
            assertEquals("failed", got.get(1));
            assertEquals("failed", got.get(2));
        } finally {
            server.stop();
        }
    }
}
