/*
 * Reports a play of an item by posting its id to the play-count action, and returns the first line
 * of the reply. Failures propagate as exceptions.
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
 * 点播数:(AppLiveAction!setPlayCount.action)
 * @param lid
 * @throws Exception
 */
public final class SetPlayCountApi {
	public static String setPlayCount(String lid) throws Exception {
		String url = ServerConfig.baseUrl + "AppLiveAction!setPlayCount.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// lid is the single form part and is sent with StringBody's default charset.
		mEntity.addPart("lid", new StringBody(lid));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// The reply is decoded as UTF-8 and cut at its first line break; an empty body yields
		// null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
