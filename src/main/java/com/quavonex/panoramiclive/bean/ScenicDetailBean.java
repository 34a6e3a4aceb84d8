/*
 * Carries what the scenic detail screen shows: the spot's own fields, a current live stream,
 * weather, and lists of videos, activities and guides. The Activitys rows feed
 * ScenicSpotActivityNoticeAdapter, which reads title and startTime. The Strategys rows feed
 * ScenicSpotStrategyAdapter, which reads img, title and id. Only Videos implements Serializable,
 * so a single video can go into an Intent but the detail object as a whole cannot.
 */
package com.quavonex.panoramiclive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 景区详情
 */
public class ScenicDetailBean {
    private String id;
    private String name;
    private String address;
    private String contactMobile;
    private String coverImage;
    private String coverVideo;
    private String openTime;
    private String scenicWiki;
    /**
     * The coordinates are primitives, so an instance that never had them assigned holds 0.0 rather
     * than null.
     */
    private double longitude;
    private double latitude;
    /**
     * A spot-level tag list, kept apart from each video's own videoTags.
     */
    private List<String> videoTagsList;
    private List<Videos> videos;
    private List<Activitys> activitys;
    private List<Strategys> strategys;
    /**
     * Object and list fields stay null until they are assigned, unlike the primitive fields above.
     */
    private Live live;
    private WeatherInfo weatherInfo;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getContactMobile() { return contactMobile; }
    public String getCoverImage() { return coverImage; }
    public String getCoverVideo() { return coverVideo; }
    public String getOpenTime() { return openTime; }
    public String getScenicWiki() { return scenicWiki; }
    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public List<String> getVideoTagsList() { return videoTagsList; }
    public List<Videos> getVideos() { return videos; }
    public List<Activitys> getActivitys() { return activitys; }
    public List<Strategys> getStrategys() { return strategys; }
    public Live getLive() { return live; }
    public WeatherInfo getWeatherInfo() { return weatherInfo; }

    /**
     * 景区当前直播
     */
    public static class Live {
        private String id;
        private String liveName;

        public String getId() { return id; }
        public String getLiveName() { return liveName; }
    }

    /**
     * 景区天气
     */
    public static class WeatherInfo {
        private String condition;
        private String temp;

        public String getCondition() { return condition; }
        public String getTemp() { return temp; }
    }

    /**
     * 景区活动
     */
    public static class Activitys {
        private String id;
        private String img;
        private String title;
        private String address;
        private String detail;
        private String mobile;
        /**
         * startTime is stored as text, but ScenicSpotActivityNoticeAdapter parses it with
         * Long.parseLong, so it must hold a decimal number.
         */
        private String startTime;
        private String endTime;
        private double longitude;
        private double latitude;

        public String getId() { return id; }
        public String getImg() { return img; }
        public String getTitle() { return title; }
        public String getAddress() { return address; }
        public String getDetail() { return detail; }
        public String getMobile() { return mobile; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public double getLongitude() { return longitude; }
        public double getLatitude() { return latitude; }
    }

    /**
     * 景区攻略
     */
    public static class Strategys {
        /**
         * ScenicSpotStrategyAdapter passes this id to the detail activity as the "strategyId"
         * extra.
         */
        private String id;
        private String img;
        private String title;
        private String detail;
        private String createTime;
        private List<String> tags;

        public String getId() { return id; }
        public String getImg() { return img; }
        public String getTitle() { return title; }
        public String getDetail() { return detail; }
        public String getCreateTime() { return createTime; }
        public List<String> getTags() { return tags; }
    }

    /**
     * 景区视频
     */
    public static class Videos implements Serializable {
        /**
         * Videos is Serializable so that one video can be handed between screens in an Intent or
         * Bundle. For that to work, videoTags needs a serializable List implementation such as
         * ArrayList.
         */
        private String id;
        private String videoName;
        private String videoUrl;
        private String coverImage;
        private String videoDesc;
        private List<String> videoTags;
        private int displayType;
        /**
         * The three counters and the praise, collect and follow flags have setters, so they can be
         * changed in place. Every other field is read-only.
         */
        private int viewCount;
        private int praiseCount;
        private int commentCount;
        private boolean praiseStatus;
        private boolean collectStatus;
        private String scenicId;
        private String scenicName;
        private int scenicAvatar;
        private boolean followScenicStatus;
        private String liveId;
        /**
         * Here liveStatus is a boolean, whereas LivePlayDetailBean.liveStatus is an int that uses
         * 0 and 1.
         */
        private boolean liveStatus;

        public String getId() { return id; }
        public String getVideoName() { return videoName; }
        public String getVideoUrl() { return videoUrl; }
        public String getCoverImage() { return coverImage; }
        public String getVideoDesc() { return videoDesc; }
        public List<String> getVideoTags() { return videoTags; }
        public int getDisplayType() { return displayType; }
        public int getViewCount() { return viewCount; }
        public void setViewCount(int viewCount) { this.viewCount = viewCount; }
        public int getPraiseCount() { return praiseCount; }
        public void setPraiseCount(int praiseCount) { this.praiseCount = praiseCount; }
        public int getCommentCount() { return commentCount; }
        public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
        public boolean isPraiseStatus() { return praiseStatus; }
        public void setPraiseStatus(boolean praiseStatus) { this.praiseStatus = praiseStatus; }
        public boolean isCollectStatus() { return collectStatus; }
        public void setCollectStatus(boolean collectStatus) { this.collectStatus = collectStatus; }
        public String getScenicId() { return scenicId; }
        public String getScenicName() { return scenicName; }
        public int getScenicAvatar() { return scenicAvatar; }
        public boolean isFollowScenicStatus() { return followScenicStatus; }
        public void setFollowScenicStatus(boolean followScenicStatus) { this.followScenicStatus = followScenicStatus; }
        public String getLiveId() { return liveId; }
        public boolean isLiveStatus() { return liveStatus; }
    }
}
