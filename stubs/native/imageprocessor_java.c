/*
 * Stand-in for the document image-processing library ("imageprocessor_java"): keeps a copy of a
 * bitmap's ARGB pixels behind the handle (read and written through Bitmap.getPixels/setPixels),
 * rotates by quarter turns, stretches the contrast, scales by nearest pixel, finds a light page
 * on a darker background (the extreme points of the pixels lighter than the mean) and cuts the
 * four corners given out as an upright rectangle (perspective warp, bilinear sampling); sharpen
 * and despeckle leave the image unchanged.
 */
#include <jni.h>
#include <stdint.h>
#include <math.h>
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

static int luma(jint p) {
	return ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000;
}

/* keeps (x, y) for each corner it is the most extreme point towards so far: top left has the least
 * x + y, top right the most x - y, bottom right the most x + y, bottom left the most y - x */
static void extremes(int x, int y, int first, double best[4], int corners[4][2]) {
	double score[4] = { -x - y, x - y, x + y, y - x };
	int i;
	for (i = 0; i < 4; i++)
		if (first || score[i] > best[i]) {
			best[i] = score[i];
			corners[i][0] = x;
			corners[i][1] = y;
		}
}

/* the page's corners, clockwise from the top left: the extreme points of the pixels lighter than
 * the mean; the whole image's corners where no page stands out */
JNIEXPORT jobject JNICALL IPR(nativeDetectRectangle)(JNIEnv *env, jclass cls, jlong handle) {
	struct image *img = get(handle);
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jclass pointClass = (*env)->FindClass(env, "com/selveren/imageprocessorlibrary/Point");
	jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	jmethodID point = (*env)->GetMethodID(env, pointClass, "<init>", "(II)V");
	jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
	int corners[4][2] = { { 0, 0 }, { img->w - 1, 0 }, { img->w - 1, img->h - 1 }, { 0, img->h - 1 } }, i, x, y;
	long sum = 0, lo = 255, hi = 0, found = 0;
	double best[4];
	for (i = 0; i < img->w * img->h; i++) {
		int v = luma(img->px[i]);
		sum += v;
		lo = v < lo ? v : lo;
		hi = v > hi ? v : hi;
	}
	if (hi - lo >= 32)
		for (y = 0; y < img->h; y++)
			for (x = 0; x < img->w; x++)
				if ((long) luma(img->px[y * img->w + x]) * img->w * img->h > sum)
					extremes(x, y, !found++, best, corners);
	for (i = 0; i < 4; i++)
		(*env)->CallBooleanMethod(env, list, add, (*env)->NewObject(env, pointClass, point, corners[i][0], corners[i][1]));
	return list;
}

/* the colour at (x, y) mixed from its four neighbours, each channel apart */
static jint sample(struct image *img, double x, double y) {
	int x0, y0, x1, y1, c;
	double fx, fy;
	jint out = 0;
	x = x < 0 ? 0 : x > img->w - 1 ? img->w - 1 : x;
	y = y < 0 ? 0 : y > img->h - 1 ? img->h - 1 : y;
	x0 = (int) x, y0 = (int) y, fx = x - x0, fy = y - y0;
	x1 = x0 + 1 < img->w ? x0 + 1 : x0;
	y1 = y0 + 1 < img->h ? y0 + 1 : y0;
	for (c = 0; c < 32; c += 8) {
		double top = (img->px[y0 * img->w + x0] >> c & 0xff) * (1 - fx) + (img->px[y0 * img->w + x1] >> c & 0xff) * fx;
		double bottom = (img->px[y1 * img->w + x0] >> c & 0xff) * (1 - fx) + (img->px[y1 * img->w + x1] >> c & 0xff) * fx;
		out |= (jint) ((unsigned) (top * (1 - fy) + bottom * fy + 0.5) << c);
	}
	return out;
}

/* cuts the quadrilateral of the four points (in any order) out as an upright rectangle: each
 * output pixel is taken from where the perspective mapping of the rectangle onto it falls */
JNIEXPORT void JNICALL IPR(nativeCropAndDeskew)(JNIEnv *env, jclass cls, jlong handle, jobject points) {
	struct image *img = get(handle);
	jclass listClass = (*env)->GetObjectClass(env, points);
	jmethodID getAt = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	double best[4], dx1, dx2, dx3, dy1, dy2, dy3, det, g, h, a, b, d, e;
	int q[4][2], i, w, ht, x, y;
	jint *px;
	for (i = 0; i < 4; i++) {
		jobject p = (*env)->CallObjectMethod(env, points, getAt, i);
		jclass pointClass = (*env)->GetObjectClass(env, p);
		x = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pointClass, "x", "I"));
		y = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pointClass, "y", "I"));
		extremes(x, y, !i, best, q);
	}
	/* q: top left, top right, bottom right, bottom left; the rectangle is as wide and high as the longer of its opposite sides */
	w = (int) (fmax(hypot(q[1][0] - q[0][0], q[1][1] - q[0][1]), hypot(q[2][0] - q[3][0], q[2][1] - q[3][1])) + 1.5);
	ht = (int) (fmax(hypot(q[3][0] - q[0][0], q[3][1] - q[0][1]), hypot(q[2][0] - q[1][0], q[2][1] - q[1][1])) + 1.5);
	dx1 = q[1][0] - q[2][0], dx2 = q[3][0] - q[2][0], dx3 = q[0][0] - q[1][0] + q[2][0] - q[3][0];
	dy1 = q[1][1] - q[2][1], dy2 = q[3][1] - q[2][1], dy3 = q[0][1] - q[1][1] + q[2][1] - q[3][1];
	det = dx1 * dy2 - dx2 * dy1;
	if (w < 1 || ht < 1 || det == 0)
		return;
	/* the unit square onto the quadrilateral: (u, v) -> ((a u + b v + x0) / z, (d u + e v + y0) / z), z = g u + h v + 1 */
	g = (dx3 * dy2 - dx2 * dy3) / det;
	h = (dx1 * dy3 - dx3 * dy1) / det;
	a = q[1][0] - q[0][0] + g * q[1][0];
	b = q[3][0] - q[0][0] + h * q[3][0];
	d = q[1][1] - q[0][1] + g * q[1][1];
	e = q[3][1] - q[0][1] + h * q[3][1];
	px = malloc(sizeof(jint) * w * ht);
	for (y = 0; y < ht; y++)
		for (x = 0; x < w; x++) {
			double u = w > 1 ? x / (w - 1.0) : 0, v = ht > 1 ? y / (ht - 1.0) : 0, z = g * u + h * v + 1;
			px[y * w + x] = sample(img, (a * u + b * v + q[0][0]) / z, (d * u + e * v + q[0][1]) / z);
		}
	replace(img, px, w, ht);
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
