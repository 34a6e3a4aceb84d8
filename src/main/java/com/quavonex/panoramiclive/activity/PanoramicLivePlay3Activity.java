/*
 * Plays one scenic spot's live stream and joins the NIM chat room named in its LivePlayDetailBean,
 * showing room text as a scrolling list in portrait and as floating barrage in landscape.
 * initViews binds views and starts a network receiver. initData reads the bean from the intent,
 * fills the header, watches IM login, starts playback, and requests sibling lives plus follow and
 * collect status; their successful replies all land in onSuccess, told apart by request URL. With
 * an IM account the user logs in and joins by name; without one the room addresses are fetched and
 * the screen enters as a receive-only guest.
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
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.quavonex.panoramiclive.ijk.widget.VideoListener;
import com.quavonex.panoramiclive.ijk.widget.VideoPlayer;
import com.quavonex.panoramiclive.nim.GuessAttachment;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DataCache;
import com.quavonex.panoramiclive.util.DialogUtil;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PanoramicLivePlay3Activity extends BaseActivity implements View.OnClickListener, RequestCallback, VideoListener {

    /**
     * Shows the bean's cover image; setDataToView reloads it on each in-place live switch.
     */
    private ImageView tranBGImage;
    /**
     * True while the screen is in portrait and false in landscape. onConfigurationChanged and the
     * change buttons set it that way, and every branch in this class reads it with that meaning.
     */
    private boolean isPortrait = true;
    /**
     * Landscape-only control row. change(2) shows it unless clean mode hides controls, and
     * change(1) hides it.
     */
    private LinearLayout btnLine;
    /**
     * Header row. Its top padding includes the status bar height in portrait only; see paddingTop.
     */
    private LinearLayout topLine;
    /**
     * Sends editText's text, not editText2's. editText's watcher tints it blue while text is
     * present.
     */
    private ImageView sendBtn2;
    /**
     * Portrait input shown in line2 while the soft keyboard is up. sendBtn sends its text, and
     * change(1) copies editText's text into it.
     */
    private EditText editText2;
    /**
     * change2 is shown in portrait and changeLine in landscape. Both change buttons toggle
     * orientation through the same onClick branch.
     */
    private ImageView change2;
    private ImageView change;
    private LinearLayout changeLine;
    /**
     * Holds the list of other lives at this spot. In portrait it is shown only when that list is
     * non-empty; it is hidden in landscape and when the reply has no data array.
     */
    private LinearLayout litsViewLine;
    /**
     * Portrait message list container, hidden in landscape and in clean mode.
     */
    private LinearLayout recyclerViewLine;
    private LinearLayoutManager layoutManager;
    /**
     * Barrage adapter built in initBarrage. Text messages are added to it only in landscape;
     * custom prayer messages are added in either orientation.
     */
    private BarrageAdapter<ChatRoomMessage> mAdapter;
    /**
     * List adapter over messages for the portrait RecyclerView. It is notified after each received
     * batch and each successful text send.
     */
    private LiveBarrageAdapter barrageAdapter;
    /**
     * True while clean mode hides the overlay controls. Each cleanLine click flips it, and
     * change() reads it so that rotation does not bring hidden rows back.
     */
    private boolean isClean;
    /**
     * Last known collect state. The collect reply picks its animation from this value and then
     * flips it.
     */
    private boolean status;
    /**
     * The live currently shown. Its room id scopes every chat room call, and an in-place list
     * switch replaces it.
     */
    private LivePlayDetailBean detailBean;
    /**
     * After the first layout, its height is saved to playerHeight.
     */
    private VideoPlayer videoPlayer;
    private RelativeLayout prayRelativeLayout;
    private ImageView pray;
    /**
     * Loading dialog from showMyDialog. Non-null means one is showing; closeMyDialog nulls it so
     * the next load can build a new one.
     */
    private Dialog loadingDialog;
    private ImageView collect;
    private TextView viewCount;
    /**
     * Set when the stream first prepares. Until then, dismissing the loading dialog (for example
     * with back) finishes the activity.
     */
    private boolean loadSuccess;
    private TextView follow;
    /**
     * Whether the user follows this spot. It is set from the follow-status reply, a follow success
     * or a detail-page result, and showCommonDialog returns it to the caller.
     */
    private boolean isFollowScenicStatus;
    private LinearLayout followLine;
    private LinearLayout userMsg;
    private TextView openTextView;
    private TextView playVoice;
    private ImageView share;
    private EditText editText;
    private ImageView sendBtn;
    private AutoPollRecyclerView recyclerView;
    private LinearLayout cleanLine;
    private ImageView closeBtn;
    private HorizontalListView listView;
    /**
     * The last PrayDialog opened. The keyboard listener resizes its spacer, and change() and a
     * successful prayer send dismiss it.
     */
    private PrayDialog dialog;
    private LiveScenicSpotListAdapter adapter;
    /**
     * Player height measured after the first layout pass. change(1) restores the player to this
     * height when returning to portrait.
     */
    private int playerHeight;
    /**
     * Header top padding from the layout, before the status bar height is added, so rotations
     * rebuild the padding without piling up. With 10 px and a 60 px status bar, portrait gets 70
     * and landscape gets 10.
     */
    private int paddingTop;
    /**
     * Set when the network type changes after the first broadcast; the next successful joinRoom
     * clears it.
     */
    private boolean netIsChange = false;
    /**
     * Last network type seen, or -1 after a broadcast with no usable network.
     */
    private int netType;
    /**
     * False until the first connectivity broadcast is handled, so that broadcast only records
     * netType and never reloads the stream.
     */
    private boolean isFirstget;
    private TextView scenicName;
    private CircleImageView headImage;
    private LinearLayout line1;
    private LinearLayout line2;
    /**
     * Sharing opens only in portrait; change() dismisses this dialog on rotation.
     */
    private LiveShareDialog shareDialog;
    private ImageView report;
    /**
     * The last ReportDialog. It is handled like dialog for keyboard spacing and rotation.
     */
    private ReportDialog reportDialog;
    private TextView weather;
    /**
     * Spacer whose height follows the soft keyboard in portrait: the keyboard height while it is
     * up, and 0 after it hides.
     */
    private LinearLayout emptyView;
    private LinearLayout collectLine;
    private BarrageView barrageView;
    private LinearLayout linearLayout3;
    //当前是否登录网易云
    private int loginStatus;
    //是否加入聊天室
    private boolean isJoinChatRoom;
    // The screen's login-status observer (initData) and the one the last send registered. Each
    // send replaces its predecessor; releaseAll unregisters both.
    private Observer<StatusCode> loginObserver, sendLoginObserver;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Receiver for the app's login_success action. It is registered in initData, then unregistered
     * and nulled in releaseAll.
     */
    private GetImBroadcastReceiver getImBroadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Guest member count from the last getRoomMenber reply, shown in viewCount.
     */
    private int initMember;
    /**
     * Guards releaseAll so it runs once. Both switching to another activity type and onDestroy call
     * it, and unregistering the same receiver twice would throw.
     */
    private boolean isDestory;

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is shown.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_panoramic_live_play3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    /**
     * Registers the network receiver first, then binds views. The header's top padding is raised
     * by the status bar height for the starting portrait layout, and paddingTop keeps the base
     * value for later rotations.
     */
    @Override
    public void initViews() {
        initReceiver();
        viewCount = findViewById(R.id.viewCount);
        headImage = findViewById(R.id.headImage);
        scenicName = findViewById(R.id.scenicName);
        tranBGImage = findViewById(R.id.tranBGImage);
        report = findViewById(R.id.report);
        videoPlayer = findViewById(R.id.videoPlayer);
        userMsg = findViewById(R.id.userMsg);
        share = findViewById(R.id.share);
        followLine = findViewById(R.id.followLine);
        follow = findViewById(R.id.follow);


        topLine = findViewById(R.id.topLine);
        paddingTop = topLine.getPaddingTop();
        topLine.setPadding(topLine.getPaddingLeft(), getStatusBarHeight() + paddingTop, topLine.getPaddingRight(), topLine.getPaddingBottom());
        change = findViewById(R.id.change);
        changeLine = findViewById(R.id.changeLine);
        change2 = findViewById(R.id.change2);
        closeBtn = findViewById(R.id.closeBtn);
        litsViewLine = findViewById(R.id.litsViewLine);
        listView = findViewById(R.id.listView);
        recyclerViewLine = findViewById(R.id.recyclerViewLine);
        recyclerView = findViewById(R.id.recyclerViewLeft);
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
        barrageView.setContext(context);

        btnLine = findViewById(R.id.btnLine);
        sendBtn2 = findViewById(R.id.sendBtn2);

        // post runs after the first layout pass, when getHeight returns a real size. Read directly
        // here, it would still be 0.
        videoPlayer.post(new Runnable() {
            @Override
            public void run() {
                playerHeight = videoPlayer.getHeight();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the key, but an empty message returns false and leaves the
                // event to the framework.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = editText.getText().toString().trim();
                    if (text.length() == 0) {
                        return false;
                    }
                    // loginStatus is 0 before any IM login, 1 after an account login or LOGINED
                    // event, and 2 after a guest entry. In case 0 a login is started and the user
                    // is asked to retry; the text is not queued.
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    }else if (!isJoinChatRoom){
                       ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    }else {
                        // The field is cleared and the keyboard hidden before the send resolves. A
                        // successful sendText clears both inputs again.
                        editText.setText("");
                        hideKeyboard();
                        sendText(text);
                    }
                    return true;
                }
                return false;
            }
        });
        // Tints sendBtn2, the button that sends this field, blue while the field holds any
        // character, spaces included. setColorFilter(0) applies a fully transparent colour, so no
        // tint shows.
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
                    sendBtn2.setColorFilter(Color.parseColor("#2EA0FF"));
                } else {
                    sendBtn2.setColorFilter(0);
                }
            }
        });
        // Same for editText2 and its sender, sendBtn.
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
                    sendBtn.setColorFilter(Color.parseColor("#2EA0FF"));
                } else {
                    sendBtn.setColorFilter(0);
                }
            }
        });
    }

    /**
     * Routes the buttons to onClick, then sets the keyboard and live-list listeners.
     * getScreenWidthAndHeight is called before the keyboard listener that reads mScreenHeight and
     * mScreenWidth.
     */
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
        playVoice.setOnClickListener(this);
        report.setOnClickListener(this);
        userMsg.setOnClickListener(this);

        getScreenWidthAndHeight();

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Heights above mScreenHeight - mScreenWidth - 100 are ignored. With 2000 and 1080
                // the limit is 820, so 900 returns early and 700 is handled; an ignored show
                // leaves keyBoardIsShow unchanged.
                if (height > (mScreenHeight - mScreenWidth - 100)) {
                    return;
                }
                keyBoardIsShow = true;
                // Only portrait resizes anything. An open prayer or report dialog takes the
                // keyboard-height spacer first. Otherwise the screen swaps line1 for the line2
                // input, focuses editText2 and gives emptyView the keyboard height.
                if (isPortrait) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.getEmptyView().setLayoutParams(layoutParams);
                    } else if (reportDialog != null && reportDialog.isShowing()) {
                        reportDialog.getEmptyView().setLayoutParams(layoutParams);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        line1.setVisibility(View.INVISIBLE);
                        editText2.setFocusable(true);
                        editText2.requestFocus();
                        emptyView.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Restores line1 in either orientation. Spacers, in the screen and in whichever
                // dialog is open, are reset to height 0 only in portrait.
                keyBoardIsShow = false;
                line2.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                if (isPortrait) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    emptyView.setLayoutParams(layoutParams);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.getEmptyView().setLayoutParams(layoutParams);
                    }
                    if (reportDialog != null && reportDialog.isShowing()) {
                        reportDialog.getEmptyView().setLayoutParams(layoutParams);
                    }
                }
            }
        });

        // A stopped live (liveStatus 0) only shows a toast. Otherwise the row is highlighted, and
        // a pick with the same RTMP URL stops there. A liveType 1 pick tears this screen down and
        // opens another player activity; any other type switches in place.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (livePlayDetailBeans.get(position).getLiveStatus() == 0) {
                    ToastUtils.shortToast(context, "直播间已停播···");
                    return;
                }
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                if (detailBean.getLiveUrlRtmp().equals(livePlayDetailBeans.get(position).getLiveUrlRtmp())) {
                    return;
                }
                if (livePlayDetailBeans.get(position).getLiveType() == 1) {
                    // Teardown mirrors onDestroy. When finish later triggers onDestroy, the
                    // isDestory, null and register guards keep each step from running twice.
                    if (!isDestory){
                        releaseAll();
                        isDestory = true;
                    }
                    if (netReceiver != null) {
                        unregisterReceiver(netReceiver);
                        netReceiver = null;
                    }
                    if (register){
                        register = false;
                        // register is now false, so these calls unregister the room message and
                        // room-status observers.
                        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
                        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
                    }
                    // displayType 2 opens PanoramicLivePlay2Activity and any other value opens
                    // PanoramicLivePlayActivity, passing the picked bean. This activity then
                    // finishes.
                    if (livePlayDetailBeans.get(position).getDisplayType() == 2) {
                        startActivityForResult(new Intent(context, PanoramicLivePlay2Activity.class).putExtra("detailBean", livePlayDetailBeans.get(position)), 1);
                    } else {
                        startActivityForResult(new Intent(context, PanoramicLivePlayActivity.class).putExtra("detailBean", livePlayDetailBeans.get(position)), 1);
                    }
                    finish();
                    return;
                }
                // Leaves the room before detailBean changes, because exitChatRoom needs the old
                // room id. With no joined room, every dependent-mode room is exited instead;
                // releaseAll and the other exits use the same choice.
                if (isJoinChatRoom){
                    NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                }else {
                    NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
                }
                isJoinChatRoom = false;
                detailBean = livePlayDetailBeans.get(position);
                setDataToView();
                // Rejoin follows loginNetease's split. Without an IM account id it goes through
                // the room address request to a guest entry; otherwise joinRoom enters by name.
                if (userInfo.getWyAccid() == null || userInfo.getWyAccid().length() == 0){
                    getRoodAddr(detailBean.getRoomId());
                }else {
                    joinRoom();
                }
                // The old room's messages are dropped from the portrait list. The barrage adapter
                // is not cleared here.
                messages.clear();
                barrageAdapter.notifyDataSetChanged();
                updataLive();
                // reset returns the voice player to the idle state. setDataSource in
                // initMediaPlayer requires that state when the new stream prepares.
                mediaPlayer.reset();

            }
        });
    }

    /**
     * Reloads playback from the current detailBean's RTMP URL. The live switch and network changes
     * both use it.
     */
    private void updataLive() {
        playVideo(detailBean.getLiveUrlRtmp());
    }
    /**
     * Shows the loading dialog, registers this activity as the video listener and loads path; the
     * stream starts only in onPrepared. An IOException from load is only logged, and the dialog
     * stays up.
     */
    private void playVideo(String path){
        showMyDialog();
        videoPlayer.setVideoListener(this);
        videoPlayer.setPath(path);
        try {
            videoPlayer.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from detailBean and requests its collect state. A null bean shows a toast
     * and finishes before any view is touched. Weather shows condition, a space, the temperature
     * and ℃, such as "Sunny 25℃"; showMyDialog does nothing if a loading dialog already exists.
     */
    private void setDataToView(){
        if (detailBean==null){
            ToastUtils.shortToast(context,"直播数据出错");
            finish();
            return;
        }
        showMyDialog();
        if (detailBean.getWeatherInfo() == null) {
            weather.setVisibility(View.INVISIBLE);
        } else {
            weather.setVisibility(View.VISIBLE);
            weather.setText(detailBean.getWeatherInfo().getCondition() + " " + detailBean.getWeatherInfo().getTemp() + "℃");
        }
        // The bean's view count shows until getRoomMenber replaces it with the room's guest count.
        viewCount.setText(NumUtils.numberFilter(detailBean.getViewCount()));
        Glide.with(context).load(detailBean.getHeadImage()).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(headImage);
        Glide.with(context).load(detailBean.getCoverImage()).placeholder(R.mipmap.img_default).error(R.mipmap.img_default).into(tranBGImage);
        scenicName.setText(detailBean.getScenicName());

        getCollectStatus();
    }

    /**
     * Portrait message list behind barrageAdapter; cleared on an in-place live switch.
     */
    private List<ChatRoomMessage> messages = new ArrayList<>();
    /**
     * Lives at the same scenic spot, filled by the getLivesByScenicId reply and shown in listView.
     */
    private List<LivePlayDetailBean> livePlayDetailBeans = new ArrayList<>();

    /**
     * The bean is read and shown before anything uses it. initBarrage creates mAdapter here,
     * before any IM callback that adds to it can arrive.
     */
    @Override
    public void initData() {
        detailBean = (LivePlayDetailBean) getIntent().getSerializableExtra("detailBean");
        setDataToView();
        // Without a bean setDataToView has already finished the screen; nothing below can run.
        if (detailBean == null) {
            return;
        }

        // The login_success receiver is registered only for a valid bean, which is why releaseAll
        // checks it for null.
        registerReceiver();

        // IM login state drives entry. UNLOGIN starts loginNetease, and LOGINED sets loginStatus
        // to 1 and joins the room. register is still true here, so the call below subscribes.
        loginObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.UNLOGIN) {
                    loginNetease();
                }else if (code == StatusCode.LOGINED) {
                    loginStatus = 1;
                    joinRoom();
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(loginObserver, register);

        playVideo(detailBean.getLiveUrlRtmp());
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
     * GET with scenicId and the session token. In onSuccess, the reply's data.status shows or
     * hides followLine.
     */
    private void getFollowStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        map.put("token", OKHttp.token);
        OKHttp.get(Urls.getFollowStatusUrl, map, this, context);
    }

    /**
     * POSTs scenicId and token as JSON behind a DialogUtil progress dialog that onComplete closes.
     * Success toggles isFollowScenicStatus and hides followLine.
     */
    private void followScenic() {
        DialogUtil.showMyDialog(context, "正在关注···");
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        map.put("token", OKHttp.token);
        OKHttp.post(Urls.followScenicUrl, gson.toJson(map), this, context);
    }

    /**
     * GET with type 1 and the live id as valueId. No token is sent here, unlike collect.
     */
    private void getCollectStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("valueId", detailBean.getId());
        OKHttp.get(Urls.getCollectStatusUrl, map, this, context);
    }

    /**
     * Fetches every live at this scenic spot. onSuccess appends them to livePlayDetailBeans and
     * highlights the current one.
     */
    private void getLivesByScenicId() {
        HashMap<String, String> map = new HashMap<>();
        map.put("scenicId", detailBean.getScenicId());
        OKHttp.get(Urls.getLivesByScenicIdUrl, map, this, context);
    }

    /**
     * With no IM account id, the user goes down the guest path through the room address request.
     * Otherwise it logs in with the stored account and token. On success it pushes the user's name
     * and avatar to the IM profile, joins the room and sets loginStatus to 1.
     */
    private void loginNetease() {
        if (userInfo.getWyAccid() == null || userInfo.getWyAccid().length() == 0) {
            getRoodAddr(detailBean.getRoomId());
        } else {
            final LoginInfo info = new LoginInfo(userInfo.getWyAccid(), userInfo.getWyToken());
            com.netease.nimlib.sdk.RequestCallback<LoginInfo> loginInfoRequestCallback = new com.netease.nimlib.sdk.RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    System.out.println("登录成功:" + loginInfo.toString());
                    // 1.1、构建需要更新的资料
                    Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                    fields.put(UserInfoFieldEnum.Name, userInfo.getUserName());
                    fields.put(UserInfoFieldEnum.AVATAR,userInfo.getAvatar());

                    // 1.2、更新
                    NIMClient.getService(UserService.class).updateUserInfo(fields)
                            .setCallback(new RequestCallbackWrapper<Void>() {
                                @Override
                                public void onResult(int code, Void result, Throwable exception) {
                                    System.out.println(code);
                                }
                            });
                    // joinRoom's callbacks are asynchronous, so they run after loginStatus below
                    // is already 1.
                    joinRoom();
                    loginStatus = 1;
                }

                @Override
                public void onFailed(int i) {
                    // Two failure codes get their own toast. Any other code is silent, and
                    // loginStatus stays as it was.
                    if (i == 302) {
                        ToastUtils.shortToast(context, "IM账号密码错误");
                    } else if (i == 408) {
                        ToastUtils.shortToast(context, "IM连接超时");
                    }

                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    System.out.println("---------" + throwable.toString());
                }
            };
            NIMClient.getService(AuthService.class).login(info)
                    .setCallback(loginInfoRequestCallback);
        }
    }

    /**
     * Requests the chat room's link addresses by roomid. onSuccess passes each address to
     * anonymousLogin.
     */
    private void getRoodAddr(String roomId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomid", roomId);
        OKHttp.get(Urls.getImRoomAddrUrl, map, this, context);
    }


    /**
     * Each received batch is filtered to the current room. Notifications update the count or close
     * the screen. Text and custom messages are deduplicated and routed to the list or barrage,
     * then the list is refreshed once.
     */
    private void getNewMessage() {
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, false);
        incomingChatRoomMsg = new Observer<List<ChatRoomMessage>>() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages) {
                for (int i = 0; i < messages.size(); i++) {
                    // A message from any other room ends the whole callback at once. The rest of
                    // the batch and the final notifyDataSetChanged are skipped.
                    if (!messages.get(i).getSessionId().equals(detailBean.getRoomId())) {
                        System.out.println("收到其他直播间消息：" + messages.get(i).getSessionId() + "----" + detailBean.getRoomId());
                        return;
                    }
                    // Non-custom messages that carry an attachment are handled as room
                    // notifications, and the cast relies on that attachment type.
                    if (messages.get(i).getAttachment() != null && messages.get(i).getMsgType() != MsgTypeEnum.custom) {
                        getNotificationText((ChatRoomNotificationAttachment) messages.get(i).getAttachment());
                    } else {
                        String content = "";
                        if (messages.get(i).getMsgType() == MsgTypeEnum.text) {
                            content = messages.get(i).getContent();
                            // Drops a repeat: the same text from the same account within 2000 ms
                            // of the last accepted message. For "hi" from A: kept at t=0, skipped
                            // at t=1500, kept at t=2500. Skips do not refresh time.
                            if (content.equals(befroeMsgStr) && messages.get(i).getFromAccount().equals(beforeMsgFrom) && System.currentTimeMillis() - time < 2000) {
                                continue;
                            }
                            // Text always enters the portrait list, and also the barrage in
                            // landscape.
                            if (!isPortrait) {
                                mAdapter.add(messages.get(i));
                            }
                            PanoramicLivePlay3Activity.this.messages.add(messages.get(i));
                        } else if (messages.get(i).getMsgType() == MsgTypeEnum.custom) {
                            try {
                                // Custom messages carry their text in the attachment JSON under
                                // data.content. They go to the barrage in either orientation and
                                // never to the list. A parse failure is logged, and the message is
                                // not shown.
                                JSONObject data = new JSONObject(messages.get(i).getAttachment().toJson(false)).optJSONObject("data");
                                content = data.optString("content");
                                if (content.equals(befroeMsgStr) && messages.get(i).getFromAccount().equals(beforeMsgFrom) && System.currentTimeMillis() - time < 2000) {
                                    continue;
                                }
                                mAdapter.add(messages.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Each accepted message becomes the new reference for the repeat check. So
                        // does any other non-notification type, with empty content.
                        befroeMsgStr = content;
                        beforeMsgFrom = messages.get(i).getFromAccount();
                        time = System.currentTimeMillis();
                    }
                }
                barrageAdapter.notifyDataSetChanged();
            }
        };
        // A new observer object is created on every successful join. It replaces the previous one,
        // unregistered above, and is unregistered in onDestroy.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
    }

    /**
     * True until teardown. Every observe call passes it, so calls made while it is true subscribe
     * and the same calls after teardown unsubscribe.
     */
    private boolean register = true;
    /**
     * Content and sender of the last accepted message, for the 2000 ms repeat check.
     */
    private String befroeMsgStr;
    private String beforeMsgFrom;
    /**
     * Time in milliseconds when that message was accepted.
     */
    private long time;
    /**
     * True while a keyboard counted by keyBoardShow is up. Dialog dismissals and rotation then
     * hide it through hideKeyboard2.
     */
    private boolean keyBoardIsShow;

    /**
     * Member arrivals and departures refetch the guest count, and a room close shows a toast and
     * finishes. Other notification types are ignored.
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
                finish();
                break;

        }
    }

    /**
     * 游客方式登录
     */
    private void anonymousLogin(List<String> list) {
        // Guest entry in independent mode. The SDK asks the callback for link addresses and gets
        // the given list, so no account login is needed. The nickname is a fixed guest label.
        EnterChatRoomData enterChatRoomData = new EnterChatRoomData(detailBean.getRoomId());
        enterChatRoomData.setNick("游客");
        enterChatRoomData.setAvatar("sss");
        enterChatRoomData.setIndependentMode(new ChatRoomIndependentCallback() {
            @Override
            public List<String> getChatRoomLinkAddresses(String s, String s1) {
                return list;
            }
        }, null, null);
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(enterChatRoomData, 1)
                .setCallback(new com.netease.nimlib.sdk.RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                        System.out.println(enterChatRoomResultData);
                        // Guest mode can only receive. The send paths check for 2 and refuse.
                        // Leaving exits this room by its id.
                        loginStatus = 2;
                        isJoinChatRoom = true;
                        // From here, message, count and room-status observing are set up the same
                        // way as after a named join.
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
     * Enters the current room under the user's name and avatar. Success marks isJoinChatRoom,
     * clears netIsChange, and starts message observing and the guest count; failure code 404 shows
     * a toast and finishes. The room-status observer is set up at once, without waiting for the
     * result.
     */
    private void joinRoom() {
        EnterChatRoomData enterChatRoomData = new EnterChatRoomData(detailBean.getRoomId());
        enterChatRoomData.setNick(userInfo.getUserName());
        enterChatRoomData.setAvatar(userInfo.getAvatar());
        NIMClient.getService(ChatRoomService.class).enterChatRoomEx(enterChatRoomData, 1)
                .setCallback(new com.netease.nimlib.sdk.RequestCallback<EnterChatRoomResultData>() {
                    @Override
                    public void onSuccess(EnterChatRoomResultData enterChatRoomResultData) {
                        isJoinChatRoom = true;
                        System.out.println("进入聊天室成功：" + enterChatRoomResultData.toString());
                        if (netIsChange) {
                            netIsChange = false;
                        }
                        getNewMessage();
                        getRoomMenber();
                    }

                    @Override
                    public void onFailed(int i) {
                        System.out.println("进入聊天室失败：" + i);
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

    private void getRoomMenber() {

        // Fetches guest members with 0L and Integer.MAX_VALUE as the last two arguments and shows
        // the list size. A null list leaves the count unchanged.
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(detailBean.getRoomId(), MemberQueryType.GUEST, 0L, Integer.MAX_VALUE)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int i, List<ChatRoomMember> chatRoomMembers, Throwable throwable) {
                        if (chatRoomMembers != null) {
                            initMember = chatRoomMembers.size();
                            viewCount.setText(NumUtils.numberFilter(initMember));
                        }
                    }
                });
    }

    /**
     * Current room-status observer. Each getOnlineStatus call replaces it, and teardown
     * unregisters it.
     */
    private Observer<ChatRoomStatusChangeData> onlineStatus;

    private void getOnlineStatus() {
        // Each join replaces the previous room-status observer.
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, false);
        onlineStatus = new Observer<ChatRoomStatusChangeData>() {
            @Override
            public void onEvent(ChatRoomStatusChangeData chatRoomStatusChangeData) {
                // On a drop to UNLOGIN, the SDK's enter error code for this room decides. Any
                // listed code leaves the room and finishes; other codes and other statuses do
                // nothing here.
                if (chatRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                    int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(detailBean.getRoomId());
                    if (errorCode == 13001 || errorCode == 13002 || errorCode == 13003 || errorCode == 403 || errorCode == 404 || errorCode == 414) {
                        ToastUtils.shortToast(context, "退出直播间");
                        if (isJoinChatRoom){
                            NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                        }else {
                            NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
                        }
                        isJoinChatRoom = false;
                        finish();

                    }
                }
            }
        };
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);


    }

    /**
     * Subscribes to the app-wide login_success action; GetImBroadcastReceiver handles it.
     */
    private void registerReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("login_success");
        getImBroadcastReceiver = new GetImBroadcastReceiver();
        registerReceiver(getImBroadcastReceiver, intentFilter);
    }


    /**
     * After a login elsewhere in the app, this reloads userInfo from DataCache and leaves the
     * current room, possibly a guest entry. It refreshes follow and collect state, then logs in to
     * IM, whose success joins the room by name.
     */
    class GetImBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("login_success")) {
                userInfo = (UserInfo) DataCache.get("userInfo", new UserInfo());
                if (isJoinChatRoom){
                    NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
                }else {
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
     * Current room message observer, built by getNewMessage.
     */
    private Observer<List<ChatRoomMessage>> incomingChatRoomMsg;


    private void addPrayView(ChatRoomMessage message) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.item_barrage_live1, null);
            RelativeLayout relativeLayout1 = view.findViewById(R.id.relativeLayout1);
            RelativeLayout relativeLayout2 = view.findViewById(R.id.relativeLayout2);

            ImageView imageView = view.findViewById(R.id.imageView);
            ImageView imageView2 = view.findViewById(R.id.imageView2);

            TextView userName = view.findViewById(R.id.userName);
            TextView content = view.findViewById(R.id.content);


            JSONObject messageData = new JSONObject(message.getAttachment().toJson(false)).optJSONObject("data");
            content.setText(messageData.optString("content"));
            userName.setText(messageData.optString("nickName"));
            Glide.with(context).load(messageData.optString("avatar")).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(imageView);
            int present = messageData.optInt("present");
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

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout1.getLayoutParams();
                    int maxWidth;
                    if (content.getWidth() > userName.getWidth()) {
                        maxWidth = content.getWidth();
                    } else {
                        maxWidth = userName.getWidth();
                    }
                    layoutParams.width = maxWidth + imageView.getWidth() + imageView2.getWidth() + 20;
                    relativeLayout1.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, relativeLayout2.getHeight());
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    relativeLayout2.setLayoutParams(layoutParams2);

                }
            });


            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "translationX", -500, 20);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator).with(objectAnimator2);
            animatorSet.setDuration(1000);
            animatorSet.start();
            prayRelativeLayout.addView(view);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                    objectAnimator.setDuration(2000);
                    objectAnimator.start();

                    objectAnimator.addListener(new Animator.AnimatorListener() {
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases once through releaseAll, unregisters the network receiver, then sets register false
     * to unregister the room message and status observers. The list-switch path runs the same
     * steps first, and the guards then make these no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isDestory){
            releaseAll();
            isDestory = true;
        }
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (register){
            register = false;
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(incomingChatRoomMsg, register);
            NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);

        }

    }

    /**
     * Releases the video player, leaves the room, frees the voice player, and unregisters the
     * login receiver and the login-state observers. Each step is null-guarded or flag-guarded so
     * that a partial earlier teardown is harmless.
     */
    private void releaseAll(){
        if (videoPlayer !=null) {
            videoPlayer.release();
        }
        if (isJoinChatRoom){
            NIMClient.getService(ChatRoomService.class).exitChatRoom(detailBean.getRoomId());
        }else {
            NIMClient.getService(ChatRoomService.class).exitChatRooms(ChatRoomModeEnum.DEPENDENT);
        }
        isJoinChatRoom = false;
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

    /**
     * Pauses the voice guide when the screen stops being visible and shows the play icon,
     * live_img9. The video is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            Drawable drawable = getResources().getDrawable(R.mipmap.live_img9);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playVoice.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Runs on each real rotation. An open portrait keyboard is hidden first via editText2.
     * setSystemUiVisibility gets View.INVISIBLE (4, the same bit as SYSTEM_UI_FLAG_FULLSCREEN) in
     * landscape and View.VISIBLE (0) in portrait. The header padding and change() then follow the
     * new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (keyBoardIsShow && isPortrait){
        editText2.requestFocus();
        hideKeyboard2();
        }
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
        // Clicks are handled only when ClickUtils.isFastClick returns true for this view.
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.playVoice:
                    // This assumes the voice player was created. It is set to null only in
                    // releaseAll, after which this screen is finishing.
                    if (mediaPlayer.isPlaying()) {
                        // Toggles the looping guide and swaps the left icon: live_img9 while
                        // paused, live_img10 while playing. setBounds is needed because
                        // setCompoundDrawables draws with the bounds already set, unlike the
                        // WithIntrinsicBounds variant.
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
                case R.id.report:
                    // ReportDialog takes the current orientation when constructed, which is why
                    // change() dismisses it on rotation. Dismissing it hides a keyboard that is
                    // still open.
                    reportDialog = new ReportDialog(context, isPortrait);
                    reportDialog.show();
                    reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (keyBoardIsShow){
                            hideKeyboard2();
                            }
                        }
                    });
                    break;
                case R.id.cleanLine:
                    // isClean true means controls are hidden, so this branch restores them:
                    // landscape rows in landscape, change2 in portrait, and playVoice only when
                    // the bean has a voice URL. The other branch hides them and dims cleanLine to
                    // 30% alpha.
                    if (isClean) {
                        editText.setVisibility(View.VISIBLE);
                        pray.setVisibility(View.VISIBLE);
                        linearLayout3.setVisibility(View.VISIBLE);
                        recyclerViewLine.setVisibility(View.VISIBLE);
                        openTextView.setVisibility(View.GONE);
                        report.setVisibility(View.VISIBLE);
                        weather.setVisibility(View.VISIBLE);

                        if (!isPortrait) {
                            btnLine.setVisibility(View.VISIBLE);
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
                        openTextView.setVisibility(View.VISIBLE);
                        btnLine.setVisibility(View.GONE);
                        weather.setVisibility(View.INVISIBLE);
                        report.setVisibility(View.INVISIBLE);
                        changeLine.setVisibility(View.GONE);
                        change2.setVisibility(View.INVISIBLE);
                        // In landscape the header leaves the layout (GONE); in portrait it keeps
                        // its space (INVISIBLE).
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
                case R.id.closeBtn:
                    // Closes the screen with a result, the same as back.
                    showCommonDialog();
                    break;
                case R.id.pray:
                    // PrayDialog also takes isPortrait. Its send callback applies the same login
                    // checks as text before sending a custom prayer message.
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
                            if (loginStatus == 0) {
                                loginNetease();
                                ToastUtils.shortToast(context, "请重试···");
                            } else if (loginStatus == 2) {
                                ToastUtils.shortToast(context, "当前为游客模式，不能祈福哦~~~");
                            }else if (!isJoinChatRoom){
                                ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                            } else {
                                sendCustomMessage(present, blessing);
                            }
                        }
                    });

                    break;
                case R.id.change:
                case R.id.change2:
                    // Flips orientation at once: state, header padding, system UI and layout
                    // change here, then the orientation is requested. The last call sets
                    // SCREEN_ORIENTATION_SENSOR, so the sensor decides again afterwards.
                    // onConfigurationChanged repeats the same steps when the rotation lands.
                    if (!isPortrait) {
                        isPortrait = true;
                        topLine.setPadding(topLine.getPaddingLeft(), paddingTop + getStatusBarHeight(), topLine.getPaddingRight(), topLine.getPaddingBottom());
                        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        change(1);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                        topLine.setPadding(topLine.getPaddingLeft(), paddingTop, topLine.getPaddingRight(), topLine.getPaddingBottom());
                        isPortrait = false;
                        line1.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.INVISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        change(2);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case R.id.userMsg:
                    // Opens the scenic detail page for a result; onActivityResult reads its follow
                    // state.
                    startActivityForResult(new Intent(context, ScenicSpotDetailActivity.class).putExtra("scenicId", detailBean.getScenicId()), 1);
                    break;
                case R.id.follow:
                    followScenic();
                    break;
                case R.id.share:
                    // Sharing is allowed only in portrait.
                    if (!isPortrait) {
                        ToastUtils.shortToast(context, "请先切换至竖屏···");
                        return;
                    }
                    // The share dialog gets 1, the live id, the cover, "@" plus the spot name, and
                    // the live description. Permission requests it needs are passed to
                    // getPermission.
                    shareDialog = new LiveShareDialog(this, 1, detailBean.getId(), detailBean.getCoverImage(), "@" + detailBean.getScenicName(), detailBean.getLiveDesc());
                    shareDialog.show();
                    shareDialog.setOnNeedGetPermission(new LiveShareDialog.OnNeedGetPermission() {
                        @Override
                        public void get(String[] permissions) {
                            getPermission(permissions);
                        }
                    });
                    break;
                case R.id.collectLine:
                    collect();
                    break;
                case R.id.sendBtn:
                    // sendBtn sends editText2, the portrait keyboard input; sendBtn2 below sends
                    // editText. Blank text returns before any login check.
                    String text2 = editText2.getText().toString().trim();
                    if (text2.length() == 0) {
                        return;
                    }
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    }else if (!isJoinChatRoom){
                        ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    } else {
                        editText2.setText("");
                        hideKeyboard();
                        sendText(text2);
                    }
                    break;
                case R.id.sendBtn2:
                    String text1 = editText.getText().toString().trim();
                    if (text1.length() == 0) {
                        return;
                    }
                    if (loginStatus == 0) {
                        loginNetease();
                        ToastUtils.shortToast(context, "请重试···");
                    } else if (loginStatus == 2) {
                        ToastUtils.shortToast(context, "当前为游客模式，不能发送弹幕哦~~~");
                    }else if (!isJoinChatRoom){
                        ToastUtils.shortToast(context, "进入聊天室失败，请退出重进···");
                    } else {
                        editText.setText("");
                        hideKeyboard();
                        sendText(text1);
                    }
                    break;
            }
        }
    }

    /**
     * Sets result code 1 with isFollowScenicStatus, then finishes. onBackPressed comes here too,
     * so back always sets this result.
     */
    private void showCommonDialog() {
        Intent intent = new Intent();
        intent.putExtra("isFollowScenicStatus", isFollowScenicStatus);
        setResult(1, intent);
        finish();
    }

    /**
     * 收藏
     */
    private void collect() {
        // POSTs the toggle with token, type 1 and the live id. onSuccess reads nothing from the
        // reply but the code; it just flips status.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", OKHttp.token);
        map.put("type", "1");
        map.put("valueId", detailBean.getId());
        OKHttp.post(Urls.collectUrl, gson.toJson(map), this, context);
    }

    /**
     * Created eagerly so that playVoice, onStop, and the list switch can call it without a null
     * check. It is set to null only in releaseAll.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Called from onPrepared on each stream preparation. An empty or null URL hides the voice
     * button. Otherwise the guide loops and starts when its async preparation finishes.
     * Exceptions, such as setDataSource on a player that already has a source, are caught and
     * logged, leaving the current guide as it is.
     */
    private void initMediaPlayer(String url) {
        try {
            if (url == null || url.equals("")) {
                playVoice.setVisibility(View.INVISIBLE);
                return;
            }
            playVoice.setVisibility(View.VISIBLE);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(true);
            // The source is prepared off the UI thread and starts once ready. Any failure is only
            // logged, and the button stays visible.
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

    /**
     * Sends a prayer as a custom message built from present, the blessing text, and the user's
     * name and avatar. Success dismisses the prayer dialog, reapplies the fullscreen flag in
     * landscape, and adds the message to the barrage locally. Code 423 gets its own toast.
     */
    private void sendCustomMessage(int present, String content) {
        // Each send replaces the previous send's login-state observer with one that logs in again
        // if the state drops to UNLOGIN.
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
        GuessAttachment guessAttachment = new GuessAttachment(present, content, userInfo.getUserName(), userInfo.getAvatar());
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(detailBean.getRoomId(), guessAttachment);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, true).setCallback(new com.netease.nimlib.sdk.RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (!isPortrait) {
                        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
                    }
                }
                System.out.println("祈福成功");
                mAdapter.add(message);
            }

            @Override
            public void onFailed(int i) {
                if (i == 423) {
                    ToastUtils.shortToast(context, "您的账号已被锁定！");
                    return;
                }
                ToastUtils.shortToast(context, "发送失败");
            }

            @Override
            public void onException(Throwable throwable) {
                System.out.println(throwable.toString());
            }
        });
    }

    /**
     * Uses the same login-observer swap as sendCustomMessage, then sends plain text. Success
     * clears both inputs, appends to the portrait list and, in landscape, the barrage, so the
     * sender sees the message at once.
     */
    private void sendText(String text) {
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
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(detailBean.getRoomId(), text);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        editText.setText("");
                        editText2.setText("");
                        messages.add(message);
                        if (!isPortrait) {
                            mAdapter.add(message);
                        }
                        barrageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int i) {
                        if (i == 423) {
                            ToastUtils.shortToast(context, "您的账号已被锁定！");
                            return;
                        }
                        ToastUtils.shortToast(context, "发送失败");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        System.out.println(throwable.toString());
                    }
                });
    }


    /**
     * Case 1 lays out portrait: list rows return unless clean mode is on, the player sits at
     * playerHeight under the header, and the keyboard input is preloaded with editText's text.
     * Case 2 lays out landscape: the player fills the parent with no BELOW rule, the header is
     * transparent and list rows are gone. Either way, open dialogs built for the old orientation
     * are dismissed.
     */
    private void change(int num) {
        switch (num) {
            case 1:
                if (!isClean) {
                    recyclerViewLine.setVisibility(View.VISIBLE);
                }
                if (livePlayDetailBeans.size() > 0) {
                    litsViewLine.setVisibility(View.VISIBLE);
                }
                // A new LayoutParams starts without rules, so BELOW topLine is added back after it
                // is set.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight);
                videoPlayer.setLayoutParams(params2);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                layoutParams2.addRule(RelativeLayout.BELOW, R.id.topLine);
                videoPlayer.setLayoutParams(layoutParams2);
                btnLine.setVisibility(View.GONE);
                editText2.setText(editText.getText().toString());
                // Puts the cursor at the end of the copied text.
                editText2.setSelection(editText2.getText().toString().length());
                topLine.setBackgroundColor(getResources().getColor(R.color.live_top_bg));
                changeLine.setVisibility(View.GONE);
                change2.setVisibility(View.VISIBLE);
                break;
            case 2:
                recyclerViewLine.setVisibility(View.GONE);
                litsViewLine.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                if (!isClean) {
                    btnLine.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                videoPlayer.setLayoutParams(params1);
                topLine.setBackgroundColor(0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                change2.setVisibility(View.INVISIBLE);
                changeLine.setVisibility(View.VISIBLE);
                videoPlayer.setLayoutParams(layoutParams);
                break;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Dismissing a dialog in landscape reapplies the fullscreen system UI flag.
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
        // Barrage options: all three bands, random speeds, interval 50 ms across four lines.
        BarrageView.Options options = new BarrageView.Options()
                .setGravity(BarrageView.Options.GRAVITY_TOP | BarrageView.Options.GRAVITY_CENTER | BarrageView.Options.GRAVITY_BOTTOM)
                .setInterval(50L)
                .setModel(BarrageView.Options.MODEL_RANDOM)
                .setClick(true);
        barrageView.setOptions(options);
        barrageView.setBarrageLines(4);
        // getItemLayout picks item_barrage_live4 for custom messages and item_barrage_live3 for
        // the rest. onCreateViewHolder matches viewType against those layout ids, so live3 gets
        // TextViewHolder and anything else gets PrayViewHolder.
        mAdapter = new BarrageAdapter<ChatRoomMessage>(null, this) {
            @Override
            public BarrageViewHolder<ChatRoomMessage> onCreateViewHolder(View view, int viewType) {
                switch (viewType) {
                    case R.layout.item_barrage_live3:
                        return new TextViewHolder(view);
                    default:
                        return new PrayViewHolder(view);
                }
            }

            @Override
            public int getItemLayout(ChatRoomMessage chatRoomMessage) {
                if (chatRoomMessage.getMsgType().equals(MsgTypeEnum.custom)) {
                    return R.layout.item_barrage_live4;
                }
                return R.layout.item_barrage_live3;
            }
        };
        barrageView.setAdapter(mAdapter);
        mAdapter.setAdapterListener(new AdapterListener<ChatRoomMessage>() {
            @Override
            public void onItemClick(BarrageAdapter.BarrageViewHolder<ChatRoomMessage> holder, ChatRoomMessage item) {

            }
        });

    }

    /**
     * Back never pops directly; it goes through showCommonDialog to set the result.
     */
    @Override
    public void onBackPressed() {
        showCommonDialog();
    }

    /**
     * Only the scenic detail page result (request 1, result 1) is handled; its follow flag shows
     * or hides followLine.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
     * Binds a custom prayer barrage item from the attachment JSON's data object, then fixes the
     * bubble's size.
     */
    class PrayViewHolder extends BarrageAdapter.BarrageViewHolder<ChatRoomMessage> {
        private TextView userName;
        private ImageView imageView;
        private ImageView imageView2;
        private RelativeLayout relativeLayout1;
        private RelativeLayout relativeLayout2;
        private TextView mContent;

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
        protected void onBind(ChatRoomMessage data) {
            try {
                JSONObject messageData = new JSONObject(data.getAttachment().toJson(false)).optJSONObject("data");
                mContent.setText(messageData.optString("content"));
                userName.setText(messageData.optString("nickName"));
                Glide.with(context).load(messageData.optString("avatar")).placeholder(R.mipmap.main_img3).error(R.mipmap.main_img3).into(imageView);
                mContent.setText(messageData.optString("content"));
                int present = messageData.optInt("present");
                // present 0, 1 and 2 pick three icons. Any other value leaves whatever icon the
                // view already held.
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

            System.out.println(getWidth(relativeLayout1) + "-----" + getHeight(relativeLayout1));
            // Width is the natural content width plus the icon width plus 20 px, for example 180 +
            // 40 + 20 = 240; height is the natural content height.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(getWidth(relativeLayout1) + getWidth(imageView2) + 20, getHeight(relativeLayout1));
            relativeLayout1.setLayoutParams(layoutParams1);
        }


    }

    /**
     * Measures the view with UNSPECIFIED in both directions, giving its natural size with no
     * parent limit, and returns the width. Each call measures again, so calling this and getHeight
     * on one view measures twice.
     */
    private int getWidth(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);

        return view.getMeasuredWidth();
    }

    /**
     * Same as getWidth, but returns the measured height.
     */
    private int getHeight(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);

        return view.getMeasuredHeight();
    }

    /**
     * Text barrage item: the sender name in a coloured font tag, then the message text, sized to
     * its natural measured size.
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
        protected void onBind(ChatRoomMessage data) {

            mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + data.getFromNick() + "：</font>" + data.getContent()));
            // The sender nick comes from the message extension when there is one, otherwise from
            // getFromNick. This replaces the text set just above.
            if (data.getChatRoomMessageExtension() == null) {
                mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + data.getFromNick() + "：</font>" + data.getContent()));
            } else {
                mContent.setText(Html.fromHtml("<font color=\"#00dcff\">" + data.getChatRoomMessageExtension().getSenderNick() + "：</font>" + data.getContent()));
            }

            System.out.println(getWidth(linearLayout) + "-----" + getHeight(linearLayout));
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(getWidth(linearLayout), getHeight(linearLayout));
            linearLayout.setLayoutParams(layoutParams1);
        }


    }

    /**
     * Every OKHttp request in this screen passes this object as callback. The branch is chosen by
     * which URL prefix OKHttp.getCurReqUrl() reports. A non-success code shows the server's
     * message; JSON errors are logged.
     */
    @Override
    public void onSuccess(Object o) {
        try {
            JSONObject jsonObjectFather = new JSONObject(o.toString());
            int code = jsonObjectFather.optInt("code");
            String url = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                // Each address gets its own anonymousLogin call with a one-element list, so three
                // addresses start three guest entries.
                if (url.startsWith(Urls.getImRoomAddrUrl)) {
                    JSONArray jsonArray = jsonObjectFather.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            List<String> list = new ArrayList<>();
                            list.add(jsonArray.optString(i));
                            anonymousLogin(list);
                        }
                    }
                } else if (url.startsWith(Urls.getLivesByScenicIdUrl)) {
                    JSONArray data = jsonObjectFather.optJSONArray("data");
                    if (data != null) {
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject jsonObject = data.optJSONObject(j);
                            // This local detailBean hides the field only inside the loop. The id
                            // match below uses the field, which is the live on screen.
                            LivePlayDetailBean detailBean = gson.fromJson(jsonObject.toString(), LivePlayDetailBean.class);
                            livePlayDetailBeans.add(detailBean);
                        }
                    } else {
                        litsViewLine.setVisibility(View.GONE);
                    }
                    // Highlights the row of the current live. If none matches, the adapter's
                    // selection is left as it was.
                    for (int i = 0; i < livePlayDetailBeans.size(); i++) {
                        if (livePlayDetailBeans.get(i).getId().equals(detailBean.getId())) {
                            adapter.setSelectPosition(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (url.startsWith(Urls.getCollectStatusUrl)) {
                    JSONObject jsonObject = jsonObjectFather.optJSONObject("data");
                    status = jsonObject.optBoolean("status");
                    if (status) {
                        collect.setBackgroundResource(R.drawable.colleat_23);
                    } else {
                        collect.setBackgroundResource(R.drawable.colleat_00);
                    }
                } else if (url.startsWith(Urls.collectUrl)) {
                    AnimationDrawable animationDrawable;
                    // status still holds the old state, so a collected live plays the uncollect
                    // animation and the reverse; status then flips. The icon moves from background
                    // to image drawable so the frames can run.
                    if (status) {
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_uncolleat);
                        ToastUtils.shortToast(context, "取消收藏成功");
                    } else {
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_colleat);
                        ToastUtils.shortToast(context, "收藏成功");
                    }

                    collect.setBackgroundResource(0);
                    collect.clearAnimation();
                    collect.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                    status = !status;
                }else if (url.startsWith(Urls.getFollowStatusUrl)){
                    JSONObject data = jsonObjectFather.optJSONObject("data");
                    isFollowScenicStatus = data.optBoolean("status");
                    if (isFollowScenicStatus){
                        followLine.setVisibility(View.GONE);
                    }else {
                        followLine.setVisibility(View.VISIBLE);
                    }
                }else if (url.startsWith(Urls.followScenicUrl)){
                    ToastUtils.shortToast(context,"关注成功");
                    isFollowScenicStatus = !isFollowScenicStatus;
                    followLine.setVisibility(View.GONE);
                }
            }else {
                ToastUtils.shortToast(context,jsonObjectFather.optString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object o) {
        if (o != null) {
            System.out.println(o.toString());
        }
    }

    /**
     * Closes DialogUtil's progress dialog after each request finishes. The stream's loadingDialog
     * is separate and closes in onPrepared.
     */
    @Override
    public void onComplete(Object o) {
        DialogUtil.closeMyDialog();
    }


    @Override
    public void onTimeout(Object o) {
        if (o != null) {
            System.out.println(o.toString());
        }
    }

    /**
     * loadSuccess must be true before closeMyDialog, or the dismiss listener would finish the
     * activity. The video starts, then the voice guide is prepared.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        loadSuccess = true;
        videoPlayer.start();
        // The voice guide starts with the stream, as in PanoramicLivePlayActivity.cancelBusy.
        initMediaPlayer(detailBean.getVoiceUrl());
        closeMyDialog();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }

    @Override
    public void onBeforeRequest(Object o) {

    }

    /**
     * Connectivity receiver registered in initViews. It is nulled after being unregistered in
     * onDestroy or the list switch.
     */
    private BroadcastReceiver netReceiver;

    /**
     * 注册网络变化监听器
     */
    private void initReceiver() {
        // The first broadcast only records the type. Later, a new WiFi or mobile type reloads the
        // stream and sets netIsChange; losing the network sets netIsChange and netType -1 without
        // reloading. For example, WiFi then mobile reloads, and none then WiFi reloads again.
        // Ethernet is ignored and leaves netType alone.
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //根据广播的action进行业务判断
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        int type = networkInfo.getType();
                        switch (type) {
                            case ConnectivityManager.TYPE_ETHERNET:
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                Log.e("-------", "wifi");
                                if (isFirstget && netType != type) {
                                    netIsChange = true;
                                    updataLive();
                                }
                                isFirstget = true;
                                netType = type;
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                Log.e("-------", "移动网络");

                                if (isFirstget && netType != type) {
                                    netIsChange = true;
                                    updataLive();
                                }
                                isFirstget = true;
                                netType = type;
                                break;
                        }
                    } else {
                        Log.e("-------", "无网络");

                        if (isFirstget && netType != -1) {
                            netIsChange = true;
                        }
                        isFirstget = true;
                        netType = -1;
                    }
                }
            }
        };
        // Only CONNECTIVITY_ACTION passes the check in onReceive; broadcasts for the other
        // registered actions are ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netReceiver, intentFilter);
    }

    private TextView vLoading_text;
    /**
     * Text for the loading dialog. It goes on a freshly inflated view each call, but only the
     * first view is used while a dialog exists.
     */
    private String mMsg = "正在加载···";

    /**
     * 设置弹出框
     */
    private void showMyDialog() {
        // Inflates a new view on each call, but builds and shows a dialog only when none exists,
        // so overlapping loads share one dialog. It can be cancelled, though not by touching
        // outside, and its dismissal finishes the screen unless the stream has prepared.
        View vLoading = LayoutInflater.from(context).inflate(R.layout.fragment_loading, null);
        vLoading_text = vLoading.findViewById(R.id.loading_text);
        vLoading_text.setText(mMsg);
        try {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(context, R.style.MyLoadDialog);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setContentView(vLoading);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!loadSuccess){
                            finish();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("showMyDialog：" + ex.toString());
        }
    }

    /**
     * Nulls the field after dismissing so the next showMyDialog builds a fresh dialog; when the
     * field is null this does nothing.
     */
    private void closeMyDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
