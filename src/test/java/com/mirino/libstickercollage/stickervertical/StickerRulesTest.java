package com.mirino.libstickercollage.stickervertical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStoreEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<StickerGroup> groups(String... names) {
        List<StickerGroup> list = new ArrayList<>();
        for (String name : names) {
            StickerGroup g = new StickerGroup();
            g.setName(name);
            list.add(g);
        }
        return list;
    }

    private static String names(List<StickerGroup> list) {
        StringBuilder sb = new StringBuilder();
        for (StickerGroup g : list) {
            sb.append(g.getName());
        }
        return sb.toString();
    }

    @Test
    public void savedOrderPutsItsNamesFirstAndNewDownloadsGoInFront() {
        StickerSortUtil sort = StickerSortUtil.getInstance();
        List<StickerGroup> list = groups("A", "B", "C");
        sort.saveItem(context, "D");
        sort.sort(context, list);
        assertEquals("no order saved yet: nothing moves", "ABC", names(list));

        sort.saveSp(context, "[\"C\",\"A\"]");
        sort.sort(context, list);
        assertEquals("CAB", names(list));

        sort.saveItem(context, "B");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        assertEquals("BCA", names(list));

        sort.saveSp(context, "[\"C\",\"A\",\"B\",\"D\"]");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        assertEquals("more saved names than groups: left as it is", "ABC", names(list));
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Puts a group into the store as a download leaves it: zip, icon, unpacked stickers, config entry. */
    static StickerGroup installed(String name, String config) throws IOException {
        StickerGroup g = new StickerGroup();
        g.setName(name);
        g.setIcon("http://127.0.0.1:1/" + name + "/icon.png");
        g.setStickers_zip("http://127.0.0.1:1/" + name + ".zip");
        String dir = StickerStore.DIR;
        write(new File(dir + name + ".zip"), "zip");
        write(new File(dir + StickerStore.key(g.getIcon())), "icon");
        write(new File(dir + name + "_material/1.png"), "png");
        write(new File(dir + StickerStore.CONFIG), config);
        return g;
    }

    private static String entry(String name) {
        return "{\"icon\":\"" + StickerStore.key("http://127.0.0.1:1/" + name + "/icon.png") + "\",\"name\":\"" + name
                + "\",\"path\":\"" + StickerStore.DIR + "\",\"zip\":\"" + name + ".zip\",\"material\":\"" + name + "_material\"}";
    }

    @Test
    public void aGroupIsInstalledOnlyWithZipIconAndStickersAndDeleteRemovesItAll() throws Exception {
        StickerStore store = StickerStore.getInstance(context);
        installed("A", "");
        StickerGroup b = installed("B", "{\"sticker\":[" + entry("B") + "," + entry("A") + "]}");
        assertTrue(store.isStickerExist(b));
        File[] stickers = new File(StickerStore.DIR + "B_material").listFiles();
        stickers[0].delete();
        assertFalse("empty sticker folder", store.isStickerExist(b));
        stickers[0].createNewFile();
        new File(StickerStore.DIR + StickerStore.key(b.getIcon())).delete();
        assertFalse("no icon", store.isStickerExist(b));

        store.delete("B");
        File config = new File(StickerStore.DIR + StickerStore.CONFIG);
        await(() -> !new String(java.nio.file.Files.readAllBytes(config.toPath())).contains("B_material"));
        assertFalse(new File(StickerStore.DIR + "B_material").exists() || new File(StickerStore.DIR + "B.zip").exists());
        final List<StickerStoreEntity> left = new ArrayList<>();
        store.getStickerData(new StickerStore.DataCallback() {
            @Override
            public void down(List<StickerStoreEntity> list) {
                left.addAll(list);
            }

            @Override
            public void error() {
            }
        });
        await(() -> left.size() == 1);
        assertEquals("A", left.get(0).getName());
        assertEquals("1.png", left.get(0).getStickers()[0]);

        store.delete("A");
        await(() -> !config.exists());
        assertFalse(new File(StickerStore.DIR + "A.zip").exists());
    }

    @Test
    public void aBrokenConfigIsDroppedAndReportedAsNoData() throws Exception {
        installed("C", "{\"sticker\":[{\"name\":\"C\"}]}");
        final boolean[] error = {false};
        StickerStore.getInstance(context).getStickerData(new StickerStore.DataCallback() {
            @Override
            public void down(List<StickerStoreEntity> list) {
            }

            @Override
            public void error() {
                error[0] = true;
            }
        });
        await(() -> error[0]);
        assertFalse(new File(StickerStore.DIR + StickerStore.CONFIG).exists());
    }
}
