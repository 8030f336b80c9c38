/*
 * Sends a search term to the friend-query action and returns the first line of the reply. The
 * request, client and reading steps match the other classes in this package, and failures are
 * thrown.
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
 * 添加好友查询接口（AndroidAction!getQueryFriendsByParm1.action）
 */
public final class QueryFriendsApi {
	public static String getQueryFriendsByParm(String parm) throws Exception {
		String url = ServerConfig.baseUrl
				+ "AndroidAction!getQueryFriendsByParm1.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// parm is sent as UTF-8 so non-ASCII search input passes intact.
		mEntity.addPart("parm", new StringBody(parm,Charset.forName("UTF-8")));
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// readLine stops at the first line break, so only that part of the reply is returned, or
		// null for an empty body.
		String content = buffer.readLine();
		buffer.close();
		return content;
	}
}
