/* Stand-in for the NetEase NIM SDK (not served): in-process chat service, see NimCore. */
package com.netease.nimlib.sdk.chatroom.constant;

/** NORMAL: fixed members (the stand-in has none); GUEST: the online non-fixed members. */
public enum MemberQueryType {
    NORMAL, GUEST
}
