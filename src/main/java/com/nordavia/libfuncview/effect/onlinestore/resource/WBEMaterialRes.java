/*
 * Holds one catalogue filter's id, name, content folder, image address and zip address. It is
 * Serializable, so it can travel as an intent extra.
 */
package com.nordavia.libfuncview.effect.onlinestore.resource;

import java.io.File;
import java.io.Serializable;

/**
 * One filter of the online filter store; its downloaded content is unpacked into contentDir.
 */
public class WBEMaterialRes implements Serializable {

    private final String uniqid;
    private final String name;
    private final String contentDir;
    private final String imageUrl;
    private final String zipUrl;

    public WBEMaterialRes(String uniqid, String name, String contentDir, String imageUrl, String zipUrl) {
        this.uniqid = uniqid;
        this.name = name;
        this.contentDir = contentDir;
        this.imageUrl = imageUrl;
        this.zipUrl = zipUrl;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getName() {
        return name;
    }

    public String getContentDir() {
        return contentDir;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    /**
     * True once the content folder holds files.
     */
    public boolean isContentExist() {
        // list() gives null when the folder is missing or is not a directory, so that case and an
        // empty folder both count as not downloaded.
        String[] files = new File(contentDir).list();
        return files != null && files.length > 0;
    }
}
