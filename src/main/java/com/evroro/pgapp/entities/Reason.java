package com.evroro.pgapp.entities;

/**
 * A reason for a closed shop.
 */
public class Reason {
    private String code;
    private String descr;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return descr;
    }
}
