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
