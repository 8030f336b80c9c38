/*
 * Asks the server to delete one video by id with a multipart POST, and returns the first line of
 * the server's reply. Network or read failures are thrown to the caller.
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
 * 删除视频（AppMyAction!delMyLiveVideo.action）
 * @param liveid
 * @throws Exception
 */
public final class DeleteLiveVideoApi {
	public static String delMyLiveVideo(String liveid) throws Exception {
		String url = ServerConfig.baseUrl + "AppMyAction!delMyLiveVideo.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// liveid is the only form part and is sent with StringBody's default charset.
		mEntity.addPart("liveid", new StringBody(liveid));
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line is kept; a multi-line reply loses everything after the first line
		// break.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
