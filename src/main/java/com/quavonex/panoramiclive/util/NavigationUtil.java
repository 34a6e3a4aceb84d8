/*
 * Launches external map apps for route planning by building custom-scheme URIs and handing them to
 * startActivity through implicit intents, and separately checks whether a given package is
 * installed. Each route method appends query parameters to a StringBuffer and passes free-text
 * names through Uri.encode before parsing the result into the intent's data. None of the route
 * methods checks that a handler exists, so resolution is left entirely to startActivity.
 */
package com.quavonex.panoramiclive.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class NavigationUtil {
    /*
     * 判断指定包名的 APP 是否安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null or empty package name returns false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return installed;
        }

        List<ApplicationInfo> info = context.getPackageManager().getInstalledApplications(0);
        // Linear scan over all installed applications that stops at the first exact package-name
        // match.
        for (ApplicationInfo itor : info) {

            if (packageName.equals(itor.packageName)) {
                installed = true;
                break;
            }

        }

        return installed;
    }

    /**
     * 调起高德地图路线规划: androidamap://route/plan?sourceApplication=&dlat=&dlon=
     * &dname=&dev=&t=
     *
     * @param lat  目的地纬度
     * @param lon  目的地经度
     * @param name 目的地名称
     */
    public static void toGaoDeRoute(Context context, double lat, double lon, String name) {
        // The destination name is URL-encoded, so "&", "#" or "=" in it stay part of the name.
        StringBuffer stringBuffer = new StringBuffer("androidamap://route/plan?sourceApplication=")
                .append(context.getPackageName())
                .append("&dlat=")
                .append(lat)
                .append("&dlon=")
                .append(lon)
                .append("&dname=")
                .append(Uri.encode(name))
                .append("&dev=")
                .append(0)
                .append("&t=")
                .append(0);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse(stringBuffer.toString()));
        // If no installed app handles the androidamap scheme, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(intent);
    }


    /**
     * 百度地图 直接路线规划: baidumap://map/direction
     * ?mode=driving&destination=''
     */
    public static void toBaiDuDirection(Context context, String address) {
        boolean success = false;
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?")
                .append("mode=").append("driving");
        // The success flag is true only when an address is given; otherwise a short toast is shown
        // and no intent is started.
        if (!TextUtils.isEmpty(address)) {
            success = true;
            // The address is URL-encoded so spaces or "&" in it cannot split the query string.
            stringBuffer.append("&destination=" + Uri.encode(address));
        }
        if (!success) {
            ToastUtils.shortToast(context, " 请输入起点或目的地");
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    /**
     * 腾讯地图路径规划
     *
     * @param address 目的地名称
     * @param latlng  目的地坐标
     */
    public static void toTenCent(Context context, String address, String latlng) {
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?").append("type=").append("drive");
        if (!TextUtils.isEmpty(address)) {
            stringBuffer.append("&to=" + Uri.encode(address));
        }
        if (!TextUtils.isEmpty(latlng)) {
            // latlng is appended as given, without encoding, so the caller must pass it already in
            // the form the receiving app expects.
            stringBuffer.append("&tocoord=" + latlng);
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse(stringBuffer.toString()));

        // As with the other route methods, an unhandled qqmap URI makes this call throw
        // ActivityNotFoundException.
        context.startActivity(intent);
    }


}
