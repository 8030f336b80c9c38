/*
 * Holds the QQ app id as a public, non-final static string.
 */
package com.calvevo.etcast.utils;

public final class QqConfig {

    public static String qqAppId = "YOUR_QQ_APP_ID";
}
