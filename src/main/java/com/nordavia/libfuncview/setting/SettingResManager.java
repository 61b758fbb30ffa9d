/*
 * Defines the fixed list of settings categories, in the order background, sticker and effect, each
 * as a SettingRes pairing a localized tab label with its resource manager. SettingActivity builds
 * its pages and tabs from this list and relies on that order.
 */
package com.nordavia.libfuncview.setting;

import android.content.Context;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.background.BgManager;
import com.nordavia.libfuncview.effect.EffectBarManager;
import com.nordavia.libfuncview.res.ResManagerInterface;
import com.nordavia.libfuncview.xlbsticker.stickerbar.StickerManager;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

public class SettingResManager {

    private List<SettingRes> settingResList = new ArrayList<>();

    /**
     * Sets the name key, the display text and the manager on a fresh entry.
     */
    private SettingRes initSettingResItem(String name, String showText, ResManagerInterface resManagerInterface) {
        SettingRes settingRes = new SettingRes();
        settingRes.setName(name);
        settingRes.setShowText(showText);
        settingRes.setResManagerInterface(resManagerInterface);
        return settingRes;
    }

    /**
     * Each manager is created here from the context, once per SettingResManager.
     */
    public SettingResManager(Context context) {
        settingResList.add(initSettingResItem("bg", context.getResources().getString(R.string.setting_vptab_bg), new BgManager(context)));
        settingResList.add(initSettingResItem("sticker", context.getResources().getString(R.string.setting_vptab_sticker), new StickerManager(context)));
        settingResList.add(initSettingResItem("effect", context.getResources().getString(R.string.setting_vptab_effect), new EffectBarManager(context)));
    }

    public List<SettingRes> getSettingResList() {
        return settingResList;
    }

    /**
     * Returns a new list holding the same SettingRes objects typed as DMWBRes, for the tab
     * adapter. Changing this list leaves settingResList unchanged, but the entries themselves are
     * shared.
     */
    public List<DMWBRes> getSettingBMWBResList() {
        List<DMWBRes> dmwbResList = new ArrayList<>();
        for (int i = 0; i < settingResList.size(); i++) {
            dmwbResList.add(settingResList.get(i));
        }
        return dmwbResList;
    }
}
