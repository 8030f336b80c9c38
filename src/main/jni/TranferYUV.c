/*
 * Native part of TranferYUVUtil: turns one NV21 frame (width x height luma, then VU pairs at half
 * width and half height) clockwise by 90 or 270 degrees, in place in the direct buffer it is given.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Turns a plane of w x h cells of size bytes each into h x w cells, clockwise by degree. */
static void turnPlane(const unsigned char *src, unsigned char *dst, int w, int h, int size, int degree) {
	int x, y;
	for (y = 0; y < w; y++) {
		for (x = 0; x < h; x++) {
			int from = degree == 90 ? (h - 1 - x) * w + y : x * w + (w - 1 - y);
			memcpy(dst + (y * h + x) * size, src + from * size, size);
		}
	}
}

JNIEXPORT void JNICALL Java_com_calvevo_etcast_utils_TranferYUVUtil_tranferYUV(JNIEnv *env, jobject thiz,
		jobject yuv, jint imageWidth, jint imageHeight, jint degree) {
	unsigned char *frame = (*env)->GetDirectBufferAddress(env, yuv);
	int lumaSize = imageWidth * imageHeight;
	unsigned char *turned = malloc(lumaSize * 3 / 2);
	if (frame == NULL || turned == NULL) {
		free(turned);
		return;
	}
	turnPlane(frame, turned, imageWidth, imageHeight, 1, degree);
	turnPlane(frame + lumaSize, turned + lumaSize, imageWidth / 2, imageHeight / 2, 2, degree);
	memcpy(frame, turned, lumaSize * 3 / 2);
	free(turned);
}
