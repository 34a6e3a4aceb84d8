package com.quavonex.panoramiclive.activity;

/**
 * 全景直播（圆形式，displayType 2）：与 PanoramicLivePlayActivity 同一界面、同一 "detailBean" 与返回结果
 */
public class PanoramicLivePlay2Activity extends PanoramicLivePlayActivity {
}
