/*
 * Plays a panoramic live stream on an OpenGL surface and runs the chat room, voice track and
 * server calls around it. An MDVRLibrary draws the video of an IJK player wrapper, a separate
 * MediaPlayer loops a voice track, a NIM chat room feeds a portrait comment list and a landscape
 * barrage, and HTTP calls cover follow, favourite and the other streams of the same scenic spot.
 * initViews builds the VR view and registers the network receiver, initData reads the detail bean
 * from the intent and starts the video, the login observer and the requests, and every HTTP answer
 * returns to onSuccess, which branches on OKHttp.getCurReqUrl. The fields loginStatus,
 * isJoinChatRoom, isPortrait and register steer sending, leaving and layout, and releaseAll with
 * onDestroy tears the pieces down.
 */
package com.quavonex.panoramiclive.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360DirectorFactory;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.BarrelDistortionConfig;
import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDPinchConfig;
import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.LiveBarrageAdapter;
import com.quavonex.panoramiclive.adapter.LiveScenicSpotListAdapter;
import com.quavonex.panoramiclive.bean.LivePlayDetailBean;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.danmu.adapter.AdapterListener;
import com.quavonex.panoramiclive.danmu.adapter.BarrageAdapter;
import com.quavonex.panoramiclive.danmu.ui.BarrageView;
import com.quavonex.panoramiclive.dialog.LiveShareDialog;
import com.quavonex.panoramiclive.dialog.PrayDialog;
import com.quavonex.panoramiclive.dialog.ReportDialog;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.nim.GuessAttachment;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.CustomProjectionFactory;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.MediaPlayerWrapper;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.video.utils.NumUtils;
import com.quavonex.panoramiclive.video.utils.SoftKeyBoardListener;
import com.quavonex.panoramiclive.weight.AutoPollRecyclerView;
import com.quavonex.panoramiclive.weight.CircleImageView;
import com.quavonex.panoramiclive.weight.HorizontalListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.ChatRoomModeEnum;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomIndependentCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 全景直播
 */
public class PanoramicLivePlayActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * True in the portrait layout. It decides whether incoming text also goes to the landscape
     * barrage, whether keyboard events resize the spacer views, and which branch the change
     * buttons take.
     */
    private boolean isPortrait = true;
    private GLSurfaceView gl_view;
    private LivePlayDetailBean detailBean;
    private LinearLayout topLine, btnLine, litsViewLine, userMsg, recyclerViewLine;
    private TextView openTextView;
    private EditText editText, editText2;
    private ImageView share, sendBtn, closeBtn, pray, report, change, change2, collect, sendBtn2;
    private RelativeLayout prayRelativeLayout;
    private CircleImageView headImage;
    private TextView scenicName, follow, playVoice, viewCount;
    private ImageView tranBGImage, yd_logo;
    private HorizontalListView listView;
    private LinearLayout followLine, line1, line2, emptyView, linearLayout3, cleanLine, changeLine, collectLine;
    /**
     * topLine's top padding as the layout declares it, read once in initViews. Portrait sets the
     * padding to this base plus the status-bar height and landscape sets it back to the base, so
     * repeated rotations never add the height twice.
     */
    private int paddingTop;
    /**
     * The latest prayer dialog. Keyboard callbacks resize its spacer, and change() dismisses it
     * when the orientation flips.
     */
    private PrayDialog dialog;
    private TextView weather;
    private ReportDialog reportDialog;
    /**
     * Follow state from the server, flipped by a successful follow. Every exit that sets result 1
     * hands it back to the caller as "isFollowScenicStatus".
     */
    private boolean isFollowScenicStatus;
    private LiveShareDialog shareDialog;
    /**
     * Voice-track player, separate from the video player. initMediaPlayer fills it once the video
     * is prepared, and releaseAll stops it and sets it to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True while the chat-room observers are registered. It is passed as the register argument to
     * every registering observe call and flipped to false just before the unregistering calls, so
     * those calls must come after the flip.
     */
    private boolean register = true;
    private GetImBroadcastReceiver getImBroadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * isFirstget is false until the first connectivity broadcast, netType holds the last tracked
     * network type (-1 for none), and netIsChange marks a type change until the next successful
     * joinRoom clears it.
     */
    private boolean isFirstget;
    private int netType;
    private boolean netIsChange = false;
    private AutoPollRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LiveBarrageAdapter barrageAdapter;
    /**
     * Streams of the same scenic spot from getLivesByScenicId, shown by listView; a click on the
     * list picks the next stream from here.
     */
    private List<LivePlayDetailBean> livePlayDetailBeans = new ArrayList<>();
    /**
     * Text comments for the portrait list. barrageAdapter shares this list, so clearing it and
     * notifying empties that view.
     */
    private List<ChatRoomMessage> messages = new ArrayList<>();
    private LiveScenicSpotListAdapter adapter;
    /**
     * isDestory keeps releaseAll from running twice, once on a room switch and again in onDestroy.
     * isClean is true while the overlay controls are hidden by cleanLine.
     */
    private boolean isDestory, isClean;
    /**
     * Guest member count from the last fetchRoomMembers result; it replaces the view count shown
     * from the bean.
     */
    private int initMember;
    /**
     * Set by SoftKeyBoardListener; rotation and dialog dismissal read it to decide whether to hide
     * the keyboard.
     */
    private boolean keyBoardIsShow;
    /**
     * Adapter of the landscape barrage. Custom gift messages are added in both orientations, text
     * only while not in portrait.
     */
    private BarrageAdapter<ChatRoomMessage> mAdapter;
    private BarrageView barrageView;
    /**
     * The last shown message's text and sender, with time as the moment it was shown, used to drop
     * an identical repeat from the same account within 2000 ms.
     */
    private String befroeMsgStr, beforeMsgFrom;
    private long time;
    /**
     * Favourite state of the current stream from getCollectStatus. The collect answer reads it to
     * pick the toast and animation, then flips it.
     */
    private boolean status;
    private MDVRLibrary mVRLibrary;
    private MediaPlayerWrapper mMediaPlayerWrapper = new MediaPlayerWrapper();
    /**
     * Height of gl_view after its first layout. change(1) gives it back to the view when returning
     * to portrait; it is 0 until the posted runnable in initViews has run.
     */
    private int playerHeight;
    /**
     * True after a room entry succeeds. Each leave path uses it to choose exitChatRoom by id over
     * exitChatRooms(DEPENDENT), and then clears it.
     */
    private boolean isJoinChatRoom;
    /**
     * 0 until a login lands, 1 after an account login, 2 after a guest entry. The send paths retry
     * the login on 0, refuse on 2, and send only otherwise when the room is joined.
     */
    private int loginStatus;
    /**
     * The screen's login-status observer (initData) and the one the last send registered. Each
     * send replaces its predecessor; releaseAll unregisters both.
     */
    private Observer<StatusCode> loginObserver, sendLoginObserver;

    /**
     * Reacts to a "login_success" broadcast. It reloads the cached user, leaves the current room,
     * asks again for follow and favourite status, and logs in again, which ends in joinRoom or in
     * guest entry.
     */
    class GetImBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login_success")) {
                userInfo = (UserInfo) DataCache.get("userInfo", new UserInfo());
                if (isJoinChatRoom) {
                    // The room is left before the new login so that it is entered again under the
                    // new identity.
                    NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                } else {
                    NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
                }
                isJoinChatRoom = false;
                getFollowStatus();
                getCollectStatus();
                loginNetease();
            }
        }
    }

    /**
     * Binds a custom gift message from the "data" object of its attachment JSON: content,
     * nickName, avatar URL, and present 0, 1 or 2 picking one of three icons. Any other present
     * value leaves the icon as it was.
     */
    class PrayViewHolder extends BarrageAdapter.BarrageViewHolder<ChatRoomMessage> {
        private TextView mContent;
        private TextView userName;
        private RelativeLayout relativeLayout1;
        private RelativeLayout relativeLayout2;
        private ImageView imageView2;
        private ImageView imageView;

        public PrayViewHolder(View itemView) {
            super(itemView);
            imageView2 = itemView.findViewById(R.id.imageView2);
            imageView = itemView.findViewById(R.id.imageView);
            userName = itemView.findViewById(R.id.userName);
            mContent = itemView.findViewById(R.id.content);
            relativeLayout1 = itemView.findViewById(R.id.relativeLayout1);
            relativeLayout2 = itemView.findViewById(R.id.relativeLayout2);
        }

        @Override
        protected void onBind(ChatRoomMessage item) {
            try {
                // If the attachment has no "data" object, jsonObject is null, the next call
                // throws, and the catch skips the rest of the binding; the resize after the try
                // still runs.
                JSONObject jsonObject = new JSONObject(item.getAttachment().toJson(false)).optJSONObject("data");
                mContent.setText(jsonObject.optString("content"));
                userName.setText(jsonObject.optString("nickName"));
                Glide.with(context).load(jsonObject.optString("avatar")).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(imageView);
                mContent.setText(jsonObject.optString("content"));
                int present = jsonObject.optInt("present");
                if (present == 0) {
                    imageView2.setImageResource(R.mipmap.qifu);
                } else if (present == 1) {
                    imageView2.setImageResource(R.mipmap.songhua);
                } else if (present == 2) {
                    imageView2.setImageResource(R.mipmap.zhuli);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getWidth and getHeight measure unconstrained, so relativeLayout1 gets its natural
            // size widened by the gift icon plus 20 px. For example, 180 px of content and a 40 px
            // icon give a 240 px wide item.
            System.out.println(getWidth(relativeLayout1) + "-----" + getHeight(relativeLayout1));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getWidth(relativeLayout1) + getWidth(imageView2) + 20, getHeight(relativeLayout1));
            relativeLayout1.setLayoutParams(linearParams);
        }
    }

    /**
     * Binds a plain text comment as "nick：content" with the nick in cyan. Both parts are
     * HTML-escaped before they go into the markup.
     */
    class TextViewHolder extends BarrageAdapter.BarrageViewHolder<ChatRoomMessage> {
        private TextView mContent;
        private LinearLayout linearLayout;

        public TextViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            mContent = itemView.findViewById(R.id.content);
        }

        @Override
        protected void onBind(ChatRoomMessage item) {
            // 昵称和内容来自用户，转义后再拼接 HTML
            String content = TextUtils.htmlEncode(String.valueOf(item.getContent()));
            mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + TextUtils.htmlEncode(String.valueOf(item.getFromNick())) + "：</font>" + content));
            // The nick comes from the message extension's sender nick when there is an extension,
            // otherwise from getFromNick.
            if (item.getChatRoomMessageExtension() == null) {
                mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + TextUtils.htmlEncode(String.valueOf(item.getFromNick())) + "：</font>" + content));
            } else {
                mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + TextUtils.htmlEncode(String.valueOf(item.getChatRoomMessageExtension().getSenderNick())) + "：</font>" + content));
            }
            System.out.println(getWidth(linearLayout) + "-----" + getHeight(linearLayout));
            // The row is fixed to its measured natural size so that the barrage lays it out at the
            // width of its text.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getWidth(linearLayout), getHeight(linearLayout));
            linearLayout.setLayoutParams(linearParams);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_panoramic_live_play);
        // The window stays awake while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews() {
        // netReceiver is registered here, before any data loads; onDestroy or a stream hand-off
        // unregisters it.
        initReceiver();
        viewCount = findViewById(R.id.viewCount);
        headImage = findViewById(R.id.headImage);
        scenicName = findViewById(R.id.scenicName);
        tranBGImage = findViewById(R.id.tranBGImage);
        gl_view = findViewById(R.id.gl_view);
        yd_logo = findViewById(R.id.yd_logo);
        userMsg = findViewById(R.id.userMsg);
        share = findViewById(R.id.share);
        report = findViewById(R.id.report);
        followLine = findViewById(R.id.followLine);
        follow = findViewById(R.id.follow);
        topLine = findViewById(R.id.topLine);
        // The base padding is kept before the status-bar height is added, so later orientation
        // changes can rebuild it.
        paddingTop = topLine.getPaddingTop();
        topLine.setPadding(topLine.getPaddingLeft(), paddingTop + getStatusBarHeight(), topLine.getPaddingRight(), topLine.getPaddingBottom());
        change = findViewById(R.id.change);
        changeLine = findViewById(R.id.changeLine);
        change2 = findViewById(R.id.change2);
        closeBtn = findViewById(R.id.closeBtn);
        litsViewLine = findViewById(R.id.litsViewLine);
        listView = findViewById(R.id.listView);
        recyclerViewLine = findViewById(R.id.recyclerViewLine);
        recyclerView = findViewById(R.id.recyclerView);
        line1 = findViewById(R.id.line1);
        editText = findViewById(R.id.editText);
        weather = findViewById(R.id.weather);
        pray = findViewById(R.id.pray);
        cleanLine = findViewById(R.id.cleanLine);
        openTextView = findViewById(R.id.openTextView);
        collectLine = findViewById(R.id.collectLine);
        collect = findViewById(R.id.collect);
        playVoice = findViewById(R.id.playVoice);
        line2 = findViewById(R.id.line2);
        editText2 = findViewById(R.id.editText2);
        sendBtn = findViewById(R.id.sendBtn);
        prayRelativeLayout = findViewById(R.id.prayRelativeLayout);
        emptyView = findViewById(R.id.emptyView);
        linearLayout3 = findViewById(R.id.linearLayout3);
        barrageView = findViewById(R.id.barrage);
        // The barrage view gets its context before initBarrage sets its options and adapter.
        barrageView.setContext(context);
        // The library is built on gl_view, so that view must be found first. Touch mode replaces
        // the motion mode set in createVRLibrary.
        mVRLibrary=createVRLibrary();
        mVRLibrary.switchInteractiveMode(this, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
        mVRLibrary.setTouchPickListener(new MDVRLibrary.ITouchPickListener2() {
            @Override
            public void onHotspotHit(MDHitEvent hitEvent) {
                System.out.println("1111111111");
            }
        });
        btnLine = findViewById(R.id.btnLine);
        sendBtn2 = findViewById(R.id.sendBtn2);
        // Posting defers the read until after layout, when getHeight returns the real height of
        // the player in portrait.
        gl_view.post(new Runnable() {
            @Override
            public void run() {
                playerHeight = gl_view.getHeight();
            }
        });
        // Send action of the keyboard for editText. Empty text returns false and leaves the action
        // to the input method; every other case consumes it.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = editText.getText().toString().trim();
                    if (text.length() == 0) {
                        return false;
                    }
                    // Gate order: loginStatus 0 retries the login and asks the user to try again,
                    // 2 means guest mode and cannot send, no joined room means entry failed; only
                    // after these are the field cleared, the keyboard hidden and the text sent.
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    } else if (!isJoinChatRoom) {
                        ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    } else {
                        editText.setText("");
                        hideKeyboard();
                        sendText(text);
                    }
                    return true;
                }
                return false;
            }
        });
        // sendBtn2 is tinted blue while editText holds text; a filter colour of 0 removes the
        // tint.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    sendBtn2.setColorFilter(Color.parseColor("#2EA0FF"));//设置图片颜色
                } else {
                    sendBtn2.setColorFilter(0);//设置图片颜色
                }
            }
        });
        // The same tint rule links editText2 to sendBtn.
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    sendBtn.setColorFilter(Color.parseColor("#2EA0FF"));//设置图片颜色
                } else {
                    sendBtn.setColorFilter(0);//设置图片颜色
                }
            }
        });
    }

    /**
     * Accessor that the player listeners use to reach the VR library.
     */
    public MDVRLibrary getVRLibrary() {
        return mVRLibrary;
    }

    /**
     * Runs from the video's prepared listener and starts the voice track. loadSuccess must be set
     * before closeMyDialog, because the loading dialog's dismiss listener finishes the screen
     * while it is false.
     */
    public void cancelBusy() {
        initMediaPlayer(detailBean.getVoiceUrl());
        loadSuccess = true;
        closeMyDialog();
    }

    @Override
    public void initListeners() {
        collectLine.setOnClickListener(this);
        pray.setOnClickListener(this);
        change.setOnClickListener(this);
        change2.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        sendBtn2.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        cleanLine.setOnClickListener(this);
        report.setOnClickListener(this);
        playVoice.setOnClickListener(this);
        userMsg.setOnClickListener(this);
        //得到屏幕的宽和高
        getScreenWidthAndHeight();
        //创建一个监听软键盘状态的监听器SoftKeyBoardListener
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {//软件盘显示
                // Heights above screen height minus screen width minus 100 are ignored. On a 1920
                // x 1080 screen the limit is 740, so a 700 px keyboard is handled and a 900 px one
                // is not.
                if (height > mScreenHeight - mScreenWidth - 100) {
                    return;
                }
                keyBoardIsShow = true;
                // Only portrait resizes anything. The spacer takes the keyboard height in the
                // prayer dialog, the report dialog, or the main screen, whichever is showing
                // first; on the main screen line1 also gives way to line2 and editText2 takes
                // focus.
                if (isPortrait) {
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.getEmptyView().setLayoutParams(linearParams);
                    } else if (reportDialog != null && reportDialog.isShowing()) {
                        reportDialog.getEmptyView().setLayoutParams(linearParams);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.INVISIBLE);
                        editText2.setFocusable(true);
                        editText2.requestFocus();
                        emptyView.setLayoutParams(linearParams);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {//软件盘隐藏
                // Hiding always restores line1 and drops line2. In portrait every spacer goes back
                // to height 0.
                keyBoardIsShow = false;
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                if (isPortrait) {
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    emptyView.setLayoutParams(linearParams);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.getEmptyView().setLayoutParams(linearParams);
                    }
                    if (reportDialog != null && reportDialog.isShowing()) {
                        reportDialog.getEmptyView().setLayoutParams(linearParams);
                    }
                }
            }
        });
        // Switching streams from the list. Stopped streams (liveStatus 0) are refused with a
        // toast, and other streams are handed to another activity or switched in place.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (livePlayDetailBeans.get(position).getLiveStatus() == 0) {
                    ToastUtils.shortToast(context, "直播间已停播···");
                    return;
                }
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                // A stream with the same RTMP URL as the current one only moves the highlight;
                // nothing restarts.
                if (detailBean.getLiveUrlRtmp().equals(livePlayDetailBeans.get(position).getLiveUrlRtmp())) {
                    return;
                }
                // liveType 0 and displayType 2 streams open in other activities. This screen
                // releases everything first and sets isDestory so that onDestroy does not release
                // again, drops the network receiver, and unregisters the chat observers before
                // finishing.
                if (livePlayDetailBeans.get(position).getLiveType() == 0) {
                    if (!isDestory) {
                        releaseAll();
                        isDestory = true;
                    }
                    if (netReceiver != null) {
                        unregisterReceiver(netReceiver);
                        netReceiver = null;
                    }
                    // register is flipped first because the unregistering calls pass its value as
                    // the register argument.
                    if (register) {
                        register = !register;
                        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
                        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
                    }
                    startActivityForResult(new Intent(context, PanoramicLivePlay3Activity.class).putExtra("detailBean", livePlayDetailBeans.get(position)), 1);
                    finish();
                } else {
                    if (livePlayDetailBeans.get(position).getDisplayType() == 2) {
                        if (!isDestory) {
                            releaseAll();
                            isDestory = true;
                        }
                        if (netReceiver != null) {
                            unregisterReceiver(netReceiver);
                            netReceiver = null;
                        }
                        if (register) {
                            register = !register;
                            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
                            NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
                        }
                        startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", livePlayDetailBeans.get(position)), 1);
                        finish();
                    } else {
                        // In-place switch: leave the old room, swap the bean, rebuild the header,
                        // enter the new room as guest or account, empty the comment list, restart
                        // the video and reset the voice player.
                        if (isJoinChatRoom) {
                            NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                        } else {
                            NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
                        }
                        isJoinChatRoom = false;
                        detailBean = livePlayDetailBeans.get(position);
                        setDataToView();
                        // An empty NIM account id means there is no account login, so the guest
                        // address request runs instead of joinRoom.
                        if (userInfo.getWyAccid() == null || userInfo.getWyAccid().length() == 0) {
                            getRoodAddr(detailBean.getRoomId());
                        } else {
                            joinRoom();
                        }
                        messages.clear();
                        barrageAdapter.notifyDataSetChanged();
                        updataLive();
                        // reset returns the MediaPlayer to the idle state, the only state that
                        // accepts setDataSource; cancelBusy calls initMediaPlayer with the new
                        // voice URL once the new video is prepared.
                        mediaPlayer.reset();
                    }
                }
            }
        });
    }

    /**
     * Restarts the video from detailBean's URL by destroying the wrapper and setting it up again.
     * Stream switches and network-type changes use it.
     */
    private void updataLive() {
        mMediaPlayerWrapper.destroy();
        setUpView();
    }

    /**
     * Fills the header from detailBean. A null bean shows an error toast and finishes the screen
     * at once.
     */
    private void setDataToView() {
        if (detailBean == null) {
            ToastUtils.shortToast(context, "直播数据出错");
            finish();
            return;
        }
        // The loading dialog stays up until the video is prepared; dismissing it earlier finishes
        // the screen.
        showMyDialog();
        if (detailBean.getWeatherInfo() == null) {
            weather.setVisibility(View.INVISIBLE);
        } else {
            weather.setVisibility(View.VISIBLE);
            // The weather row shows condition and temperature, or is hidden when the bean has no
            // weather info.
            weather.setText(detailBean.getWeatherInfo().getCondition() + " " + detailBean.getWeatherInfo().getTemp() + "℃");
        }
        viewCount.setText(NumUtils.numberFilter(detailBean.getViewCount()));
        Glide.with(context).load(detailBean.getHeadImage()).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(headImage);
        Glide.with(context).load(detailBean.getCoverImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(tranBGImage);
        scenicName.setText(detailBean.getScenicName());
        // Favourite state is asked for each stream id, including after a switch.
        getCollectStatus();
    }

    @Override
    public void initData() {
        // The stream to play arrives as the serializable extra "detailBean", the same key this
        // screen uses when it hands a stream to another activity.
        detailBean = (LivePlayDetailBean) getIntent().getSerializableExtra("detailBean");
        setDataToView();
        // Without a bean setDataToView has already finished the screen; nothing below can run.
        if (detailBean == null) {
            return;
        }
        registerReceiver();
        // Account-login observer: an UNLOGIN event starts a login, a LOGINED event sets
        // loginStatus to 1 and enters the room. It is registered with register, which is still
        // true here.
        loginObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.UNLOGIN) {
                    loginNetease();
                } else if (code == StatusCode.LOGINED) {
                    loginStatus = 1;
                    joinRoom();
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginObserver, register);
        // The video starts before the lists are built, so the loading dialog opened by
        // setDataToView waits for it.
        setUpView();
        // The spot list adapter exists before getLivesByScenicId runs, because the answer selects
        // the current stream on it.
        adapter = new LiveScenicSpotListAdapter(context, livePlayDetailBeans);
        listView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        barrageAdapter = new LiveBarrageAdapter(context, messages);
        recyclerView.setAdapter(barrageAdapter);
        recyclerView.start();
        initBarrage();
        getLivesByScenicId();
        getFollowStatus();
    }

    /**
     * Asks whether the user follows this scenic spot, sending scenicId and token; onSuccess stores
     * the answer in isFollowScenicStatus and shows or hides followLine.
     */
    private void getFollowStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        map.put("token", OKHttp.token);
        OKHttp.get(Urls.getFollowStatusUrl, map, this, context);
    }

    /**
     * Follows the spot with a JSON POST. The DialogUtil loader shown here is closed by onComplete.
     */
    private void followScenic() {
        DialogUtil.showMyDialog(context, "正在关注···");
        HashMap<String, Object> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        map.put("token", OKHttp.token);
        OKHttp.post(Urls.followScenicUrl, gson.toJson(map), this, context);
    }

    /**
     * Asks the favourite state of this stream with type "1" and the stream id as valueId.
     */
    private void getCollectStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("valueId", detailBean.getId());
        OKHttp.get(Urls.getCollectStatusUrl, map, this, context);
    }

    /**
     * Loads the other streams of the spot; the answer fills livePlayDetailBeans.
     */
    private void getLivesByScenicId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        OKHttp.get(Urls.getLivesByScenicIdUrl, map, this, context);
    }

    /**
     * Sets the wrapper up and opens the stream. The prepared listener closes the loading state and
     * tells the VR library that the player changed.
     */
    private void setUpView() {
        mMediaPlayerWrapper.init();
        mMediaPlayerWrapper.setPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                cancelBusy();
                if (getVRLibrary() != null) {
                    getVRLibrary().notifyPlayerChanged();
                }
            }
        });
        mMediaPlayerWrapper.getPlayer().setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                String.format("Play Error what=%d extra=%d", what, extra);
                return true;
            }
        });
        // Each new frame size goes to onTextureResize so that the projection matches the video.
        mMediaPlayerWrapper.getPlayer().setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
                getVRLibrary().onTextureResize(width, height);
            }
        });
        // With no URL the player is never opened, the prepared listener never fires, and the
        // loading dialog stays up.
        String url = detailBean.getLiveUrlRtmp();
        if (url != null) {
            mMediaPlayerWrapper.openRemoteFile(url);
            mMediaPlayerWrapper.prepare();
        }
    }

    /**
     * Logs into NIM with the cached account id and token. Without an account id it takes the guest
     * path through getRoodAddr instead.
     */
    private void loginNetease() {
        if (userInfo.getWyAccid() == null || userInfo.getWyAccid().length() == 0) {
            getRoodAddr(detailBean.getRoomId());
            return;
        }
        LoginInfo info = new LoginInfo(userInfo.getWyAccid(), userInfo.getWyToken());
        com.netease.nimlib.sdk.RequestCallback<LoginInfo> callback = new com.netease.nimlib.sdk.RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                System.out.println("登录成功:" + param.toString());
                // After login the app's nickname and avatar are pushed to the NIM profile; the
                // update's result is only printed.
                Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                fields.put(UserInfoFieldEnum.Name, userInfo.getUserName());
                fields.put(UserInfoFieldEnum.AVATAR, userInfo.getAvatar());
                NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        System.out.println(code);
                    }
                });
                joinRoom();
                loginStatus = 1;
            }

            @Override
            public void onFailed(int code) {
                // Code 302 reports a wrong IM account or password and 408 an IM timeout; any other
                // failure code is silent.
                if (code == 302) {
                    ToastUtils.shortToast(context, "IM账号密码错误");
                } else if (code == 408) {
                    ToastUtils.shortToast(context, "IM连接超时");
                }
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                System.out.println("---------" + exception.toString());
            }
        };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    /**
     * Requests chat-room link addresses for guest entry with the room id as "roomid"; onSuccess
     * passes them to anonymousLogin.
     */
    private void getRoodAddr(String roomId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        OKHttp.get(Urls.getImRoomAddrUrl, map, this, context);
    }

    /**
     * Current message observer; getNewMessage replaces it on each room entry.
     */
    private Observer<List<ChatRoomMessage>> incomingChatRoomMsg;

    /**
     * Builds a new message observer and registers it with the current register value. Each
     * successful join calls this again, and the previous observer is unregistered first.
     */
    private void getNewMessage() {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, false);
        incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages2) {
                for (int i = 0; i < messages2.size(); i++) {
                    // A message from any other room ends the batch at once: later entries and the
                    // list refresh are skipped.
                    if (!messages2.get(i).getSessionId().equals(detailBean.getRoomId())) {
                        System.out.println("收到其他直播间消息：" + messages2.get(i).getSessionId() + "----" + detailBean.getRoomId());
                        return;
                    }
                    // Non-custom messages with an attachment are treated as room notifications;
                    // plain text and custom gift messages go to the else branch.
                    if (messages2.get(i).getAttachment() != null && messages2.get(i).getMsgType() != MsgTypeEnum.custom) {
                        getNotificationText((ChatRoomNotificationAttachment) messages2.get(i).getAttachment());
                    } else {
                        String str = "";
                        if (messages2.get(i).getMsgType() == MsgTypeEnum.text) {
                            str = messages2.get(i).getContent();
                            // Repeats are dropped: if one account sends "hi" at t=0 and again at
                            // t=1500 ms, the second is skipped, while a third at t=2500 ms is
                            // shown because the first is still the last shown.
                            if (str.equals(befroeMsgStr) && messages2.get(i).getFromAccount().equals(beforeMsgFrom) && System.currentTimeMillis() - time < 2000) {
                                continue;
                            }

                            // Text always joins the portrait list and also the barrage in
                            // landscape.
                            if (!isPortrait) {
                                mAdapter.add(messages2.get(i));
                            }
                            PanoramicLivePlayActivity.this.messages.add(messages2.get(i));
                        } else if (messages2.get(i).getMsgType() == MsgTypeEnum.custom) {
                            try {
                                JSONObject jsonObject = new JSONObject(messages2.get(i).getAttachment().toJson(false)).optJSONObject("data");
                                str = jsonObject.optString("content");
                                if (str.equals(befroeMsgStr) && messages2.get(i).getFromAccount().equals(beforeMsgFrom) && System.currentTimeMillis() - time < 2000) {
                                    continue;
                                }
                                mAdapter.add(messages2.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The dedup record is updated only for messages that were not skipped, so
                        // each check compares against the last message shown.
                        befroeMsgStr = str;
                        beforeMsgFrom = messages2.get(i).getFromAccount();
                        time = System.currentTimeMillis();
                    }
                }
                // One list refresh covers the whole batch.
                barrageAdapter.notifyDataSetChanged();
            }
        };
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
    }

    /**
     * Room notifications: a member joining or leaving refetches the member count, and a room close
     * finishes the screen with result 1 and the follow state. Other notification types are
     * ignored.
     */
    private void getNotificationText(ChatRoomNotificationAttachment attachment) {
        if (attachment == null) {
            return;
        }
        switch (attachment.getType()) {
            case ChatRoomMemberIn:
                getRoomMenber();
                break;
            case ChatRoomMemberExit:
                getRoomMenber();
                break;
            case ChatRoomClose:
                ToastUtils.shortToast(context, "直播间已关闭！");
                Intent intent = new Intent();
                intent.putExtra("isFollowScenicStatus", isFollowScenicStatus);
                setResult(1, intent);
                finish();
                break;
        }
    }

    /**
     * Guest entry in independent mode. The link address comes from the server instead of an
     * account login. Success sets loginStatus to 2, which blocks sending, and isJoinChatRoom, so
     * leaving exits this room by its id.
     */
    private void anonymousLogin(final List<String> addrs) {
        // Guests enter with a fixed nickname and avatar string instead of the user's profile.
        EnterChatRoomData data = new EnterChatRoomData(detailBean.getRoomId());
        data.setNick("游客");
        data.setAvatar("sss");
        // In independent mode the SDK asks this callback for link addresses, and it returns the
        // list from the server.
        data.setIndependentMode(new ChatRoomIndependentCallback() {
            @Override
            public List<String> getChatRoomLinkAddresses(String s, String s1) {
                return addrs;
            }
        }, null, null);
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1).setCallback(new com.netease.nimlib.sdk.RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                System.out.println(enterChatRoomResultData);
                // Entry success sets guest state, then registers the message observer, fetches the
                // member count and registers the room-status observer.
                loginStatus = 2;
                isJoinChatRoom = true;
                getNewMessage();
                getRoomMenber();
                getOnlineStatus();
            }

            @Override
            public void onFailed(int i) {
                System.out.println(i);
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Enters the room with the account's name and avatar. The room-status observer is registered
     * right after the request, without waiting for its result.
     */
    private void joinRoom() {
        EnterChatRoomData data = new EnterChatRoomData(detailBean.getRoomId());
        data.setNick(userInfo.getUserName());
        data.setAvatar(userInfo.getAvatar());
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1).setCallback(new com.netease.nimlib.sdk.RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                isJoinChatRoom = true;
                System.out.println("进入聊天室成功：" + enterChatRoomResultData.toString());
                // A successful entry ends a pending network-change state.
                if (netIsChange) {
                    netIsChange = false;
                }
                // Each successful entry replaces the message observer and refreshes the member
                // count.
                getNewMessage();
                getRoomMenber();
            }

            @Override
            public void onFailed(int i) {
                System.out.println("进入聊天室失败：" + i);
                // A 404 failure means the stream has stopped, so the screen finishes; other
                // failures are only printed.
                if (i == 404) {
                    ToastUtils.shortToast(context, "该直播间已停播");
                    finish();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                System.out.println(throwable.toString());
            }
        });
        getOnlineStatus();
    }

    /**
     * Counts guest members from offset 0 with a limit of Integer.MAX_VALUE and shows the count in
     * viewCount. A null list leaves the shown count unchanged.
     */
    private void getRoomMenber() {
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(detailBean.getRoomId(), MemberQueryType.GUEST, 0, Integer.MAX_VALUE).setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
            @Override
            public void onResult(int i, List<ChatRoomMember> chatRoomMembers, Throwable throwable) {
                if (chatRoomMembers != null) {
                    initMember = chatRoomMembers.size();
                    viewCount.setText(NumUtils.numberFilter(initMember));
                }
            }
        });
    }

    private void getOnlineStatus() {
        // Each join replaces the previous room-status observer.
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, false);
        // On a room UNLOGIN the SDK's enter error code is read. For the listed codes the screen
        // leaves the room and finishes with result 1; any other code keeps the screen open.
        onlineStatus = new Observer<ChatRoomStatusChangeData>() {
            @Override
            public void onEvent(ChatRoomStatusChangeData chatRoomStatusIncomingData) {
                if (chatRoomStatusIncomingData.status == StatusCode.UNLOGIN) {
                    int enterErrorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(detailBean.getRoomId());
                    if (enterErrorCode == 13001 || enterErrorCode == 13002 || enterErrorCode == 13003
                            || enterErrorCode == 403 || enterErrorCode == 404 || enterErrorCode == 414) {
                        ToastUtils.shortToast(context, "退出直播间");
                        if (isJoinChatRoom) {
                            NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                        } else {
                            NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
                        }
                        isJoinChatRoom = false;
                        Intent intent = new Intent();
                        intent.putExtra("isFollowScenicStatus", isFollowScenicStatus);
                        setResult(1, intent);
                        finish();
                    }
                }
            }
        };
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
    }

    /**
     * Current room-status observer; getOnlineStatus replaces it on each entry.
     */
    private Observer<ChatRoomStatusChangeData> onlineStatus;


    /**
     * Listens for "login_success" so a login made elsewhere re-enters the room under the new
     * account; releaseAll unregisters it.
     */
    private void registerReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        getImBroadcastReceiver = new GetImBroadcastReceiver();
        registerReceiver(getImBroadcastReceiver, intentFilter);
    }

    private void addPrayView(ChatRoomMessage message) {
        try {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_barrage_live1, null);
            final RelativeLayout relativeLayout1 = view.findViewById(R.id.relativeLayout1);
            final RelativeLayout relativeLayout2 = view.findViewById(R.id.relativeLayout2);
            final ImageView imageView = view.findViewById(R.id.imageView);
            final ImageView imageView2 = view.findViewById(R.id.imageView2);
            final TextView userName = view.findViewById(R.id.userName);
            final TextView content = view.findViewById(R.id.content);
            JSONObject jsonObject = new JSONObject(message.getAttachment().toJson(false)).optJSONObject("data");
            content.setText(jsonObject.optString("content"));
            userName.setText(jsonObject.optString("nickName"));
            Glide.with(context).load(jsonObject.optString("avatar")).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(imageView);
            int present = jsonObject.optInt("present");
            if (present == 0) {
                imageView2.setImageResource(R.mipmap.qifu);
            } else if (present == 1) {
                imageView2.setImageResource(R.mipmap.songhua);
            } else if (present == 2) {
                imageView2.setImageResource(R.mipmap.zhuli);
            }
            relativeLayout2.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams();
                    int textWidth = content.getWidth() > userName.getWidth() ? content.getWidth() : userName.getWidth();
                    linearParams.width = imageView.getWidth() + textWidth + imageView2.getWidth() + 20;
                    relativeLayout1.setLayoutParams(linearParams);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeLayout2.getHeight());
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    relativeLayout2.setLayoutParams(relativeParams);
                }
            });
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", -500f, 20f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaIn).with(translation);
            animatorSet.setDuration(1000);
            animatorSet.start();
            prayRelativeLayout.addView(view);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                    alphaOut.setDuration(2000);
                    alphaOut.start();
                    alphaOut.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            prayRelativeLayout.removeView(view);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Release happens once: a stream hand-off may already have set isDestory and nulled
        // netReceiver, so both steps are guarded.
        super.onDestroy();
        if (!isDestory) {
            releaseAll();
            isDestory = true;
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        // The register guard stops a second unregister after a stream hand-off has already flipped
        // it.
        if (register) {
            register = !register;
            //取消注册
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
            NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
        }
    }

    /**
     * Releases the VR view, the video player, the room and the voice player, and unregisters the
     * login receiver and the login-status observers. The voice player is nulled, so later calls
     * must check for null.
     */
    private void releaseAll() {
        mVRLibrary.onDestroy();
        mMediaPlayerWrapper.destroy();
        // Leaving uses the same joined-or-not rule as every other exit path.
        if (isJoinChatRoom) {
            NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
        } else {
            NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
        }
        isJoinChatRoom = false;
        // The voice player is released and set to null, so onStop and later callbacks must check
        // for null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (getImBroadcastReceiver != null) {
            unregisterReceiver(getImBroadcastReceiver);
            getImBroadcastReceiver = null;
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sendLoginObserver, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing freezes the VR rendering and the video; the voice track keeps playing until
        // onStop.
        mVRLibrary.onPause(this);
        mMediaPlayerWrapper.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The voice track pauses when the screen leaves view, and the button shows the same paused
        // icon the playVoice click uses.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            Drawable drawable = getResources().getDrawable(R.mipmap.live_img9);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playVoice.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering and video resume together, matching onPause.
        mVRLibrary.onResume(this);
        mMediaPlayerWrapper.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The VR library is told first so that its view follows the new orientation.
        mVRLibrary.onOrientationChanged(this);
        //屏幕方向变化时收起软键盘
        if (keyBoardIsShow && isPortrait) {
            editText2.requestFocus();
            hideKeyboard2();
        }
        // These branches mirror the change-button branches in onClick, without requesting an
        // orientation.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                topLine.setPadding(topLine.getPaddingLeft(), paddingTop, topLine.getPaddingRight(), topLine.getPaddingBottom());
                isPortrait = false;
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                change(2);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                topLine.setPadding(topLine.getPaddingLeft(), paddingTop + getStatusBarHeight(), topLine.getPaddingRight(), topLine.getPaddingBottom());
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                change(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The switch runs only when ClickUtils.isFastClick returns true for this view.
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.closeBtn:
                    showCommonDialog();
                    break;
                case R.id.collectLine:
                    collect();
                    break;
                case R.id.share:
                    // Sharing works only in portrait; landscape asks the user to rotate first.
                    if (!isPortrait) {
                        ToastUtils.shortToast(context, "请先切换至竖屏···");
                        return;
                    }
                    // The share dialog gets the stream id, cover, "@"-prefixed spot name and
                    // description. When it needs permissions it asks through getPermission.
                    shareDialog = new LiveShareDialog(this, 1, detailBean.getId(), detailBean.getCoverImage(), "@" + detailBean.getScenicName(), detailBean.getLiveDesc());
                    shareDialog.show();
                    shareDialog.setOnNeedGetPermission(new LiveShareDialog.OnNeedGetPermission() {
                        @Override
                        public void get(String[] permissions) {
                            getPermission(permissions);
                        }
                    });
                    break;
                case R.id.follow:
                    followScenic();
                    break;
                case R.id.change:
                case R.id.change2:
                    // Rotates by hand: the same layout steps as onConfigurationChanged plus a
                    // requested orientation, so each tap flips between portrait and landscape.
                    if (isPortrait) {
                        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                        topLine.setPadding(topLine.getPaddingLeft(), paddingTop, topLine.getPaddingRight(), topLine.getPaddingBottom());
                        isPortrait = false;
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.INVISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        change(2);
                    } else {
                        isPortrait = true;
                        topLine.setPadding(topLine.getPaddingLeft(), paddingTop + getStatusBarHeight(), topLine.getPaddingRight(), topLine.getPaddingBottom());
                        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        change(1);
                    }
                    break;
                case R.id.pray:
                    // The prayer dialog is built for the current orientation; change() dismisses
                    // it when the orientation flips.
                    dialog = new PrayDialog(context, isPortrait);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (keyBoardIsShow) {
                                hideKeyboard2();
                            }
                        }
                    });
                    dialog.setOnSendBtnClickListener(new PrayDialog.OnSendBtnClickListener() {
                        @Override
                        public void send(int present, String blessing) {
                            // Gifts pass the same gates as text comments: retry login on 0, refuse
                            // guests on 2, refuse when no room is joined.
                            if (loginStatus == 0) {
                                loginNetease();
                                ToastUtils.shortToast(context, "请重试···");
                            } else if (loginStatus == 2) {
                                ToastUtils.shortToast(context, "当前为游客模式，不能祈福哦~~~");
                            } else if (!isJoinChatRoom) {
                                ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                            } else {
                                sendCustomMessage(present, blessing);
                            }
                        }
                    });
                    break;
                case R.id.report:
                    reportDialog = new ReportDialog(context, isPortrait);
                    reportDialog.show();
                    reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (keyBoardIsShow) {
                                hideKeyboard2();
                            }
                        }
                    });
                    break;
                case R.id.sendBtn:
                    // sendBtn sends editText2, the input line shown while the keyboard is up in
                    // portrait.
                    String text = editText2.getText().toString().trim();
                    if (text.length() == 0) {
                        return;
                    }
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    } else if (!isJoinChatRoom) {
                        ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    } else {
                        editText2.setText("");
                        hideKeyboard();
                        sendText(text);
                    }
                    break;
                case R.id.sendBtn2:
                    // sendBtn2 sends editText, the input line of line1.
                    String text2 = editText.getText().toString().trim();
                    if (text2.length() == 0) {
                        return;
                    }
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    } else if (!isJoinChatRoom) {
                        ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    } else {
                        editText.setText("");
                        hideKeyboard();
                        sendText(text2);
                    }
                    break;
                case R.id.cleanLine:
                    // Toggles the clean view. Restoring brings back the orientation's own controls
                    // and the voice button only for a non-empty voice URL; hiding dims cleanLine
                    // to 0.3 alpha as the marker of the clean state.
                    if (isClean) {
                        editText.setVisibility(View.VISIBLE);
                        pray.setVisibility(View.VISIBLE);
                        linearLayout3.setVisibility(View.VISIBLE);
                        recyclerViewLine.setVisibility(View.VISIBLE);
                        openTextView.setVisibility(View.GONE);
                        weather.setVisibility(View.VISIBLE);
                        report.setVisibility(View.VISIBLE);
                        if (!isPortrait) {
                            btnLine.setVisibility(View.VISIBLE);
                            yd_logo.setVisibility(View.VISIBLE);
                            changeLine.setVisibility(View.VISIBLE);
                        } else {
                            change2.setVisibility(View.VISIBLE);
                        }
                        if (detailBean.getVoiceUrl() == null || detailBean.getVoiceUrl().equals("")) {
                            playVoice.setVisibility(View.INVISIBLE);
                        } else {
                            playVoice.setVisibility(View.VISIBLE);
                        }
                        topLine.setVisibility(View.VISIBLE);
                        cleanLine.setAlpha(1f);
                    } else {
                        editText.setVisibility(View.INVISIBLE);
                        pray.setVisibility(View.INVISIBLE);
                        linearLayout3.setVisibility(View.GONE);
                        recyclerViewLine.setVisibility(View.INVISIBLE);
                        report.setVisibility(View.INVISIBLE);
                        openTextView.setVisibility(View.VISIBLE);
                        btnLine.setVisibility(View.GONE);
                        weather.setVisibility(View.INVISIBLE);
                        changeLine.setVisibility(View.GONE);
                        change2.setVisibility(View.INVISIBLE);
                        yd_logo.setVisibility(View.GONE);
                        // In portrait topLine turns INVISIBLE and keeps its space, because gl_view
                        // is laid out below it there; in landscape it is GONE.
                        if (!isPortrait) {
                            topLine.setVisibility(View.GONE);
                        } else {
                            topLine.setVisibility(View.INVISIBLE);
                        }
                        playVoice.setVisibility(View.INVISIBLE);
                        cleanLine.setAlpha(0.3f);
                    }
                    isClean = !isClean;
                    break;
                case R.id.playVoice:
                    // The button shows live_img10 while playing and live_img9 while paused.
                    // setBounds is needed because setCompoundDrawables draws with the drawable's
                    // own bounds.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        Drawable drawable = getResources().getDrawable(R.mipmap.live_img9);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        playVoice.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        mediaPlayer.start();
                        Drawable drawable = getResources().getDrawable(R.mipmap.live_img10);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        playVoice.setCompoundDrawables(drawable, null, null, null);
                    }
                    break;
                case R.id.userMsg:
                    // The detail screen is opened with request code 1, so its follow state comes
                    // back through onActivityResult.
                    startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", detailBean.getScenicId()), 1);
                    break;
            }
        }
    }

    /**
     * Shows no dialog: it returns result 1 with the follow state and finishes. Both the close
     * button and the back key end up here.
     */
    private void showCommonDialog() {
        Intent intent = new Intent();
        intent.putExtra("isFollowScenicStatus", isFollowScenicStatus);
        setResult(1, intent);
        finish();
    }

    /**
     * Toggles the favourite with a JSON POST of token, type "1" and the stream id; the answer
     * flips status in onSuccess.
     */
    private void collect() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("type", "1");
        map.put("valueId", detailBean.getId());
        OKHttp.post(Urls.collectUrl, gson.toJson(map), this, context);
    }

    /**
     * A null or empty URL hides the voice button. Otherwise the button is shown and the track is
     * set to loop; an exception from setDataSource is printed and leaves the button visible.
     */
    private void initMediaPlayer(String voiceUrl) {
        try {
            if (voiceUrl == null || voiceUrl.equals("")) {
                playVoice.setVisibility(View.INVISIBLE);
                return;
            }
            playVoice.setVisibility(View.VISIBLE);
            mediaPlayer.setDataSource(voiceUrl);
            mediaPlayer.setLooping(true);
            // The voice stream is prepared off the UI thread and starts once it is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomMessage(final int present, final String content) {
        // Replaces the previous send's login-status observer with a new one. A logout seen later
        // triggers a login again.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sendLoginObserver, false);
        sendLoginObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.UNLOGIN) {
                    loginNetease();
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sendLoginObserver, register);
        // The attachment carries the gift type, blessing text, user name and avatar; the receiving
        // side reads these as present, content, nickName and avatar.
        GuessAttachment attachment = new GuessAttachment(present, content, userInfo.getUserName(), userInfo.getAvatar());
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(detailBean.getRoomId(), attachment);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, true).setCallback(new com.netease.nimlib.sdk.RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // On success the prayer dialog closes, and in landscape the system UI is set again
                // after it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (!isPortrait) {
                        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }
                }
                System.out.println("祈福成功");
                // The sender's own gift goes straight into the barrage.
                mAdapter.add(message); // 添加弹幕
            }

            @Override
            public void onFailed(int code) {
                // 423 reports a locked account; every other failure shows a generic send failure.
                if (code == 423) {
                    ToastUtils.shortToast(context, "您的账号已被锁定！");
                } else {
                    ToastUtils.shortToast(context, "发送失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
                System.out.println(exception.toString());
            }
        });
    }

    private void sendText(String content) {
        // The same observer swap as in sendCustomMessage.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sendLoginObserver, false);
        sendLoginObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.UNLOGIN) {
                    loginNetease();
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(sendLoginObserver, register);
        final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(detailBean.getRoomId(), content);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, true).setCallback(new com.netease.nimlib.sdk.RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // On success both input fields are cleared, so the text does not reappear when the
                // layout switches; the message joins the portrait list and, in landscape, the
                // barrage.
                editText.setText("");
                editText2.setText("");
                messages.add(message);
                if (!isPortrait) {
                    mAdapter.add(message);
                }
                barrageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                if (code == 423) {
                    ToastUtils.shortToast(context, "您的账号已被锁定！");
                } else {
                    ToastUtils.shortToast(context, "发送失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
                System.out.println(exception.toString());
            }
        });
    }

    /**
     * 1 applies the portrait layout and 2 the landscape layout; any other value only closes the
     * open dialogs.
     */
    private void change(int num) {
        switch (num) {
            case 1:
                // The comment list returns only when the clean view is off.
                if (!isClean) {
                    recyclerViewLine.setVisibility(View.VISIBLE);
                }
                // The sibling list returns only when it has entries.
                if (livePlayDetailBeans.size() > 0) {
                    litsViewLine.setVisibility(View.VISIBLE);
                }
                // The video goes back to the height captured after the first layout, placed below
                // topLine.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight);
                gl_view.setLayoutParams(linearParams);
                RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) gl_view.getLayoutParams();
                linearParams2.addRule(RelativeLayout.BELOW, R.id.topLine);
                gl_view.setLayoutParams(linearParams2);
                btnLine.setVisibility(View.GONE);
                // Text typed in editText carries over to editText2, with the cursor at its end.
                editText2.setText(editText.getText().toString());
                editText2.setSelection(editText2.getText().toString().length());
                topLine.setBackgroundColor(getResources().getColor(R.color.live_top_bg));
                changeLine.setVisibility(View.GONE);
                change2.setVisibility(View.VISIBLE);
                yd_logo.setVisibility(View.GONE);
                break;
            case 2:
                // Landscape hides both lists and the spacer, fills the screen with the video,
                // makes topLine transparent and drops the below-topLine rule.
                recyclerViewLine.setVisibility(View.GONE);
                litsViewLine.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                yd_logo.setVisibility(View.VISIBLE);
                if (!isClean) {
                    btnLine.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams linearParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                gl_view.setLayoutParams(linearParams1);
                topLine.setBackgroundColor(0);
                RelativeLayout.LayoutParams linearParams3 = (RelativeLayout.LayoutParams) gl_view.getLayoutParams();
                linearParams3.removeRule(RelativeLayout.BELOW);
                change2.setVisibility(View.INVISIBLE);
                changeLine.setVisibility(View.VISIBLE);
                gl_view.setLayoutParams(linearParams3);
                break;
        }
        // Open dialogs were built for the previous orientation, so they are closed; in landscape
        // the system UI is set again afterwards.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (!isPortrait) {
                getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            }
        }
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
            if (!isPortrait) {
                getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            }
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }


    private void initBarrage() {
        // Four barrage lines fed at 50 ms intervals, placed at random across top, centre and
        // bottom, with clicks enabled.
        BarrageView.Options options = new BarrageView.Options()
                .setGravity(BarrageView.Options.GRAVITY_TOP | BarrageView.Options.GRAVITY_CENTER | BarrageView.Options.GRAVITY_BOTTOM)
                .setInterval(50L)
                .setModel(BarrageView.Options.MODEL_RANDOM)
                .setClick(true);
        barrageView.setOptions(options);
        barrageView.setBarrageLines(4);
        mAdapter = new BarrageAdapter<ChatRoomMessage>(null, this) {

            @Override
            public BarrageAdapter.BarrageViewHolder<ChatRoomMessage> onCreateViewHolder(View itemView, int viewType) {
                // viewType is the layout id from getItemLayout: item_barrage_live3 gets
                // TextViewHolder, and any other id, item_barrage_live4 included, gets
                // PrayViewHolder.
                switch (viewType) {
                    default:
                        return new PrayViewHolder(itemView);
                    case R.layout.item_barrage_live3:
                        return new TextViewHolder(itemView);
                }
            }

            @Override
            public int getItemLayout(ChatRoomMessage position) {
                // Custom gift messages use item_barrage_live4; every other message type uses the
                // text layout.
                if (position.getMsgType().equals(MsgTypeEnum.custom)) {
                    return R.layout.item_barrage_live4;
                }
                return R.layout.item_barrage_live3;
            }

        };
        barrageView.setAdapter(mAdapter);
        mAdapter.setAdapterListener(new AdapterListener<ChatRoomMessage>() {

            @Override
            public void onItemClick(BarrageAdapter.BarrageViewHolder<ChatRoomMessage> holder, ChatRoomMessage position) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen the same way the close button does, carrying the follow state.
        showCommonDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result-1 answer to request 1 is read; a missing extra counts as not followed.
        if (requestCode == 1 && resultCode == 1) {
            isFollowScenicStatus = data.getBooleanExtra("isFollowScenicStatus", false);
            if (isFollowScenicStatus) {
                followLine.setVisibility(View.GONE);
            } else {
                followLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Measuring with an UNSPECIFIED spec of size 0 asks the view for its natural size. The call
     * replaces the view's measured dimensions as a side effect.
     */
    private int getWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    /**
     * Same unconstrained measure as getWidth, returning the height.
     */
    private int getHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * Builds the VR view in normal display mode with motion control, pinch zoom from 1x to 8x, a
     * 90-degree pitch, the custom projection and barrel distortion off by default. The surface
     * callback hands the GL surface to the player wrapper, so decoded frames reach the texture.
     */
    private MDVRLibrary createVRLibrary() {
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                .asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        mMediaPlayerWrapper.setSurface(surface);
                    }
                })
                .ifNotSupport(new MDVRLibrary.INotSupportCallback() {
                    @Override
                    public void onNotSupport(int mode) {
                        String tip = mode == MDVRLibrary.INTERACTIVE_MODE_MOTION
                                ? "onNotSupport:MOTION" : "onNotSupport:" + String.valueOf(mode);
                        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                    }
                })
                .pinchConfig(new MDPinchConfig().setMin(1.0f).setMax(8f).setDefaultValue(0.1f))
                .pinchEnabled(true)
                .directorFactory(new MD360DirectorFactory() {
                    @Override
                    public MD360Director createDirector(int index) {
                        // Each director index starts with the same 90-degree pitch.
                        return MD360Director.builder().setPitch(90).build();
                    }
                })
                .projectionFactory(new CustomProjectionFactory())
                .barrelDistortionConfig(new BarrelDistortionConfig().setDefaultEnabled(false).setScale(0.95f))
                .build(gl_view);
    }

    @Override
    public void onBeforeRequest(Object msg) {

    }

    @Override
    public void onSuccess(Object msg) {
        try {
            // Every request reports here, and the branch is chosen by the URL prefix of the
            // current request; the first matching prefix wins.
            JSONObject jsonObject = new JSONObject(msg.toString());
            int code = jsonObject.optInt("code");
            String curReqUrl = OKHttp.getCurReqUrl();
            // Any code other than Constants.SUCCESS_CODE shows the server's message field as a
            // toast.
            if (code == Constants.SUCCESS_CODE) {
                if (curReqUrl.startsWith(Urls.getImRoomAddrUrl)) {
                    // Link addresses for guest entry; anonymousLogin is called with entries from
                    // the data array.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            List<String> addrs = new ArrayList<>();
                            addrs.add(jsonArray.optString(i));
                            anonymousLogin(addrs);
                        }
                    }
                } else if (curReqUrl.startsWith(Urls.getLivesByScenicIdUrl)) {
                    // Sibling streams are parsed with gson and appended; a missing data array
                    // hides the list row.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            LivePlayDetailBean bean = gson.fromJson(item.toString(), LivePlayDetailBean.class);
                            livePlayDetailBeans.add(bean);
                        }
                    } else {
                        litsViewLine.setVisibility(View.GONE);
                    }
                    // The current stream is highlighted by id match; with no match nothing is
                    // selected.
                    for (int i = 0; i < livePlayDetailBeans.size(); i++) {
                        if (livePlayDetailBeans.get(i).getId().equals(detailBean.getId())) {
                            adapter.setSelectPosition(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (curReqUrl.startsWith(Urls.getCollectStatusUrl)) {
                    // status mirrors the server's favourite flag and picks the filled or empty
                    // icon.
                    JSONObject data = jsonObject.optJSONObject("data");
                    status = data.optBoolean("status");
                    if (status) {
                        collect.setBackgroundResource(R.drawable.colleat_23);
                    } else {
                        collect.setBackgroundResource(R.drawable.colleat_00);
                    }
                } else if (curReqUrl.startsWith(Urls.collectUrl)) {
                    AnimationDrawable animationDrawable;
                    // status still holds the state before the toggle: true means this answer
                    // un-favourited and plays the reverse animation. From false, the toast reports
                    // a new favourite, anim_colleat plays, and status becomes true.
                    if (status) {
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_uncolleat);
                        ToastUtils.shortToast(context, "取消收藏成功");
                    } else {
                        ToastUtils.shortToast(context, "收藏成功");
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_colleat);
                    }
                    // The static background is cleared so that the frame animation set as the
                    // image is visible.
                    collect.setBackgroundResource(0);
                    collect.clearAnimation();
                    collect.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    status = !status;
                } else if (curReqUrl.startsWith(Urls.getFollowStatusUrl)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The follow flag from the server shows or hides followLine.
                    isFollowScenicStatus = data.optBoolean("status");
                    if (isFollowScenicStatus) {
                        followLine.setVisibility(View.GONE);
                    } else {
                        followLine.setVisibility(View.VISIBLE);
                    }
                } else if (curReqUrl.startsWith(Urls.followScenicUrl)) {
                    // A successful follow flips the flag and hides the follow button.
                    ToastUtils.shortToast(context, "关注成功");
                    isFollowScenicStatus = !isFollowScenicStatus;
                    followLine.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object msg) {
        if (msg != null) {
            System.out.println(msg.toString());
        }
    }

    /**
     * Closes the DialogUtil loader that followScenic shows; it runs for every request.
     */
    @Override
    public void onComplete(Object msg) {
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object msg) {
        if (msg != null) {
            System.out.println(msg.toString());
        }
    }

    /**
     * Tracks the active network type. Its first broadcast only records the type; later broadcasts
     * restart the video when the type changes between mobile and wifi.
     */
    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTIVITY_ACTION is acted on, although initReceiver subscribes to more
            // actions.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 获得网络连接服务
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                // Only mobile and wifi are handled; any other available type leaves netType as it
                // was.
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            Log.e("-------", "移动网络");
                            // Example: opening on wifi records wifi; a later mobile broadcast sets
                            // netIsChange and restarts the video; another mobile broadcast changes
                            // nothing.
                            if (isFirstget) {
                                if (netType != type) {
                                    netIsChange = true;
                                    updataLive();
                                }
                            }
                            isFirstget = true;
                            netType = type;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            Log.e("-------", "wifi");
                            if (isFirstget) {
                                if (netType != type) {
                                    netIsChange = true;
                                    updataLive();
                                }
                            }
                            isFirstget = true;
                            netType = type;
                            break;
                    }
                } else {
                    // Losing the network only records -1 and marks the change; the video restarts
                    // once a mobile or wifi network returns, since its type differs from -1.
                    Log.e("-------", "无网络");
                    if (isFirstget) {
                        if (netType != -1) {
                            netIsChange = true;
                        }
                    }
                    isFirstget = true;
                    netType = -1;
                }
            }
        }
    };


    //注册一个广播Intent
    private void initReceiver() {
        // A local filter for netReceiver only; the intentFilter field belongs to the login
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Loading dialog shown by setDataToView while the video prepares.
     */
    private Dialog loadingDialog;// 创建加载数据对话框
    private TextView vLoading_text;// 加载提示文字
    private String mMsg = "正在加载···";
    /**
     * Set by cancelBusy once the video is prepared; while it is false, dismissing the loading
     * dialog finishes the screen.
     */
    private boolean loadSuccess;

    private void showMyDialog() {// 显示加载数据对话框
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_loading, null);
        vLoading_text = v.findViewById(R.id.loading_text);
        vLoading_text.setText(mMsg);
        // A dialog is created only when none is open, so a repeated call while loading keeps the
        // open one.
        if (loadingDialog == null) {
            try {
                loadingDialog = new Dialog(context, R.style.MyLoadDialog);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setContentView(v);
                // Cancelable: the back key while loading dismisses the dialog, and the listener
                // then finishes the screen.
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!loadSuccess) {
                            finish();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("showMyDialog：" + e.toString());
            }
        }
    }

    private void closeMyDialog() {// 停止加载数据对话框
        // The reference is dropped so that the next showMyDialog builds a new dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
