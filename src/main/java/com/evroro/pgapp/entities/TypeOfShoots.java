package com.evroro.pgapp.entities;

/**
 * A type of check-in photo.
 */
public class TypeOfShoots {
    private String id;
    private String type;
    private String descr;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    @Override
    public String toString() {
        return descr;
    }
}
