/*
 * Uploads a live stream's cover image and keeps the resulting URL in static fields. saveCoverPage
 * derives the live id from the file path, then uploads either an image the user picked earlier,
 * whose path is kept in preferences, or the given bytes written to a cache file. The upload runs
 * on a background thread through upLiveImg, which posts the file and extracts a URL from the
 * reply; afterwards the local file and the stored path are removed.
 */
package com.calvevo.etcast.api.upload;

import android.content.Context;
import android.util.Log;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.util2.UserInfoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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
 * 封面图上传
 * 
 */
public final class LiveImageUploader {

	// 文件名
	public static String coverFileName;

	/**
	 * Set by saveCoverPage and read later by its upload thread, so a second call before that
	 * thread runs replaces the id it sends.
	 */
	public static String liveId;

	/**
	 * Written from the background upload thread, so other threads see the old value until the
	 * upload finishes; empty when no URL was found.
	 */
	public static String uploadedImageUrl = "";

	public static String upLiveImg(File imageFile, String liveId, String uid,
			String isScreen) {
		String result = "";
		String url = ServerConfig.baseUrl + "AppLiveAction!upLiveImg.action";

		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("uid", new StringBody(uid));
			multipartEntity.addPart("liveid", new StringBody(liveId));
			multipartEntity.addPart("isScreen", new StringBody(isScreen));
			// 文件
			FileBody fileBody = new FileBody(imageFile);
			multipartEntity.addPart("myUpload", fileBody);

			HttpPost post = new HttpPost(url);
			post.setEntity(multipartEntity);

			HttpClient client = HttpUtils.createHttpClient();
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

			// Keeps the text from the first "http:" up to but not including the last character;
			// for example a 20-character reply with "http:" at index 5 yields characters 5 to 18.
			// A reply without "http:" leaves the result empty.
			if (temp != null && temp.indexOf("http:") >= 0) {
				result = temp;
				result = result.substring(result.indexOf("http:"), result.length() - 1);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void saveCoverPage(final Context context, byte[] data,
			String filePath) {
		// For a path /a/b/cover-42, coverFileName becomes cover-42 and liveId becomes 42; with no
		// dash, lastIndexOf gives -1, so liveId is the whole file name.
		coverFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		liveId = coverFileName.substring(coverFileName.lastIndexOf("-") + 1);
		// 看用户有没有传图
		String imagePath = EtcastApplication.prefs.getString("CoverPageImagePath", "");
		if (imagePath.length() > 0) {
			final File imageFile = new File(imagePath);
			new Thread() {
				public void run() {
					uploadedImageUrl = upLiveImg(imageFile, liveId,
							UserInfoUtil.getUserId(), "");
					imageFile.delete();
					EtcastApplication.editor.remove("CoverPageImagePath");
					EtcastApplication.editor.commit();
					Log.e("imgPath", uploadedImageUrl);
				}
			}.start();
		} else {

			File sdCacheDir = context.getExternalCacheDir();// 获取缓存路径
			try {
				if (!sdCacheDir.exists()) {
					sdCacheDir.createNewFile();
				}

				// The cached copy is named after the path's last segment plus .jpg and is deleted
				// once its upload thread finishes.
				final File cacheFile = new File(sdCacheDir, coverFileName
						+ ".jpg");

				if (!cacheFile.exists()) {
					cacheFile.createNewFile();
				}

				FileOutputStream fileOutputStream = new FileOutputStream(
						cacheFile);
				fileOutputStream.write(data);
				fileOutputStream.close();

				new Thread() {
					public void run() {
						uploadedImageUrl = upLiveImg(cacheFile, liveId,
								UserInfoUtil.getUserId(), "1");
						cacheFile.delete();
						EtcastApplication.editor.remove("CoverPageImagePath");
						EtcastApplication.editor.commit();
						Log.e("imgPath", uploadedImageUrl);
					}
				}.start();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
