/*
 * cubebuilder-jni: fills a square cube face bitmap with its part of an equirectangular panorama.
 *
 * Face order is CubeBuilderNative.Faces: front, back, top, bottom, left, right. The viewer sits
 * at the centre of the cube, x to the right, y up and -z ahead; the panorama's centre column is
 * straight ahead and its top row straight up. Each face pixel takes the panorama pixel in its
 * direction. The bitmaps are read and written through their Java methods.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

enum { FRONT, BACK, TOP, BOTTOM, LEFT, RIGHT };

/* Direction through face point (a, b), both from -1 to 1, a to the right and b down the face. */
static void direction(int face, double a, double b, double *x, double *y, double *z) {
	switch (face) {
	case FRONT:  *x = a;   *y = -b;  *z = -1;  break;
	case BACK:   *x = -a;  *y = -b;  *z = 1;   break;
	case TOP:    *x = a;   *y = 1;   *z = -b;  break;
	case BOTTOM: *x = a;   *y = -1;  *z = b;   break;
	case LEFT:   *x = -1;  *y = -b;  *z = -a;  break;
	default:     *x = 1;   *y = -b;  *z = a;   break;
	}
}

JNIEXPORT void JNICALL Java_com_selsaria_panoramalib_builder_CubeBuilderNative_buildFace(JNIEnv *env, jclass clazz,
		jobject pano, jobject faceBmp, jint faceIndex) {
	jclass bitmapClass = (*env)->GetObjectClass(env, pano);
	jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
	jint width = (*env)->CallIntMethod(env, pano, getWidth);
	jint height = (*env)->CallIntMethod(env, pano, getHeight);
	jint size = (*env)->CallIntMethod(env, faceBmp, getWidth);
	jintArray panoArray = (*env)->NewIntArray(env, width * height);
	jintArray faceArray = (*env)->NewIntArray(env, size * size);
	if (panoArray == NULL || faceArray == NULL) {
		return; /* OutOfMemoryError is pending */
	}
	(*env)->CallVoidMethod(env, pano, getPixels, panoArray, 0, width, 0, 0, width, height);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}

	jint *panoPixels = (*env)->GetIntArrayElements(env, panoArray, NULL);
	jint *facePixels = (*env)->GetIntArrayElements(env, faceArray, NULL);
	for (int j = 0; j < size; j++) {
		double b = 2.0 * (j + 0.5) / size - 1.0;
		for (int i = 0; i < size; i++) {
			double a = 2.0 * (i + 0.5) / size - 1.0;
			double x, y, z;
			direction(faceIndex, a, b, &x, &y, &z);
			double lon = atan2(x, -z);
			double lat = atan2(y, sqrt(x * x + z * z));
			int u = (int) ((lon / (2 * M_PI) + 0.5) * width);
			int v = (int) ((0.5 - lat / M_PI) * height);
			u = u < 0 ? 0 : (u >= width ? width - 1 : u);
			v = v < 0 ? 0 : (v >= height ? height - 1 : v);
			facePixels[j * size + i] = panoPixels[v * width + u];
		}
	}
	(*env)->ReleaseIntArrayElements(env, panoArray, panoPixels, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, faceArray, facePixels, 0);
	(*env)->CallVoidMethod(env, faceBmp, setPixels, faceArray, 0, size, 0, 0, size, size);
}
