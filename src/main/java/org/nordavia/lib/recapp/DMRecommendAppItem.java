/*
 * Reads a single recommendation from a server JSON reply, using only element 0 of the "data"
 * array. Several keys are stored under different field names: "desc" goes to message, "okText" to
 * buttontext, "giveUpText" to cancelbuttontext and "marketUrl" to url. The static fromJson is the
 * entry point and fills the object through its setters, and callers then read it through the
 * getters. An empty array or any failure while reading yields null, so callers must check for null
 * before use.
 */
package org.nordavia.lib.recapp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommendation built from the first element of "data".
 */
public class DMRecommendAppItem {
    /**
     * Holds the integer "recid" converted to its decimal text; for example, 42 becomes "42".
     */
    private String id;
    /**
     * Filled from the key "recScheme".
     */
    private String testScheme;
    private String url;                  //三方url地址
    private String appid;					//三方应用id
    private String title;					//标题
    private String message;
    private String buttontext;
    private String cancelbuttontext;			//取消按钮文字
    private String iconurl;					//图标url
    private String imageurl;					//图片
    private String name;
    private String plat;					//平台
    private String language;
    private String country;
    /**
     * Not filled by fromJson; it changes only through setReAppId.
     */
    private String reAppId;				//推荐者id
    private String reDesc;

    /**
     * The object is created before the try block, but every failure path returns null instead of
     * it. A caller therefore never receives an item left half-filled by an exception. Elements
     * after index 0 of "data" are never read.
     */
    public static DMRecommendAppItem fromJson(JSONObject jsonObject) {
        DMRecommendAppItem recAppItem = new DMRecommendAppItem();

        try {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            if (null == dataArray) {
                return null;
            }

            // This uses == where the list parsers use >=. Both reject only an empty array, since a
            // length cannot be negative.
            if (0 == dataArray.length()) {
                return null;
            }

            // Throws when the first element is JSON null or not an object, and that path returns
            // null.
            JSONObject recAppObj = dataArray.getJSONObject(0);

            // recid is read with getInt and without an isNull guard, unlike every other key. A
            // missing or non-numeric recid therefore makes the whole call return null.
            recAppItem.setId(String.valueOf(recAppObj.getInt("recid")));

            // Each optional key below is copied only when it is present and not JSON null;
            // otherwise its field stays null.
            if (!recAppObj.isNull("recScheme")) {
                recAppItem.setTestScheme(recAppObj.getString("recScheme"));
            }
            if (!recAppObj.isNull("marketUrl")) {
                recAppItem.setUrl(recAppObj.getString("marketUrl"));
            }
            if (!recAppObj.isNull("recAppId")) {
                recAppItem.setAppid(recAppObj.getString("recAppId"));
            }
            if (!recAppObj.isNull("desc")) {
                recAppItem.setMessage(recAppObj.getString("desc"));
            }
            // The confirm-button text comes from the key "okText".
            if (!recAppObj.isNull("okText")) {
                recAppItem.setButtontext(recAppObj.getString("okText"));
            }
            if (!recAppObj.isNull("recAppIconUrl")) {
                recAppItem.setIconurl(recAppObj.getString("recAppIconUrl"));
            }
            if (!recAppObj.isNull("recAppImageUrl")) {
                recAppItem.setImageurl(recAppObj.getString("recAppImageUrl"));
            }
            if (!recAppObj.isNull("giveUpText")) {
                recAppItem.setCancelbuttontext(recAppObj.getString("giveUpText"));
            }

            return recAppItem;
        } catch (Exception e) {
            // The exception is discarded, so the caller gets the same null as it would for an
            // empty "data" array.
            return null;
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTestScheme() {
        return testScheme;
    }

    public void setTestScheme(String testScheme) {
        this.testScheme = testScheme;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtontext() {
        return buttontext;
    }

    public void setButtontext(String buttontext) {
        this.buttontext = buttontext;
    }

    public String getCancelbuttontext() {
        return cancelbuttontext;
    }

    public void setCancelbuttontext(String cancelbuttontext) {
        this.cancelbuttontext = cancelbuttontext;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getReAppId() {
        return reAppId;
    }

    public void setReAppId(String reAppId) {
        this.reAppId = reAppId;
    }

    public String getReDesc() {
        return reDesc;
    }

    public void setReDesc(String reDesc) {
        this.reDesc = reDesc;
    }
}
