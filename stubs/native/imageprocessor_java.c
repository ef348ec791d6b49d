/*
 * Stand-in for the document image-processing library ("imageprocessor_java"): keeps a copy of a
 * bitmap's ARGB pixels behind the handle (read and written through Bitmap.getPixels/setPixels),
 * rotates by quarter turns, stretches the contrast, scales by nearest pixel, crops to the
 * bounding box of the corners given, and finds no edge but the whole image's corners; sharpen
 * and despeckle leave the image unchanged.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define IMG(name) Java_com_selveren_imageprocessorlibrary_Image_##name
#define IPR(name) Java_com_selveren_imageprocessorlibrary_ImageProcessor_##name

struct image {
	int w, h;
	jint *px;
};

static struct image *get(jlong handle) {
	return (struct image *) (intptr_t) handle;
}

static void replace(struct image *img, jint *px, int w, int h) {
	free(img->px);
	img->px = px;
	img->w = w;
	img->h = h;
}

/* calls Bitmap.getPixels or setPixels over the whole w x h bitmap */
static int pixels(JNIEnv *env, jobject bitmap, const char *method, jintArray array, int w, int h) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), method, "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, m, array, 0, w, 0, 0, w, h);
	return !(*env)->ExceptionCheck(env);
}

static int size(JNIEnv *env, jobject bitmap, const char *getter) {
	return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), getter, "()I"));
}

JNIEXPORT jlong JNICALL IMG(nativeCreateFromBitmap)(JNIEnv *env, jclass cls, jobject bitmap) {
	struct image *img = calloc(1, sizeof *img);
	jintArray array;
	img->w = size(env, bitmap, "getWidth");
	img->h = size(env, bitmap, "getHeight");
	img->px = malloc(sizeof(jint) * img->w * img->h);
	array = (*env)->NewIntArray(env, img->w * img->h);
	if (!array || !img->px || !pixels(env, bitmap, "getPixels", array, img->w, img->h)) {
		free(img->px);
		free(img);
		return 0;
	}
	(*env)->GetIntArrayRegion(env, array, 0, img->w * img->h, img->px);
	return (jlong) (intptr_t) img;
}

JNIEXPORT jint JNICALL IMG(nativeGetImageWidth)(JNIEnv *env, jclass cls, jlong handle) {
	return get(handle)->w;
}

JNIEXPORT jint JNICALL IMG(nativeGetImageHeight)(JNIEnv *env, jclass cls, jlong handle) {
	return get(handle)->h;
}

JNIEXPORT jboolean JNICALL IMG(nativeWriteToBitmap)(JNIEnv *env, jclass cls, jobject bitmap, jlong handle) {
	struct image *img = get(handle);
	jintArray array;
	if (size(env, bitmap, "getWidth") != img->w || size(env, bitmap, "getHeight") != img->h)
		return JNI_FALSE;
	array = (*env)->NewIntArray(env, img->w * img->h);
	(*env)->SetIntArrayRegion(env, array, 0, img->w * img->h, img->px);
	return pixels(env, bitmap, "setPixels", array, img->w, img->h) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL IMG(nativeDelete)(JNIEnv *env, jclass cls, jlong handle) {
	free(get(handle)->px);
	free(get(handle));
}

/* the whole image's corners, clockwise from the top left */
JNIEXPORT jobject JNICALL IPR(nativeDetectRectangle)(JNIEnv *env, jclass cls, jlong handle) {
	struct image *img = get(handle);
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jclass pointClass = (*env)->FindClass(env, "com/selveren/imageprocessorlibrary/Point");
	jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	jmethodID point = (*env)->GetMethodID(env, pointClass, "<init>", "(II)V");
	jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
	int corners[4][2] = { { 0, 0 }, { img->w - 1, 0 }, { img->w - 1, img->h - 1 }, { 0, img->h - 1 } }, i;
	for (i = 0; i < 4; i++)
		(*env)->CallBooleanMethod(env, list, add, (*env)->NewObject(env, pointClass, point, corners[i][0], corners[i][1]));
	return list;
}

/* crops to the bounding box of the points (clamped to the image) */
JNIEXPORT void JNICALL IPR(nativeCropAndDeskew)(JNIEnv *env, jclass cls, jlong handle, jobject points) {
	struct image *img = get(handle);
	jclass listClass = (*env)->GetObjectClass(env, points);
	jmethodID getAt = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	jint n = (*env)->CallIntMethod(env, points, (*env)->GetMethodID(env, listClass, "size", "()I"));
	int x0 = img->w, y0 = img->h, x1 = 0, y1 = 0, i, x, y;
	jint *px;
	for (i = 0; i < n; i++) {
		jobject p = (*env)->CallObjectMethod(env, points, getAt, i);
		jclass pointClass = (*env)->GetObjectClass(env, p);
		x = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pointClass, "x", "I"));
		y = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pointClass, "y", "I"));
		x0 = x < x0 ? x : x0;
		x1 = x > x1 ? x : x1;
		y0 = y < y0 ? y : y0;
		y1 = y > y1 ? y : y1;
	}
	x0 = x0 < 0 ? 0 : x0;
	y0 = y0 < 0 ? 0 : y0;
	x1 = x1 >= img->w ? img->w - 1 : x1;
	y1 = y1 >= img->h ? img->h - 1 : y1;
	if (x1 < x0 || y1 < y0)
		return;
	px = malloc(sizeof(jint) * (x1 - x0 + 1) * (y1 - y0 + 1));
	for (y = y0; y <= y1; y++)
		for (x = x0; x <= x1; x++)
			px[(y - y0) * (x1 - x0 + 1) + x - x0] = img->px[y * img->w + x];
	replace(img, px, x1 - x0 + 1, y1 - y0 + 1);
}

/* turns clockwise by the degrees given, in quarter turns */
JNIEXPORT void JNICALL IPR(nativeRotate)(JNIEnv *env, jclass cls, jlong handle, jint degrees) {
	struct image *img = get(handle);
	int turns = ((degrees / 90) % 4 + 4) % 4, w = img->w, h = img->h, nw = turns % 2 ? h : w, nh = turns % 2 ? w : h, x, y;
	jint *px;
	if (!turns)
		return;
	px = malloc(sizeof(jint) * w * h);
	for (y = 0; y < nh; y++)
		for (x = 0; x < nw; x++)
			px[y * nw + x] = turns == 1 ? img->px[(h - 1 - x) * w + y]
					: turns == 2 ? img->px[(h - 1 - y) * w + w - 1 - x] : img->px[x * w + w - 1 - y];
	replace(img, px, nw, nh);
}

/* darkest and lightest colour value over all pixels */
static void range(struct image *img, int *lo, int *hi) {
	int i, c;
	*lo = 255;
	*hi = 0;
	for (i = 0; i < img->w * img->h; i++)
		for (c = 0; c < 24; c += 8) {
			int v = img->px[i] >> c & 0xff;
			*lo = v < *lo ? v : *lo;
			*hi = v > *hi ? v : *hi;
		}
}

/* stretches the colour values to the full 0-255 range */
JNIEXPORT void JNICALL IPR(nativeAutoEnhance)(JNIEnv *env, jclass cls, jlong handle) {
	struct image *img = get(handle);
	int lo, hi, i, c;
	range(img, &lo, &hi);
	if (hi <= lo)
		return;
	for (i = 0; i < img->w * img->h; i++) {
		jint p = img->px[i] & 0xff000000;
		for (c = 0; c < 24; c += 8)
			p |= ((img->px[i] >> c & 0xff) - lo) * 255 / (hi - lo) << c;
		img->px[i] = p;
	}
}

JNIEXPORT jboolean JNICALL IPR(nativeDetectBlankImage)(JNIEnv *env, jclass cls, jlong handle) {
	int lo, hi;
	range(get(handle), &lo, &hi);
	return hi - lo < 32 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL IPR(nativeScale)(JNIEnv *env, jclass cls, jlong handle, jint w, jint h) {
	struct image *img = get(handle);
	jint *px;
	int x, y;
	if (w <= 0 || h <= 0)
		return;
	px = malloc(sizeof(jint) * w * h);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			px[y * w + x] = img->px[(int) ((long) y * img->h / h) * img->w + (int) ((long) x * img->w / w)];
	replace(img, px, w, h);
}

JNIEXPORT void JNICALL IPR(nativeSharpen)(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL IPR(nativeDespeckle)(JNIEnv *env, jclass cls, jlong handle, jint d, jint sigmaColor, jint sigmaSpace) {
}
