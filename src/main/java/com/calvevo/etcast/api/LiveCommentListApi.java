/*
 * Fetches the comments for a live item by posting its id with a fixed start offset, and returns
 * the first line of the reply. Failures propagate to the caller as exceptions.
 */
package com.calvevo.etcast.api;

import android.util.Log;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 根据条件分页查询评论和回复（AppLiveAction!getLiveComment.action）
 * @param liveid
 * @throws Exception
 */
public final class LiveCommentListApi {
	public static String getLiveComment(String liveid) throws Exception {
		String url = ServerConfig.baseUrl + "AppLiveAction!getLiveComment.action";
		// Logs the URL and the id at error level on every call through android.util.Log.
		Log.e("getCommentAndReply", "-----------------------url"+url+"lid==="+liveid);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("liveid", new StringBody(liveid));	
		// start is always "0" and no limit part is sent, so the size of the window is left to the
		// server.
		mEntity.addPart("start", new StringBody("0"));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// An empty body gives null here, which callers must handle before parsing.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
