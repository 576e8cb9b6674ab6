/*
 * Value holder for one check-in photo, filled entirely by its constructor and read through
 * getters.
 */
package com.evroro.pgapp.entities;

/**
 * A check-in photo of one type of shoot.
 */
public class Image {
    private String id;
    private String type;
    private String imageName;
    private String path;
    private String sessionTime;
    /**
     * isSync is text, not a boolean, and it has no getter.
     */
    private String isSync;
    /**
     * base64 and path are independent: the constructor takes both, and nothing keeps them
     * consistent.
     */
    private String base64;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getPath() {
        return path;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getBase64() {
        return base64;
    }

    /**
     * The seven arguments are all Strings in a row, so swapping two of them still compiles.
     */
    public Image(String id, String type, String imageName, String path, String sessionTime, String isSync, String base64) {
        this.id = id;
        this.type = type;
        this.imageName = imageName;
        this.path = path;
        this.sessionTime = sessionTime;
        this.isSync = isSync;
        this.base64 = base64;
    }
}
