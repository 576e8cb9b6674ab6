/*
 * Plain holder for one order line, with fields named after most columns of PDA_Upload_OrderDetail
 * and setters for every field. Many fields have only a setter. The numeric types here do not
 * always match the table: Qty is INTEGER there but a String here, and UnitRate, GroupDisc and
 * PriceManual are REAL there but Strings here. Only the amounts and total are doubles. The match
 * and priceVAT fields have no column at all.
 */
package com.evroro.pgapp.entities;

/**
 * A line of the local order (PDA_Upload_OrderDetail).
 */
public class CartItemDetail {
    /**
     * cpnyCode corresponds to the CpnyCode column and orderCode to OrderCode, which links the line
     * to an order.
     */
    private String cpnyCode;
    private String orderCode;
    /**
     * code is the line's own Code column, separate from both orderCode and productCode.
     */
    private String code;
    private String sf_ID;
    private String productCode;
    private String productType;
    private String name;
    private String parentProductCode;
    /**
     * qty, qtyBox and qtyOdd are kept as strings, so callers must parse them before any
     * arithmetic; a null or non-numeric value fails at that point, not here.
     */
    private String qty;
    private String qtyBox;
    private String qtyOdd;
    private String unit;
    /**
     * unitRate is text here, while UnitRate is REAL DEFAULT 1 in the table. Left unset, the field
     * stays null, not 1.
     */
    private String unitRate;
    private String unitMuldiv;
    private String price;
    private String priceManual;
    /**
     * priceVAT has no column in the order detail table.
     */
    private String priceVAT;
    /**
     * txbAmt, taxAmt, origAmt and amount, along with total below, are doubles that read 0.0 until
     * set, matching the REAL columns of the same names.
     */
    private double txbAmt;
    private double taxAmt;
    private double origAmt;
    private double amount;
    private String freeItem;
    private String taxID;
    private String siteCode;
    private String whseLoc;
    private String note;
    private String groupDiscPercent;
    private String docDiscPercent;
    private String groupDiscManual;
    /**
     * groupDisc is text although GroupDisc is REAL DEFAULT 0 in the table.
     */
    private String groupDisc;
    private String docDisc;
    private String docDiscSeqID;
    private String groupDiscSeq;
    private String docDiscID;
    private String groupDiscID;
    private String lineDiscPercentManual;
    private String lineDiscManual;
    private String lineDiscPercent;
    private String lineDisc;
    private String discSeq;
    private String discID;
    private String bottleCode;
    private String palletCode;
    private String status;
    /**
     * isPromotion is text, as in the table's isPromotion column, not a boolean, so callers compare
     * strings to test it.
     */
    private String isPromotion;
    private double total;
    /**
     * match has no column and lives only in memory; it is false until setMatch(true).
     */
    private boolean match;

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSf_ID() {
        return sf_ID;
    }

    public void setSf_ID(String sf_ID) {
        this.sf_ID = sf_ID;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentProductCode() {
        return parentProductCode;
    }

    public void setParentProductCode(String parentProductCode) {
        this.parentProductCode = parentProductCode;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQtyBox() {
        return qtyBox;
    }

    public void setQtyBox(String qtyBox) {
        this.qtyBox = qtyBox;
    }

    public String getQtyOdd() {
        return qtyOdd;
    }

    public void setQtyOdd(String qtyOdd) {
        this.qtyOdd = qtyOdd;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitRate() {
        return unitRate;
    }

    public void setUnitRate(String unitRate) {
        this.unitRate = unitRate;
    }

    public void setUnitMuldiv(String unitMuldiv) {
        this.unitMuldiv = unitMuldiv;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceManual(String priceManual) {
        this.priceManual = priceManual;
    }

    public String getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(String priceVAT) {
        this.priceVAT = priceVAT;
    }

    public void setTxbAmt(double txbAmt) {
        this.txbAmt = txbAmt;
    }

    public void setTaxAmt(double taxAmt) {
        this.taxAmt = taxAmt;
    }

    public double getOrigAmt() {
        return origAmt;
    }

    public void setOrigAmt(double origAmt) {
        this.origAmt = origAmt;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setFreeItem(String freeItem) {
        this.freeItem = freeItem;
    }

    public void setTaxID(String taxID) {
        this.taxID = taxID;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setWhseLoc(String whseLoc) {
        this.whseLoc = whseLoc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setGroupDiscPercent(String groupDiscPercent) {
        this.groupDiscPercent = groupDiscPercent;
    }

    public void setDocDiscPercent(String docDiscPercent) {
        this.docDiscPercent = docDiscPercent;
    }

    public void setGroupDiscManual(String groupDiscManual) {
        this.groupDiscManual = groupDiscManual;
    }

    public String getGroupDisc() {
        return groupDisc;
    }

    public void setGroupDisc(String groupDisc) {
        this.groupDisc = groupDisc;
    }

    public void setDocDisc(String docDisc) {
        this.docDisc = docDisc;
    }

    public void setDocDiscSeqID(String docDiscSeqID) {
        this.docDiscSeqID = docDiscSeqID;
    }

    public void setGroupDiscSeq(String groupDiscSeq) {
        this.groupDiscSeq = groupDiscSeq;
    }

    public void setDocDiscID(String docDiscID) {
        this.docDiscID = docDiscID;
    }

    public void setGroupDiscID(String groupDiscID) {
        this.groupDiscID = groupDiscID;
    }

    public void setLineDiscPercentManual(String lineDiscPercentManual) {
        this.lineDiscPercentManual = lineDiscPercentManual;
    }

    public void setLineDiscManual(String lineDiscManual) {
        this.lineDiscManual = lineDiscManual;
    }

    public void setLineDiscPercent(String lineDiscPercent) {
        this.lineDiscPercent = lineDiscPercent;
    }

    public void setLineDisc(String lineDisc) {
        this.lineDisc = lineDisc;
    }

    public void setDiscSeq(String discSeq) {
        this.discSeq = discSeq;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public void setBottleCode(String bottleCode) {
        this.bottleCode = bottleCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Reports only what setMatch last stored; nothing in this class computes it.
     */
    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
