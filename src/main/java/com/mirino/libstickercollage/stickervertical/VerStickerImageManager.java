/*
 * Holds up to eight sticker resources for one page of a group, built either from online URLs or
 * from the files of a downloaded group. Both fill methods take the page's first sticker index and
 * add consecutive stickers until the group ends or the list holds eight. The list is never
 * cleared, so a fill call on a full manager adds nothing. The DMWBManager lookups then read the
 * list by name or by position.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;

import java.util.ArrayList;

import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.resource.manager.DMWBManager;

public class VerStickerImageManager implements DMWBManager {

    private Context mContext = null;

    private ArrayList<VerStickerImageRes> resList;

    public VerStickerImageManager(Context mContext) {
        this.mContext = mContext;
        this.resList = new ArrayList<VerStickerImageRes>();
    }

    public void initOnLineStickerImageList(VerStickerImageRes group, int page)
    {
        // i is a sticker index, so starting at 16 with 20 stickers adds items 16 to 19. Item names
        // are the group name plus i, and image files are numbered from 1, so index 16 loads
        // "17.png" under the group's URL base.
        for (int i = page; i < group.getStickerNumber() && resList.size() < 8; i++)
        {
            // The icon is the full URL, while the image file name is set to the group's name.
            resList.add(initUrlOnLineItem(group.getName() + i, group.getStickersUrlBase() + (i + 1) + ".png", group.getName(), group.isNativeJsonSticker()));
        }
    }

    @Override
    public int getCount() {
        if(resList.size() <= 0) return 0;
        return resList.size();
    }

    @Override
    public boolean isRes(String key) {
        return false;
    }

    @Override
    public DMWBRes getRes(String key) {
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
        if(resList != null && resList.size() > 0) {
            // Returns null for an empty list; a position outside a non-empty list throws
            // IndexOutOfBoundsException.
            return resList.get(pos);
        }
        return null;
    }

    /**
     * 初始化 sticker item,从Assert获取文件
     */
    protected VerStickerImageRes initAssetItem(String name, String iconFileName, String imageFileName){
        VerStickerImageRes res = new VerStickerImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(DMWBRes.LocationType.ASSERT);
        res.setImageFileName(imageFileName);
        res.setImageType(DMWBRes.LocationType.ASSERT);
        return res;
    }
    /**
     * 初始化 sticker item,从网络获取文件
     */
    protected VerStickerImageRes initUrlOnLineItem(String name, String iconFileName, String imageFileName, boolean isNativeJsonSticker){
        VerStickerImageRes res = new VerStickerImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(DMWBRes.LocationType.ONLINE);
        res.setNativeJsonSticker(isNativeJsonSticker);
        res.setImageFileName(imageFileName);
        res.setImageType(DMWBRes.LocationType.ONLINE);
        return res;
    }

    /**
     * 初始化 sticker item,从下载缓存获取文件
     */
    protected VerStickerImageRes initStoreItem(String name, String filePath){
        VerStickerImageRes res = new VerStickerImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setIconFileName(filePath);
        res.setIconType(DMWBRes.LocationType.CACHE);
        res.setNativeJsonSticker(false);
        res.setImageFileName(filePath);
        res.setImageType(DMWBRes.LocationType.CACHE);
        return res;
    }

    public void initStoreStickerImageList(VerStickerImageRes group, int page)
    {
        for (int i = page; i < group.getStickerNumber() && resList.size() < 8; i++)
        {
            // Each sticker uses its file name as its resource name, and group path + material
            // folder + "/" + file name as both its icon path and its image path.
            resList.add(initStoreItem( group.getStickers()[i],group.getPath()+group.getMaterialDir()+"/"+group.getStickers()[i]));
        }
    }
}
