/*
 * Stand-in for the NetEase NIM SDK (not served): the chat service and this app's client of it, in
 * process. The client logs in to IM (any non-empty account and token), enters rooms as a member
 * (dependent mode, after login) or over a room link (independent mode, anonymous without an
 * account), sends text and custom messages, and hears the other members' messages and the room's
 * notifications (member in / exit, room closed). Rooms exist once someone enters them; a closed room
 * is gone. Other members are driven from here the way the service would (memberEnter, memberSend,
 * closeRoom). Every callback and event runs later on the main thread, as the SDK delivers them.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NimCore {
    static final int OK = 200, WRONG_PASSWORD = 302, NOT_FOUND = 404, LOCAL_ERROR = 1000,
            IM_NOT_LOGGED_IN = 13001, ROOM_STATUS = 13002;

    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;
    private static final Map<UserInfoFieldEnum, Object> userInfo = new HashMap<>();
    private static int anonymous;
    /** roomId -> account -> online member. */
    private static final Map<String, LinkedHashMap<String, ChatRoomMember>> rooms = new HashMap<>();
    private static final Set<String> closedRooms = new HashSet<>();
    /** This client's membership per room, and whether it came in over an independent link. */
    private static final Map<String, ChatRoomMember> joined = new HashMap<>();
    private static final Set<String> independent = new HashSet<>();
    private static final Map<String, Integer> enterErrors = new HashMap<>();

    static final List<Observer<StatusCode>> authObservers = new ArrayList<>();
    public static final List<Observer<List<ChatRoomMessage>>> messageObservers = new ArrayList<>();
    public static final List<Observer<ChatRoomStatusChangeData>> roomStatusObservers = new ArrayList<>();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void notify(final List<Observer<T>> list, final T event) {
        for (final Observer<T> o : new ArrayList<>(list)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (list.contains(o)) {
                        o.onEvent(event);
                    }
                }
            });
        }
    }

    public static <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static void observeAuthStatus(Observer<StatusCode> observer, boolean register) {
        observe(authObservers, observer, register);
        if (register && observer != null) {
            notify(Collections.singletonList(observer), status);
        }
    }

    private static void setStatus(StatusCode s) {
        status = s;
        notify(authObservers, s);
    }

    // ---- IM login ----

    public static InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new InvocationFuture<>(WRONG_PASSWORD, null);
        }
        account = info.getAccount();
        // Both states are set before login returns; the SDK reaches LOGINED only after the server
        // answers.
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        return new InvocationFuture<>(OK, info);
    }

    public static void logout() {
        exitAll(false);
        account = null;
        userInfo.clear();
        setStatus(StatusCode.UNLOGIN);
    }

    public static InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        if (status != StatusCode.LOGINED) {
            return new InvocationFuture<>(IM_NOT_LOGGED_IN, null);
        }
        userInfo.putAll(fields);
        return new InvocationFuture<>(OK, null);
    }

    // ---- rooms ----

    public static InvocationFuture<EnterChatRoomResultData> enter(EnterChatRoomData data) {
        String roomId = data.getRoomId();
        String acc;
        if (closedRooms.contains(roomId)) {
            enterErrors.put(roomId, NOT_FOUND);
            return new InvocationFuture<>(NOT_FOUND, null);
        }
        if (data.isIndependentMode()) {
            List<String> links = data.getIndependentModeCallback().getChatRoomLinkAddresses(roomId, data.getAccount());
            if (links == null || links.isEmpty()) {
                return new InvocationFuture<>(LOCAL_ERROR, null);
            }
            acc = data.getAccount() != null ? data.getAccount() : "anonymous" + (++anonymous);
        } else if (status != StatusCode.LOGINED) {
            enterErrors.put(roomId, IM_NOT_LOGGED_IN);
            return new InvocationFuture<>(IM_NOT_LOGGED_IN, null);
        } else {
            acc = account;
        }
        // One membership per room for this client: entering again replaces it.
        exit(roomId);
        ChatRoomMember member = new ChatRoomMember(roomId, acc, data.getNick(), data.getAvatar());
        room(roomId).put(acc, member);
        joined.put(roomId, member);
        if (data.isIndependentMode()) {
            independent.add(roomId);
        }
        enterErrors.remove(roomId);
        notify(roomStatusObservers, new ChatRoomStatusChangeData(roomId, StatusCode.LOGINED));
        return new InvocationFuture<>(OK, new EnterChatRoomResultData(roomId, member));
    }

    private static LinkedHashMap<String, ChatRoomMember> room(String roomId) {
        LinkedHashMap<String, ChatRoomMember> r = rooms.get(roomId);
        if (r == null) {
            r = new LinkedHashMap<>();
            rooms.put(roomId, r);
        }
        return r;
    }

    public static void exit(String roomId) {
        ChatRoomMember me = joined.remove(roomId);
        independent.remove(roomId);
        if (me != null && rooms.containsKey(roomId)) {
            rooms.get(roomId).remove(me.getAccount());
        }
    }

    public static void exitAll(boolean independentOnes) {
        for (String roomId : new ArrayList<>(joined.keySet())) {
            if (independent.contains(roomId) == independentOnes) {
                exit(roomId);
            }
        }
    }

    public static int enterErrorCode(String roomId) {
        Integer code = enterErrors.get(roomId);
        return code == null ? 0 : code;
    }

    /** GUEST: the online non-fixed members, newest first; the stand-in keeps no fixed members. */
    public static InvocationFuture<List<ChatRoomMember>> members(String roomId, MemberQueryType type, int limit) {
        if (!rooms.containsKey(roomId)) {
            return new InvocationFuture<>(NOT_FOUND, null);
        }
        List<ChatRoomMember> list = new ArrayList<>();
        if (type == MemberQueryType.GUEST) {
            list.addAll(rooms.get(roomId).values());
            Collections.reverse(list);
        }
        return new InvocationFuture<>(OK, list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list);
    }

    // ---- messages ----

    public static ChatRoomMessage outgoing(String roomId, MsgTypeEnum type, String content, MsgAttachment attachment) {
        ChatRoomMember me = joined.get(roomId);
        return new ChatRoomMessage(roomId, me != null ? me.getAccount() : account, me != null ? me.getNick() : null, type, content, attachment);
    }

    public static InvocationFuture<Void> send(ChatRoomMessage message) {
        if (!joined.containsKey(message.getSessionId())) {
            return new InvocationFuture<>(LOCAL_ERROR, null);
        }
        // The other members of the room are all outside this process: nothing here hears it.
        return new InvocationFuture<>(OK, null);
    }

    private static void deliver(ChatRoomMessage message) {
        if (joined.containsKey(message.getSessionId())) {
            notify(messageObservers, Collections.singletonList(message));
        }
    }

    private static void notice(String roomId, NotificationType type, String operator) {
        deliver(new ChatRoomMessage(roomId, operator, null, MsgTypeEnum.notification, null, new ChatRoomNotificationAttachment(type, operator)));
    }

    // ---- the service side: other members and the room's owner ----

    /** Another member enters the room; this client, if in the room, hears of it. */
    public static void memberEnter(String roomId, String account, String nick, String avatar) {
        if (closedRooms.contains(roomId)) {
            throw new IllegalStateException("room closed: " + roomId);
        }
        room(roomId).put(account, new ChatRoomMember(roomId, account, nick, avatar));
        notice(roomId, NotificationType.ChatRoomMemberIn, account);
    }

    /** A member who entered with memberEnter sends text (attachment null) or a custom message. */
    public static ChatRoomMessage memberSend(String roomId, String account, String text, MsgAttachment attachment) {
        ChatRoomMember m = rooms.containsKey(roomId) ? rooms.get(roomId).get(account) : null;
        if (m == null) {
            throw new IllegalStateException(account + " is not in " + roomId);
        }
        ChatRoomMessage message = new ChatRoomMessage(roomId, account, m.getNick(),
                attachment == null ? MsgTypeEnum.text : MsgTypeEnum.custom, text, attachment);
        message.setChatRoomMessageExtension(new ChatRoomMessageExtension(m.getNick(), m.getAvatar()));
        deliver(message);
        return message;
    }

    /** Closes the room: its members hear the close and are put out (enter error 13002). */
    public static void closeRoom(String roomId) {
        // The notice goes out before this client's membership is dropped, because deliver only
        // passes messages for joined rooms.
        notice(roomId, NotificationType.ChatRoomClose, null);
        rooms.remove(roomId);
        closedRooms.add(roomId);
        if (joined.remove(roomId) != null) {
            independent.remove(roomId);
            enterErrors.put(roomId, ROOM_STATUS);
            notify(roomStatusObservers, new ChatRoomStatusChangeData(roomId, StatusCode.UNLOGIN));
        }
    }

    public static List<ChatRoomMember> onlineMembers(String roomId) {
        return rooms.containsKey(roomId) ? new ArrayList<>(rooms.get(roomId).values()) : new ArrayList<ChatRoomMember>();
    }

    public static StatusCode status() {
        return status;
    }

    /** Forgets everything (a fresh service and client), e.g. between tests. */
    public static void reset() {
        status = StatusCode.UNLOGIN;
        account = null;
        anonymous = 0;
        for (Map<?, ?> m : new Map<?, ?>[]{userInfo, rooms, joined, enterErrors}) {
            m.clear();
        }
        closedRooms.clear();
        independent.clear();
        authObservers.clear();
        messageObservers.clear();
        roomStatusObservers.clear();
    }

    private NimCore() {
    }
}
