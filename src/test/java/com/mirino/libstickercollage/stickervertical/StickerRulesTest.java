/*
 * Robolectric tests of two sticker rules: the order that StickerSortUtil applies to a list of
 * groups, and how StickerStore judges, lists and deletes groups installed under StickerStore.DIR.
 * The static helpers write the store's files and config directly, so the store can be tested
 * without downloading anything, and SettingActivityTest reuses them. setUp empties the folder
 * first, so each test starts with no files from an earlier one. storeData turns the store's
 * callback into a plain return value by waiting on a flag.
 */
package com.mirino.libstickercollage.stickervertical;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStoreEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both URLs end in the group name, and install derives file names from them, so group("B")
     * installs as "B.zip" and as the store key of ".../B/icon.png".
     */
    public static StickerGroup group(String name) {
        StickerGroup g = new StickerGroup();
        g.setName(name);
        g.setIcon("http://127.0.0.1:1/" + name + "/icon.png");
        g.setStickers_zip("http://127.0.0.1:1/" + name + ".zip");
        return g;
    }

    /**
     * Parent folders are created first so nested paths such as "B_material/1.png" can be written;
     * FileWriter without append replaces any earlier content.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** An empty store (the store's folder outlives a test). */
    public static StickerStore emptyStore() {
        // Clearing goes only one level down: files inside each subfolder are deleted, then the
        // subfolder. A folder nested deeper keeps its parent non-empty, and File.delete then fails
        // without an error.
        StickerStore store = StickerStore.getInstance(RuntimeEnvironment.getApplication());
        File[] files = new File(StickerStore.DIR).listFiles();
        // listFiles returns null while the folder does not exist yet, and the loop condition stops
        // at once in that case.
        for (int i = 0; files != null && i < files.length; i++) {
            for (File f : files[i].isDirectory() ? files[i].listFiles() : new File[0]) f.delete();
            files[i].delete();
        }
        return store;
    }

    /** Puts groups into the store as downloads leave them: zip, icon, unpacked sticker, config entry. */
    public static void install(StickerGroup... groups) throws Exception {
        String dir = StickerStore.DIR;
        List<JSONObject> entries = new ArrayList<>();
        for (StickerGroup g : groups) {
            String zip = g.getStickers_zip().substring(g.getStickers_zip().lastIndexOf('/') + 1);
            write(new File(dir + zip), "zip");
            // The icon is saved under StickerStore.key of its URL, the same name the config entry
            // records.
            write(new File(dir + StickerStore.key(g.getIcon())), "icon");
            // One sticker file, so the material folder is not empty.
            write(new File(dir + g.getName() + "_material/1.png"), "png");
            entries.add(new JSONObject().put("icon", StickerStore.key(g.getIcon())).put("name", g.getName())
                    .put("path", dir).put("zip", zip).put("material", g.getName() + "_material"));
        }
        // One config holds every group, in argument order, and replaces any config already there.
        write(new File(dir + StickerStore.CONFIG), "{\"sticker\":" + new org.json.JSONArray(entries) + "}");
    }

    /**
     * Returns "" when the config is missing or unreadable, so a wait for text to disappear also
     * ends once the file is deleted.
     */
    static String configText() {
        try {
            return new String(Files.readAllBytes(new File(StickerStore.DIR + StickerStore.CONFIG).toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static List<StickerStoreEntity> storeData() throws Exception {
        final List<StickerStoreEntity> result = new ArrayList<>();
        // A one-element array, because the anonymous callback can only use effectively final
        // locals but has to set the flag.
        final boolean[] done = {false};
        StickerStore.getInstance(RuntimeEnvironment.getApplication()).getStickerData(new StickerStore.DataCallback() {
            @Override
            public void down(List<StickerStoreEntity> list) {
                result.addAll(list);
                done[0] = true;
            }

            @Override
            public void error() {
                // On error the result stays empty, so callers see no entries rather than a
                // failure.
                done[0] = true;
            }
        });
        // Waits until either callback has run; the list is complete only after that.
        await(() -> done[0]);
        return result;
    }

    /**
     * Names are joined without separators, so "CAB" means the order C, A, B.
     */
    private static String names(List<StickerGroup> list) {
        StringBuilder sb = new StringBuilder();
        for (StickerGroup g : list) {
            sb.append(g.getName());
        }
        return sb.toString();
    }

    private static List<StickerGroup> groups(String... names) {
        List<StickerGroup> list = new ArrayList<>();
        for (String name : names) {
            list.add(group(name));
        }
        return list;
    }

    @Before
    public void setUp() {
        emptyStore();
    }

    @Test
    public void savedOrderPutsItsNamesFirstAndNewDownloadsGoInFront() {
        StickerSortUtil sort = StickerSortUtil.getInstance();
        List<StickerGroup> list = groups("A", "B", "C");
        sort.saveItem(context, "D");
        sort.sort(context, list);
        // Saving a single name while no order is saved leaves the list unchanged; sort reorders
        // the given list in place.
        assertEquals("no order saved yet: nothing moves", "ABC", names(list));

        sort.saveSp(context, "[\"C\",\"A\"]");
        sort.sort(context, list);
        // With ["C","A"] saved, the saved names come first in their saved order and B keeps its
        // place after them.
        assertEquals("CAB", names(list));

        sort.saveItem(context, "B");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        // saveItem puts B in front of the saved C, A, so a fresh A, B, C comes out as B, C, A.
        assertEquals("BCA", names(list));

        sort.saveSp(context, "[\"C\",\"A\",\"B\",\"D\"]");
        list = groups("A", "B", "C");
        sort.sort(context, list);
        assertEquals("more saved names than groups: left as it is", "ABC", names(list));
    }

    @Test
    public void aGroupIsInstalledOnlyWithZipIconAndStickersAndDeleteRemovesItAll() throws Exception {
        StickerStore store = StickerStore.getInstance(context);
        StickerGroup b = group("B");
        install(b, group("A"));
        assertTrue(store.isStickerExist(b));
        File sticker = new File(StickerStore.DIR + "B_material/1.png");
        sticker.delete();
        assertFalse("empty sticker folder", store.isStickerExist(b));
        // The sticker file is recreated so that the missing icon is the only reason for the false
        // result below.
        sticker.createNewFile();
        new File(StickerStore.DIR + StickerStore.key(b.getIcon())).delete();
        assertFalse("no icon", store.isStickerExist(b));

        store.delete("B");
        // delete runs in the background; the config no longer mentioning "B_material" shows it has
        // finished.
        await(() -> !configText().contains("B_material"));
        assertFalse(new File(StickerStore.DIR + "B_material").exists() || new File(StickerStore.DIR + "B.zip").exists());
        List<StickerStoreEntity> left = storeData();
        assertEquals(1, left.size());
        assertEquals("A", left.get(0).getName());
        // getStickers lists the file names found in the group's material folder.
        assertEquals("1.png", left.get(0).getStickers()[0]);

        store.delete("A");
        // Deleting the last group removes the config file itself, not just its entry.
        await(() -> !new File(StickerStore.DIR + StickerStore.CONFIG).exists());
        assertFalse(new File(StickerStore.DIR + "A.zip").exists());
    }

    @Test
    public void aBrokenConfigIsDroppedAndReportedAsNoData() throws Exception {
        File config = new File(StickerStore.DIR + StickerStore.CONFIG);
        // An entry with only a name has no icon, path, zip or material, and the store deletes the
        // whole config instead of listing it.
        write(config, "{\"sticker\":[{\"name\":\"C\"}]}");
        assertTrue(storeData().isEmpty());
        assertFalse(config.exists());
    }
}
