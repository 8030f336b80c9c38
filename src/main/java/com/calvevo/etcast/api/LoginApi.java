/*
 * Sends a user name, password and device number to the login action as a multipart POST and
 * returns the first line of the reply. The client comes from HttpUtils, and all errors are thrown
 * to the caller.
 */
package com.calvevo.etcast.api;

import android.util.Log;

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
 * 登录接口
 * @param userName
 * @param userPwd
 * @param eqNumber
 * @throws Exception
 */
public final class LoginApi {
	public static String appLogin(String userName, String userPwd, String eqNumber) throws Exception {
		String url = ServerConfig.baseUrl + "AppUserAction!appLogin.action";
		// Logs the login URL at error level on each call.
		Log.e("-----------登录地址","------------"+url);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		// userName is UTF-8 so non-ASCII names survive. userPwd and eqNumber use StringBody's
		// default charset.
		mEntity.addPart("user.userName", new StringBody(userName,Charset.forName("UTF-8")));
		mEntity.addPart("user.userPwd", new StringBody(userPwd));	
		mEntity.addPart("user.eqNumber", new StringBody(eqNumber));	
		HttpClient httpClient = HttpUtils.createHttpClient();
		httpPost.setEntity(mEntity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), "UTF-8"));
		// Only the first line of the UTF-8 body is returned; an empty body gives null.
		String content = buffer.readLine();
		buffer.close();
		
		return content;		
	}
}
