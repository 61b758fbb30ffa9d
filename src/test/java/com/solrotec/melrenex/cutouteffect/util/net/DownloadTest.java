package com.solrotec.melrenex.cutouteffect.util.net;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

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
