/*
 * Fetches the list of pending friend requests for a user by posting the uid, and returns the first
 * line of the reply. Errors are thrown to the caller.
 */
package com.calvevo.etcast.api;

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
 * 获取待添加好友列表：(AppFriendAction!getWaitFriendList.action)
 * @param uid
 * @throws Exception
 */
public final class WaitFriendListApi {
	public static String getWaitFriendList(String uid) throws Exception {
		String url = ServerConfig.baseUrl	+ "AppFriendAction!getWaitFriendList.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// uid is the only form part and is sent with StringBody's default charset.
		mEntity.addPart("uid", new StringBody(uid));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// An empty body makes readLine return null, and only the first line of a longer body is
		// kept.
		String content = buffer.readLine();
		buffer.close();
		return content;		
	}
}
