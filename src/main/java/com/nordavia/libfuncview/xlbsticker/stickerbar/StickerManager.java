package com.nordavia.libfuncview.xlbsticker.stickerbar;

import android.content.Context;

import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStoreEntity;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.res.ResManagerInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nordavia.lib.resource.DMWBRes;

/**
 * The sticker groups installed from the sticker store (its config file), in the order the sticker
 * library keeps (StickerSortUtil). Keeping a list saves that order and deletes from the store the
 * groups no longer in it.
 */
public class StickerManager implements ResManagerInterface {

    private final Context context;
    private final List<GroupRes> groups = new ArrayList<>();
    /** The names of the groups installed when this was built. */
    private final List<String> installed = new ArrayList<>();

    public StickerManager(Context context) {
        this.context = context;
        StickerStore.getInstance(context);
        List<StickerStoreEntity> entities = new ArrayList<>();
        File config = new File(StickerStore.getBaseStoreDir(context), StickerStore.CONFIG);
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getJSONArray("sticker");
            for (int i = 0; i < list.length(); i++) {
                entities.add(StickerStoreEntity.JsonToEntity(list.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            // No config yet, or one that can't be read: no group is installed.
            entities.clear();
        }
        StickerSortUtil.getInstance().sort2(context, entities);
        for (StickerStoreEntity entity : entities) {
            GroupRes group = new GroupRes();
            group.setContext(context);
            group.setName(entity.getName());
            group.setShowText(entity.getName());
            group.setIconType(DMWBRes.LocationType.CACHE);
            group.setIconFileName(entity.getPath() + entity.getIcon());
            groups.add(group);
            installed.add(entity.getName());
        }
    }

    @Override
    public List<GroupRes> getResGroupList() {
        return groups;
    }

    @Override
    public void saveResGroupList(List<GroupRes> list) {
        List<String> kept = new ArrayList<>();
        for (GroupRes group : list) {
            kept.add(group.getName());
        }
        StickerSortUtil.getInstance().saveSp(context, new JSONArray(kept).toString());
        final List<String> removed = new ArrayList<>();
        for (String name : installed) {
            if (!kept.contains(name)) {
                removed.add(name);
            }
        }
        installed.retainAll(kept);
        // The store deletes the id it holds when its queued task runs, so each deletion waits
        // for the one before it to run.
        new Thread(() -> {
            StickerStore store = StickerStore.getInstance(context);
            for (String name : removed) {
                store.delete(name);
                CountDownLatch done = new CountDownLatch(1);
                StickerStore.SERIAL_EXECUTOR.execute(done::countDown);
                try {
                    done.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }
}
