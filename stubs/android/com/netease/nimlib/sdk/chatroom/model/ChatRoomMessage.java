/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;

/**
 * Immutable message apart from its extension, which the service attaches on delivery; time is read
 * from the local clock when the object is built.
 */
public class ChatRoomMessage implements Serializable {
    private final String sessionId, fromAccount, fromNick, content;
    private final MsgTypeEnum msgType;
    private final MsgAttachment attachment;
    private final long time = System.currentTimeMillis();
    private ChatRoomMessageExtension extension;

    public ChatRoomMessage(String sessionId, String fromAccount, String fromNick, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    public String getSessionId() { return sessionId; }
    public String getFromAccount() { return fromAccount; }
    public String getFromNick() { return fromNick; }
    public String getContent() { return content; }
    public MsgTypeEnum getMsgType() { return msgType; }
    public MsgAttachment getAttachment() { return attachment; }
    public long getTime() { return time; }
    public ChatRoomMessageExtension getChatRoomMessageExtension() { return extension; }

    public void setChatRoomMessageExtension(ChatRoomMessageExtension extension) {
        this.extension = extension;
    }
}
