/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;

public class ChatRoomServiceObserver {
    /** Messages of every room this client is in, from the other members. */
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        NimCore.observe(NimCore.messageObservers, observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        NimCore.observe(NimCore.roomStatusObservers, observer, register);
    }
}
