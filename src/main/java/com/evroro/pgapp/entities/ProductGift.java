/*
 * Mutable holder of one gift or promotion line, filled entirely through setters. orderCode and
 * productType can be written but not read back here.
 */
package com.evroro.pgapp.entities;

/**
 * A gift or promotion line of the local order (isPromotion 'T' or 'P').
 */
public class ProductGift {
    private String orderCode;
    /**
     * lineRef is a plain string; nothing here checks that it matches another line.
     */
    private String lineRef;
    private String productCode;
    private String productType;
    private String productName;
    /**
     * qty is an int, so unlike CartItemDetail's text quantity it needs no parsing.
     */
    private int qty;
    private String unit;
    /**
     * promotion is a float, so a value like 0.1 is held only approximately and exact equality
     * tests on it can fail.
     */
    private float promotion;
    private String siteCode;
    /**
     * type is free text; no allowed set of values is enforced here.
     */
    private String type;

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getPromotion() {
        return promotion;
    }

    public void setPromotion(float promotion) {
        this.promotion = promotion;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
