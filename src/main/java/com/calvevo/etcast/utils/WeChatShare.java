/*
 * Keeps one WeChat API client and sends webpage shares through it. The client is created and
 * registered with the application context on the first getInstance call, and isWxInstalled lets
 * callers check for the app first.
 */
package com.calvevo.etcast.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WeChatShare {
    public IWXAPI wxApi;
    public static WeChatShare instance;

    private WeChatShare() {
    }

    public static synchronized WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare();
            // The same app id string both creates and registers the client; later calls reuse it
            // and ignore their context.
            instance.wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
            instance.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return instance;
    }

    /**
     * 共享网页
     *
     * @param title       网页标题
     * @param description 网页描述
     * @param thumbData   网页缩略图
     * @param webpageUrl  共享网页url
     * @param toTimeline  true ：分享到朋友圈，false : 分享给好友
     */
    public void shareWebpage(String title, String description,byte[] thumbData, String webpageUrl,boolean toTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = description;
        msg.title = title;
        // A null thumbnail leaves thumbData unset, so the message goes out without one.
        if (thumbData != null) {
            msg.thumbData = thumbData;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "text" plus the current milliseconds, which gives each request its
        // own tag.
        req.transaction =  "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = toTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);

    }
    
    public boolean isWxInstalled(){
    	return wxApi.isWXAppInstalled();
    }

}
