package com.solrotec.melrenex.cutouteffect.res;

import android.content.Context;

import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.cutouteffect.util.net.multi.TaskCallback;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.WBEffectResType;

import java.io.File;
import java.io.Serializable;

/**
 * A cut-out effect, bundled in assets or served as a zip. Either way its content is used from
 * EffectLibData.DIR + package name + "/cuteffect/" + resName + "_data", the folder PasteActivity
 * reads config.json from; save() puts it there.
 */
public class CutEffectRes implements Serializable {

    private String uniqueId;
    public String getUniqueId() {
        return uniqueId;
    }
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    private String resId;
    public void setResId(String resId) {
        this.resId = resId;
    }

    private String resName;
    public String getResName() {
        return resName;
    }
    public void setResName(String resName) {
        this.resName = resName;
    }

    /**
     * The view type named by config.json: paste, fore_back_filter or stuff_body.
     */
    private String type;
    public void setType(String type) {
        this.type = type;
    }

    /**
     * A URL for online effects, a path inside assets for bundled ones.
     */
    private String zipUrl;
    public String getZipUrl() {
        return zipUrl;
    }
    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    private String imgUrl;
    public String getImgUrl() {
        return imgUrl;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    private String rawimg = "";
    public String getRawimg() {
        return rawimg;
    }
    public void setRawimg(String rawimg) {
        this.rawimg = rawimg;
    }

    private String desc;
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    private int position;
    public void setPosition(int position) {
        this.position = position;
    }

    private String min_version = "1.0";
    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    private String max_version = "1.0";
    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    /**
     * "width_height" of the preview image, e.g. "720_1032".
     */
    private String image_w_h = "1_1";
    public String getImage_w_h() {
        return image_w_h;
    }
    public void setImage_w_h(String image_w_h) {
        this.image_w_h = image_w_h;
    }

    private int sort_num;
    public int getSort_num() {
        return sort_num;
    }
    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    private WBEffectResType resType;
    public WBEffectResType getResType() {
        return resType;
    }
    public void setResType(WBEffectResType resType) {
        this.resType = resType;
    }

    private int is_hot;
    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    private int is_new;
    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    /**
     * Told on the main thread.
     */
    public interface StoreCallback {
        void down();
        void error();
        void progress(long finished, long total);
    }

    private String getBasePath(Context context) {
        return EffectLibData.DIR + context.getPackageName() + "/cuteffect/" + getResName();
    }

    /**
     * True once the unpacked config.json is on disk, for bundled effects too: they are read from
     * the same folder after their zip is copied out of assets.
     */
    public boolean isContentExits(Context context) {
        return new File(getBasePath(context) + "_data/config.json").exists();
    }

    /**
     * Downloads the zip (copies it out of assets for bundled effects) to <name>.zip and unpacks it
     * into <name>_data/, as one task of MultipleTaskUtil under the zip URL, so PasteActivity's
     * list sees the same download. down() only when config.json has arrived, else error().
     */
    public void save(final Context context, final StoreCallback callback) {
        String fileName = getBasePath(context);
        MultipleTaskUtil.getInstance().startZipTask(getResType() == WBEffectResType.ONLINE, context, getZipUrl(),
                fileName + ".tmp", fileName + ".zip", fileName + "_data/", new TaskCallback() {
                    @Override
                    public void start() {
                        callback.progress(0, 1);
                    }

                    @Override
                    public void progress(long current, long total) {
                        callback.progress(current, total);
                    }

                    @Override
                    public void down() {
                        if (isContentExits(context)) {
                            callback.down();
                        } else {
                            callback.error();
                        }
                    }

                    @Override
                    public void failed() {
                        callback.error();
                    }
                });
    }
}
