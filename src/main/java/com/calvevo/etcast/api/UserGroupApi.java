/*
 * Fetches a user's groups by posting the uid with a fixed paging window, and returns the first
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
 * 获取用户的分组（AndroidAction!getUserGroup.action）
 * @param uid
 * @throws Exception
 */
public final class UserGroupApi {
	public static String getUserGroup(String uid) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!getUserGroup.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("uid", new StringBody(uid));	
		// The window is fixed at start "0" and limit "100", so this method cannot ask for any
		// other range. Any entries the server places past that window are not requested.
		mEntity.addPart("start", new StringBody("0"));	
		mEntity.addPart("limit", new StringBody("100"));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first reply line is returned, or null for an empty body.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
