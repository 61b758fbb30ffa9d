/*
 * Settings tab entry: a DMWBRes whose name and show text label a category, carrying the
 * ResManagerInterface that supplies that category's group list, plus an sdFileFunName string with
 * getter and setter.
 */
package com.nordavia.libfuncview.setting;

import com.nordavia.libfuncview.res.ResManagerInterface;

import org.nordavia.lib.resource.DMWBRes;

public class SettingRes extends DMWBRes {

    private ResManagerInterface resManagerInterface;
    private String sdFileFunName;


    public ResManagerInterface getResManagerInterface() {
        return resManagerInterface;
    }

    public void setResManagerInterface(ResManagerInterface resManagerInterface) {
        this.resManagerInterface = resManagerInterface;
    }

    public String getSdFileFunName() {
        return sdFileFunName;
    }

    public void setSdFileFunName(String sdFileFunName) {
        this.sdFileFunName = sdFileFunName;
    }

}
