/*
 * Shares to QQ and Qzone through one shared Tencent client, so getInstance must be called before
 * sharing. Its first call builds the client from the app id, and each call replaces the activity
 * used by later shares. shareImageText checks and trims its fields into a Bundle and posts it as a
 * Message, and the handler then calls shareToQzone on the looper of the thread that created the
 * instance. shareWebpage builds its Bundle the same way but calls shareToQQ at once.
 */
package com.calvevo.etcast.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ分享工具类
 */
public final class QqShare {

	private Activity activity;
	private Tencent tencentApi;
	private static QqShare instance;

	private QqShare(Activity activity, String qqAppId) {
		this.tencentApi = Tencent.createInstance(qqAppId, activity.getApplicationContext()); // 参数分别是申请时获取的appId和应用上下文
		this.activity = activity;
	}

	/**
	 * The first call fixes the app id; each call sets the activity that the shares run against.
	 */
	public synchronized static QqShare getInstance(Activity activity, String qqAppId) {
		if (instance == null) {
			instance = new QqShare(activity, qqAppId);
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * Pairs the Bundle with its listener so that one Message.obj carries both to the handler.
	 */
	private final class ShareMessage {
		public Bundle bundle;
		public IUiListener listener;

	}

	public interface ShareCallback extends IUiListener {

	}

	/**
	 * An inner, non-static class, so it is built from a QqShare instance; summary and reqType have
	 * no setters, so they stay null and 0.
	 */
	public final class ImageTextParams

	{

		private String title;

		private String summary;

		private String targetUrl;

		private int reqType;

		private ArrayList<String> imageUrls;

		public ArrayList<String> getImageUrls() {
			return imageUrls;
		}

		public void setTargetUrl(String targetUrl) {
			this.targetUrl = targetUrl;
		}

		public void setImageUrls(ArrayList<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		public String getTargetUrl() {
			return targetUrl;
		}

		public void setTitle(String msgTitle) {
			this.title = msgTitle;
		}

		public String getTitle() {
			return title;
		}

		public int getReqType() {
			return reqType;
		}

		public String getSummary() {
			return summary;

		}

	}

	/**
	 * Only title, target URL and image URL can be set here. reqType stays 0, which shareWebpage
	 * maps to 1, and summary and appName stay null, so they are left out.
	 */
	public final class WebpageParams

	{

		private String title;

		private int reqType;

		private String imageUrl;

		private String targetUrl;

		private String summary;

		private String appName;

		public String getTargetUrl() {
			return targetUrl;
		}

		public void setTargetUrl(String targetUrl) {
			this.targetUrl = targetUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String msgTitle) {
			this.title = msgTitle;
		}

		public int getReqType() {
			return reqType;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getSummary() {
			return summary;

		}

		public String getImageUrl() {
			return imageUrl;

		}

		public String getAppName() {
			return appName;

		}

	}

	/**
	 * Built along with the instance, so it runs on that thread's looper, and creating the instance
	 * on a thread without a looper throws. As an inner class it holds the outer QqShare, and the
	 * HandlerLeak warning for that is suppressed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Messages from shareImageText keep what at 0, so each one takes the default branch.
			switch (msg.what) {

			default:
				tencentApi.shareToQzone(
						activity,
						((ShareMessage) msg.obj).bundle,
						((ShareMessage) msg.obj).listener);

				break;
			}
		}

		// 流程：shareImageText() -> handler.sendMessage() -> tencentApi.shareToQzone()
	};

	/**
	 * 纯图片及图文
	 *
	 * @param imageTextParams
	 * @throws Exception
	 */
	public void shareImageText(ImageTextParams imageTextParams,
			IUiListener listener) throws Exception {
		Bundle params = new Bundle();

		String msgTitle = imageTextParams.getTitle();

		String targetUrl = imageTextParams.getTargetUrl();

		// Only null is refused; an empty title or URL passes through.
		if (msgTitle == null || targetUrl == null) {

			throw new Exception(
					"qq title or tagerUrl is empty, that isn't allow empty");
		}
		params.putString("targetUrl", targetUrl);
		// Titles over 200 characters are cut to the first 200, e.g. a 250-character title is sent
		// as its first 200.
		params.putString("title",
				msgTitle.length() > 200 ? msgTitle.substring(0, 200): msgTitle);
		params.putInt("req_type",
				imageTextParams.getReqType());

		String summary = imageTextParams.getSummary();
		if (summary != null) {

			// Summaries are cut at 600 characters; a null summary is left out of the Bundle.
			params.putString("summary",
					summary.length() > 600 ? summary.substring(0, 600)
							: summary);

		}
		ArrayList<String> imageUrls = imageTextParams.getImageUrls();

		if (imageUrls != null) {

			params.putStringArrayList("imageUrl", imageUrls);
		}
		
		 Message msg= new Message();
		 ShareMessage shareMessage=new ShareMessage();
		 shareMessage.bundle=params;
		 shareMessage.listener=listener;
	     msg.obj=shareMessage;

		// The share runs later on the handler's thread, so errors from shareToQzone do not reach
		// this caller.
		handler.sendMessage(msg);
	}

	/**
	 * 链接图文消息分享
	 *
	 * @param webpageParams
	 * @param callback
	 * @throws Exception
	 */
	public void shareWebpage(WebpageParams webpageParams, ShareCallback callback) throws Exception {
		Bundle params = new Bundle();

		String msgTitle = webpageParams.getTitle();

		// 未设置分享类型时默认为1
		int reqType = webpageParams.getReqType() == 0 ? 1 : webpageParams.getReqType();

		String targetUrl = webpageParams.getTargetUrl();

		if (msgTitle == null || targetUrl == null) {
			throw new Exception(
					"qq title ,tagerUrl qqUimsg is empty, that isn't allow empty");
		}

		params.putInt("req_type",
				reqType);
		params.putString("targetUrl", targetUrl);
		// Limits are shorter than for Qzone: 30 characters for the title and 40 for the summary,
		// so a 45-character title sends its first 30.
		params.putString("title",
				msgTitle.length() > 30 ? msgTitle.substring(0, 30) : msgTitle);

		String summary = webpageParams.getSummary();

		if (summary != null) {
			params.putString("summary",
					summary.length() > 40 ? summary.substring(0, 40) : summary);
		}
		String imageUrl = webpageParams.getImageUrl();

		if (imageUrl != null) {
			params.putString("imageUrl", imageUrl);
		}
		String appName = webpageParams.getAppName();
		if (appName != null) {
			params.putString("appName", appName);
		}
		// Runs on the caller's thread, unlike shareImageText, which goes through the handler.
		tencentApi.shareToQQ(activity, params, callback);
	}
	
}
