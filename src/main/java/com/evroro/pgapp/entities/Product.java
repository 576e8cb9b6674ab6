/*
 * Gson-shaped holder of a product with getters only. Its fields are filled by Gson matching JSON
 * keys to field names, except sfId, whose key the annotation sets to SF_ID.
 */
package com.evroro.pgapp.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product the customer sells, as GetListProductOrder returns it.
 */
public class Product implements Serializable {
    private String code;
    private String productName;
    private String productType;
    private String parentProductCode;
    private String unit;
    /**
     * A JSON number with a fraction, such as 1.5, fails to parse into this int.
     */
    private int unitRate;
    private double price;
    private float point;
    /**
     * The annotation fixes the JSON key as SF_ID, whatever naming policy the Gson instance uses.
     */
    @SerializedName("SF_ID")
    private String sfId;
    /**
     * Reads false when the key is absent from the JSON.
     */
    private boolean onlyQRBox;

    public String getCode() {
        return code;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public String getParentProductCode() {
        return parentProductCode;
    }

    public String getUnit() {
        return unit;
    }

    public int getUnitRate() {
        return unitRate;
    }

    public double getPrice() {
        return price;
    }

    public float getPoint() {
        return point;
    }

    public String getSfId() {
        return sfId;
    }

    public boolean isOnlyQRBox() {
        return onlyQRBox;
    }
}
