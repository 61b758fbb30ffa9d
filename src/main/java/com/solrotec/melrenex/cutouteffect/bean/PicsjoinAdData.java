/*
 * Models a two-level result: a top-level status, message and server_time wrap a list of units, and
 * each unit carries identifiers, a package name and its own list of PicsjoinAd entries. The
 * objects only store values through plain accessors. toString on the outer object prints the unit
 * list, and that list prints each unit through its own toString, which in turn prints each
 * PicsjoinAd.
 */
package com.solrotec.melrenex.cutouteffect.bean;

import java.util.List;

public class PicsjoinAdData {

    private int status;
    private String msg;
    /**
     * A long rather than an int, so values beyond the int range are kept without truncation.
     */
    private long server_time;
    /**
     * Stays null until setData is called; toString then prints data=null instead of a list.
     */
    private List<PicsjoinAdDataUnit> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public List<PicsjoinAdDataUnit> getData() {
        return data;
    }

    public void setData(List<PicsjoinAdDataUnit> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PicsjoinAdData{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", server_time=" + server_time +
                ", data=" + data +
                '}';
    }

    /**
     * Declared as a non-static inner class, so each PicsjoinAdDataUnit can only be created through
     * an existing PicsjoinAdData instance, for example outer.new PicsjoinAdDataUnit(); making it
     * static would remove that requirement.
     */
    public class PicsjoinAdDataUnit {

        private String ad_unit_id;
        private String ad_unit_alias;
        private String package_name;
        private List<PicsjoinAd> adinfo;

        public String getAd_unit_id() {
            return ad_unit_id;
        }

        public void setAd_unit_id(String ad_unit_id) {
            this.ad_unit_id = ad_unit_id;
        }

        public String getAd_unit_alias() {
            return ad_unit_alias;
        }

        public void setAd_unit_alias(String ad_unit_alias) {
            this.ad_unit_alias = ad_unit_alias;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public List<PicsjoinAd> getAdinfo() {
            return adinfo;
        }

        public void setAdinfo(List<PicsjoinAd> adinfo) {
            this.adinfo = adinfo;
        }

        @Override
        public String toString() {
            return "PicsjoinAdDataUnit{" +
                    "ad_unit_id='" + ad_unit_id + '\'' +
                    ", ad_unit_alias='" + ad_unit_alias + '\'' +
                    ", package_name='" + package_name + '\'' +
                    ", adinfo=" + adinfo +
                    '}';
        }
    }
}
