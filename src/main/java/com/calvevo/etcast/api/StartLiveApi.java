/*
 * Posts the start-live request as a multipart form and returns the reply's first line for the
 * caller to parse. Every call builds its own HttpClient, and any network or I/O failure is thrown
 * to the caller.
 */
package com.calvevo.etcast.api;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 开始直播(AppLiveAction!startLive.action): the parts LiveActivity sends. The reply carries the RTMP
 * path and the live id.
 */
public final class StartLiveApi {
	public static String startLive(String uid, String vgId, String lssId, String title, String describe,
			String shareWay) throws Exception {
		HttpPost httpPost = new HttpPost(ServerConfig.baseUrl + "AppLiveAction!startLive.action");
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("uid", new StringBody(uid));
		mEntity.addPart("liveVideoInfo.vgId", new StringBody(vgId));
		mEntity.addPart("liveVideoInfo.lssId", new StringBody(lssId));
		// Title and description carry user text, so they get an explicit UTF-8 charset; the id
		// parts use StringBody's default charset.
		mEntity.addPart("liveVideoInfo.title", new StringBody(title, Charset.forName("UTF-8")));
		mEntity.addPart("liveVideoInfo.describe", new StringBody(describe, Charset.forName("UTF-8")));
		mEntity.addPart("liveVideoInfo.shareWay", new StringBody(shareWay));
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		// Blocks until the server answers, so callers must run it off the UI thread.
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Only the first response line is returned, or null on an empty body.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
		String content = buffer.readLine();
		buffer.close();
		return content;
	}
}
