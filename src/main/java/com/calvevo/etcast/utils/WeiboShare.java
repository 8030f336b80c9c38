/*
 * Shares a WeiboMultiMessage filled by a caller's builder and shows the result as a toast.
 * getInstance keeps one instance: it registers the app once with the application context and
 * replaces the activity on each call. With the Weibo app installed, the request goes straight to
 * it. Otherwise it is sent with AuthInfo and a stored token, and a newly granted valid token is
 * saved.
 */
package com.calvevo.etcast.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.calvevo.etcast.R;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public final class WeiboShare implements IWeiboHandler.Response {

    private IWeiboShareAPI shareApi;
    private static WeiboShare instance;
    /**
     * Package-private and replaced by every getInstance call, so shares and toasts use the most
     * recently passed activity.
     */
    Activity activity;

    public IWeiboShareAPI getShareApi() {
        return shareApi;
    }

    private WeiboShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * The app is registered only once, with the application context; each call sets the activity
     * that later shares and toasts use.
     */
    public synchronized static WeiboShare getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeiboShare(activity);
            instance.shareApi = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), "YOUR_SINA_APP_KEY");
            instance.shareApi.registerApp();
        }
        instance.activity = activity;
        return instance;
    }

    public void shareMultiMessage(WeiboMultiMessageBuilder builder) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        builder.populateMessage(weiboMultiMessage);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current milliseconds serve as the transaction tag.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        // The install check runs on each call, so installing the app switches later shares to the
        // direct path.
        boolean isWebshare = !shareApi.isWeiboAppInstalled();
        if (!isWebshare) {
            shareApi.sendRequest(activity, request); // 已安装微博客户端，直接启动客户端分享
        } else {
            // 未安装微博客户端，带授权信息的webshare方式
            AuthInfo authInfo = new AuthInfo(this.activity, "YOUR_SINA_APP_KEY", "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = TokenStore.readAccessToken(activity.getApplicationContext());
            // With no saved token, an empty string is passed.
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            shareApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                // Errors and cancellation are ignored, so this listener reports nothing for them.
                @Override
                public void onWeiboException(WeiboException e) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // Only a token with a valid session is written, so a failed authorization
                    // leaves TokenStore untouched.
                    if (newToken.isSessionValid()) {
                        TokenStore.writeAccessToken(activity.getApplicationContext(), newToken);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }

    // 处理微博分享结果
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only codes 0, 1 and 2 produce a toast; any other code shows nothing.
        switch (baseResp.errCode) {
            case 0: // 成功
                Toast.makeText(activity, R.string.sina_weibo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1: // 取消
                Toast.makeText(activity, R.string.sina_weibo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2: // 失败
                // The failure toast appends the SDK's error message to the localized text.
                Toast.makeText(activity,
                        activity.getString(R.string.sina_weibo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Lets the caller fill the message's parts before shareMultiMessage builds the request around
     * it.
     */
    public interface WeiboMultiMessageBuilder {

        void populateMessage(WeiboMultiMessage message);

    }

}
