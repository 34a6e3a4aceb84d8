/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/**
 * Immutable member record whose enterTime is read from the local clock when the object is built.
 */
public class ChatRoomMember implements Serializable {
    private final String roomId, account, nick, avatar;
    private final long enterTime;

    public ChatRoomMember(String roomId, String account, String nick, String avatar) {
        this.roomId = roomId;
        this.account = account;
        this.nick = nick;
        this.avatar = avatar;
        this.enterTime = System.currentTimeMillis();
    }

    public String getRoomId() { return roomId; }
    public String getAccount() { return account; }
    public String getNick() { return nick; }
    public String getAvatar() { return avatar; }
    public long getEnterTime() { return enterTime; }
}
