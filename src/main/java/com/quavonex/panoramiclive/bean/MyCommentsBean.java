/*
 * Describes one comment written by the user, together with the resource it belongs to. resourceId
 * and resourceType identify that resource, and resourceName and resourceImage let a row show its
 * name and picture. All fields are read-only.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 我的评论
 */
public class MyCommentsBean {
    private String id;
    private String content;
    private String createTime;
    private String resourceId;
    private int resourceType;
    private String resourceName;
    private String resourceImage;
    private int videoStatus;

    public String getId() { return id; }
    public String getContent() { return content; }
    public String getCreateTime() { return createTime; }
    public String getResourceId() { return resourceId; }
    public int getResourceType() { return resourceType; }
    public String getResourceName() { return resourceName; }
    public String getResourceImage() { return resourceImage; }
    public int getVideoStatus() { return videoStatus; }
}
