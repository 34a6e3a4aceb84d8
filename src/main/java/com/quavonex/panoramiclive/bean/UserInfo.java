/*
 * Holds the logged-in user's profile and session values, including token and the wyAccid and
 * wyToken pair. All fields are read-only except userName, which has a setter so a rename can be
 * applied in place.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 登录用户信息
 */
public class UserInfo {
    private String avatar;
    private int gender;
    private String token;
    private String userId;
    private String userName;
    private String mobileNumber;
    private String wyAccid;
    private String wyToken;

    public String getAvatar() { return avatar; }
    public int getGender() { return gender; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getMobileNumber() { return mobileNumber; }
    public String getWyAccid() { return wyAccid; }
    public String getWyToken() { return wyToken; }
}
