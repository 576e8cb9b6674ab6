/*
 * Immutable trio of session number, gift code and product code, fixed by the constructor and read
 * through getters.
 */
package com.evroro.pgapp.entities;

import java.io.Serializable;

/**
 * The gift code a consumer redeemed, tracked with the order.
 */
public class GiftPromoTracking implements Serializable {
    private String sessionNbr;
    private String giftCode;
    private String productCode;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public GiftPromoTracking(String sessionNbr, String giftCode, String productCode) {
        this.sessionNbr = sessionNbr;
        this.giftCode = giftCode;
        this.productCode = productCode;
    }

    public String getSessionNbr() {
        return sessionNbr;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public String getProductCode() {
        return productCode;
    }
}
