/*
 * Rotates or crops frames through native code in the TranferYUV library. A single instance is
 * kept, and the first getTranferYUVUtil call fixes its frame size; later sizes are ignored. Each
 * method copies the input into a direct buffer, lets native code change it in place, and copies
 * the buffer out into a new array.
 */
package com.calvevo.etcast.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class TranferYUVUtil {

	private static TranferYUVUtil tranferYUVUitl;
	private static int splitePhotoWidth;
	private static int splitePhotoHeight;

	private int imageWidth, imageHeight;
	private ByteBuffer yuvDataBuffer;
	private ByteBuffer yuvSpliteDataBuffer;

	private TranferYUVUtil(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// The frame buffer holds width*height*3/2 bytes, e.g. 640x480 gives 460800.
		yuvDataBuffer = ByteBuffer.allocateDirect(imageWidth * imageHeight * 3 / 2);
	
	}

	public synchronized static TranferYUVUtil getTranferYUVUtil(int imageWidth,
			int imageHeight) throws IllegalArgumentException{
		if (tranferYUVUitl == null) {
			// Zero sizes are rejected only when the instance is first made.
			if(imageWidth == 0 || imageHeight == 0){
				throw new IllegalArgumentException("imageWidth or imageimageHeight is zero,that's not allowed");
			}
			tranferYUVUitl = new TranferYUVUtil(imageWidth, imageHeight);
		}
		return tranferYUVUitl;
	}

	static {
		// Runs when the class is first initialized; if the library cannot be found,
		// UnsatisfiedLinkError is thrown at that point.
		System.loadLibrary("TranferYUV");
	}

	private native void tranferYUV(Object yuv, int imageWidth, int imageHeight,
			int degree);
	
	private native void spliteYUV(Object desYuv,Object srcYuv,int spliteWidth,int spliteHeight,int imageWidth,int imageHeight);

	public byte[] ratateYUVDegree270(byte[] data) throws IllegalArgumentException{
		// Rewinding sets the position to 0 so the frame is written from the start; input longer
		// than the buffer throws BufferOverflowException.
		ByteBuffer tempBuffer = (ByteBuffer) ((Buffer) yuvDataBuffer).rewind();
		tempBuffer.put(data);
		tranferYUV(tempBuffer, imageWidth, imageHeight, 270);
		// A direct buffer has no usable array(), so the frame is copied out of it.
		byte[] result = new byte[yuvDataBuffer.capacity()];
		((Buffer) tempBuffer).rewind();
		tempBuffer.get(result);
		return result;
	}
	
	public byte[] ratateYUVDegree90(byte[] data) {
		ByteBuffer tempBuffer = (ByteBuffer) ((Buffer) yuvDataBuffer).rewind();
		tempBuffer.put(data);
		tranferYUV(tempBuffer, imageWidth, imageHeight, 90);
		// A direct buffer has no usable array(), so the frame is copied out of it.
		byte[] result = new byte[yuvDataBuffer.capacity()];
		((Buffer) tempBuffer).rewind();
		tempBuffer.get(result);
		return result;
	}
	
	public byte[] splitePhoto(byte[] data,int newWidth,int newHeight){
		if(splitePhotoHeight != newHeight || splitePhotoWidth != newWidth){
			yuvSpliteDataBuffer = ByteBuffer.allocateDirect(newWidth * newHeight * 3 / 2);
		}
		ByteBuffer tempBuffer = (ByteBuffer) ((Buffer) yuvDataBuffer).rewind();
		tempBuffer.put(data);
		// The native arguments are the destination, the source, the crop size and then the full
		// frame size, in that order.
		spliteYUV(yuvSpliteDataBuffer, tempBuffer, newWidth, newHeight, imageWidth, imageHeight);
		// The output holds newWidth*newHeight*3/2 bytes, e.g. 320x240 gives 115200.
		byte[] result = new byte[yuvSpliteDataBuffer.capacity()];
		((Buffer) yuvSpliteDataBuffer).rewind();
		yuvSpliteDataBuffer.get(result);
		return result;

	}
}
