/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/** Sender details the service adds to a message it delivers. */
public class ChatRoomMessageExtension implements Serializable {
    private final String senderNick, senderAvatar;

    public ChatRoomMessageExtension(String senderNick, String senderAvatar) {
        this.senderNick = senderNick;
        this.senderAvatar = senderAvatar;
    }

    public String getSenderNick() { return senderNick; }
    public String getSenderAvatar() { return senderAvatar; }
}
