/*
 * Fetches an image by HTTP GET, reads the whole body into memory and decodes it into a Bitmap;
 * network and I/O errors propagate to the caller.
 */
package com.calvevo.etcast.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapLoader {

	public static Bitmap fetchBitmap(String imageUrl) throws Exception {
		Bitmap bitmap = null;
		URL url = new URL(imageUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		// Only the connect step is limited, to 5000 ms; reads keep the connection's default
		// timeout.
		conn.setConnectTimeout(5 * 1000);
		InputStream inputStream = conn.getInputStream();

		ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputSteam.write(buffer, 0, len);
		}
		inputStream.close();// 关闭输入流
		outputSteam.flush();
		// 通过将流转换成byte数组
		byte[] data = outputSteam.toByteArray();
		// 生成bitmap
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		outputSteam.close();
		// BitmapFactory returns null when the bytes are not a decodable image.
		return bitmap;
	}
}
