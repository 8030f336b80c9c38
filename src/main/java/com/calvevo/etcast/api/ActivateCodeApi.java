/*
 * Asks the server for an activation code by posting a phone number and an area code, and returns
 * the first line of the reply. Unlike most request classes in this package, it catches its own
 * errors instead of throwing them.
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
 * 激活码
 * @param customerPhone
 * @param customerCity
 */
public final class ActivateCodeApi {
	public static String getActivateCode(String customerPhone,
			String customerCity) {
		// Starts empty, so a failure anywhere in the try block returns "" instead of an exception.
		String content = "";
		try {
			String url = ServerConfig.baseUrl
					+ "AndroidAction!getActivateCode.action";
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity mEntity = new MultipartEntity();
			mEntity.addPart("phone", new StringBody(customerPhone));
			mEntity.addPart("areaCode", new StringBody(customerCity));
			HttpClient httpClient = HttpUtils.createHttpClient();
			httpPost.setEntity(mEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			content = buffer.readLine();
			buffer.close();
		} catch (Exception e) {
			// Errors are printed and swallowed. A caller sees "" on failure, but an empty reply
			// body makes readLine give null.
			e.printStackTrace();
		}

		return content;
	}
}
