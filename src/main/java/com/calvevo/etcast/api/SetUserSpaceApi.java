/*
 * Posts a move request carrying lids, space, uid and type as plain form parts, and returns the
 * first line of the reply. Every failure is thrown to the caller.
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
 * 移动视频（AndroidAction!setUserSpace.action）
 * @param lids
 * @param space
 * @param uid
 * @param type
 * @throws Exception
 */
public final class SetUserSpaceApi {
	public static String setUserSpace(String lids, String space, String uid, String type) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!setUserSpace.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// lids goes as one unsplit string. Any joining of several ids into it is done by the
		// caller in the form the server parses.
		mEntity.addPart("lids", new StringBody(lids));	
		mEntity.addPart("space", new StringBody(space));	
		mEntity.addPart("uid", new StringBody(uid));	
		mEntity.addPart("type", new StringBody(type));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// The four parts use StringBody's default charset. The reply's first UTF-8 line is
		// returned, or null if the body is empty.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
