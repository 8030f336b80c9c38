/*
 * Holds the string keys used to store and look up cached data, plus a request timeout value. Every
 * field is a mutable public static, so any code can reassign a key at runtime and all readers then
 * see the new value.
 */
package com.calvevo.etcast.config;

public final class CacheKeys {

    /**
     * 3 * 1000 evaluates to 3000; the unit is fixed by whatever code reads this value.
     */
    public static int requestTimeout = 3 * 1000;
    // 系统使用cache Key
    public static String uploadLocalVideoCache = "UploadLocalVideo";
    public static String loginCache = "LoginCatch";
    public static String allUserCache = "AllUserCatch";

    public static String todayLiveCache = "TodayLiveCatch";
    public static String todayExhibitionCache = "TodayExhibitionCatch";
    public static String todayDianBoCache = "TodayDianBoCatch";
    public static String mineLiveCache = "MineLiveCatch";
    public static String mineExhibitionCache = "MineExhibitionCatch";
    public static String mineDianBoCache = "MineDianBoCatch";
    public static String friendFileLiveCache = "FriendFileLiveCatch";
    public static String friendMobileLiveCache = "FriendMobileLiveCatch";
    public static String friendExhibitionCache = "FriendExhibitionCatch";
    public static String friendDianBoCache = "FriendDianBoCatch";
    public static String briefCache = "BriefCatch";
    public static String openHomeLiveCache = "OpenHomeLiveCatch";
    public static String openHomeExhibitionCache = "OpenHomeExhibitionCatch";
    public static String openHomeDianBoCache = "OpenHomeDianBoCatch";
    public static String friendListDataCache = "FriendListDataCatch";
    public static String openHomeTabCache = "OpenHomeTabCatch";
    /**
     * Holds the same string as openHomeTabCache, so both names resolve to one cache key.
     */
    public static String openHomeTabVideosCache = "OpenHomeTabCatch";
}
