/*
 * Holds a city name and the isHot flag, which are exposed through getters only.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 热门城市（isHot == 1 时显示热门角标）
 */
public class HotCityBean {
    private String city;
    private int isHot;

    public String getCity() { return city; }
    public int getIsHot() { return isHot; }
}
