/*
 * Tests two download paths under Robolectric against the local server that ContentServerRule runs:
 * the two AsyncSourceLoader classes, which write a URL to a path through a ".temp" part file, and
 * MultipleTaskUtil's zip task, which downloads a pack and unpacks it. The first test downloads the
 * zip once as a reference and compares each loader's result with it byte for byte. The second test
 * polls the file system, because nothing here runs the main looper, and so it can show that the
 * files are unpacked before the completion callback has run.
 */
package com.solrotec.melrenex.cutouteffect.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.cutouteffect.util.net.multi.TaskCallback;

import contentserver.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bothLoadersResumeAPartFileAndStartOverWhenTheRangeIsIgnored() throws Exception {
        // The reference copy is fetched with no part file present, so it is the whole zip as
        // served; each later case must match it.
        String url = rule.url("/zip/eff_dream.zip");
        File dir = app.getFilesDir();
        File full = new File(dir, "full");
        new AsyncSourceLoader().saveToDiskFromUrl(url, full.getPath(), null);
        byte[] zip = Files.readAllBytes(full.toPath());

        // Loader 0 is this package's AsyncSourceLoader and loader 1 is the one from the sticker
        // store package; both get the same two cases.
        for (int loader = 0; loader < 2; loader++) {
            // a part is completed from where it stops (206); a range past the end gets the whole
            // file (200), which replaces the stale part
            for (byte[] part : new byte[][]{Arrays.copyOf(zip, 100), new byte[zip.length + 10]}) {
                // The name holds the loader index and the part length, for example "file0100", so
                // no case reuses a file or a part that an earlier case left behind.
                File file = new File(dir, "file" + loader + part.length);
                // The part goes where the loader looks for it: the target path plus ".temp". The
                // second case is zip.length + 10 zero bytes, which is longer than the file.
                Files.write(new File(file.getPath() + ".temp").toPath(), part);
                if (loader == 0) {
                    new AsyncSourceLoader().saveToDiskFromUrl(url, file.getPath(), null);
                } else {
                    new com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader().saveToDiskFromUrl(url, file.getPath(), null);
                }
                // In both cases the finished file must equal the reference exactly, whether the
                // part was completed or replaced.
                assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void aPackIsUnpackedOffTheMainThreadAndItsEndToldOnIt() throws Exception {
        File pack = new File(app.getFilesDir(), "pack");
        final boolean[] down = {false};
        // The arguments are a temporary download path, the zip path and the unpack directory; the
        // directory ends in "/" so the unpacked names are joined onto it.
        MultipleTaskUtil.getInstance().startZipTask(true, app, rule.url("/zip/eff_dream.zip"), pack + ".tmp", pack + ".zip",
                pack + "/", new TaskCallback() {
                    public void start() {
                    }

                    public void progress(long current, long total) {
                    }

                    public void down() {
                        down[0] = true;
                    }

                    public void failed() {
                    }
                });
        // the main looper does not run here
        for (int i = 0; i < 250 && !new File(pack, "config.json").exists(); i++) {
            // 250 polls of 20 ms give the unpacking up to about 5 s of real time.
            Thread.sleep(20);
        }
        assertTrue(new File(pack, "config.json").exists());
        // config.json already exists while down is still false, which shows the unpacking ran on
        // another thread and the end is reported through the main looper that is not running here.
        assertFalse(down[0]);
        ContentServerRule.await(() -> down[0]);
    }
}
