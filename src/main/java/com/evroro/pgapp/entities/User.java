/*
 * Holder of the logged-in salesman's profile. Every field is read-only except the access token,
 * whose setter lets it be replaced after the profile is loaded.
 */
package com.evroro.pgapp.entities;

/**
 * The salesman as GetUserFullInfo returns him, with the token of his login.
 */
public class User {
    private String userCode;
    private String name;
    private String cpnyCode;
    private String cityCode;
    private String type_account;
    private String userType;
    private String accessToken;

    public String getUserCode() {
        return userCode;
    }

    public String getName() {
        return name;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getType_account() {
        return type_account;
    }

    public String getUserType() {
        return userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * This is the only setter; the profile fields can be set only by reflection or
     * deserialization.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
