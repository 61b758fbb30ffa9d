/*
 * Holds one stored sticker group as read from the store's config: name, icon file name, folder
 * path, zip file name and material folder name. JsonToEntity builds it from one config element,
 * while image and the sticker file list are filled in afterwards by the store. entityToMap writes
 * the five persisted fields back out as a map.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerStoreEntity {
    private String name;
    private String icon;
    private String path;
    private String zip;
    /**
     * Not persisted; the store copies it from the StickerGroup with the same name.
     */
    private String image;
    private String material;
    /**
     * Not persisted; holds the file names listed in the path + material folder, or null if that
     * folder does not exist.
     */
    private String[] stickers;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String[] getStickers() {
        return stickers;
    }

    public void setStickers(String[] stickers) {
        this.stickers = stickers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    /**
     * Uses getString for every key, so a config element missing any of the five keys throws
     * JSONException instead of returning null. That exception makes the store discard the whole
     * config.
     */
    public static StickerStoreEntity JsonToEntity(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        StickerStoreEntity entity = new StickerStoreEntity();
        entity.setIcon(jsonObject.getString("icon"));
        entity.setName(jsonObject.getString("name"));
        entity.setMaterial(jsonObject.getString("material"));
        entity.setPath(jsonObject.getString("path"));
        entity.setZip(jsonObject.getString("zip"));
        return entity;
    }

    /**
     * Writes each of the five persisted fields into the given map, using "" where the value is
     * null or empty. A null entity leaves the map unchanged.
     */
    public static void entityToMap(StickerStoreEntity entity, HashMap<String, Object> map) {
        if (entity == null) {
            return;
        }
        if (TextUtils.isEmpty(entity.getName())) {
            map.put("name", "");
        } else {
            map.put("name", entity.getName());
        }

        if (TextUtils.isEmpty(entity.getIcon())) {
            map.put("icon", "");
        } else {
            map.put("icon", entity.getIcon());
        }

        if (TextUtils.isEmpty(entity.getPath())) {
            map.put("path", "");
        } else {
            map.put("path", entity.getPath());
        }

        if (TextUtils.isEmpty(entity.getZip())) {
            map.put("zip", "");
        } else {
            map.put("zip", entity.getZip());
        }

        if (TextUtils.isEmpty(entity.getMaterial())) {
            map.put("material", "");
        } else {
            map.put("material", entity.getMaterial());
        }
    }

    /**
     * Prints the persisted fields and the sticker list; image is not included.
     */
    @Override
    public String toString() {
        return "StickerStoreEntity{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", path='" + path + '\'' +
                ", zip='" + zip + '\'' +
                ", material='" + material + '\'' +
                ", stickers=" + Arrays.toString(stickers) +
                '}';
    }
}
