package com.evroro.pgapp;

import com.evroro.pgapp.entities.ProductGift;
import com.evroro.pgapp.entities.StockProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens of one visit share: the last GPS fix, the scanned lots and the chosen gifts.
 */
public class GlobaDataHolder {
    public static double lat, lng, accuracy;
    private static final GlobaDataHolder instance = new GlobaDataHolder();
    private final List<StockProduct.Lot> productLotList = new ArrayList<>();
    private final List<ProductGift> productGiftList = new ArrayList<>();

    public static GlobaDataHolder getGlobaDataHolder() {
        return instance;
    }

    public List<StockProduct.Lot> getProductLotList() {
        return productLotList;
    }

    public List<ProductGift> getProductGiftList() {
        return productGiftList;
    }
}
