/*
 * Registers a live video with the server by posting its metadata as multipart text parts; no file
 * content is attached, only the file name with isFtp set to "ftp". The outcome is the string
 * "true" only for an HTTP 200 status and "false" otherwise, including on network errors.
 */
package com.calvevo.etcast.api.upload;

import com.calvevo.etcast.model.VideoUploadInfo;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import com.calvevo.download.HttpUtils;
import com.calvevo.etcast.config.ServerConfig;

/**
 * 上传直播视频请求
 * 
 */
public final class LiveVideoUploader {

	public static String upLiveVideo(VideoUploadInfo videoUploadInfo,String fileName) {
		boolean result = false;
		String url = ServerConfig.baseUrl + "AppLiveAction!upLiveVideo.action";
		HttpResponse httpResponse;
		try {
			MultipartEntity entity = new MultipartEntity();

			//是否ftp
			entity.addPart("isFtp",new StringBody("ftp", Charset.forName("UTF-8")));
			
			// 文件名
			entity.addPart("fileName",new StringBody(fileName, Charset.forName("UTF-8")));
			
			// 用户ID
			entity.addPart("uid", new StringBody(videoUploadInfo.getUid(), Charset.forName("UTF-8")));

			// 视频名称
			entity.addPart("liveVideoInfo.vgId", new StringBody(videoUploadInfo.getVideoName()));

			// 分享方式
			entity.addPart("liveVideoInfo.shareWay", new StringBody(videoUploadInfo.getFxRadio(), Charset.forName("UTF-8")));

			// 简短描述
			entity.addPart("liveVideoInfo.title", new StringBody(videoUploadInfo.getLpName(), Charset.forName("UTF-8")));

			// 详细描述
			entity.addPart("liveVideoInfo.describe", new StringBody(videoUploadInfo.getLpDescribe(), Charset.forName("UTF-8")));
			
			// 类型
			entity.addPart("liveVideoInfo.type", new StringBody("2"));
			
			// 是否录制
			entity.addPart("isRec", new StringBody(videoUploadInfo.getIsRec(), Charset.forName("UTF-8")));

			HttpPost post = new HttpPost(url);
			post.setEntity(entity);

			HttpClient client = HttpUtils.createHttpClient();
			// A value of 0 means no connect or read timeout, so this call can block until the
			// server replies.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 0);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 0);
			httpResponse = client.execute(post);

			int httpCode = httpResponse.getStatusLine().getStatusCode();

			if (httpCode == HttpStatus.SC_OK) {
				result = true;
			}
			// The body is consumed so the connection is released; its content is never read.
			EntityUtils.consume(httpResponse.getEntity());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result ? "true" : "false";
	}
}
