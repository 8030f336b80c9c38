/*
 * Posts a reply to a comment, naming the replier and the person replied to along with the reply
 * text and the comment id. It returns the server's first reply line and throws any failure to the
 * caller.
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
 * 回复评论（AndroidAction!setLiveCommentReply.action）
 * @param huid
 * @param huName
 * @param content
 * @param buid
 * @param buName
 * @param plid
 * @throws Exception
 */
public final class SetLiveCommentReplyApi {
	public static String setLiveCommentReply(String huid, String huName, String content, String buid, String buName, String plid) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!setLiveCommentReply.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// The ids huid, buid and plid use StringBody's default charset, while the three text
		// fields huName, content and buName are sent as UTF-8 so names and reply text may hold
		// non-ASCII characters.
		mEntity.addPart("huid", new StringBody(huid));		
		mEntity.addPart("huName", new StringBody(huName,Charset.forName("UTF-8")));		
		mEntity.addPart("content", new StringBody(content,Charset.forName("UTF-8")));
		mEntity.addPart("buid", new StringBody(buid));	
		mEntity.addPart("buName", new StringBody(buName,Charset.forName("UTF-8")));	
		mEntity.addPart("plid", new StringBody(plid));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Named result because the parameter already uses the name content.
		String result = buffer.readLine();
		buffer.close();
		
		// Holds the first line of the UTF-8 body, or null when the body is empty.
		return result;		
	}
}
