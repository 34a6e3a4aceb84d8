package com.aliyun.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

/*
 * Stands in for the Aliyun player SDK's AliPlayer (not served): the members the app calls, handed
 * on to android.media.MediaPlayer. Like the SDK, start() may come before the player is prepared:
 * playback then begins once it is.
 */
public class AliPlayer implements IPlayer {
    private static final String TAG = "AliPlayer";
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnPreparedListener onPreparedListener;
    private boolean prepared;
    private boolean startWanted;
    private CacheConfig cacheConfig;
    private ScaleMode scaleMode = ScaleMode.SCALE_TO_FILL;

    AliPlayer(Context context) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (startWanted) {
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "play error " + what + "/" + extra);
            return true;
        });
    }

    public void setDataSource(UrlSource source) {
        try {
            mediaPlayer.setDataSource(source.getUri());
        } catch (Exception e) {
            Log.e(TAG, "bad source " + source.getUri(), e);
        }
    }

    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "prepare", e);
        }
    }

    /**
     * Double taps do not zoom here, unlike PhotoView.
     */
    public void start() {
        startWanted = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        startWanted = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    /** The SDK redraws its last frame on a new surface; MediaPlayer draws on the next frame itself. */
    public void redraw() {
    }

    public void setLoop(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    /**
     * Only stored: nothing is cached, whereas the SDK caches played video in mDir within these
     * limits.
     */
    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    /** Kept only: MediaPlayer fills the TextureView it draws on. */
    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void release() {
        prepared = false;
        startWanted = false;
        mediaPlayer.release();
    }
}
