/*
 * Wraps one AndroidMediaPlayer with a small status field that gates each call. The usual order is
 * init, openRemoteFile, then prepare, after which onPrepared starts playback itself and then tells
 * the outer listener. pause and resume toggle between started and paused. destroy releases the
 * player but keeps the surface, so the next init reattaches it.
 */
package com.quavonex.panoramiclive.util;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 全景播放器：准备好后自动开始播放，销毁后可再次 init；surface 在重建播放器时沿用
 */
public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {
    private static final int STATUS_IDLE = 0, STATUS_PREPARING = 1, STATUS_PREPARED = 2, STATUS_STARTED = 3, STATUS_PAUSED = 4;

    private IMediaPlayer mPlayer;
    private IMediaPlayer.OnPreparedListener mPreparedListener;
    private Surface mSurface;
    private int mStatus = STATUS_IDLE;

    public void init() {
        mStatus = STATUS_IDLE;
        mPlayer = new AndroidMediaPlayer();
        mPlayer.setOnPreparedListener(this);
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /**
     * Requires init to have run, since mPlayer is used here without a null check. An IOException
     * is only printed.
     */
    public void openRemoteFile(String url) {
        try {
            mPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        // Only an idle player is prepared, so a second prepare before destroy and init is ignored.
        if (mPlayer != null && mStatus == STATUS_IDLE) {
            mPlayer.prepareAsync();
            mStatus = STATUS_PREPARING;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mStatus = STATUS_PREPARED;
        start();
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mp);
        }
    }

    private void start() {
        // Pausing is allowed only while started, and resuming only from prepared or paused, so a
        // resume before preparation finishes does nothing.
        if (mPlayer != null && (mStatus == STATUS_PREPARED || mStatus == STATUS_PAUSED)) {
            mPlayer.start();
            mStatus = STATUS_STARTED;
        }
    }

    public void pause() {
        if (mPlayer != null && mStatus == STATUS_STARTED) {
            mPlayer.pause();
            mStatus = STATUS_PAUSED;
        }
    }

    public void resume() {
        start();
    }

    public void destroy() {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
            mPlayer.release();
            mPlayer = null;
        }
        mStatus = STATUS_IDLE;
    }
}
