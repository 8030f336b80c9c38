/*
 * Posts a comment on a live item as a multipart form and returns the server's first reply line.
 * The URL, client and UTF-8 reading follow the same steps as the other request classes here.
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
 * 加评论(AppLiveAction!addLiveComment.action)
 * @param uid
 * @param liveid
 * @param content
 * @throws Exception
 */
public final class AddLiveCommentApi {
	public static String addLiveComment(String uid, String liveid, String content) throws Exception {
		String url = ServerConfig.baseUrl + "AppLiveAction!addLiveComment.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("uid", new StringBody(uid));	
		mEntity.addPart("liveid", new StringBody(liveid));	
		// Only content is given UTF-8, so non-ASCII comment text reaches the server intact. uid
		// and liveid use StringBody's default charset and are expected to be plain ASCII ids.
		mEntity.addPart("content", new StringBody(content,Charset.forName("UTF-8")));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Named result because the parameter already uses the name content.
		String result = buffer.readLine();
		buffer.close();
		
		// Holds the first body line, or null for an empty body. Failures of the request or the
		// read propagate as exceptions.
		return result;		
	}
}
