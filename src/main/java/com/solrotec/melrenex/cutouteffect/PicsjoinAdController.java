/*
 * Keeps one lazily created instance. That instance builds an ad request with one unit per tag and
 * sends it as JSON through AsycHttpJsonRequest. When the reply parses and carries data, it is
 * stored in adData in place of the previous feed.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solrotec.melrenex.cutouteffect.bean.PicsjoinAdData;
import com.solrotec.melrenex.cutouteffect.bean.PicsjoinAdParams;
import com.solrotec.melrenex.cutouteffect.http.AsycHttpJsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * House ads: asks the ad server for the ad units named by the tags and keeps the feed it sends.
 */
public class PicsjoinAdController {
    public static final String AD_NET_URL = "https://m1.api.example/V1/FastMelreNex/getAdUnits";
    private static PicsjoinAdController instance;
    private PicsjoinAdData adData;

    public static PicsjoinAdController getInstance() {
        if (instance == null) {
            instance = new PicsjoinAdController();
        }
        return instance;
    }

    /**
     * One ad unit per tag. A reply that is missing or does not parse leaves the last feed.
     */
    public void getNetData(Context context, String[] tags) {
        List<PicsjoinAdParams.Unit> units = new ArrayList<>();
        for (String tag : tags) {
            PicsjoinAdParams.Unit unit = new PicsjoinAdParams.Unit();
            unit.setAd_unit_id(tag);
            // Each unit asks for at most one ad, and the tag itself is used as the unit id.
            unit.setMax_request_count(1);
            units.add(unit);
        }
        PicsjoinAdParams params = new PicsjoinAdParams();
        params.setStatus(1);
        params.setPackage_name(context.getPackageName());
        params.setAd_units(units);
        AsycHttpJsonRequest.asyncHttpJsonRequest(AD_NET_URL, JSON.toJSONString(params), new AsycHttpJsonRequest.AsyncHttpJsonRequestListener() {
            @Override
            public void onRequestDidFailedStatus(Exception e) {
            }

            @Override
            public void onRequestDidFinishLoad(String string) {
                try {
                    PicsjoinAdData data = JSON.parseObject(string, PicsjoinAdData.class);
                    // A reply without a data part is dropped as well, and a parse exception is
                    // swallowed by the catch below, so adData only changes to a reply that parsed
                    // and has data.
                    if (data != null && data.getData() != null) {
                        adData = data;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
