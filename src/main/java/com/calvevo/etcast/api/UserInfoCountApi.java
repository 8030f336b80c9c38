/*
 * Fetches a user's totals by posting the uid, and returns the first line of the reply. Failures
 * propagate as exceptions.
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
 * 个人总数信息(AndroidAction!getUserInfoCount.action)
 * @param uid
 * @throws Exception
 */
public final class UserInfoCountApi {
	public static String getUserInfoCount(int uid) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!getUserInfoCount.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// uid is an int, so it is turned into its decimal text before sending. For example, 42
		// becomes "42", and a negative value keeps its minus sign.
		mEntity.addPart("uid", new StringBody(uid + ""));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// An empty body gives null; a multi-line body is cut after its first line.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
