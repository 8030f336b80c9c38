/*
 * Uploads images for a user by posting uid, def and one file part per path, and returns the first
 * line of the server's reply. Failures of the request or the read are thrown to the caller.
 */
package com.calvevo.etcast.api;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Vip用户上传图片（AppUserAction!vipUserUpImgs.action）
 * @param imageList
 * @param uid
 * @param def
 * @throws Exception
 */
public final class VipUserImagesUploadApi {
	public static String vipUserUpImages(List<String> imageList,
			String uid, String def) throws Exception {
		String url = ServerConfig.baseUrl + "AppUserAction!vipUserUpImgs.action";
		HttpPost httpPost = new HttpPost(url);

		MultipartEntity mEntity = new MultipartEntity();
		// Both uid and def are sent as UTF-8 here, while most other request classes leave ids in
		// StringBody's default charset.
		mEntity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
		mEntity.addPart("def", new StringBody(def, Charset.forName("UTF-8")));	
		// Each path becomes its own part under the same name, images, in list order. An empty list
		// sends only uid and def. FileBody reads each file when the request is written, so the
		// files must still exist when execute runs.
		for (int i = 0; i < imageList.size(); i++) {
			mEntity.addPart("images", new FileBody(new File(imageList.get(i))));
		}

		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line of the reply is kept; an empty body gives null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
