/*
 * Describes one downloadable or bundled effect package and manages its files on storage. Plain
 * fields carry catalogue data, and resType decides whether content sits in assets or under
 * EffectLibData.DIR plus the package name plus "/teffect/". save downloads the zip to
 * teffect/<resName>, checks that every entry stays inside teffect/<resName>_data/, unzips it
 * there, deletes the zip and reports through StoreCallback. isContentExits later checks that
 * folder for the files its type needs and empties it when they are missing. generateTypes in
 * PIPBitmapHandleUtils reads the same folder, so the folder layout must stay in step across these
 * methods.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.text.TextUtils;

import com.mirino.libstickercollage.stickervertical.sticker.AppExecutor;
import com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.nordavia.lib.zip.DMTZipUtil;

public class WBEffectRes implements Serializable {

    private String uniqueId;
    public String getUniqueId() {
        return uniqueId;
    }
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    private String resId;
    public String getResId() {
        return resId;
    }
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

    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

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

    private String descripUrl;
    public String getDescripUrl() {
        return descripUrl;
    }
    public void setDescripUrl(String descripUrl) {
        this.descripUrl = descripUrl;
    }

    private String rawimg = "";
    public String getRawimg() {
        return rawimg;
    }

    public void setRawimg(String rawimg) {
        this.rawimg = rawimg;
    }

    private int position;
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    private String min_version = "1.0";
    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    private String max_version = "1.0";
    public String getMax_version() {
        return max_version;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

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

    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private WBEffectResType resType;

    public WBEffectResType getResType() {
        return resType;
    }

    public void setResType(WBEffectResType resType) {
        this.resType = resType;
    }

    /**
     * Only identity and URL fields plus position are printed; versions, flags, tag and resType are
     * left out.
     */
    @Override
    public String toString() {
        return "EffectRes{" +
                "uniqueId='" + uniqueId + '\'' +
                ", resId='" + resId + '\'' +
                ", resName='" + resName + '\'' +
                ", type='" + type + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", descripUrl='" + descripUrl + '\'' +
                ", position=" + position +
                '}';
    }

    /**
     * Holds an arbitrary attachment. Because the class is Serializable and this field is not
     * transient, a tag that is not Serializable makes serialization of the whole object fail.
     */
    private Object mTag;
    public Object getTag() {
        return mTag;
    }
    public void setTag(Object mTag) {
        this.mTag = mTag;
    }

    private int is_hot;
    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    private int is_new;
    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }


    /**
     * save posts down and error to the main thread, while progress is forwarded directly from the
     * loader's callback without that posting.
     */
    public interface StoreCallback {
        void progress(long current, long total);
        void down();
        void error();
    }
    //  1. Download  2. Decompress
    public void save(final Context context, final StoreCallback callback) {
        AsyncSourceLoader asyncImageLoader = new AsyncSourceLoader();
        asyncImageLoader.setCacheDir(EffectLibData.DIR + context.getPackageName() + "/teffect/");

        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(getZipUrl())) {
                    try {
                        // fileName is the downloaded archive and desName the extraction folder.
                        // The "_data" suffix must match the paths that generateTypes and
                        // isContentExits build.
                        final String fileName = EffectLibData.DIR + context.getPackageName() + "/teffect/" + getResName();
                        final String desName = EffectLibData.DIR + context.getPackageName() + "/teffect/" + getResName() + "_data" + "/";

                        asyncImageLoader.saveToDiskFromUrl(getZipUrl(), fileName, new AsyncSourceLoader.SimpleCallback() {
                            @Override
                            public void downloadProgress(long writtenBytes, long totalBytes) {
                                if (callback != null) {
                                    callback.progress(writtenBytes, totalBytes);
                                }
                            }

                            @Override
                            public void down() {
                                // Unzipping runs as a new executor task rather than inside the
                                // loader's callback.
                                AppExecutor.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!entriesStayInside(fileName, desName)) {
                                            deleteUselessFile(fileName);
                                            AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callback != null) {
                                                        callback.error();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // down follows as soon as unZip returns; isContentExits
                                        // checks the extracted files later.
                                        DMTZipUtil.unZip(fileName, desName);
                                        deleteUselessFile(fileName);

                                        AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.down();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        // This catches exceptions thrown synchronously while starting the
                        // download.
                        AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.error();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true when every archive entry, after canonicalisation, resolves to a path inside
     * destDir. Any escaping entry or an unreadable archive gives false. The trailing separator on
     * both sides stops sibling folders that share a prefix from passing. Example: with base
     * "/t/a_data/", the entry "../a_data2/x" resolves to "/t/a_data2/x/", which does not start
     * with the base.
     */
    private static boolean entriesStayInside(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String base = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!(target + File.separator).startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing in finally releases the archive on every return path, including the early
            // false.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Deletes a plain file, or for a directory deletes everything inside it but leaves the
     * directory itself in place. Missing paths and any exception are ignored silently.
     */
    protected void deleteUselessFile(String url) {
        try {
            File file = new File(url);
            if (file.isDirectory()) {
                File subFile[] = file.listFiles();
                if (subFile == null || subFile.length == 0) {
                    return;
                }

                for (int i = 0; i < subFile.length; i++) {
                    if (subFile[i].isDirectory()) {
                        deleteDirectory(subFile[i]);
                    } else {
                        subFile[i].delete();
                    }
                }
            } else {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works depth-first: children go first because File.delete does not remove a non-empty
     * directory. A null listing stops without deleting anything at that level.
     */
    protected void deleteDirectory(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File subFile[] = file.listFiles();
        if (subFile == null) {
            return;
        }
        for (int i = 0; i < subFile.length; i++) {
            deleteDirectory(subFile[i]);
        }
        file.delete();
    }

    /**
     * Checks whether the package's content is usable. ASSETS packages always count as present. For
     * downloaded ones, the folder and config.json must exist. A VIDEO type also needs
     * video/video.mp4, and any other type needs both pip1/mask.pj and pip1/overlay.pj. When a
     * required file is missing, the folder's contents are deleted and false is returned. A null
     * type or any other exception gives false without cleanup.
     */
    public boolean isContentExits(Context context) {
        try {
            if (getResType() == WBEffectResType.ASSETS) {
                return true;
            } else {
                String resDirPath = EffectLibData.DIR + context.getPackageName() + "/teffect/" + getResName() + "_data";
                File resDir = new File(resDirPath);
                File configF = new File(resDirPath + "/config.json");

                if (resDir.exists() && configF.exists()) {
                    if (getType().equals(PIPBItmapHandleType.VIDEO)) {
                        File f = new File(resDirPath + "/video/video.mp4");
                        if (f.exists()) {
                            return true;
                        } else {
                            deleteUselessFile(resDirPath);
                            return false;
                        }
                    } else {
                        File maskFile = new File(resDirPath + "/pip1/mask.pj");
                        File overlayFile = new File(resDirPath + "/pip1/overlay.pj");
                        if (maskFile.exists() && overlayFile.exists()) {
                            return true;
                        } else {
                            deleteUselessFile(resDirPath);
                            return false;
                        }
                    }
                } else {
                    // A folder without config.json is emptied, and a missing folder needs no
                    // action.
                    if (resDir.exists()) {
                        deleteUselessFile(resDirPath);
                    }
                    return false;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }
}
