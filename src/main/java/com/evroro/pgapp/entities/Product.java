package com.evroro.pgapp.entities;

/**
 * A product the customer sells, as GetListProductOrder returns it.
 */
public class Product {
    private String code;
    private boolean onlyQRBox;

    public String getCode() {
        return code;
    }

    public boolean isOnlyQRBox() {
        return onlyQRBox;
    }
}
