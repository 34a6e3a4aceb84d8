/*
 * Holds one comment: who wrote it (userId, username, avatar), the text, its creation time kept as
 * a string, and a praise count. Every field has a getter and a setter, so an instance can be
 * filled field by field or changed after it is created.
 */
package com.quavonex.panoramiclive.bean;

/**
 * 评论
 */
public class CommentBean {
    private String userId;
    private String username;
    private String avatar;
    private String content;
    private String createTime;
    private int praiseCount;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public int getPraiseCount() { return praiseCount; }
    public void setPraiseCount(int praiseCount) { this.praiseCount = praiseCount; }
}
