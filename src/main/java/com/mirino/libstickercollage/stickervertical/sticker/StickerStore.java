/*
 * Keeps a local store of downloaded sticker groups, recorded as entries in a JSON config file
 * under the "sticker" array. save(Context, StickerGroup, StoreCallback) downloads a group's zip
 * and icon, unpacks the zip into a "<name>_material" folder, and then save() adds the entry to the
 * config. getStickerData and the private getData read that config back into the shared entities
 * list, fill in each entity's file list and image, and deliver the list on the main thread.
 * delete(String) runs on a serial executor: it reloads the list, removes the files and rewrites or
 * deletes the config.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.lib.zip.DMTZipUtil;

public class StickerStore extends Store {
    public static final String CONFIG = "sticker.config";

    public interface StoreCallback {
        void down();

        void progress(long cur, long total);

        void error();
    }

    public interface DataCallback {
        void down(List<StickerStoreEntity> list);

        void error();
    }

    private static volatile StickerStore singleton = null;

    private List<StickerStoreEntity> entities = new ArrayList<>();
    /**
     * Starts under the public Downloads folder and is replaced on the first getInstance call by
     * the app's external files folder plus "/sticker/"; if that lookup throws, the Downloads path
     * stays.
     */
    public static String DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/picsjoin/";

    /**
     * Double-checked lazy singleton: DIR is reassigned before the constructor runs, so the base
     * Store and dirStorePath both see the final folder; later calls ignore the context passed in.
     */
    public static StickerStore getInstance(Context context) {
        if (singleton == null) {
            synchronized (StickerStore.class) {
                if (singleton == null) {
                    try {
                        DIR = context.getExternalFilesDir(null).getAbsolutePath() + "/sticker/";
                    } catch (Exception e) {
                    }
                    singleton = new StickerStore(context.getApplicationContext());
                }
            }
        }
        return singleton;
    }

    /**
     * Field initializers run during the constructor, after getInstance has already set DIR, so
     * this holds the same folder the base Store was given.
     */
    private String dirStorePath = DIR;

    private StickerStore(Context context) {
        super(context, new File(DIR), CONFIG);
    }

    /**
     * Returns the static DIR whatever context is passed, so it is the per-app folder only after
     * getInstance has run once.
     */
    public static String getBaseStoreDir(Context context) {
        return DIR;
    }

    /**
     * Writes the pending saveSG as a new first element of the "sticker" array. It stores the icon
     * under its key() file name, the zip under the last URL segment, and the material folder as
     * name + "_material".
     */
    @Override
    public void save() {
        try {
            if (saveSG != null) {
                String configContent = get();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("icon", key(saveSG.getIcon()));
                jsonObject.put("name", saveSG.getName());
                jsonObject.put("path", dirStorePath);
                String zip = saveSG.getStickers_zip();
                if (TextUtils.isEmpty(zip)) {
                    jsonObject.put("zip", "");
                } else {
                    jsonObject.put("zip", zip.substring(zip.lastIndexOf("/") + 1));
                }
                jsonObject.put("material", saveSG.getName() + "_material");
                // Opens with append off, so the whole file is replaced with configContent; 8388608
                // is an 8 MiB buffer (8 × 1024 × 1024).
                configWriter = new BufferedWriter(new FileWriter(configFile, false), 8388608);
                if (TextUtils.isEmpty(configContent)) {
                    configContent = "{\"sticker\":[" + jsonObject.toString() + "]}";
                } else {
                    // Prepends by text rather than parsing: "{\"sticker\":[A]}" splits into
                    // "{\"sticker\":" and "A]}", giving "{\"sticker\":[NEW,A]}". If the existing
                    // text holds any other "[", the split yields more than two pieces and the old
                    // content is written back without the new entry.
                    String[] configC = configContent.split("\\[");
                    if (configC.length == 2) {
                        configContent = configC[0] + "[" + jsonObject.toString() + "," + configC[1];
                    }
                }
                configWriter.write(configContent);
                configWriter.flush();
                configWriter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on SERIAL_EXECUTOR via delete(String). getData(null) reloads entities from the config
     * synchronously, and only the first entity whose name equals deleteId is handled before the
     * loop breaks.
     */
    @Override
    protected void delete() {
        getData(null);
        for (int i = 0; i < this.entities.size(); i++) {
            if (!TextUtils.isEmpty(deleteId) && deleteId.equals(this.entities.get(i).getName())) {

                // The entity leaves the in-memory list even if the config rewrite below is
                // skipped.
                StickerStoreEntity stickerStoreEntity = this.entities.remove(i);
                File zipFile = new File(stickerStoreEntity.getPath() + stickerStoreEntity.getZip());
                File iconFile = new File(stickerStoreEntity.getPath() + stickerStoreEntity.getIcon());
                File materialFile = new File(stickerStoreEntity.getPath() + stickerStoreEntity.getMaterial());

                deleteDirectory(zipFile);
                deleteDirectory(iconFile);
                // The material folder is removed only when it resolves inside the entity's own
                // path, so a stored material value such as "../x" cannot reach outside it.
                if (isInsideDir(stickerStoreEntity.getPath(), materialFile)) {
                    deleteDirectory(materialFile);
                }

                // If all three files still exist after the deletes, the config is left as it was
                // and the group stays listed on disk.
                if (zipFile.exists() && iconFile.exists() && materialFile.exists()) {
                    return;
                }

                try {
                    HashMap<String, Object> dataMap = new HashMap<>();
                    List<HashMap<String, Object>> mapList = new ArrayList<>();
                    for (StickerStoreEntity entity : this.entities) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("icon", entity.getIcon());
                        map.put("name", entity.getName());
                        map.put("path", entity.getPath());
                        String zip = entity.getZip();
                        if (TextUtils.isEmpty(zip)) {
                            map.put("zip", "");
                        } else {
                            map.put("zip", zip);
                        }
                        map.put("material", entity.getMaterial());
                        mapList.add(map);
                    }
                    dataMap.put("sticker", mapList);

                    JSONObject json = new JSONObject(dataMap);
                    // When the removed group was the last one, the config file itself is deleted
                    // rather than written as an empty array.
                    if (this.entities.size() != 0) {
                        updateConfigJson(json.toString());
                    } else {
                        configFile.delete();
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    private String deleteId;

    /**
     * Each queued task sets deleteId to its own id when it runs; the tasks run one at a time, so a
     * second call made before then deletes its own id after the first.
     */
    public void delete(String id) {
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deleteId = id;
                delete();
            }
        });
    }

    private StickerGroup saveSG;

    /**
     * Downloads the zip and the icon in parallel. Whichever finishes last writes the config entry
     * and calls callback.down(), and only once both flags of this save have been set.
     */
    public void save(Context context, StickerGroup stickerGroup, StoreCallback callback) {
        if (stickerGroup == null) {
            return;
        }
        // Each save keeps its own flags, so two groups downloading at once do not mix.
        final boolean[] isZipSave = {false};
        final boolean[] isIconSave = {false};
        AsyncSourceLoader asyncImageLoader = new AsyncSourceLoader();
        asyncImageLoader.setCacheDir(DIR);

        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String zipUri = stickerGroup.getStickers_zip();
                // An empty zip URL posts an error, yet the icon is still downloaded below. Its
                // down() then sets isIconSave, but isZipSave never becomes true, so
                // callback.down() is not reached.
                if (!TextUtils.isEmpty(zipUri)) {
                    try {
                        String zipName = zipUri.substring(zipUri.lastIndexOf("/") + 1);
                        String fileName = DIR + zipName;
                        String desName = DIR + stickerGroup.getName() + "_material/";
                        // Rejects group names that escape DIR once resolved: with DIR
                        // "/d/sticker/", a name of "../x" gives "/d/sticker/../x_material/",
                        // canonically "/d/x_material", which fails the check and ends in
                        // postError.
                        if (!isInsideDir(DIR, new File(desName))) {
                            throw new IOException("Invalid sticker group name");
                        }
                        asyncImageLoader.saveToDiskFromUrl(stickerGroup.getStickers_zip()
                                , fileName, new AsyncSourceLoader.SimpleCallback() {
                                    @Override
                                    public void downloadProgress(long cur, long total) {
                                        if (callback != null) {
                                            callback.progress(cur, total);
                                        }
                                    }

                                    @Override
                                    public void down() {
                                        // The zip counts as saved once it is unpacked; whichever of
                                        // zip and icon is saved last completes.
                                        AppExecutor.getExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                DMTZipUtil.unZip(fileName, desName);
                                                // Unpacking runs off the main thread, while the flag
                                                // checks are posted to the main thread.
                                                deleteUselessFile(desName);
                                                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isZipSave[0] = true;
                                                        if (isIconSave[0]) {
                                                            isZipSave[0] = false;
                                                            isIconSave[0] = false;
                                                            // save() reads the group from the saveSG field, so
                                                            // it must be set just before the call.
                                                            saveSG = stickerGroup;
                                                            save();
                                                            if (callback != null) {
                                                                callback.down();
                                                            }
                                                        }

                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        postError(callback);
                    }
                } else {
                    postError(callback);
                }

                try {
                    String iconFileName = DIR + key(stickerGroup.getIcon());
                    asyncImageLoader.saveToDiskFromUrl(stickerGroup.getIcon()
                            , iconFileName, new AsyncSourceLoader.SimpleCallback() {
                                @Override
                                public void down() {

                                    isIconSave[0] = true;
                                    if (isZipSave[0]) {
                                        isZipSave[0] = false;
                                        isIconSave[0] = false;
                                        saveSG = stickerGroup;
                                        save();
                                        if (callback != null) {
                                            callback.down();
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(callback);
                }
            }
        });
    }

    /**
     * Delivers error() on the main thread and tolerates a null callback.
     */
    private static void postError(final StoreCallback callback) {
        AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.error();
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator is
     * appended to the base so that "/d/sticker" does not accept "/d/stickerX". A null base
     * resolves from "", and any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Public entry for reading the store: parsing and file listing run on the background executor,
     * and the callback fires on the main thread.
     */
    public void getStickerData(DataCallback callback) {
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getData(callback);
            }
        });
    }

    /**
     * Shared by getStickerData and delete; with a null callback it only refreshes entities. An
     * empty config leaves the previous contents of entities untouched and reports error().
     */
    private void getData(DataCallback callback) {
        String configContent = get();
        if (!TextUtils.isEmpty(configContent)) {
            try {
                entities.clear();
                JSONObject configJson = new JSONObject(configContent);
                JSONArray jsonArray = configJson.getJSONArray("sticker");
                for (int i = 0; i < jsonArray.length(); i++) {
                    StickerStoreEntity entity = StickerStoreEntity.JsonToEntity(jsonArray.getJSONObject(i).toString());
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
                // Stickers are filled only for material paths that exist as directories; other
                // entities keep a null array.
                for (StickerStoreEntity entity : entities) {
                    File materialFile = new File(entity.getPath() + entity.getMaterial());
                    if (materialFile.exists() && materialFile.isDirectory()) {
                        String[] stickers = materialFile.list();
                        entity.setStickers(stickers);
                    }
                }
                // Copies the image from the first StickerGroup with the same name; entities with
                // no matching group keep a null image.
                List<StickerGroup> sgs = StickerDataWrapper.getInstance().getStickers();
                for (int i = 0; i < entities.size(); i++) {
                    for (StickerGroup stickerGroup : sgs) {
                        if (stickerGroup.getName().equals(entities.get(i).getName())) {
                            entities.get(i).setImage(stickerGroup.getImage());
                            break;
                        }
                    }
                }
                if (callback != null) {
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Hands over the store's own entities list, not a copy, so a later
                            // getData or delete changes what the receiver holds.
                            if (callback != null)
                                callback.down(entities);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A config that fails to parse is discarded through deleteConfig before error() is
                // posted.
                deleteConfig();
                if (callback != null) {
                    AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.error();
                        }
                    });
                }
            }
        } else {
            if (callback != null) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.error();
                    }
                });
            }
        }
    }

    /**
     * Counts a group as stored only when the zip, the icon and a non-empty material folder are all
     * present. list() returns null for a missing folder or one that is not a directory, so that
     * case returns false before the length check.
     */
    public boolean isStickerExist(StickerGroup stickerGroup) {
        if (stickerGroup != null) {
            String zipUri = stickerGroup.getStickers_zip();
            String zipName = zipUri.substring(zipUri.lastIndexOf("/") + 1);
            String groupName = stickerGroup.getName();
            File zip = new File(dirStorePath + zipName);
            File materialDir = new File(dirStorePath + groupName + "_material");
            String iconFileName = dirStorePath + key(stickerGroup.getIcon());
            File icon = new File(iconFileName);
            if (materialDir.list() == null) {
                return false;
            }
            if (zip.exists() && icon.exists() && materialDir.exists() && materialDir.list().length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads only the icon, and only when its key() file is absent. It passes no callback, and
     * failures are just printed.
     */
    public void saveRecIcon(final StickerGroup stickerGroup) {
        final String iconFileName = dirStorePath + key(stickerGroup.getIcon());
        File iconFile = new File(iconFileName);

        if (!iconFile.exists()) {
            final AsyncSourceLoader asyncImageLoader = new AsyncSourceLoader();
            AppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        asyncImageLoader.saveToDiskFromUrl(stickerGroup.getIcon()
                                , iconFileName, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
