/*
 * Holds the server address and content type codes as mutable public statics. The host comes from
 * the etcast.serverHost system property, or a default when it is unset, and both URLs are derived
 * from it once.
 */
package com.calvevo.etcast.config;

public abstract class ServerConfig {

    public static String serverHost = System.getProperty("etcast.serverHost", "203.0.113.10");

    /**
     * Built once when the class loads; changing serverHost later does not update baseUrl or
     * serverUrl.
     */
    public static String baseUrl = "http://" + serverHost + ":8080/newetcast/";

    public static String serverUrl = "http://" + serverHost + ":8080/newetcast/";

    public static String settingType = null;

    /**
     * Several codes share a value: liveType, realTimeType and typeG are all "1", and dianboType
     * and typeH are "2", so comparing strings cannot tell these apart.
     */
    public static String liveType = "1";
    public static String exhibitionType = "3";
    public static String dianboType = "2";
    public static String otherLiveType = "4";
    public static String realTimeType = "1";
    public static String typeF = "5";
    public static String typeG = "1";
    public static String typeH = "2";
    public static int pageSize = 10;
    public static String testRtmpUrl = "rtmp://203.0.113.20/live/test";
}
