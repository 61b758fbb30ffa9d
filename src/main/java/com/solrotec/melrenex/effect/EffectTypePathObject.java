package com.solrotec.melrenex.effect;

/**
 * One step of an effect's config.json: its type (filter, screen, softlight, PIP, Effects, Video)
 * and the full path of the folder that holds its files.
 */
public class EffectTypePathObject {

    private String type;
    private String path;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
