/*
 * Fetches a user's photo album by posting the uid, and returns the first line of the reply body.
 * Errors are thrown to the caller.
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
 * 好友的相册（AndroidAction!getUserPhotos.action）
 * @param uid
 * @throws Exception
 */
public final class UserPhotosApi {
	public static String getUserPhotos(String uid) throws Exception {
		String url = ServerConfig.baseUrl + "AndroidAction!getUserPhotos.action";
// Logs the uid at error level on every call.
Log.e("LayFriends------", "-----------------好友的相册--------"+uid+"--------");
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// uid is already a String, so appending "" leaves it unchanged. The one exception is a
		// null uid, which becomes the text "null".
		mEntity.addPart("uid", new StringBody(uid + ""));	

		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line of the UTF-8 body is returned, or null if the body is empty.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
