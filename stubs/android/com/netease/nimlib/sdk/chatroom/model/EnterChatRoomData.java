/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

public class EnterChatRoomData implements Serializable {
    private final String roomId;
    private String nick, avatar, independentAccount, independentToken;
    private transient ChatRoomIndependentCallback independentCallback;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public void setNick(String nick) { this.nick = nick; }
    public void setAvatar(String avatar) { this.avatar = avatar; }

    /** Independent mode: the room is entered over its own link, without an IM login; no account = anonymous. */
    public void setIndependentMode(ChatRoomIndependentCallback callback, String account, String token) {
        this.independentCallback = callback;
        this.independentAccount = account;
        this.independentToken = token;
    }

    public String getRoomId() { return roomId; }
    public String getNick() { return nick; }
    public String getAvatar() { return avatar; }
    public boolean isIndependentMode() { return independentCallback != null; }
    public ChatRoomIndependentCallback getIndependentModeCallback() { return independentCallback; }
    public String getAccount() { return independentAccount; }
    public String getToken() { return independentToken; }
}
