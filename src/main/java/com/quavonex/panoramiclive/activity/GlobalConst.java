/*
 * Holds app-wide constants: a public key string, a WeChat app id, and the server endpoint URLs the
 * screens call. Most endpoints are built by concatenating onto domainUrl, and the user endpoints
 * also go through the private userApi prefix, so changing domainUrl moves all of them. uploadOss,
 * manual and queryAllConfig are full URLs of their own and are not affected by domainUrl.
 */
package com.quavonex.panoramiclive.activity;

/**
 * 常量类
 */

public class GlobalConst {
    public static final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgtwsAcIoZjkMhRO76gondyt3FRP4b7DcJfSvhyw4sCMi8kqHRrQ19GcI4eeNjQ5S9AhzCB+uZZGyJ4s2ObxHmxeYUzjzaO6NU9uzqZhrfvk4xGNkSV4LodksVU0Mu3qqn7IW1ZV5xmkrseA/LJQAMRk9c8g5HYFtWgfKqz8J9OamjLl0Cm5iY1YyWNSyclOFwXOQ59tI6SsIH9ktOzhBKC0UdfuV8D0EyYiAEGSs0O38lgqR4CFqvXtXIEad7IyNzF/wzbpFEmW7+iH/2D9tQFQ8fbjMXLX/pxKvKkIZURmxGgLPYJ5GgYqTF6SzGC2MFT3QDPu0iMYd7HMhIorHyQIDAQAB";

    public static final String weChatAppId = "YOUR_WECHAT_APP_ID";

    public static final String domainUrl = "http://app-server.example/";

    public static final String uploadOss = "http://203.0.113.10:8185/oss/upload/ZYQJ";//上传图片

    public static final String errorLogUrl = domainUrl + "/user/api/error/add";//log日志

    //接口地址
    private static final String userApi = domainUrl+ "user/api/user/";

    public static final String getImageCode= domainUrl+ "user/api/getImageCode";//获取图形验证码


    /**
     * Each user endpoint is userApi plus the method name, so all of them end up under the path
     * domainUrl + "user/api/user/".
     */
    public static final String userRegister= userApi+ "userRegister";//用户注册
    public static final String updUser= userApi+ "updUser";//修改用户信息
    public static final String wxLogin= userApi+ "wxLogin";//微信登录
    public static final String wxUnbind= userApi+ "wxUnbind";//解绑微信
    public static final String mobileLogin= userApi+ "mobileLogin";//验证码登陆
    public static final String updatePwd= userApi+ "updatePwd";//修改密码
    public static final String logOut= userApi+ "logOut";//退出登录
    public static final String sendSms= userApi+ "sendSms";//发送短信验证码
    public static final String checkSms= userApi+ "checkSms";//校验手机短信验证码
    public static final String updMobile= userApi+ "updMobile";//修改手机号
    public static final String updPasswordBySms= userApi+ "updPasswordBySms";//短信验证码更改密码
    public static final String queryByUid= userApi+ "queryByUid";//刷新用户信息
    public static final String getWxInformation= userApi+ "getWxInformation";//获取微信用户信息
    public static final String getImAccount= userApi+ "getImAccount";//获取聊天账号信息


    /**
     * This URL and queryAllConfig below use a separate content host rather than domainUrl;
     * HelpActivity loads its pages from queryAllConfig.
     */
    public static final String manual = "http://content-server.example/privacy/privacy.html";
    //配置内容查询
    public static final String queryAllConfig="http://content-server.example/cms/api/ops/systemCofig/queryAllConfig";



}
