package com.quavonex.panoramiclive.ijk.widget;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * VideoPlayer 的播放回调
 */
public interface VideoListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
}
