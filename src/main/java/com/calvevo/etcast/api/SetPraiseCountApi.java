/*
 * Reports a like on an item by posting its id, and returns the first line of the server's reply.
 * Errors from the request or the read are thrown to the caller.
 */
package com.calvevo.etcast.api;

import android.util.Log;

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
 * 赞访问总数 (AppLiveAction!setPraiseCount.action)
 * @param lid
 * @throws Exception
 */
public final class SetPraiseCountApi {
	public static String setPraiseCount(String lid) throws Exception {
		String url = ServerConfig.baseUrl + "AppLiveAction!setPraiseCount.action";
// Logs the full URL at error level on each call through android.util.Log.
Log.e("TvPlayeActivity--------", "赞访问接口路径-------url="+url);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("lid", new StringBody(lid));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line of the body is returned; an empty body gives null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
