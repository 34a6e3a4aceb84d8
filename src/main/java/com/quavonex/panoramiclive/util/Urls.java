package com.quavonex.panoramiclive.util;

import com.quavonex.panoramiclive.activity.GlobalConst;

/**
 * Addresses of the backend paths the screens call.
 *
 * Replies are routed by OKHttp.getCurReqUrl().startsWith(...) (the search and praise replies by
 * equals), so every value is in OkHttp's canonical form (HttpUrl.toString() of a request without
 * a query) and no value is a prefix of another.
 */
public class Urls {
    /**
     * GlobalConst.domainUrl is joined without a separator, so it has to end with a slash.
     */
    private static final String api = GlobalConst.domainUrl + "api/";

    // lives and chat rooms
    public static final String liveDetailUrl = api + "live/detail";
    /**
     * A new path must not extend an existing one. For example, "comment/list2" would be routed as
     * getCommentUrl by startsWith.
     */
    public static final String getLivesByScenicIdUrl = api + "live/byScenic";
    public static final String getLivingScenicV2Url = api + "live/livingScenic";
    public static final String getImRoomAddrUrl = api + "im/roomAddr";

    // follow a scenic spot; collect (type 0 video, 1 live, 2 strategy); praise a video
    public static final String getFollowStatusUrl = api + "follow/status";
    public static final String followScenicUrl = api + "follow/toggle";
    public static final String getMyFollowUrl = api + "follow/mine";
    public static final String getCollectStatusUrl = api + "collect/status";
    public static final String collectUrl = api + "collect/toggle";
    public static final String getMyCollectUrl = api + "collect/mine";
    /**
     * Praise replies are matched by equals, so this request must be sent with no query string.
     */
    public static final String praiseUrl = api + "praise/toggle";

    // comments
    public static final String getCommentUrl = api + "comment/list";
    public static final String commentUrl = api + "comment/add";
    public static final String getMyCommentUrl = api + "comment/mine";
    public static final String deleteMyCommentUrl = api + "comment/delete";

    // scenic spots, activities, strategies, videos
    public static final String getScenicDetailsUrl = api + "scenic/detail";
    public static final String getScenicVideosByTypeUrl = api + "scenic/videosByTag";
    public static final String getActivitiesUrl = api + "activity/list";
    public static final String getScenicActivityDetailsUrl = api + "activity/detail";
    public static final String getStrategiesUrl = api + "strategy/list";
    public static final String getScenicStrategyDetailsUrl = api + "strategy/detail";
    public static final String getVideosUrl = api + "video/list";

    // search
    public static final String searchUrl = api + "search/query";
    public static final String getHotCityUrl = api + "search/hotCities";
    public static final String getKeywordCateListUrl = api + "search/keywordCategories";

    // page a shared link / QR code opens (?id=&type=)
    public static final String share_url = GlobalConst.domainUrl + "share";
}
