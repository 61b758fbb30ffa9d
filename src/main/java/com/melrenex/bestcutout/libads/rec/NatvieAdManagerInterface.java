/*
 * Declares the contract for a native ad manager: load, show, hide and dispose it, query its state,
 * receive load outcomes through a listener and chain to a next manager.
 */
package com.melrenex.bestcutout.libads.rec;

public interface NatvieAdManagerInterface {

    /**
     * Placements passed to onClick along with a source string.
     */
    enum ADState {
        HOMETOP, SHARE, EXIT, SAVE, INFO
    }

    void loadAd();

    void showAd();

    void hideAd();

    NatvieAdManagerInterface getNextButtonAdManager();

    void setNextButtonAdManager(NatvieAdManagerInterface nextButtonAdManager);

    void setNativeAdLoadSuccessListener(NatvieAdLoadSuccessListener nativeAdLoadSuccessListener);

    boolean getIsShow();

    boolean getIsSuccess();

    String getClassName();

    void dispose();

    void setBigImageLightShow(boolean isShow);

    void startLightTranslateAnimation();

    void onClick(String source, ADState sta);

}
