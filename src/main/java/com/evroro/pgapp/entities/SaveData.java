/*
 * Mutable record of the current visit, with setters for all nine fields but getters for only the
 * first six. lastActivity, projectCode and projectType can be written but not read back here.
 */
package com.evroro.pgapp.entities;

/**
 * The visit in progress: the picked customer, the session and the open order.
 */
public class SaveData {
    /**
     * orderCode starts null and stays so until setOrderCode runs, so a visit can be recorded
     * before it has an order.
     */
    private String orderCode;
    private String cuscode;
    private String sessionNbr;
    private String cpnyCode;
    private String name;
    private String custClassCode;
    /**
     * lastActivity is a string, so its time format is entirely up to the caller.
     */
    private String lastActivity;
    private String projectCode;
    private String projectType;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCuscode() {
        return cuscode;
    }

    public void setCuscode(String cuscode) {
        this.cuscode = cuscode;
    }

    public String getSessionNbr() {
        return sessionNbr;
    }

    public void setSessionNbr(String sessionNbr) {
        this.sessionNbr = sessionNbr;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustClassCode() {
        return custClassCode;
    }

    public void setCustClassCode(String custClassCode) {
        this.custClassCode = custClassCode;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
}
