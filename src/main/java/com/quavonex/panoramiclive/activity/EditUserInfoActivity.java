/*
 * Shows the user's profile from MainActivity.sharedPreferences and lets the user change the
 * nickname on another screen, the birthday and gender in dialog fragments, and the avatar.
 * Changing the avatar first checks permissions, then calls Crop.pickImage. onActivityResult hands
 * the pick to beginCrop and the crop to handleCrop, which writes the cropped bitmap as a JPEG on
 * external storage and uploads it. The URL from the upload reply is then sent in a user update
 * request, and the reply to that request stores the avatar in the "data" preferences and shows it.
 * requestType is the shared state that tells onSuccess which request answered: handleCrop sets it
 * to 1 and updateUserInfo sets it to 2.
 */
package com.quavonex.panoramiclive.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.bean.UpdateUserInfo;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.MyCircleImageView;
import com.quavonex.panoramiclive.util.SelectDate;
import com.quavonex.panoramiclive.util.SelectGender;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private static final int OPEN_ALBUM_CODE = 100;
    private static final int PICTURE_CROPPING_CODE = 200;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

    private TextView titleTV;
    private Button backButton;
    private Button nickNameButton;
    private Button birthdayButton;
    private Button genderButton;
    private TextView nickNameTV;
    /**
     * Public static, so code outside this activity can reach these two views without an instance.
     */
    public static TextView birthdayTV;
    public static TextView genderTV;
    private TextView registerTV;
    private MyCircleImageView avatarImageView;

    private String userId = "";
    private String avatar = "";
    private String nickname = "";
    private String birthday = "";
    /**
     * 0 means no gender is set. Values 1 and 2 are shown as genders[gender - 1], so 1 gives index
     * 0 and 2 gives index 1.
     */
    private int gender = 0;
    private String[] genders = new String[]{"男", "女"};

    /**
     * Read from preferences in initData. The avatar update request sends this token, not
     * OKHttp.token.
     */
    private String token = "";

    private Bitmap bitmap;
    /**
     * 1 while an avatar upload reply is expected, 2 while the user update reply is expected. Each
     * sender sets it before posting.
     */
    private int requestType = 1;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_userinfo);
    }

    @Override
    public void initViews() {
        titleTV = findViewById(R.id.titleTV);
        backButton = findViewById(R.id.backButton);
        nickNameButton = findViewById(R.id.nickNameButton);
        birthdayButton = findViewById(R.id.birthdayButton);
        genderButton = findViewById(R.id.genderButton);
        nickNameTV = findViewById(R.id.nickNameTV);
        birthdayTV = findViewById(R.id.birthdayTV);
        genderTV = findViewById(R.id.genderTV);
        registerTV = findViewById(R.id.registerTV);
        avatarImageView = findViewById(R.id.avatarImageView);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        nickNameButton.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);
        genderButton.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        nickNameTV.setOnClickListener(this);
        registerTV.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleTV.setText("资料修改");

        token = MainActivity.sharedPreferences.getString("token", "");
        userId = MainActivity.sharedPreferences.getString("userId", "");
        avatar = MainActivity.sharedPreferences.getString("avatar", "");
        nickname = MainActivity.sharedPreferences.getString("nickname", "");

        gender = MainActivity.sharedPreferences.getInt("gender", 0);
        // Only positive values are shown, so an unset gender leaves the layout's own text in
        // place.
        if (gender > 0)
            genderTV.setText(genders[gender - 1]);

        avatarImageView.setImageURL(avatar);
        birthday = MainActivity.sharedPreferences.getString("birthday", "");
        String createTime = MainActivity.sharedPreferences.getString("createTime", "");

        nickNameTV.setText(nickname);
        // An empty birthday is skipped because substring(0, 10) would throw on it. Otherwise only
        // the first 10 characters are shown.
        if (!birthday.equals(""))
            birthdayTV.setText(birthday.substring(0, 10));
        registerTV.setText(createTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are read again here on every resume, so anything written to these preferences
        // while another screen or dialog was in front shows up on return.
        nickname = MainActivity.sharedPreferences.getString("nickname", "");
        birthday = MainActivity.sharedPreferences.getString("birthday", "");
        gender = MainActivity.sharedPreferences.getInt("gender", 0);
        if (gender > 0)
            genderTV.setText(genders[gender - 1]);
        nickNameTV.setText(nickname);
        if (!birthday.equals(""))
            birthdayTV.setText(birthday.substring(0, 10));
        // Copies the stored userName into the inherited userInfo object.
        userInfo.setUserName(MainActivity.sharedPreferences.getString("userName", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.nickNameButton:
                startActivity(new Intent(context, UpdateNickname.class));
                break;
            case R.id.birthdayButton:
                birthday = MainActivity.sharedPreferences.getString("birthday", "");
                // SelectDate gets an empty string when no birthday is stored and the first 10
                // characters otherwise. The ternary keeps substring away from the empty value.
                SelectDate.newInstance(birthday.equals("") ? birthday : birthday.substring(0, 10))
                        .show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.genderButton:
                SelectGender.newInstance().show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.avatarImageView:
                // If any one of the three permissions is missing, all three are passed to
                // getPermission together. Crop.pickImage runs from this tap only when all three
                // are already granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    getPermission(permissions);
                } else
                    Crop.pickImage(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A pick counts only with RESULT_OK. A crop result is handled for any result code, so crop
        // errors can still be shown.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP)
            handleCrop(resultCode, result);
    }

    private void beginCrop(Uri source) {
        // The crop always writes to the same file, "cropped", in the app cache directory,
        // replacing the previous one.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // The result is a square with a 1:1 ratio, at most 200 by 200 pixels.
        Crop.of(source, outputUri).asSquare().withAspect(1, 1).withMaxSize(200, 200).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                // Written at JPEG quality 100 to /panoramic/userAvatar.jpg under external storage.
                // Each new avatar replaces the last file.
                File file = EditUserInfoActivity.getFile(bitmap, "/panoramic", "userAvatar.jpg", 100);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set before posting so onSuccess reads the reply as an upload. Only userId goes
                // with the file as extra JSON.
                requestType = 1;
                OKHttp.post("http://203.0.113.10:8185/oss/upload/ZYQJ", file, jsonObject, this, context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the bitmap to JPEG in memory, makes sure the target directory exists, then copies
     * the bytes to the file in 100 KB chunks. Any exception is only printed, and the File is still
     * returned, so its content may be missing or partial.
     */
    public static File getFile(Bitmap bitmap, String path, String fileName, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        String savePath = Environment.getExternalStorageDirectory().toString() + path;
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            // The result of mkdirs is only logged. Writing is attempted even if the directory
            // could not be created.
            Log.d("wising", "status=" + saveDir.mkdirs());
        }
        File file = null;
        try {
            file = new File(savePath, fileName);
            // createNewFile returns false for an existing file. The FileOutputStream below
            // truncates it anyway, so an old file is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                InputStream is = new ByteArrayInputStream(baos.toByteArray());
                int len = 0;
                byte[] buf = new byte[100 * 1024];
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } finally {
                // The stream is closed in finally, so it is released even when a write throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 获取权限，实际操作中需要处理用户拒绝后的情况
    private boolean autoObtainCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isGrant = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            isGrant = false;
            // 判断是否需要向用户解释，为什么要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

            }

            // 请求权限
            ActivityCompat.requestPermissions(this,
                    permissions,
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
        return isGrant;
    }

    @Override
    public void onSuccess(Object data) {
        if (requestType == 1) {
            try {
                Log.d("wising", "上传头像返回数据：\n" + data.toString());
                JSONObject jsonObject = new JSONObject(data.toString());
                int code = jsonObject.optInt("code");
                if (code == Constants.SUCCESS_CODE) {
                    // The data field is read as a string and parsed again. getString("url") throws
                    // when url is missing, and the catch below then skips the update request.
                    String dataObj = jsonObject.optString("data");
                    jsonObject = new JSONObject(dataObj);
                    String url = jsonObject.getString("url");

                    avatar = url;

                    // Only avatar and token are set. The other fields keep the defaults of
                    // UpdateUserInfo and are still put into the request body.
                    UpdateUserInfo updateUserInfo = new UpdateUserInfo();
                    updateUserInfo.setAvatar(avatar);
                    updateUserInfo.setToken(token);
                    // updateUserInfo changes requestType to 2 before posting, so its reply takes
                    // the branch below.
                    updateUserInfo(updateUserInfo);
                } else {
                    ToastUtils.shortToast(context, jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 2) {     // 上传的返回已把 requestType 改为 2，不能再当作保存的返回
            try {
                Log.d("wising", "头像路径返回数据：\n" + data.toString());
                JSONObject jsonObject = new JSONObject(data.toString());
                int code = jsonObject.optInt("code");
                if (code == Constants.SUCCESS_CODE) {
                    // The new avatar URL is saved under key "avatar" in the private "data" file.
                    // commit writes synchronously before the image view is updated.
                    SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("avatar", avatar);
                    editor.commit();
                    avatarImageView.setImageURL(avatar);
                } else {
                    ToastUtils.shortToast(context, jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(Object data) {
        // A failure is only logged. No toast is shown and requestType keeps its value.
        Log.d("wising", "失败了：\n" + data.toString());
    }

    @Override
    public void onComplete(Object data) {

    }

    @Override
    public void onTimeout(Object data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only birthdayTV's static reference is dropped when the activity is destroyed.
        if (birthdayTV != null) {
            birthdayTV = null;
        }
    }

    /**
     * Sets requestType to 2 before building the body. Any getter that returns null leaves its key
     * out, because org.json's put with a null value removes the mapping.
     */
    private void updateUserInfo(UpdateUserInfo updateUserInfo) throws JSONException {
        requestType = 2;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("avatar", updateUserInfo.getAvatar());
        jsonObject.put("birthday", updateUserInfo.getBirthday());
        jsonObject.put("gender", updateUserInfo.getGender());
        jsonObject.put("mobile", updateUserInfo.getMobile());
        jsonObject.put("smsCode", updateUserInfo.getSmsCode());
        jsonObject.put("token", updateUserInfo.getToken());
        jsonObject.put("username", updateUserInfo.getUsername());
        OKHttp.post("https://app-server.example/user/api/user/updUser", jsonObject.toString(), this, context);
    }

    @Override
    public void onBeforeRequest(Object data) {

    }
}
