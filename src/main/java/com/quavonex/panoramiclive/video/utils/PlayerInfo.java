/*
 * Holds one page's AliPlayer, the page position it belongs to, its URL and a playing flag that
 * starts as true.
 */
package com.quavonex.panoramiclive.video.utils;

import com.aliyun.player.AliPlayer;

/**
 * 一个页面的播放器及其播放状态（页面停在中间时即开始播放，故默认为播放中）
 */
public class PlayerInfo {
    private String playURL;
    private AliPlayer aliPlayer;
    private int position;
    /**
     * Stays true until setPlaying(false) is called, so a new instance counts as playing before any
     * player state is reported.
     */
    private boolean playing = true;

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public AliPlayer getAliPlayer() {
        return aliPlayer;
    }

    public void setAliPlayer(AliPlayer aliPlayer) {
        this.aliPlayer = aliPlayer;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
