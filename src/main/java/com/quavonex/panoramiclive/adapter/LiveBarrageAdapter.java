/*
 * RecyclerView adapter for live-room chat messages: each row shows the sender's nickname in a
 * coloured span, followed by the message text, built as HTML.
 */
package com.quavonex.panoramiclive.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.quavonex.panoramiclive.R;

import java.util.List;

/**
 * 直播间聊天列表：昵称：内容
 */
public class LiveBarrageAdapter extends RecyclerView.Adapter<LiveBarrageAdapter.ViewHolder> {
    private Context context;
    private List<ChatRoomMessage> list;

    public LiveBarrageAdapter(Context context, List<ChatRoomMessage> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_barrage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatRoomMessage message = list.get(position);
        // 收到的消息昵称在扩展里，自己发的消息用 fromNick
        String nick = message.getChatRoomMessageExtension() == null ? message.getFromNick() : message.getChatRoomMessageExtension().getSenderNick();
        // The nickname and the content are both HTML-escaped before being wrapped in the font tag,
        // so any markup inside a message shows as plain text. String.valueOf turns a null nickname
        // or content into the text null instead of throwing. For example, nick A with content
        // <b>hi</b> renders as A： in colour 00dcff, followed by the literal text <b>hi</b>.
        holder.content.setText(Html.fromHtml("<font color=\"#00dcff\">" + TextUtils.htmlEncode(String.valueOf(nick)) + "：</font>" + TextUtils.htmlEncode(String.valueOf(message.getContent()))));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
        }
    }
}
