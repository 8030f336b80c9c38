/*
 * Posts a multipart request for a page of a user's space list, filtered by type and isList, and
 * returns the first line of the server's reply. The caller supplies both start and limit, so the
 * page size is chosen per call.
 */
package com.calvevo.etcast.api;

import com.calvevo.etcast.config.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.calvevo.download.HttpUtils;

public final class UserSpaceRequest {

	public static String fetchUserSpaceList(String uid, String type,
			String isList,int start,int limit) throws Exception {
		String result = "";
		String url = ServerConfig.baseUrl + "AndroidAction!getUserSpaceList.action";
		HttpPost post = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("uid", new StringBody(uid));
		entity.addPart("type", new StringBody(type));
		// Numbers are sent as text; for example start 20 and limit 10 become the parts "20" and
		// "10".
		entity.addPart("start", new StringBody("" + start));
		entity.addPart("isList", new StringBody(isList));
		entity.addPart("limit", new StringBody("" + limit));
		HttpClient client = HttpUtils.createHttpClient();
		post.setEntity(entity);
		HttpResponse httpResponse = client.execute(post);
		httpResponse.getStatusLine().getStatusCode();
		// 获取返回数据
		BufferedReader br = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line is returned, and null if the body is empty.
		String temp = br.readLine();
		br.close();
		result = temp;
		return result;
	}
}
