/*
 * Holds four message fields and serializes them for the messaging SDK as one JSON object nested
 * under a data key.
 */
package com.quavonex.panoramiclive.nim;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祈福/送花/助力消息的附件：{"data":{"content","nickName","avatar","present"}}
 */
public class GuessAttachment implements MsgAttachment {
    private int present;
    private String content;
    private String nickName;
    private String avatar;

    public GuessAttachment(int present, String content, String nickName, String avatar) {
        this.present = present;
        this.content = content;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            data.put("content", content);
            data.put("nickName", nickName);
            data.put("avatar", avatar);
            data.put("present", present);
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
