/*
 * Stand-in for the Epson printer driver ("csepsonprint"): sends each job to the job's printer IP
 * on TCP 9100 as a plain stream instead of the maker's language:
 *   "RAWJOB media=<m> copies=<c>\n", per page "PAGE\n", for the first strip of a page
 *   "IMAGE <width> RGB|GRAY\n", per strip "STRIP <width> <rows>\n" and its raw rows (3 or 1
 *   bytes a pixel, top to bottom), after the last strip "END IMAGE\n", then "END PAGE\n", and
 *   "END JOB\n" before the connection closes.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define EW(name) Java_com_pi_sdk_print_renderer_epsonsdk_CSEpsonNativeWrapper_##name

static int sock = -1;

static void closeJob(void) {
	if (sock >= 0)
		close(sock);
	sock = -1;
}

static int sendAll(const void *data, size_t len) {
	const char *p = data;
	while (len > 0) {
		ssize_t n = send(sock, p, len, MSG_NOSIGNAL);
		if (n <= 0)
			return -1;
		p += n;
		len -= n;
	}
	return 0;
}

static int sendLine(const char *text) {
	return sock < 0 ? -1 : sendAll(text, strlen(text));
}

static jint callInt(JNIEnv *env, jobject obj, const char *getter) {
	return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), getter, "()I"));
}

JNIEXPORT jint JNICALL EW(initializeEPSONLibrary)(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT void JNICALL EW(unInitializeEPSONLibrary)(JNIEnv *env, jobject self) {
	closeJob();
}

JNIEXPORT void JNICALL EW(releaseDrivers)(JNIEnv *env, jobject self) {
	closeJob();
}

JNIEXPORT jint JNICALL EW(probePrinter)(JNIEnv *env, jobject self, jstring ip) {
	return 0;
}

JNIEXPORT jint JNICALL EW(startJob)(JNIEnv *env, jobject self, jobject job) {
	jstring ip = (*env)->CallObjectMethod(env, job, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, job), "getIpAddress", "()Ljava/lang/String;"));
	struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(9100) };
	struct timeval timeout = { .tv_sec = 5 };
	char line[64];
	const char *chars;
	int ok;
	closeJob();
	if (!ip)
		return -1;
	chars = (*env)->GetStringUTFChars(env, ip, NULL);
	ok = inet_pton(AF_INET, chars, &addr.sin_addr) == 1;
	(*env)->ReleaseStringUTFChars(env, ip, chars);
	if (!ok || (sock = socket(AF_INET, SOCK_STREAM, 0)) < 0)
		return -1;
	setsockopt(sock, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
	if (connect(sock, (struct sockaddr *) &addr, sizeof addr)) {
		closeJob();
		return -1;
	}
	snprintf(line, sizeof line, "RAWJOB media=%d copies=%d\n", (int) callInt(env, job, "getMediaType"), (int) callInt(env, job, "getCopies"));
	return sendLine(line);
}

JNIEXPORT jint JNICALL EW(startPage)(JNIEnv *env, jobject self) {
	return sendLine("PAGE\n");
}

/* one strip: the raw file of w x h pixels made from the strip's JPEG */
JNIEXPORT jint JNICALL EW(drawImageFromFile)(JNIEnv *env, jobject self, jstring path, jint w, jint h, jobject job) {
	jclass cls = (*env)->GetObjectClass(env, self);
	jboolean color = (*env)->GetBooleanField(env, self, (*env)->GetFieldID(env, cls, "_isColorImage", "Z"));
	jint first = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "_isFirstStrip", "I"));
	jboolean last = (*env)->GetBooleanField(env, self, (*env)->GetFieldID(env, cls, "_isLastStrip", "Z"));
	size_t len = (size_t) w * h * (color ? 3 : 1);
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	char *rows = malloc(len), line[64];
	int ret = -1;
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f && rows && fread(rows, 1, len, f) == len) {
		snprintf(line, sizeof line, "IMAGE %d %s\n", (int) w, color ? "RGB" : "GRAY");
		ret = first == 1 ? sendLine(line) : 0;
		snprintf(line, sizeof line, "STRIP %d %d\n", (int) w, (int) h);
		if (!ret && !(ret = sendLine(line)))
			ret = sendAll(rows, len);
		if (!ret && last)
			ret = sendLine("END IMAGE\n");
	}
	if (f)
		fclose(f);
	free(rows);
	return ret;
}

JNIEXPORT jint JNICALL EW(endPage)(JNIEnv *env, jobject self) {
	return sendLine("END PAGE\n");
}

JNIEXPORT jint JNICALL EW(endJob)(JNIEnv *env, jobject self) {
	int ret = sendLine("END JOB\n");
	closeJob();
	return ret;
}

JNIEXPORT jint JNICALL EW(continueJob)(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jint JNICALL EW(cancelJob)(JNIEnv *env, jobject self) {
	closeJob();
	return 0;
}

JNIEXPORT jint JNICALL EW(getPrinterStatus)(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jstring JNICALL EW(getErrorStringForCode)(JNIEnv *env, jobject self, jint code) {
	char text[32];
	snprintf(text, sizeof text, code ? "printer error %d" : "no error", (int) code);
	return (*env)->NewStringUTF(env, text);
}
