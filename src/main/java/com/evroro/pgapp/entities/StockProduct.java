/*
 * Empty outer class whose nested static Lot holds one scanned code's stock data: product,
 * quantity, dates, shop and supplier, plus, for a box, a JSONArray of the items inside. Every Lot
 * field has a setter. lotID, qtyIndex and isNew can only be written.
 */
package com.evroro.pgapp.entities;

import org.json.JSONArray;

/**
 * Stock of a product; its Lot is one scanned QR code (a single product or a box with its
 * products in lstChild).
 */
public class StockProduct {

    /**
     * Being static, a Lot is made with new StockProduct.Lot() without needing any StockProduct
     * instance.
     */
    public static class Lot {
        /**
         * setLstChild stores the caller's array by reference, so later changes to that array show
         * through getLstChild.
         */
        private JSONArray lstChild;
        private String qrCode;
        private String productCode;
        /**
         * qty and qtyIndex are strings, so callers parse them before counting.
         */
        private String qty;
        private String channelCode;
        /**
         * productDate and expireDate are raw strings; neither their format nor their order is
         * checked.
         */
        private String productDate;
        private String expireDate;
        private String shopCode;
        private String shopName;
        private String supplierCode;
        private String supplierName;
        /**
         * This flag shares its name with Product's onlyQRBox, but nothing here copies one into the
         * other.
         */
        private boolean onlyQRBox;
        /**
         * isDelete and isNew both start false, so a fresh Lot counts as neither deleted nor new
         * until set.
         */
        private boolean isDelete;
        private String lotID;
        private String qtyIndex;
        private String unit;
        private String productName;
        private boolean isNew;

        public JSONArray getLstChild() {
            return lstChild;
        }

        public void setLstChild(JSONArray lstChild) {
            this.lstChild = lstChild;
        }

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getProductDate() {
            return productDate;
        }

        public void setProductDate(String productDate) {
            this.productDate = productDate;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public String getShopCode() {
            return shopCode;
        }

        public void setShopCode(String shopCode) {
            this.shopCode = shopCode;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getSupplierCode() {
            return supplierCode;
        }

        public void setSupplierCode(String supplierCode) {
            this.supplierCode = supplierCode;
        }

        public String getSupplierName() {
            return supplierName;
        }

        public void setSupplierName(String supplierName) {
            this.supplierName = supplierName;
        }

        public boolean getOnlyQRBox() {
            return onlyQRBox;
        }

        public void setOnlyQRBox(boolean onlyQRBox) {
            this.onlyQRBox = onlyQRBox;
        }

        /**
         * The accessors keep the field's "is" prefix in their names: getIsDelete and setIsDelete.
         */
        public boolean getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        public void setLotID(String lotID) {
            this.lotID = lotID;
        }

        public void setQtyIndex(String qtyIndex) {
            this.qtyIndex = qtyIndex;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * setNew drops the "is" prefix of isNew, and no matching getter exists.
         */
        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }
    }
}
