/*
 * Renames a video by posting its id and the new name, and returns the first line of the reply.
 * Errors are thrown to the caller.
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
 * 修改视频名称：(AndroidAction!setLiveVideoName.action）
 * @param rid
 * @param name
 * @throws Exception
 */
public final class SetLiveVideoNameApi {
	public static String setLiveVideoName(String rid, String name) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!setLiveVideoName.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("rid", new StringBody(rid));	
		// The name is UTF-8 so non-ASCII titles survive. rid uses StringBody's default charset and
		// is expected to be plain ASCII.
		mEntity.addPart("name", new StringBody(name,Charset.forName("UTF-8")));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first reply line is kept; an empty body gives null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
