package com.aliyun.player;

import android.content.Context;

/*
 * Stands in for the Aliyun player SDK's AliPlayerFactory (not served): makes an AliPlayer that
 * plays through android.media.MediaPlayer.
 */
public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }
}
