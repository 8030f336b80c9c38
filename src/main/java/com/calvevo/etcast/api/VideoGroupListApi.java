/*
 * Fetches the list of video groups with a POST that carries no parameters, and returns the first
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

/**
 * 获取视频分组
 * @throws Exception
 */
public final class VideoGroupListApi {
	public static String getVideoGroupList() throws Exception {
		String url = ServerConfig.baseUrl + "AppMainAction!getVideoGroupList.action";
		// No entity is set, so the POST goes out with no body.
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = HttpUtils.createHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// An empty reply gives null here.
		String content = buffer.readLine();
		buffer.close();

		return content;
	}
}
