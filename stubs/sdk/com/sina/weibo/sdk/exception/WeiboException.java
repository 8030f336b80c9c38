// Stand-in for the old Weibo SDK's error (the stand-in raises none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
