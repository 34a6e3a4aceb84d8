package com.aliyun.player.nativeclass;

/*
 * Stands in for the Aliyun player SDK's CacheConfig (not served): the player's local cache
 * settings. MediaPlayer keeps no such cache, so the stand-in player only holds them.
 */
public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
