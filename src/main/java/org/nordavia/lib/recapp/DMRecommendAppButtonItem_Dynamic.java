/*
 * Turns a server JSON reply into a list of recommendation entries, one per element of its "data"
 * array. Each entry holds display strings: app name, package, start activity, three icon
 * addresses, an image address, prompt and button texts, two order values and four spare strings.
 * The static fromJson builds each entry and fills it through the setters, and callers read the
 * results through the getters. Every value is kept as the raw String read from the reply, with no
 * parsing of numbers or addresses. A missing, empty or unreadable "data" array yields null rather
 * than an empty list, so callers must null-check the result.
 */
package org.nordavia.lib.recapp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain mutable holder with no checks. Every field starts null and stays null unless fromJson
 * finds a non-null value for its key or a caller sets it.
 */
public class DMRecommendAppButtonItem_Dynamic {
    private String beRecAppName = null; // 应用名称
    private String beRecAppPackageName = null; // 应用包名
    private String beRecAppStartActivity = null; // 应用入口Activity
    /**
     * fromJson fills this from the key "iconSquarePath", not from a key named iconPath. The round
     * and other icon fields do use keys matching their own names.
     */
    private String iconPath = null;  //应用图标Url
    private String iconRoundPath  = null;  //应用图标圆形Url
    private String iconOtherPath  = null;  //应用其他样式图标Url
    /**
     * Stored as text, not a number, so parse it before ordering by it: string comparison puts "10"
     * ahead of "9".
     */
    private String listOrder = null; // 列表优先级
    private String imagePath = null;  //应用图片Url
    private String appText = null;  //应用固定推荐语
    private String okBtnText = null;  //ok按钮文字
    private String cancelBtnText = null;  //cancel按钮文字
    private String idFlag = null;  //应用标记符
    /**
     * Also text. The same parsing rule as listOrder applies before comparing two entries.
     */
    private String beRecOrder = null;  //被推荐者的优先级别
    private String backup1 = null;
    private String backup2 = null;
    private String backup3 = null;
    private String backup4 = null;

    public void setBeRecAppName(String beRecAppName) {
        this.beRecAppName = beRecAppName;
    }
    public String getBeRecAppName() {
        return this.beRecAppName;
    }

    public void setBeRecAppPackageName(String beRecAppPackageName) {
        this.beRecAppPackageName = beRecAppPackageName;
    }
    public String getBeRecAppPackageName() {
        return this.beRecAppPackageName;
    }

    public void setBeRecAppStartActivity(String beRecAppStartActivity) {
        this.beRecAppStartActivity = beRecAppStartActivity;
    }
    public String getBeRecAppStartActivity() {
        return this.beRecAppStartActivity;
    }

    public void setAppText(String appText) {
        this.appText = appText;
    }
    public String getAppText() {
        return this.appText;
    }

    public void setOkBtnText(String okBtnText) {
        this.okBtnText = okBtnText;
    }
    public String getOkBtnText() {
        return this.okBtnText;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }
    public String getCancelBtnText() {
        return this.cancelBtnText;
    }
    public void setIdFlag(String idFlag) {
        this.idFlag = idFlag;
    }
    public String getIdFlag() {
        return this.idFlag;
    }


    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
    public String getIconPath() {
        return this.iconPath;
    }

    public void setIconRoundPath(String iconRoundPath) {
        this.iconRoundPath = iconRoundPath;
    }
    public String getIconRoundPath() {
        return this.iconRoundPath;
    }

    public void setIconOtherPath(String iconOtherPath) {
        this.iconOtherPath = iconOtherPath;
    }
    public String getIconOtherPath() {
        return this.iconOtherPath;
    }

    public void setListOrder(String listOrder) {
        this.listOrder = listOrder;
    }
    public String getListOrder() {
        return this.listOrder;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    public String getImagePath() {
        return this.imagePath;
    }


    public void setBeRecOrder(String beRecOrder) {
        this.beRecOrder = beRecOrder;
    }
    public String getBeRecOrder() {
        return this.beRecOrder;
    }

    public void setBackup1(String backup1) {
        this.backup1 = backup1;
    }
    public String getBackup1() {
        return this.backup1;
    }

    public void setBackup2(String backup2) {
        this.backup2 = backup2;
    }
    public String getBackup2() {
        return this.backup2;
    }

    public void setBackup3(String backup3) {
        this.backup3 = backup3;
    }
    public String getBackup3() {
        return this.backup3;
    }

    public void setBackup4(String backup4) {
        this.backup4 = backup4;
    }
    public String getBackup4() {
        return this.backup4;
    }


    /**
     * Creates one entry per element of the "data" array, in array order, so list index i comes
     * from data[i]. The try covers the whole body, so any failure returns null and drops every
     * entry already built, not just the bad one. Failures include a null jsonObject, a missing
     * "data" key or a non-object element.
     */
    public static List<DMRecommendAppButtonItem_Dynamic> fromJson(JSONObject jsonObject) {
        try {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if (null == dataArray) {
                return null;
            }

            // An array length is never negative, so only an empty array takes this return. For
            // example, {"data":[]} gives null, while {"data":[{}]} gives a list with one entry.
            if (0 >= dataArray.length()) {
                return null;
            }

            List<DMRecommendAppButtonItem_Dynamic> recAppItemList = new ArrayList<DMRecommendAppButtonItem_Dynamic>();

            // The array is not changed inside the loop, so the length read on each pass stays the
            // same.
            for (int index = 0; index < dataArray.length(); index++) {
                // getJSONObject throws when the element is a JSON null or not an object, and that
                // sends control to the catch.
                JSONObject tmpRecAppJsonObj = dataArray.getJSONObject(index);
                DMRecommendAppButtonItem_Dynamic recAppItem = new DMRecommendAppButtonItem_Dynamic();

                // isNull is true both for an absent key and for an explicit JSON null. Either case
                // skips getString and leaves the field null.
                if (!tmpRecAppJsonObj.isNull("beRecAppName")) {
                    recAppItem.setBeRecAppName(tmpRecAppJsonObj.getString("beRecAppName"));
                }
                if (!tmpRecAppJsonObj.isNull("beRecAppPackageName")) {
                    recAppItem.setBeRecAppPackageName(tmpRecAppJsonObj.getString("beRecAppPackageName"));
                }
                if (!tmpRecAppJsonObj.isNull("beRecAppStartActivity")) {
                    recAppItem.setBeRecAppStartActivity(tmpRecAppJsonObj.getString("beRecAppStartActivity"));
                }
                // The key and the setter differ here: the square icon address is stored in
                // iconPath.
                if (!tmpRecAppJsonObj.isNull("iconSquarePath")) {
                    recAppItem.setIconPath(tmpRecAppJsonObj.getString("iconSquarePath"));
                }
                if (!tmpRecAppJsonObj.isNull("iconRoundPath")) {
                    recAppItem.setIconRoundPath(tmpRecAppJsonObj.getString("iconRoundPath"));
                }
                if (!tmpRecAppJsonObj.isNull("iconOtherPath")) {
                    recAppItem.setIconOtherPath(tmpRecAppJsonObj.getString("iconOtherPath"));
                }
                if (!tmpRecAppJsonObj.isNull("imagePath")) {
                    recAppItem.setImagePath(tmpRecAppJsonObj.getString("imagePath"));
                }
                if (!tmpRecAppJsonObj.isNull("appText")) {
                    recAppItem.setAppText(tmpRecAppJsonObj.getString("appText"));
                }
                if (!tmpRecAppJsonObj.isNull("okBtnText")) {
                    recAppItem.setOkBtnText(tmpRecAppJsonObj.getString("okBtnText"));
                }
                if (!tmpRecAppJsonObj.isNull("cancelBtnText")) {
                    recAppItem.setCancelBtnText(tmpRecAppJsonObj.getString("cancelBtnText"));
                }
                if (!tmpRecAppJsonObj.isNull("idFlag")) {
                    recAppItem.setIdFlag(tmpRecAppJsonObj.getString("idFlag"));
                }
                if (!tmpRecAppJsonObj.isNull("beRecOrder")) {
                    recAppItem.setBeRecOrder(tmpRecAppJsonObj.getString("beRecOrder"));
                }
                // The four backup values have no meaning inside this class and are passed through
                // as text when present.
                if (!tmpRecAppJsonObj.isNull("backup1")) {
                    recAppItem.setBackup1(tmpRecAppJsonObj.getString("backup1"));
                }
                if (!tmpRecAppJsonObj.isNull("backup2")) {
                    recAppItem.setBackup2(tmpRecAppJsonObj.getString("backup2"));
                }
                if (!tmpRecAppJsonObj.isNull("backup3")) {
                    recAppItem.setBackup3(tmpRecAppJsonObj.getString("backup3"));
                }
                if (!tmpRecAppJsonObj.isNull("backup4")) {
                    recAppItem.setBackup4(tmpRecAppJsonObj.getString("backup4"));
                }

                // The entry is added even when none of its keys were present, which gives an entry
                // whose fields are all null.
                recAppItemList.add(recAppItem);
            }
            return recAppItemList;

        } catch (Exception e) {

            // The exception is discarded. This null is the same value the empty-array check
            // returns, so a caller cannot tell the two cases apart.
            return null;

        }
    }

}
