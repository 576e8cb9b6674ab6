/*
 * Read-only holder of a route shop's fields. It has getters but no setters and no constructor
 * arguments, so its values arrive only by reflection or deserialization.
 */
package com.evroro.pgapp.entities;

import java.io.Serializable;

/**
 * A shop on the salesman's route, as GetListCustomerByRoute returns it.
 */
public class Customer implements Serializable {
    private String code;
    private String custName;
    private String address;
    private String cpnyCode;
    private String shiftCode;
    private String type;
    private String programCode;
    private String sf_ID;
    private String custClassCode;

    public String getCode() {
        return code;
    }

    public String getCustName() {
        return custName;
    }

    public String getAddress() {
        return address;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getShiftCode() {
        return shiftCode;
    }

    public String getType() {
        return type;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getSf_ID() {
        return sf_ID;
    }

    public String getCustClassCode() {
        return custClassCode;
    }

    @Override
    public String toString() {
        // Puts code and name on one line and the address on the next, e.g. "C01 - Shop A\nMain
        // St"; a null part prints as "null".
        return code + " - " + custName + "\n" + address;
    }
}
