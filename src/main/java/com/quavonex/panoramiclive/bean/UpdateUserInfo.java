/*
 * Request body for a profile update. Only avatar and token have setters, so every other field
 * keeps whatever value the instance was created with.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 修改用户资料的请求参数（未设置的字段为 null，不会覆盖服务器上的值）
 */
public class UpdateUserInfo {
    private String avatar;
    private String birthday;
    /**
     * Boxed Integer rather than int, so the gender can also stay null instead of defaulting to 0.
     */
    private Integer gender;
    private String mobile;
    private String smsCode;
    private String token;
    private String username;

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getBirthday() { return birthday; }
    public Integer getGender() { return gender; }
    public String getMobile() { return mobile; }
    public String getSmsCode() { return smsCode; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUsername() { return username; }
}
