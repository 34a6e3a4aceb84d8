/*
 * Plays a stream or file onto a SurfaceView that fills this layout, wrapping one
 * AndroidMediaPlayer at a time. Callers set the listener and path, then call load, which builds a
 * fresh player and prepares it asynchronously. Starting playback is left to the caller, for
 * instance once onPrepared arrives. The SurfaceHolder callbacks keep the current holder in a
 * field, so the display gets attached whichever happens first, surface creation or load.
 */
package com.quavonex.panoramiclive.ijk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 平面直播播放器：SurfaceView 显示画面，load() 每次新建播放器并替换旧的
 */
public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private IMediaPlayer mMediaPlayer;
    /**
     * Read only inside load, so a listener set afterwards reaches the next player, not the current
     * one.
     */
    private VideoListener listener;
    private String mPath;
    private SurfaceHolder holder;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void load() throws IOException {
        // Releasing first means repeated load calls never leave two players alive at once.
        release();
        mMediaPlayer = new AndroidMediaPlayer();
        if (listener != null) {
            mMediaPlayer.setOnPreparedListener(listener);
            mMediaPlayer.setOnBufferingUpdateListener(listener);
            mMediaPlayer.setOnCompletionListener(listener);
            mMediaPlayer.setOnErrorListener(listener);
            mMediaPlayer.setOnInfoListener(listener);
            mMediaPlayer.setOnSeekCompleteListener(listener);
            mMediaPlayer.setOnVideoSizeChangedListener(listener);
        }
        // The holder is null until surfaceCreated runs; in that case surfaceCreated attaches the
        // display later.
        if (holder != null) {
            mMediaPlayer.setDisplay(holder);
        }
        mMediaPlayer.setDataSource(mPath);
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder and detaching the display stops the player drawing to a destroyed
        // surface; the player itself is not released here.
        holder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
