/*
 * Shows a full-screen share sheet for one live or on-demand item. The constructor builds the share
 * link from the id and type and starts a background download of the cover image into bm. onCreate
 * fills the views and renders a QR code of that link with the logo in its centre, and onClick
 * routes each button. The two chat buttons send a webpage message through the WeChat open SDK,
 * using bm as the thumbnail once the download has finished and the logo bitmap before that. Saving
 * captures linearLayout as a bitmap after a one-second delay, writes it as a JPEG to external
 * storage and asks the media scanner to index it; storage permission is not requested here, and
 * the host receives the permission names through OnNeedGetPermission.
 */
package com.quavonex.panoramiclive.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.util.ZXingUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LiveShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout linearLayout;
    private TextView shareWXSceneSession, shareWXSceneTimeline, saveToLocal;
    private RelativeLayout relativeLayout;
    //直播/点播id
    private String id;
    // 直播详情
    private String coverImageUrl, scenicName, liveDesc;
    private int type;

    private String shareUrl = "";//分享直播地址

    private TextView name, detail;


    private ImageView coverImage;
    private ImageView imageView;
    private Bitmap codeBmp;
    private Bitmap logoBmp;
    private IWXAPI api;
    /**
     * Cover bitmap written by the download thread in getBitmap and read by share; it stays null
     * until a download succeeds, and also after a bad URL or an I/O error.
     */
    Bitmap bm = null;

    public LiveShareDialog(@NonNull Context context, int type,
                           String id,
                           String coverImageUrl,
                           String scenicName,
                           String liveDesc) {
        super(context, R.style.dialog);
        this.context = context;
        this.id = id;
        this.type = type;
        this.coverImageUrl = coverImageUrl;
        this.scenicName = scenicName;
        this.liveDesc = liveDesc;
        // With id "42" and type 1 this gives Urls.share_url + "?id=42&type=1"; the same string
        // feeds the QR code and the shared webpage.
        shareUrl = Urls.share_url + "?id=" + id + "&type=" + type;
        // Starts the cover download at construction so it has the most time to finish before a
        // share button is tapped; the return value is not used.
        getBitmap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_layout);
        setCanceledOnTouchOutside(false);

        // Stretches the dialog window to fill the screen in both directions.
        LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        getWindow().setLayout(layoutParams.width, layoutParams.height);

        // initView must run first, because refreshView writes into imageView and initEvent
        // attaches listeners to the views that initView looks up.
        initView();
        refreshView();
        initEvent();
    }

    private void refreshView() {
        logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);//将二维码的中间放置我们图标
        // The QR code encodes shareUrl, so scanning it opens the same link that share sends; both
        // bitmaps are rebuilt on every onCreate.
        codeBmp = ZXingUtils.createQRImage(context, shareUrl, logoBmp);//设置生成的二维码
        imageView.setImageBitmap(codeBmp);
    }

    private void initEvent() {
        saveToLocal.setOnClickListener(this);
        shareWXSceneSession.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        shareWXSceneTimeline.setOnClickListener(this);
    }

    private void initView() {
        linearLayout = findViewById(R.id.linearLayout);
        coverImage = findViewById(R.id.coverImage);
        imageView = findViewById(R.id.imageView);
        relativeLayout = findViewById(R.id.relativeLayout);
        // 120 of 255 leaves the backdrop about 47% opaque.
        relativeLayout.getBackground().setAlpha(120);//0~255透明度值

        name = findViewById(R.id.name);
        detail = findViewById(R.id.detail);
        shareWXSceneSession = findViewById(R.id.share_WXSceneSession);
        shareWXSceneTimeline = findViewById(R.id.share_WXSceneTimeline);
        saveToLocal = findViewById(R.id.saveToLocal);

        // Glide loads the cover asynchronously and shows img_default both while loading and when
        // loading fails.
        Glide.with(context)
                .load(coverImageUrl)
                .placeholder(R.mipmap.img_default)
                .error(R.mipmap.img_default)
                .into(coverImage);

        name.setText(scenicName);
        detail.setText(liveDesc);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when ClickUtils.isFastClick(v) returns true; otherwise the tap
        // is ignored.
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.saveToLocal:
                    // Only when neither storage permission is granted are both names handed to the
                    // host callback instead of saving; with no callback set nothing happens, and
                    // the dialog is dismissed in both branches.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (onNeedGetPermission != null)
                            onNeedGetPermission.get(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                    } else {
                        getShareImg();//保存到本地
                    }
                    dismiss();
                    break;
                // Tapping the translucent backdrop closes the sheet.
                case R.id.relativeLayout:
                    dismiss();
                    break;
                case R.id.share_WXSceneSession://微信会话
                    // Scene 0 targets a chat session and 1 the timeline; the value goes straight
                    // into req.scene.
                    share(0);
                    dismiss();
                    break;
                case R.id.share_WXSceneTimeline://微信朋友圈
                    share(1);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    OnNeedGetPermission onNeedGetPermission;

    public interface OnNeedGetPermission {
        void get(String[] permissions);
    }

    public void setOnNeedGetPermission(OnNeedGetPermission onNeedGetPermission) {
        this.onNeedGetPermission = onNeedGetPermission;
    }

    private void share(int scene) {
        // A fresh API handle is created on each share.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        //初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject textObj = new WXWebpageObject();
        textObj.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = scenicName;
        msg.description = liveDesc;

        // bm is null until the background download in getBitmap succeeds, so an early tap or a
        // failed download falls back to the bundled logo.
        Bitmap thumbBmp = bm != null ? bm : BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        // 从 BitmapFactory 工厂类中获得相应的Bitmap资源
        // 设置缩略图
        msg.thumbData = bmpToByteArray(thumbBmp, 128);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用与唯一标示一个请求（必须）
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //分享的场景  0 会话，1 朋友圈
        req.scene = scene;
        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    //请求网络拿到bitmap,分享才会有图片显示
    public Bitmap getBitmap() {
        // The blocking network read runs on a new thread, so the method returns at once with
        // whatever bm holds at that moment; the downloaded bitmap only reaches later readers of
        // the field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(coverImageUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL leaves url null and ends the download with bm unchanged.
                if (url == null) {
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, which keeps share
                    // on the logo fallback.
                    bm = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return bm;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the prefix, e.g. "webpage" at 1234567 ms
        // gives "webpage1234567"; a null prefix yields the bare number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * PNG is tried first; if over maxBytes, JPEG at quality 100, 90, … down to 20 is tried,
     * stopping at the first result under the limit. If none fits, the quality 20 output is
     * returned even though it exceeds the limit.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int maxBytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        int options = 100;
        // Because options is lowered only after each compress, the options != 10 guard stops right
        // after the quality-20 attempt, giving at most nine JPEG passes.
        while (output.toByteArray().length > maxBytes && options != 10) {
            // Reset so each attempt is measured on its own instead of being appended to the
            // previous output.
            output.reset(); //清空output

            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);//按options质量压缩bmp到output中
            options -= 10;
        }

        return output.toByteArray();
    }

    private void getShareImg() {
        // The progress dialog opened here is closed by savePicture on both the success and the
        // IOException path.
        DialogUtil.showMyDialog(context, "正在保存···");
        linearLayout.setDrawingCacheEnabled(true);
        linearLayout.buildDrawingCache();//开启画布生成缓存

        // The capture runs 1000 ms later on the Handler of the calling thread, which is the UI
        // thread when reached from onClick.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = linearLayout.getDrawingCache();
                // With no drawing cache, the layout is drawn into a new ARGB_8888 bitmap of its
                // current size; on Honeycomb and newer it is re-measured at exactly that size and
                // laid out at its own position, otherwise it is measured unconstrained and laid
                // out from the origin.
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(linearLayout.getWidth(), linearLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(linearLayout.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(linearLayout.getHeight(), View.MeasureSpec.EXACTLY));
                        linearLayout.layout((int) linearLayout.getX(), (int) linearLayout.getY(),
                                (int) linearLayout.getX() + linearLayout.getMeasuredWidth(),
                                (int) linearLayout.getY() + linearLayout.getMeasuredHeight());
                    } else {
                        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
                    }
                    linearLayout.draw(canvas);
                }
                // The file name is the current time in milliseconds plus ".jpg", e.g. 1234567.jpg,
                // so saves made in different milliseconds get distinct files.
                savePicture(bitmap, System.currentTimeMillis() + ".jpg");
                // Releases the drawing cache enabled in getShareImg once the bitmap has been
                // handed to savePicture.
                linearLayout.destroyDrawingCache();
            }
        }, 1000);
    }

    //保存图片至本地
    public void savePicture(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        // Images go into a fixed folder under the external storage root, which mkdirs creates
        // along with any missing parents on first save.
        File fileDir = new File(Environment.getExternalStorageDirectory(), "瞰景");
        if (!fileDir.exists())
            fileDir.mkdirs();
        File file = new File(fileDir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Writes JPEG at quality 90; the finally block closes the stream even if compress or
            // flush throws.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // Success and failure each show a toast and then close the progress dialog from
            // getShareImg; the media scan runs only after a successful write.
            ToastUtils.shortToast(context, "保存成功！");
            DialogUtil.closeMyDialog();
            refreshAlbum(file);
        } catch (IOException e) {
            ToastUtils.shortToast(context, "保存失败！");
            DialogUtil.closeMyDialog();
            e.printStackTrace();
        }
    }

    public void refreshAlbum(File file) {
        // 通知媒体库扫描新文件，使相册显示刚保存的图片
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

}
