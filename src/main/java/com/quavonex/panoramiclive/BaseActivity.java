/*
 * Shared base for the app's activities: onCreate records the instance in a static list, reads
 * userInfo from DataCache, measures the screen, then calls the four abstract hooks in a fixed
 * order. Subclasses set their layout first, then look up views, then bind data and listeners.
 * onDestroy removes the instance again, and finishAll walks that list to close every activity
 * still recorded. The other methods are helpers for status bar height, hiding the soft keyboard,
 * runtime permissions and the version name.
 */
package com.quavonex.panoramiclive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.quavonex.panoramiclive.bean.UserInfo;
import com.quavonex.panoramiclive.util.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类：onCreate 依次调用 setContentView、initViews、initData、initListeners
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Holds every activity that has passed onCreate but not yet onDestroy, shared by all
     * subclasses; finishAll depends on it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    protected Context context;
    protected Gson gson = new Gson();
    protected UserInfo userInfo;
    protected int mScreenWidth, mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activities.add(this);
        userInfo = (UserInfo) DataCache.get("userInfo", new UserInfo());
        // Screen size is measured before the hooks run, so initViews and later hooks can already
        // use mScreenWidth and mScreenHeight.
        getScreenWidthAndHeight();
        // The order matters: the layout must be set before initViews looks up views, and the views
        // must exist before initData and initListeners touch them.
        setContentView();
        initViews();
        initData();
        initListeners();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /** 屏幕宽高 */
    public void getScreenWidthAndHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /** 状态栏高度 */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the method falls back to 0
        // instead of reading an invalid id.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** 隐藏软键盘（当前焦点） */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden;
        // hideKeyboard2 uses the decor view's token instead.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 隐藏软键盘（整个窗口） */
    public void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** 申请尚未授予的权限 */
    public void getPermission(String[] permissions) {
        List<String> need = new ArrayList<>();
        // Only permissions not yet granted are collected.
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        // If every permission is already granted, or the array is empty, no request is made;
        // request code 1 is what the permission result callback receives.
        if (!need.isEmpty()) {
            ActivityCompat.requestPermissions(this, need.toArray(new String[0]), 1);
        }
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package lookup fails.
            return "";
        }
    }

    /** 关闭所有页面 */
    public void finishAll() {
        // Iterates over a copy, so the loop is not disturbed if the shared list changes while
        // activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
