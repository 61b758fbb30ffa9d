/*
 * Holds the data for one ad entry in a plain mutable object: text such as title, body and
 * call-to-action label, several image and icon URLs, target details, and int codes for rating,
 * channel, action type and web location. Each value has one getter and one setter that store and
 * return it as given, with no checks or conversions. toString is the only method that reads all
 * the fields together.
 */
package com.solrotec.melrenex.cutouteffect.bean;

public class PicsjoinAd {

    private String app_name;
    private String country_name;
    private String adTitle;
    private String adId;
    private String adBody;
    /**
     * An int field that is never set stays 0, so a stored 0 looks the same as a missing value; the
     * same holds for channelType, actionType and webLocation.
     */
    private int adStarRate;
    private String callAction;
    private int channelType;
    private String sourceType;
    private String iconUrl;
    private String imageUrl;
    private String adTarget;
    private String adImageUrl;
    private String bannerImageUrl;
    private int actionType;
    private int webLocation;
    /**
     * The spelling tartgetPackageName is repeated in both accessor names and in toString, so
     * renaming one of them changes any lookup that goes by these names.
     */
    private String tartgetPackageName;
    private String targetStartPage;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdBody() {
        return adBody;
    }

    public void setAdBody(String adBody) {
        this.adBody = adBody;
    }

    public int getAdStarRate() {
        return adStarRate;
    }

    public void setAdStarRate(int adStarRate) {
        this.adStarRate = adStarRate;
    }

    public String getCallAction() {
        return callAction;
    }

    public void setCallAction(String callAction) {
        this.callAction = callAction;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdTarget() {
        return adTarget;
    }

    public void setAdTarget(String adTarget) {
        this.adTarget = adTarget;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getTartgetPackageName() {
        return tartgetPackageName;
    }

    public void setTartgetPackageName(String tartgetPackageName) {
        this.tartgetPackageName = tartgetPackageName;
    }

    public String getTargetStartPage() {
        return targetStartPage;
    }

    public void setTargetStartPage(String targetStartPage) {
        this.targetStartPage = targetStartPage;
    }

    public int getActionType() {
        return actionType;
    }

    public int getWebLocation() {
        return webLocation;
    }

    public void setWebLocation(int webLocation) {
        this.webLocation = webLocation;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    /**
     * Builds a one-line dump in field order, with String values in single quotes and int values
     * bare; a String that was never set prints as the text null inside quotes, for example
     * adTitle='null', and an int that was never set prints as 0.
     */
    @Override
    public String toString() {
        return "PicsjoinAd{" +
                "app_name='" + app_name + '\'' +
                ", country_name='" + country_name + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adId='" + adId + '\'' +
                ", adBody='" + adBody + '\'' +
                ", adStarRate=" + adStarRate +
                ", callAction='" + callAction + '\'' +
                ", channelType=" + channelType +
                ", sourceType='" + sourceType + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", adTarget='" + adTarget + '\'' +
                ", adImageUrl='" + adImageUrl + '\'' +
                ", bannerImageUrl='" + bannerImageUrl + '\'' +
                ", actionType=" + actionType +
                ", webLocation=" + webLocation +
                ", tartgetPackageName='" + tartgetPackageName + '\'' +
                ", targetStartPage='" + targetStartPage + '\'' +
                '}';
    }
}
