/*
 * Describes one live stream together with its scenic spot, media addresses, view count, status
 * codes and current weather. It implements Serializable, so the whole object, nested WeatherInfo
 * included, can travel between screens in an Intent or Bundle.
 */
package com.quavonex.panoramiclive.bean;

import java.io.Serializable;

/**
 * 直播详情：播放器之间以 "detailBean" 传递
 */
public class LivePlayDetailBean implements Serializable {
    private String id;
    private String roomId;
    private String scenicId;
    private String scenicName;
    private String liveName;
    private String headImage;
    private String coverImage;
    private String liveDesc;
    private String liveUrlRtmp;
    private String voiceUrl;
    /**
     * All fields are read-only here, so a changed view count or status needs a fresh instance.
     */
    private int viewCount;
    /** 0 停播，1 直播中 */
    private int liveStatus;
    /** 0 平面直播，其余为全景 */
    private int liveType;
    /** 1 平铺式，2 圆形式 */
    private int displayType;
    /**
     * WeatherInfo must stay Serializable too, because Java serialization walks every non-transient
     * field and throws NotSerializableException on any field that is not.
     */
    private WeatherInfo weatherInfo;

    public String getId() { return id; }
    public String getRoomId() { return roomId; }
    public String getScenicId() { return scenicId; }
    public String getScenicName() { return scenicName; }
    public String getLiveName() { return liveName; }
    public String getHeadImage() { return headImage; }
    public String getCoverImage() { return coverImage; }
    public String getLiveDesc() { return liveDesc; }
    public String getLiveUrlRtmp() { return liveUrlRtmp; }
    public String getVoiceUrl() { return voiceUrl; }
    public int getViewCount() { return viewCount; }
    public int getLiveStatus() { return liveStatus; }
    public int getLiveType() { return liveType; }
    public int getDisplayType() { return displayType; }
    public WeatherInfo getWeatherInfo() { return weatherInfo; }

    public static class WeatherInfo implements Serializable {
        private String condition;
        private String temp;

        public String getCondition() { return condition; }
        public String getTemp() { return temp; }
    }
}
