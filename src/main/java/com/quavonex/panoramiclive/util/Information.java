/*
 * Gathers device, app, screen and storage details once into a static string map keyed by the
 * public constants, then serves them through typed getters. collect stores the context and calls
 * prepareInfo, which fills the map on its first call only. prepareInfo also creates a log
 * directory, on external storage when it is mounted and otherwise under the internal files
 * directory, derives the save and download paths from it, and then logs every entry through dump.
 * All getters read the same shared map, so before prepareInfo has run they return null or their
 * fallback values (-1, or 1 for the app version).
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class Information {
    public final static String OS_VERSION = "OSVersion";
    public final static String SDK_VERSION = "SDKVersion";
    public final static String PHONE_MODEL = "PhoneModel";
    public final static String SERIAL_NUMBER = "SerialNumber";

    public final static String PACKAGE_NAME = "PkgName";
    public final static String VERSION_NAME = "VersionName";
    public final static String VERSION_CODE = "VersionCode";

    public final static String DEVICE_ID = "DeviceID";
    public final static String IMSI = "imsi";
    public final static String IMEI = "imei";
    public final static String ANDROID_ID = "AndroidID";

    public final static String SCREEN_WIDTH = "ScreenWidth";
    public final static String SCREEN_HEIGHT = "ScreenHeight";
    public final static String SCREEN_DPI = "ScreenDPI";
    public final static String SCREEN_DENSITY = "Density";

    public final static String APP_PATH = "AppPath";
    public final static String APK_PATH = "ApkPath";

    public final static String SAVE_PATH = "SavePath";

    public final static String LOG_SAVE_PATH = "LogSavePath";

    public final static String DOWNLOAD_SAVE_PATH = "DLSavePath";

    public final static String SYSTEM_DISK_FREE_SIZE = "SysDiskFreeSize";
    public final static String SDCARD_FREE_SIZE = "SDCardFreeSize";

    public final static String UUID = "uuid";

    /**
     * Single store for every collected value; everything is kept as a string, so the numeric
     * getters parse values back and fall back when parsing fails.
     */
    private static final HashMap<String, String> g_infomation = new HashMap<String, String>();


    /**
     * Set only at the very end of prepareInfo; once true, later calls return at once, so the
     * values are never refreshed, even for a different context.
     */
    private static boolean _isCollected = false;
    private static Context _appCxt = null;



    public static void collect(Context appCxt) {
        _appCxt = appCxt;
        prepareInfo(appCxt);
    }



    /**
     * 获固定包固定可变的设备信息
     *
     * @param appCxt 上下文参数*context
     */
    public static void prepareInfo(Context appCxt) {
        if (_isCollected) {
            return;
        }

        g_infomation.put(OS_VERSION, Build.VERSION.RELEASE);
        g_infomation.put(SDK_VERSION, Build.VERSION.SDK);
        g_infomation.put(PHONE_MODEL, Build.MODEL);
        g_infomation.put(SERIAL_NUMBER, Build.SERIAL);

        // APP Version Info
        String appName = "1.0";
        // These defaults are kept when the package lookup below throws NameNotFoundException;
        // pkgName also feeds the external log path further down.
        String appCode = "1";
        String pkgName = "com.zjrealtech";

        PackageManager packageManager = appCxt.getPackageManager();
        try {
            // Looks up this app's own package with flags 0; on failure the stack trace is printed
            // and the defaults above stay in place.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    appCxt.getPackageName(), 0);
            appName = packageInfo.versionName;
            appCode = String.valueOf(packageInfo.versionCode);
            pkgName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        g_infomation.put(VERSION_NAME, appName);
        g_infomation.put(VERSION_CODE, appCode);
        g_infomation.put(PACKAGE_NAME, pkgName);

        // Device Info
        TelephonyManager tm = (TelephonyManager) appCxt
                .getSystemService(Context.TELEPHONY_SERVICE);

        // DeviceID(IMEI)
        g_infomation.put(DEVICE_ID, tm.getDeviceId());
        // IMSI(国际移动用户识别码)
        g_infomation.put(IMSI, tm.getSubscriberId());
        // The same getDeviceId value is stored under both the DEVICE_ID and IMEI keys.
        g_infomation.put(IMEI, tm.getDeviceId());
        // Android ID
        g_infomation.put(ANDROID_ID, Settings.System.getString(appCxt.getContentResolver(), Settings.Secure.ANDROID_ID));

        WindowManager wm = (WindowManager) appCxt.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // getMetrics fills dm with the density values, while width and height below are read from
        // the Display itself.
        display.getMetrics(dm);

        g_infomation.put(SCREEN_WIDTH, String.valueOf(display.getWidth()));
        g_infomation.put(SCREEN_HEIGHT, String.valueOf(display.getHeight()));
        g_infomation.put(SCREEN_DPI, String.valueOf(dm.densityDpi));                // 由于不同屏幕的导致真实像素密度不一样，所以不具有通用性
        // density is the float scale factor and densityDpi the integer dots per inch, so
        // getDensity parses as float and getDPI as int.
        g_infomation.put(SCREEN_DENSITY, String.valueOf(dm.density));

        // 内置存储应用路径，非SD卡路径
        String app_path = appCxt.getApplicationContext().getFilesDir().getAbsolutePath();
        g_infomation.put(APP_PATH, app_path);
        String path = appCxt.getApplicationContext().getPackageResourcePath();
        g_infomation.put(APK_PATH, path);

        // 可用存储空间大小
        if (!isSDCardValid()) {
            // With no mounted external storage the value is "0", so getSDCardFreeSize returns 0
            // rather than -1.
            g_infomation.put(SDCARD_FREE_SIZE, "0");
        } else {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();

            // Free bytes are block size times available blocks, both long, e.g. 4096-byte blocks
            // with 1,000,000 available give 4,096,000,000, which would not fit in an int.
            g_infomation.put(SDCARD_FREE_SIZE, String.valueOf(blockSize * availCount));
        }

        // The same block arithmetic, applied to the system root partition.
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();

        g_infomation.put(SYSTEM_DISK_FREE_SIZE, String.valueOf(blockSize * availCount));

        // log path
        String tempPath = "";
        // Preferred log directory is <external>/Android/data/<pkgName>/logs; if it is missing and
        // mkdirs fails, the path falls back to <filesDir>/logs.
        if (isSDCardValid()) {
            tempPath = Environment.getExternalStorageDirectory() + File.separator
                    + "Android" + File.separator + "data" + File.separator
                    + pkgName + File.separator + "logs";

            File tempFile = new File(tempPath);

            if (!tempFile.exists()) {
                if (!tempFile.mkdirs()) {
                    tempPath = app_path + File.separator + "logs";
                    tempFile = new File(tempPath);
                    // The mkdirs result is not checked here, so the fallback path is stored
                    // whether or not the directory was created.
                    tempFile.mkdirs();
                }
            }

        } else {
            tempPath = app_path + File.separator + "logs";
            File tempFile = new File(tempPath);
            tempFile.mkdirs();
        }
        g_infomation.put(LOG_SAVE_PATH, tempPath);

        // Dropping "/logs" yields the parent, e.g. ".../Android/data/pkg/logs" becomes
        // ".../Android/data/pkg" and the download path ".../Android/data/pkg/Download"; only the
        // logs directory is created by this method.
        String savePath = tempPath.replace(File.separator + "logs", "");
        g_infomation.put(SAVE_PATH, savePath);
        g_infomation.put(DOWNLOAD_SAVE_PATH, savePath + File.separator + "Download");

        g_infomation.put(UUID, Installation.id(appCxt));

        // Marked collected only after every value is in the map, so an exception above leaves the
        // flag false and the next call starts over.
        _isCollected = true;

        dump();
    }

    /**
     * Logs each entry at debug level under the tag "RTDump", in the HashMap's iteration order,
     * which is unspecified.
     */
    public static void dump() {
        for (Map.Entry<String, String> entry : g_infomation.entrySet()) {
            Log.d("RTDump", entry.getKey() + " : " + entry.getValue());
        }
    }

    /**
     * Raw lookup by any of the key constants; returns null for an unknown key or before
     * collection.
     */
    public static String get(String key) {
        return g_infomation.get(key);
    }

    public static String getLogSavePath() {
        return g_infomation.get(LOG_SAVE_PATH);
    }

    /**
     * Ignores null or empty input; the path is stored only if it is an existing directory or
     * mkdirs creates it, otherwise the previous log path stays. SAVE_PATH and DOWNLOAD_SAVE_PATH
     * are not updated.
     */
    public static void setLogSavePath(String path) {
        if (null == path || path.isEmpty()) {
            return;
        }

        File savePath = new File(path);
        if (savePath.exists() && savePath.isDirectory()) {
            g_infomation.put(LOG_SAVE_PATH, path);
        } else if (savePath.mkdirs()) {
            g_infomation.put(LOG_SAVE_PATH, path);
        }
    }

    public static String getOSVersion() {
        return g_infomation.get(OS_VERSION);
    }

    public static String getSDKVersion() {
        return g_infomation.get(SDK_VERSION);
    }

    public static String getPhoneModel() {
        return g_infomation.get(PHONE_MODEL);
    }

    public static String getAppVersionName() {
        return g_infomation.get(VERSION_NAME);
    }

    public static int getAppVersion() {
        try {
            // Missing or non-numeric values fall back to 1, the same as the default version code
            // used during collection.
            return Integer.parseInt(g_infomation.get(VERSION_CODE));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static String getDeviceID() {
        return g_infomation.get(DEVICE_ID);
    }

    public static String getAndroidID() {
        return g_infomation.get(ANDROID_ID);
    }

    public static String getSerialNumber() {
        return g_infomation.get(SERIAL_NUMBER);
    }

    public static String getIMSI() {
        return g_infomation.get(IMSI);
    }

    public static String getIMEI() {
        return g_infomation.get(IMEI);
    }


    public static int getScreenWidth() {
        String str = g_infomation.get(SCREEN_WIDTH);
        // -1 signals a value that was never collected; the catch below also maps unparsable text
        // to -1. getScreenHeight and getDPI follow the same pattern.
        if (null == str) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getScreenHeight() {
        String str = g_infomation.get(SCREEN_HEIGHT);
        if (null == str) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getDPI() {
        String str = g_infomation.get(SCREEN_DPI);
        if (null == str) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static float getDensity() {
        String str = g_infomation.get(SCREEN_DENSITY);
        if (null == str) {
            // Float counterpart of the -1 fallback used by the integer screen getters.
            return -1.0f;
        }
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return -1.0f;
        }
    }

    /**
     * 获取APP应用数据存储位置
     *
     * @param appCxt 上下文参数*context
     */
    public static String getAppPath(Context appCxt) {
        // Reads the absolute files-directory path cached by prepareInfo, so it is null until
        // collection has run.
        return g_infomation.get(APP_PATH);
    }

    public static String getApkPath(Context appCxt) {
        // Cached result of getPackageResourcePath, the path of this app's installed package file.
        return g_infomation.get(APK_PATH);
    }

    //判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sdcard]
    public static boolean isSDCardValid() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state reports no usable card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取SysDiskFreeSize大小
     */
    public static long getSystemDiskFreeSize() {
        try {
            // A missing value makes parseLong throw NumberFormatException, so before collection
            // this returns -1.
            return Long.parseLong(g_infomation.get(SYSTEM_DISK_FREE_SIZE));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 获取SDCARDFreeSize大小
     */
    public static long getSDCardFreeSize() {
        try {
            // Returns 0 when storage was unmounted at collection time and -1 when nothing was
            // collected.
            return Long.parseLong(g_infomation.get(SDCARD_FREE_SIZE));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
