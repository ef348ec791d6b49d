/*
 * Stand-in for the PCL3 printer driver kit ("grant-apdk"): answers IsSupportedDevice from the
 * IEEE-1284 device ID (its CMD / COMMAND SET lists PCL3) and renders each page as one plain PCL
 * job handed back through callbackGetPrintStream: UEL, @PJL ENTER LANGUAGE=PCL, ESC E, page size,
 * the page's 24-bit BMP as simple-colour CMY raster (1 bit per plane, threshold 128), form feed,
 * then ESC E and UEL at endJob.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static unsigned char *out;
static size_t outLen, outCap;
static jlong jobId;

static void put(const void *data, size_t len) {
	if (outLen + len > outCap) {
		outCap = (outLen + len) * 2;
		out = realloc(out, outCap);
	}
	memcpy(out + outLen, data, len);
	outLen += len;
}

static void putText(const char *s) {
	put(s, strlen(s));
}

static void putf(const char *fmt, int value) {
	char s[32];
	put(s, snprintf(s, sizeof s, fmt, value));
}

/* hands the buffered bytes to CSPCL3NativeWrapper.callbackGetPrintStream */
static void flush(JNIEnv *env, jobject self, jboolean eof) {
	jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "callbackGetPrintStream", "([BJZ)V");
	jbyteArray data = (*env)->NewByteArray(env, outLen);
	(*env)->SetByteArrayRegion(env, data, 0, outLen, (const jbyte *) out);
	(*env)->CallVoidMethod(env, self, cb, data, jobId, eof);
	(*env)->DeleteLocalRef(env, data);
	outLen = 0;
}

static int commandSetListsPCL3(const char *id) {
	char *copy = strdup(id), *field, *restField;
	int found = 0;
	for (field = strtok_r(copy, ";", &restField); field && !found; field = strtok_r(NULL, ";", &restField)) {
		char *colon = strchr(field, ':'), *lang, *restLang;
		while (*field == ' ')
			field++;
		if (!colon)
			continue;
		*colon = 0;
		if (strcasecmp(field, "CMD") && strcasecmp(field, "COMMAND SET"))
			continue;
		for (lang = strtok_r(colon + 1, ",", &restLang); lang && !found; lang = strtok_r(NULL, ",", &restLang)) {
			while (*lang == ' ')
				lang++;
			found = !strncasecmp(lang, "PCL3", 4) && (lang[4] == 0 || lang[4] == ' ');
		}
	}
	free(copy);
	return found;
}

static jboolean isSupported(JNIEnv *env, jstring deviceId) {
	const char *id;
	jboolean found;
	if (!deviceId)
		return JNI_FALSE;
	id = (*env)->GetStringUTFChars(env, deviceId, NULL);
	found = commandSetListsPCL3(id) ? JNI_TRUE : JNI_FALSE;
	(*env)->ReleaseStringUTFChars(env, deviceId, id);
	return found;
}

JNIEXPORT jboolean JNICALL Java_com_pi_sdk_discovery_CSPrinterDetails_IsSupportedDevice(JNIEnv *env, jobject self, jstring deviceId) {
	return isSupported(env, deviceId);
}

JNIEXPORT jboolean JNICALL Java_com_pi_sdk_print_discovery_CSPrinterDetails_IsSupportedDevice(JNIEnv *env, jobject self, jstring deviceId) {
	return isSupported(env, deviceId);
}

JNIEXPORT jstring JNICALL Java_com_pi_sdk_print_renderer_pclsdk_pcl3_CSPCL3NativeWrapper_startJob(JNIEnv *env, jobject self, jobject job) {
	jint media = (*env)->CallIntMethod(env, job, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, job), "getMediaType", "()I"));
	char s[32];
	jobId++;
	outLen = 0;
	putText("\033%-12345X@PJL ENTER LANGUAGE=PCL\r\n\033E");
	putf("\033&l%dA", media == 1 ? 26 : media == 4 ? 3 : 2);
	putText("\033*t300R");
	flush(env, self, JNI_FALSE);
	snprintf(s, sizeof s, "PCL3 job %ld", (long) jobId);
	return (*env)->NewStringUTF(env, s);
}

/* one page from a 24-bit BMP (bottom-up rows, BGR) */
JNIEXPORT void JNICALL Java_com_pi_sdk_print_renderer_pclsdk_pcl3_CSPCL3NativeWrapper_drawImageFromFile(JNIEnv *env, jobject self, jstring path) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	unsigned char h[54], *row = NULL, *planes = NULL;
	int w = 0, ht = 0, stride, planeLen, x, y, p;
	long offset;
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f)
		return;
	if (fread(h, 1, 54, f) == 54 && h[0] == 'B' && h[1] == 'M' && h[28] == 24) {
		offset = h[10] | h[11] << 8 | h[12] << 16 | (long) h[13] << 24;
		w = h[18] | h[19] << 8 | h[20] << 16 | h[21] << 24;
		ht = h[22] | h[23] << 8 | h[24] << 16 | h[25] << 24;
		stride = (w * 3 + 3) & ~3;
		planeLen = (w + 7) / 8;
		row = malloc(stride);
		planes = malloc(3 * planeLen);
		putText("\033*p0x0Y");
		putf("\033*r%dS", w);
		putText("\033*r-3U\033*r1A\033*b0M");
		for (y = 0; y < ht; y++) {
			fseek(f, offset + (long) (ht - 1 - y) * stride, SEEK_SET);
			if (fread(row, 1, stride, f) != (size_t) stride)
				break;
			memset(planes, 0, 3 * planeLen);
			for (x = 0; x < w; x++)
				for (p = 0; p < 3; p++)
					if (row[x * 3 + 2 - p] < 128)
						planes[p * planeLen + x / 8] |= 0x80 >> (x % 8);
			for (p = 0; p < 3; p++) {
				putf(p < 2 ? "\033*b%dV" : "\033*b%dW", planeLen);
				put(planes + p * planeLen, planeLen);
			}
			if (outLen > 65536)
				flush(env, self, JNI_FALSE);
		}
		putText("\033*rC\f");
		free(row);
		free(planes);
		flush(env, self, JNI_FALSE);
	}
	fclose(f);
}

JNIEXPORT void JNICALL Java_com_pi_sdk_print_renderer_pclsdk_pcl3_CSPCL3NativeWrapper_endJob(JNIEnv *env, jobject self) {
	putText("\033E\033%-12345X");
	flush(env, self, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_pi_sdk_print_renderer_pclsdk_pcl3_CSPCL3NativeWrapper_cancelJob(JNIEnv *env, jobject self) {
	outLen = 0;
}
