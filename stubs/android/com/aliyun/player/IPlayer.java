package com.aliyun.player;

/*
 * Stands in for the Aliyun player SDK's IPlayer (com.aliyun.player, not served): only the members
 * the app calls; the work is handed on to android.media.MediaPlayer by AliPlayer.
 */
public interface IPlayer {

    enum ScaleMode {
        SCALE_ASPECT_FIT, SCALE_TO_FILL
    }

    interface OnPreparedListener {
        void onPrepared();
    }
}
