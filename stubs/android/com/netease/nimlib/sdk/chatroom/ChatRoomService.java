/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.chatroom.constant.ChatRoomModeEnum;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.List;

/**
 * Forwards each call to NimCore. enterChatRoomEx ignores retryCount, sendMessage ignores resend
 * and fetchRoomMembers ignores time, which the real SDK uses for enter retries, resends and
 * paging.
 */
public class ChatRoomService {
    public InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return NimCore.enter(data);
    }

    public void exitChatRoom(String roomId) {
        NimCore.exit(roomId);
    }

    public void exitChatRooms(ChatRoomModeEnum mode) {
        NimCore.exitAll(mode == ChatRoomModeEnum.INDEPENDENT);
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        return NimCore.send(message);
    }

    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time, int limit) {
        return NimCore.members(roomId, type, limit);
    }

    public int getEnterErrorCode(String roomId) {
        return NimCore.enterErrorCode(roomId);
    }
}
