/*
 * Builds an order's buyer from one JSON record, copying nine string fields by key and keeping a
 * caller-supplied type beside them. After construction only code, custName and type can be
 * changed. All fields are Strings, so Java serialization writes the object whole.
 */
package com.evroro.pgapp.entities;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The buyer of an order: an account or a lead of the CRM ("acc" for an account).
 */
public class Consumer implements Serializable {
    private String code;
    private String custName;
    private String phone;
    private String province;
    private String village;
    private String street;
    private String billingAddress;
    private String provinceSFID;
    private String districtSFID;
    private String type;

    /**
     * From an account or lead record of the CRM; a missing value reads as "null", as the CRM sends it.
     */
    public Consumer(JSONObject record, String type) {
        // optString gives an empty string for a key absent from the record, but the text "null"
        // for a JSON null value. Callers testing for a missing phone or address must check for
        // both.
        code = record.optString("Id");
        custName = record.optString("Name");
        phone = record.optString("Phone");
        province = record.optString("Province");
        village = record.optString("Village");
        street = record.optString("Street");
        billingAddress = record.optString("BillingAddress");
        provinceSFID = record.optString("ProvinceSFID");
        districtSFID = record.optString("DistrictSFID");
        // type does not come from the record; whatever the caller passes is kept as given and is
        // not checked against the record.
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getVillage() {
        return village;
    }

    public String getStreet() {
        return street;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getProvinceSFID() {
        return provinceSFID;
    }

    public String getDistrictSFID() {
        return districtSFID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
