/*
 * Groups a package name and a status with a list of units, each unit pairing an ad_unit_id with a
 * max_request_count. It has no toString, so printing it shows only the default object identity.
 */
package com.solrotec.melrenex.cutouteffect.bean;

import java.util.List;

public class PicsjoinAdParams {

    private int status;
    private String package_name;
    private List<Unit> ad_units;
    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Unit> getAd_units() {
        return ad_units;
    }

    public void setAd_units(List<Unit> ad_units) {
        this.ad_units = ad_units;
    }

    /**
     * Static, unlike PicsjoinAdDataUnit, so a Unit can be created on its own without a
     * PicsjoinAdParams instance.
     */
    public static class Unit {

        private String ad_unit_id;
        private int max_request_count;

        public String getAd_unit_id() {
            return ad_unit_id;
        }

        public void setAd_unit_id(String ad_unit_id) {
            this.ad_unit_id = ad_unit_id;
        }

        public int getMax_request_count() {
            return max_request_count;
        }

        public void setMax_request_count(int max_request_count) {
            this.max_request_count = max_request_count;
        }
    }
}
