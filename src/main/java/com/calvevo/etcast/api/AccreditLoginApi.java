/*
 * Sends a third-party login to the server as a multipart POST and returns the first line of the
 * reply body. The single static method builds the URL by appending the action name to
 * ServerConfig.baseUrl, so baseUrl must supply any trailing slash. It then fills the form parts,
 * runs the request through a client from HttpUtils.createHttpClient and reads the body as UTF-8.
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
 * 第三方登录（AppUserAction!accreditLogin.action）
 * 
 * @param openId
 *            用户唯一标识
 * @param nickName
 *            用户昵称
 * @param logoImgUrl
 *            图片url
 * @param eqNumber
 *            设备编号
 * @throws Exception
 */
public final class AccreditLoginApi {
	public static String accreditLogin(String openId, String nickName,
			String logoImgUrl, String eqNumber) throws Exception {
		String url = ServerConfig.baseUrl
				+ "AppUserAction!accreditLogin.action";
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("user.openId", new StringBody(openId));
		// nickName is encoded as UTF-8 here and again below for user.userName, so both fields
		// carry the same text. The other parts use StringBody's default charset.
		mEntity.addPart("user.nickName", new StringBody(nickName, Charset
				.forName("UTF-8")));
		// A constant sent on every call; it is the only part not taken from the arguments.
		mEntity.addPart("user.loginWay", new StringBody("2"));
		mEntity.addPart("user.logoImgUrl", new StringBody(logoImgUrl));
		mEntity.addPart("user.eqNumber", new StringBody(eqNumber));
		mEntity.addPart("user.userName", new StringBody(nickName, Charset
				.forName("UTF-8")));
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line of the body is read, and an empty body gives null. Any failure of
		// the request or the read is thrown to the caller.
		String content = buffer.readLine();
		buffer.close();

		return content;
	}
}
