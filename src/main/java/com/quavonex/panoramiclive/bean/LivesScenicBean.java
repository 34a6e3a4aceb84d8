/*
 * Groups a scenic spot's summary with its live streams. Unlike its LivePlayDetailBean elements,
 * this wrapper is not Serializable.
 */
package com.quavonex.panoramiclive.bean;

import java.util.List;

/**
 * 正在直播的景区及其直播
 */
public class LivesScenicBean {
    private String scenicId;
    private String scenicName;
    private String headImage;
    private String city;
    private List<LivePlayDetailBean> lives;

    public String getScenicId() { return scenicId; }
    public String getScenicName() { return scenicName; }
    public String getHeadImage() { return headImage; }
    public String getCity() { return city; }
    public List<LivePlayDetailBean> getLives() { return lives; }
}
