/*
 * Describes a followed scenic spot as a list row: its id, name, address and header image, read
 * through getters only.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 我关注的景区
 */
public class MyFollowBean {
    private String id;
    private String name;
    private String address;
    private String headImage;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getHeadImage() { return headImage; }
}
