/*
 * Fetches a user's friend list by posting the uid, and returns the first line of the reply body.
 * Errors from the request or the read are thrown.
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
 * 获取好友列表：(AppFriendAction!getMyFriendList.action)
 * @param uid
 * @throws Exception
 */
public final class MyFriendListApi {
	public static String getMyFriendList(String uid) throws Exception {
		String url = ServerConfig.baseUrl + "AppFriendAction!getMyFriendList.action";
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
		// If the reply spans several lines, only the first one is returned; an empty body yields
		// null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
