/*
 * Read by SearchResultAdapter, where resourceType picks the row layout and resourceStatus equal to
 * 1 shows the live badge on type-1 rows. viewCount is the only settable field, and the adapter
 * adds one to it when a video row is tapped while a listener is set.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 搜索结果 / 分类列表 / 我的收藏的一行（resourceType：0视频 1直播 2攻略 3景区）
 */
public class SearchResultBean {
    private String resourceId;
    private int resourceType;
    private String resourceName;
    private String resourceImage;
    private String resourceIntroduce;
    private String resourceAvatar;
    private int resourceStatus;
    private int videoStatus;
    private int viewCount;
    private String createTime;

    public String getResourceId() { return resourceId; }
    public int getResourceType() { return resourceType; }
    public String getResourceName() { return resourceName; }
    public String getResourceImage() { return resourceImage; }
    public String getResourceIntroduce() { return resourceIntroduce; }
    public String getResourceAvatar() { return resourceAvatar; }
    public int getResourceStatus() { return resourceStatus; }
    public int getVideoStatus() { return videoStatus; }
    public int getViewCount() { return viewCount; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
    public String getCreateTime() { return createTime; }
}
