/*
 * Uploads a new avatar image for a user as a multipart post and returns the first line of the
 * server's reply, or an empty string when the request fails with an I/O error. The result is
 * logged before it is returned.
 */
package com.calvevo.etcast.api.upload;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

/**
 * 修改头像
 * 
 */
public final class LogoUploader {

	public static String uploadLogo(String filePath, String uid) {
		String result = "";
		String url = ServerConfig.baseUrl
				+ "AppUserAction!modifyUserLogo.action";

		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("uid", new StringBody(uid));
			// 文件
			if (!filePath.equals("")) {
				FileBody fileBody = new FileBody(new File(filePath));
				multipartEntity.addPart("myUpload", fileBody);
			}

			HttpPost post = new HttpPost(url);
			post.setEntity(multipartEntity);

			HttpClient client = HttpUtils.createHttpClient();
			// Connect and read each time out after 20000 ms, surfacing as a caught IOException and
			// an empty result.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					20000);
			HttpResponse httpResponse = client.execute(post);

			httpResponse.getStatusLine().getStatusCode();
			// 获取返回数据
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent(), "UTF-8"));
			String temp = br.readLine();
			br.close();

			// An empty body makes readLine return null, so null is logged and returned.
			result = temp;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("UploadFileToServer", "上传图片结果--------------------" + result);
		return result;
	}

}
