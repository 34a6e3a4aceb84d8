/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class ChatRoomNotificationAttachment extends NotificationAttachment {
    private final String operator;

    public ChatRoomNotificationAttachment(NotificationType type, String operator) {
        super(type);
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }
}
