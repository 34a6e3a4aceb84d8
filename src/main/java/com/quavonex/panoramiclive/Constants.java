package com.quavonex.panoramiclive;

/**
 * 常量
 */
public class Constants {
    /** 接口成功返回码 */
    public static final int SUCCESS_CODE = 8200;
    /** 每页条数 */
    public static final int pageSize = 10;
    /** 微信支付返回码 */
    public static int pay_errCode;
}
