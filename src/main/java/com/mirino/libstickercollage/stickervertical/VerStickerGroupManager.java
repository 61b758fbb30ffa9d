/*
 * Builds the ordered list of sticker groups from three sources: groups described in a bundled JSON
 * asset, groups delivered by StickerStore, and recommended groups from StickerDataWrapper that are
 * not stored yet. prepareData clears the list and reports through DataCallback once the
 * StickerStore callback has added every group. Each group is created by initItem, which counts its
 * pages at eight stickers each and gives it a start offset in a running page total. The order of
 * the initItem calls therefore fixes each group's place in that global page numbering, which the
 * lookup methods map back to groups.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mirino.libstickercollage.stickervertical.sticker.AppExecutor;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerSortUtil;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStoreEntity;
import com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.resource.manager.DMWBManager;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class VerStickerGroupManager implements DMWBManager {

    private Context mContext = null;

    private List<VerStickerImageRes> resList =  new ArrayList<VerStickerImageRes>();

    /**
     * Running count of the pages assigned so far; after loading it is the total page count of all
     * groups.
     */
    private int allGroupPagesNumber = 0;

    public VerStickerGroupManager(Context context) {
        mContext = context.getApplicationContext();
        stickerStore = StickerStore.getInstance(context.getApplicationContext());
    }

    StickerStore stickerStore;


    public int getAllGroupPagesNumber() {
        return allGroupPagesNumber;
    }

    public void prepareData(DataCallback dataCallback){
        downloadData(this.mContext,  dataCallback);
    }

    private void downloadData(final Context context, final DataCallback dataCallback){
        if(resList != null){
            resList.clear();
        }
        // The pages are counted again from 0, as the groups are.
        allGroupPagesNumber = 0;
        // On the success path the asset groups come first, then the sorted store groups, then the
        // recommended groups. On the error path the recommended groups come before the asset
        // groups.
        StickerStore.getInstance(context).getStickerData(new StickerStore.DataCallback() {
            @Override
            public void down(List<StickerStoreEntity> list) {
                // A null list is treated as a failure, so the same fallback groups are loaded.
                if(list == null) {
                  error();
                  return;
                }

                localData(context);
                StickerSortUtil.getInstance().sort2(context, list);
                for (StickerStoreEntity item : list) {

                    String[] stickers = item.getStickers();
                    // Entries without a sticker array are skipped and take no pages.
                    if (stickers == null) continue;
                    // A store group uses its entry path plus its icon name for both icon file
                    // names and takes its sticker count from the array length. It has no lock and
                    // no new tag, and its location is CACHE.
                    VerStickerImageRes res = initItem(
                            item.getName(),
                            item.getPath() + item.getIcon(),
                            item.getPath() + item.getIcon(),
                            "",
                            0,
                            stickers.length,
                            0,
                    false,
                    false,
                    DMWBRes.LocationType.CACHE);

                    // Keeps the file names, base path and material folder, from which
                    // VerStickerImageManager.initStoreStickerImageList builds each sticker's path.
                    res.setStickers(stickers);
                    res.setPath(item.getPath());
                    res.setMaterialDir(item.getMaterial());
                    resList.add(res);
                }
                getRecData();

                if(dataCallback != null) {
                    dataCallback.dataDown();
                }
            }

            @Override
            public void error() {
                getRecData();
                localData(context);
                if(dataCallback != null) {
                    dataCallback.dataDown();
                }
            }
        });
    }

    private void getRecData() {
        List<StickerGroup> recs = StickerDataWrapper.getInstance().getRecs();
        // Lists only the recommended groups that StickerStore does not already hold, and each one
        // counts as one page.
        for(final StickerGroup group : recs) {
            if(!stickerStore.isStickerExist(group)){
                // Starts the icon download in the background while the resource is created right
                // away with the file path the download will write to.
                saveRecIcon(group);
                VerStickerImageRes res = initItem(group.getName(),
                        StickerStore.getBaseStoreDir(mContext) + StickerStore.key(group.getIcon()),
                        StickerStore.getBaseStoreDir(mContext) + StickerStore.key(group.getIcon()),
                        "",
                        0,
                        1,
                        0,
                        false,
                        false,
                        DMWBRes.LocationType.CACHE);
                res.setRec(true);
                resList.add(res);
            }
        }
    }

    private void saveRecIcon(final StickerGroup group) {
        final String iconFileName = StickerStore.getBaseStoreDir(mContext) + StickerStore.key(group.getIcon());
        File file = new File(iconFileName);
        // An icon that is already on disk is not fetched again.
        if(!file.exists()) {
            final AsyncSourceLoader asyncImageLoader = new AsyncSourceLoader();
            AppExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Download failures are printed and otherwise ignored, and the resource
                        // keeps pointing at the file that was never written.
                        asyncImageLoader.saveToDiskFromUrl(group.getIcon(), iconFileName, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    interface DataCallback{
        void dataDown();
    }

    private void localData(Context context) {
        String s = getConfigJSON(context);
        if(s != null){
            try {
                JSONObject configObject = new JSONObject(s);
                // Each element needs icon, name, image, stickers, position, sticker_number and
                // version; isLock is optional and 1 means locked. A missing required field throws,
                // and the empty catch below ends the loop while keeping the groups already added.
                JSONArray stickersArray = configObject.getJSONArray("stickers_data");
                for(int i=0; i < stickersArray.length(); i++){
                    JSONObject stickerObject = stickersArray.getJSONObject(i);
                    String icon = stickerObject.getString("icon");
                    String name = stickerObject.getString("name");
                    // The image value is not stored, but reading it still makes an element without
                    // it throw.
                    stickerObject.getString("image");
                    String stickers  = stickerObject.getString("stickers");
                    int position = stickerObject.getInt("position");
                    int stickerNum = stickerObject.getInt("sticker_number");
                    int version = stickerObject.getInt("version");
                    int isLock = 0;
                    if(stickerObject.has("isLock"))
                        isLock = stickerObject.getInt("isLock");
                    // A group is flagged as new when its version is at least the app's versionCode
                    // and no value is stored under its name in the "sticker_native_newtag"
                    // preferences. Apart from that flag, both branches build the same ONLINE
                    // native-JSON group, with stickers as its URL base.
                    if(version >= getVersionCode(context) && DMPreferencesUtil.get(mContext,"sticker_native_newtag",name) == null){
                        VerStickerImageRes res = initItem(name, icon, icon, stickers,position,stickerNum ,isLock ,true,true, DMWBRes.LocationType.ONLINE);
                        resList.add(res);
                    }else{
                        VerStickerImageRes res = initItem(name, icon, icon, stickers,position,stickerNum ,isLock ,false,true, DMWBRes.LocationType.ONLINE);
                        resList.add(res);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Reads the asset in 4096-byte chunks. On an IOException it logs the error and returns
     * whatever was read, possibly an empty string, which the JSON parse in localData then rejects.
     */
    private static String getConfigJSON(Context context){
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(context.getAssets().open("native_sticker_json.json"));
            byte[] data = new byte[4096];
            int count = -1;
            while((count = inputStream.read(data)) > 0) {
                outStream.write(data, 0, count);
            }
        } catch (IOException e) {
            Log.e("","IOException :" + e.getMessage());
        }finally {
            closeQuietly(inputStream);
        }
        return outStream.toString();
    }

    private static void closeQuietly(final Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public int getCount() {
        if(resList != null) {
            return resList.size();
        }
        return 0;
    }

    @Override
    public boolean isRes(String key) {
        return false;
    }

    @Override
    public DMWBRes getRes(String key) {
        // Searches the list by exact name and returns null when nothing matches or the list is
        // empty.
        if(resList != null && resList.size() > 0) {
            for (int i = 0; i < resList.size(); i++) {
                DMWBRes res = resList.get(i);
                if(res.getName().compareTo(key) == 0) {
                    return  res;
                }
            }
        }
        return null;
    }

    @Override
    public VerStickerImageRes getRes(int pos) {
        // Returns null for an empty list; a position outside a non-empty list throws
        // IndexOutOfBoundsException.
        if(resList != null && resList.size() > 0) {
            return resList.get(pos);
        }
        return null;
    }

    public void asertNewGroup(){

    }

    /**
     * 初始化 group item
     */
    protected VerStickerImageRes initItem(String name, String asertIconFileName,String CacheIconFileName, String stickersUrlBase, int positionInLeftMenu,int stickerNumber,int isLock, boolean isShowNew,boolean isNativeJsonSticker, DMWBRes.LocationType locationType){
        VerStickerImageRes res = new VerStickerImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setIconType(locationType);

        res.setNativeJsonSticker(isNativeJsonSticker);
        res.setIconFileName(asertIconFileName);
        res.setIconPressedFileName(CacheIconFileName);
        res.setStickersUrlBase(stickersUrlBase);
        res.setStickerNumber(stickerNumber);
        res.setPositionInleftMenu(positionInLeftMenu);
        res.setIslock(isLock ==1);
        res.setShowNewTag(isShowNew);
        // The page count is the sticker count divided by 8, rounded up. For example, 20 stickers
        // give 2 full pages plus a remainder of 4, so 3 pages, while 0 stickers give 0 pages.
        int stickersPagesCount = stickerNumber/8;
        int pagerNum = stickerNumber%8 > 0 ? stickersPagesCount + 1 : stickersPagesCount;
        res.setPagerNumber(pagerNum);
        // The group starts at the current total, which then grows by its page count; after groups
        // of 3 and 2 pages the next group starts at page 5.
        res.setIndexOfAllPagerNumberLeft(allGroupPagesNumber);
        allGroupPagesNumber += pagerNum;
        return res;
    }
    /**
     * Returns the index of the group whose page range holds p. With groups of 3 and 2 pages (pages
     * 0-2 and 3-4), p = 4 gives 1. A p that no group holds returns the group count, and groups
     * with 0 pages never match.
     */
    public int getGroupStickerIndexByAllPagerIndex(int p){
       int groupIndex = 0;
         for(VerStickerImageRes res: resList){
             int firstPage = res.getIndexOfAllPagerNumberLeft();
             int lastPage = res.getIndexOfAllPagerNumberLeft() + res.getPagerNumber() -1;
             if(p >= firstPage && p<= lastPage){
                 break;
             }
             groupIndex++;
         }
         return groupIndex;
    }

    public int getGroupIndexByKey(String key){
         // Starts at -1 so that the first increment gives the first group index 0.
         int groupIndex = -1;
        for(VerStickerImageRes res: resList){
            groupIndex ++;
             if(key.equals(res.getName())){
                 return groupIndex;
             }
        }
       return -1;
    }
}
