package com.solrotec.melrenex.cutouteffect.util.net;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.cutouteffect.util.net.multi.TaskCallback;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.WBEffectRes;

import contentserver.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        EffectLibData.getInstance().initFileDir(app);
    }

    @Test
    public void anEffectPackIsDownloadedAndUnpackedWhereTheEffectIsRead() throws Exception {
        final EffectLibData effects = EffectLibData.getInstance();
        effects.getEffects().clear();
        effects.getData(app);
        await(() -> effects.getEffects().size() == 2);
        WBEffectRes neon = effects.getEffectByUniqId("e101");
        assertFalse(neon.isContentExits(app));

        final boolean[] done = {false};
        neon.save(app, new WBEffectRes.StoreCallback() {
            public void progress(long current, long total) {
            }

            public void down() {
                done[0] = true;
            }

            public void error() {
                fail();
            }
        });
        await(() -> done[0]);
        assertTrue(neon.isContentExits(app));
        assertFalse(new File(EffectLibData.DIR + app.getPackageName() + "/teffect/Neon").exists());
    }

    private static class Task extends TaskCallback {
        long current, total;
        boolean down, failed;

        public void start() {
        }

        public void progress(long current, long total) {
            this.current = current;
            this.total = total;
        }

        public void down() {
            down = true;
        }

        public void failed() {
            failed = true;
        }
    }

    @Test
    public void aCutOutPackIsDownloadedKeptAndUnpackedAndAMissingOneFails() throws Exception {
        // the paths PasteActivity gives
        String name = EffectLibData.DIR + app.getPackageName() + "/cuteffect/Splash";
        final Task task = new Task();
        MultipleTaskUtil.getInstance().startZipTask(true, app, rule.url("/zip/cut_splash.zip"), name + ".tmp", name + ".zip", name + "_data/", task);
        final Task missing = new Task();
        MultipleTaskUtil.getInstance().startZipTask(true, app, rule.url("/zip/none.zip"), name + "2.tmp", name + "2.zip", name + "2_data/", missing);
        await(() -> task.down && missing.failed);

        assertTrue(new File(name + "_data/config.json").exists());
        assertEquals(new File(name + ".zip").length(), task.total);
        assertEquals(task.total, task.current);
        assertFalse(missing.down);
    }

    @Test
    public void bothLoadersResumeAPartFileAndStartOverWhenTheRangeIsIgnored() throws Exception {
        String url = rule.url("/zip/eff_dream.zip");
        File dir = app.getFilesDir();
        File full = new File(dir, "full");
        new AsyncSourceLoader().saveToDiskFromUrl(url, full.getPath(), null);
        byte[] zip = Files.readAllBytes(full.toPath());

        for (int loader = 0; loader < 2; loader++) {
            // a part is completed from where it stops (206); a range past the end gets the whole
            // file (200), which replaces the stale part
            for (byte[] part : new byte[][]{Arrays.copyOf(zip, 100), new byte[zip.length + 10]}) {
                File file = new File(dir, "file" + loader + part.length);
                Files.write(new File(file.getPath() + ".temp").toPath(), part);
                if (loader == 0) {
                    new AsyncSourceLoader().saveToDiskFromUrl(url, file.getPath(), null);
                } else {
                    new com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader().saveToDiskFromUrl(url, file.getPath(), null);
                }
                assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
            }
        }
    }
}
