/*
 * Requests one page of users by posting start and limit as form parts, and returns the first line
 * of the reply. Errors from the request or the read are thrown to the caller.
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
 * 分页获取所有用户（AndroidAction!getAllUser.action）
 * @param start
 * @param limit
 * @throws Exception
 */
public final class AllUsersApi {
	public static String getAllUser(String start, String limit) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!getAllUser.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// start and limit go to the server unparsed and unchecked. The caller must pass numeric
		// text in whatever form the server accepts.
		mEntity.addPart("start", new StringBody(start));	
		mEntity.addPart("limit", new StringBody(limit));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// The reply is read as UTF-8 and cut at the first line break; an empty body gives null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
