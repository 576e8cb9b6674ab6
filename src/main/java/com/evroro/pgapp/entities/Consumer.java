package com.evroro.pgapp.entities;

/**
 * The buyer of an order: an account or a lead of the CRM ("acc" for an account).
 */
public class Consumer {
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
