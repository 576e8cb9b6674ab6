/*
 * Holds a photo type's id, type and description; toString returns the description, so anything
 * that labels items by toString shows it.
 */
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

    @Override
    public String toString() {
        return descr;
    }
}
