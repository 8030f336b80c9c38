/*
 * Sends a multi-screen layout for a live session, posting the window configuration winStr together
 * with tid, uid and the video's vgId, share way, title and description as multipart text parts.
 * The result is "true" only for an HTTP 200 status and "false" for any other status or an I/O
 * error, without reading the reply body.
 */
package com.calvevo.etcast.api.upload;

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
 * 上传直播多屏视频请求
 * 
 */
public final class MultiScreenRequest {

	public static String setMultiScreen(String tid, String uid, String winStr,
			String vgId, String shareWay, String title, String describe) {
		boolean result = false;
		String url = ServerConfig.baseUrl
				+ "AppMultiScreenAction!setMultiScreen.action";
		HttpResponse httpResponse;
		try {
			MultipartEntity entity = new MultipartEntity();

			entity.addPart("tid", new StringBody(tid, Charset.forName("UTF-8")));

			// 用户ID
			entity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));

			// 窗口配置
			entity.addPart("winStr", new StringBody(winStr, Charset
					.forName("UTF-8")));

			// vgId is sent without a charset, unlike the other parts, so it uses StringBody's
			// default encoding.
			entity.addPart("liveVideoInfo.vgId", new StringBody(vgId));
			entity.addPart("liveVideoInfo.shareWay", new StringBody(shareWay,
					Charset.forName("UTF-8")));
			entity.addPart("liveVideoInfo.title", new StringBody(title,
					Charset.forName("UTF-8")));
			entity.addPart("liveVideoInfo.describe", new StringBody(describe,
					Charset.forName("UTF-8")));

			HttpPost post = new HttpPost(url);
			post.setEntity(entity);

			HttpClient client = HttpUtils.createHttpClient();
			// Zero disables both timeouts, so the call can block the calling thread until the
			// server responds.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 0);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 0);
			httpResponse = client.execute(post);

			int httpCode = httpResponse.getStatusLine().getStatusCode();

			if (httpCode == HttpStatus.SC_OK) {
				result = true;
			}
			// Consuming the entity releases the connection even though the body's content is
			// ignored.
			EntityUtils.consume(httpResponse.getEntity());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result ? "true" : "false";
	}
}
