/*
 * Stand-in for the "jpeg-raw" image library, with the JPEG coding done by libjpeg: component
 * count, grey copy, decode to a buffer handed out by offset and size (getRawImageGS gives the grey
 * value of each pixel in the same 3-byte layout), raw RGB or grey files, strip JPEGs cut from the
 * next rows of a JPEG, a 24-bit BMP (turned a quarter left for orientation 1), and PWG raster
 * (8-bit sgray or 24-bit srgb) pages to prefix_Page<n>.jpg, calling pageDownloaded(n) after each.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define JD(name) Java_com_pi_sdk_print_renderer_image_encode_CSJpegDecompress_##name

struct err {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
};

static void fail(j_common_ptr c) {
	longjmp(((struct err *) c->err)->jump, 1);
}

static char *str(JNIEnv *env, jstring s) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* decodes a JPEG file into *pixels in the given colour space (JCS_UNKNOWN: as stored); with
 * pixels NULL only reads the header, *n then being the file's component count; 0 on success */
static int decode(const char *path, J_COLOR_SPACE space, unsigned char **pixels, int *w, int *h, int *n) {
	struct jpeg_decompress_struct d;
	struct err e;
	unsigned char *volatile buf = NULL;
	volatile int ret = -1;
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	d.err = jpeg_std_error(&e.mgr);
	e.mgr.error_exit = fail;
	if (!setjmp(e.jump)) {
		jpeg_create_decompress(&d);
		jpeg_stdio_src(&d, f);
		jpeg_read_header(&d, TRUE);
		*n = d.num_components;
		if (pixels) {
			if (space != JCS_UNKNOWN)
				d.out_color_space = space;
			jpeg_start_decompress(&d);
			*w = d.output_width;
			*h = d.output_height;
			*n = d.output_components;
			buf = malloc((size_t) *w * *h * *n);
			while (d.output_scanline < d.output_height) {
				JSAMPROW row = buf + (size_t) d.output_scanline * *w * *n;
				jpeg_read_scanlines(&d, &row, 1);
			}
			jpeg_finish_decompress(&d);
			*pixels = buf;
		}
		ret = 0;
	} else {
		free(buf);
	}
	jpeg_destroy_decompress(&d);
	fclose(f);
	return ret;
}

/* writes grey (n 1) or RGB (n 3) pixels as a JPEG file, with dpi in its JFIF header if given */
static int encode(const char *path, unsigned char *pixels, int w, int h, int n, int dpi) {
	struct jpeg_compress_struct c;
	struct err e;
	volatile int ret = -1;
	FILE *f = fopen(path, "wb");
	if (!f)
		return -1;
	c.err = jpeg_std_error(&e.mgr);
	e.mgr.error_exit = fail;
	if (!setjmp(e.jump)) {
		jpeg_create_compress(&c);
		jpeg_stdio_dest(&c, f);
		c.image_width = w;
		c.image_height = h;
		c.input_components = n;
		c.in_color_space = n == 1 ? JCS_GRAYSCALE : JCS_RGB;
		jpeg_set_defaults(&c);
		jpeg_set_quality(&c, 90, TRUE);
		if (dpi > 0) {
			c.density_unit = 1;
			c.X_density = c.Y_density = dpi;
		}
		jpeg_start_compress(&c, TRUE);
		while (c.next_scanline < c.image_height) {
			JSAMPROW row = pixels + (size_t) c.next_scanline * w * n;
			jpeg_write_scanlines(&c, &row, 1);
		}
		jpeg_finish_compress(&c);
		ret = 0;
	}
	jpeg_destroy_compress(&c);
	return fclose(f) ? -1 : ret;
}

static int writeFile(const char *path, const void *data, size_t len) {
	FILE *f = fopen(path, "wb");
	int ok = f && fwrite(data, 1, len, f) == len;
	return f && !fclose(f) && ok ? 0 : -1;
}

/* a JPEG file to a raw file of its pixels in the given colour space */
static int toRaw(JNIEnv *env, jstring src, jstring dst, J_COLOR_SPACE space) {
	char *in = str(env, src), *out = str(env, dst);
	unsigned char *pixels = NULL;
	int w, h, n, ret = decode(in, space, &pixels, &w, &h, &n);
	if (!ret)
		ret = writeFile(out, pixels, (size_t) w * h * n);
	free(pixels);
	free(in);
	free(out);
	return ret;
}

/* RGB pixels of the last readJpeg */
static unsigned char *image;
static size_t imageLen;

JNIEXPORT jint JNICALL JD(getjpegNumComponents)(JNIEnv *env, jobject self, jstring path) {
	char *in = str(env, path);
	int w, h, n, ret = decode(in, JCS_UNKNOWN, NULL, &w, &h, &n);
	free(in);
	return ret ? -1 : n;
}

JNIEXPORT jint JNICALL JD(converttograyscale)(JNIEnv *env, jobject self, jstring src, jstring dst) {
	char *in = str(env, src), *out = str(env, dst);
	unsigned char *pixels = NULL;
	int w, h, n, ret = decode(in, JCS_GRAYSCALE, &pixels, &w, &h, &n);
	if (!ret)
		ret = encode(out, pixels, w, h, n, 0);
	free(pixels);
	free(in);
	free(out);
	return ret;
}

JNIEXPORT jint JNICALL JD(freeData)(JNIEnv *env, jobject self) {
	free(image);
	image = NULL;
	imageLen = 0;
	return 0;
}

JNIEXPORT jint JNICALL JD(freeData_1gs)(JNIEnv *env, jobject self) {
	return JD(freeData)(env, self);
}

JNIEXPORT jint JNICALL JD(readJpeg)(JNIEnv *env, jobject self, jstring path) {
	char *in = str(env, path);
	int w, h, n, ret;
	JD(freeData)(env, self);
	ret = decode(in, JCS_RGB, &image, &w, &h, &n);
	if (!ret)
		imageLen = (size_t) w * h * n;
	free(in);
	return ret;
}

static jbyteArray raw(JNIEnv *env, jint offset, jint size, int grey) {
	size_t len = offset < 0 || (size_t) offset >= imageLen ? 0 : imageLen - offset, i;
	jbyteArray out;
	jbyte *bytes;
	if (size >= 0 && (size_t) size < len)
		len = size;
	out = (*env)->NewByteArray(env, len);
	bytes = (*env)->GetByteArrayElements(env, out, NULL);
	memcpy(bytes, image + offset, len);
	for (i = 0; grey && i < len; i++) {
		const unsigned char *p = image + (offset + i) / 3 * 3;
		bytes[i] = (299 * p[0] + 587 * p[1] + 114 * p[2]) / 1000;
	}
	(*env)->ReleaseByteArrayElements(env, out, bytes, 0);
	return out;
}

JNIEXPORT jbyteArray JNICALL JD(getRawImage)(JNIEnv *env, jobject self, jint offset, jint size) {
	return raw(env, offset, size, 0);
}

JNIEXPORT jbyteArray JNICALL JD(getRawImageGS)(JNIEnv *env, jobject self, jint offset, jint size) {
	return raw(env, offset, size, 1);
}

JNIEXPORT jint JNICALL JD(convertjpeg2rawimage)(JNIEnv *env, jobject self, jstring src, jstring dst) {
	return toRaw(env, src, dst, JCS_RGB);
}

JNIEXPORT jint JNICALL JD(convertjpeg2grayrawimage)(JNIEnv *env, jobject self, jstring src, jstring dst) {
	return toRaw(env, src, dst, JCS_GRAYSCALE);
}

JNIEXPORT jstring JNICALL Java_com_pi_sdk_print_renderer_image_encode_CSRawJpegWrite_rwjpeg(JNIEnv *env, jobject self, jstring path) {
	char *in = str(env, path), out[4096];
	jstring ret = NULL;
	snprintf(out, sizeof out, "%s.raw", in);
	if (!toRaw(env, path, (*env)->NewStringUTF(env, out), JCS_RGB))
		ret = (*env)->NewStringUTF(env, out);
	free(in);
	return ret;
}

static void le32(unsigned char *p, int v) {
	p[0] = v;
	p[1] = v >> 8;
	p[2] = v >> 16;
	p[3] = v >> 24;
}

/* 24-bit BMP at 300 dpi; orientation 1 turns the picture a quarter left (its top to the left) */
JNIEXPORT jint JNICALL JD(convertjpegTobmp)(JNIEnv *env, jobject self, jstring src, jstring dst, jint orientation) {
	char *in = str(env, src), *out = str(env, dst);
	unsigned char *rgb = NULL, head[54] = { 'B', 'M' }, *data = NULL;
	int w, h, n, bw, bh, stride, x, y, ok = 0;
	if (!decode(in, JCS_RGB, &rgb, &w, &h, &n)) {
		bw = orientation == 1 ? h : w;
		bh = orientation == 1 ? w : h;
		stride = (bw * 3 + 3) & ~3;
		data = calloc((size_t) stride, bh);
		for (y = 0; y < bh; y++)
			for (x = 0; x < bw; x++) {
				const unsigned char *p = orientation == 1 ? rgb + ((size_t) x * w + w - 1 - y) * 3 : rgb + ((size_t) y * w + x) * 3;
				unsigned char *q = data + (size_t) (bh - 1 - y) * stride + x * 3;
				q[0] = p[2];
				q[1] = p[1];
				q[2] = p[0];
			}
		le32(head + 2, 54 + stride * bh);
		head[10] = 54;
		head[14] = 40;
		le32(head + 18, bw);
		le32(head + 22, bh);
		head[26] = 1;
		head[28] = 24;
		le32(head + 34, stride * bh);
		le32(head + 38, 11811);
		le32(head + 42, 11811);
		FILE *f = fopen(out, "wb");
		ok = f && fwrite(head, 1, 54, f) == 54 && fwrite(data, stride, bh, f) == (size_t) bh;
		ok = f && !fclose(f) && ok;
	}
	free(rgb);
	free(data);
	free(in);
	free(out);
	return ok;
}

/* the JPEG being cut into strips, kept open between getchunkjpgimage calls */
static struct jpeg_decompress_struct chunk;
static struct err chunkErr;
static FILE *chunkFile;

static void chunkClose(void) {
	if (chunkFile) {
		jpeg_destroy_decompress(&chunk);
		fclose(chunkFile);
		chunkFile = NULL;
	}
}

JNIEXPORT jint JNICALL JD(getchunkjpgimage)(JNIEnv *env, jobject self, jstring src, jstring dst, jint width, jint rows, jint first) {
	char *in = str(env, src), *out = str(env, dst);
	unsigned char *volatile strip = NULL;
	volatile int ret = -1;
	int got = 0;
	if (first == 1)
		chunkClose();
	if (!setjmp(chunkErr.jump)) {
		if (first == 1 && (chunkFile = fopen(in, "rb"))) {
			chunk.err = jpeg_std_error(&chunkErr.mgr);
			chunkErr.mgr.error_exit = fail;
			jpeg_create_decompress(&chunk);
			jpeg_stdio_src(&chunk, chunkFile);
			jpeg_read_header(&chunk, TRUE);
			jpeg_start_decompress(&chunk);
		}
		if (chunkFile && rows > 0) {
			int w = chunk.output_width, n = chunk.output_components;
			strip = malloc((size_t) w * rows * n);
			while (got < rows && chunk.output_scanline < chunk.output_height) {
				JSAMPROW row = strip + (size_t) got * w * n;
				got += jpeg_read_scanlines(&chunk, &row, 1);
			}
			ret = encode(out, strip, w, got, n, 0);
			if (chunk.output_scanline == chunk.output_height)
				chunkClose();
		}
	} else {
		chunkClose();
	}
	free(strip);
	free(in);
	free(out);
	return ret;
}

static int be32(const unsigned char *p) {
	return p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

/* one PWG page's lines: a line repeat byte, then runs (0-127: one pixel n+1 times, 129-255:
 * 257-n literal pixels, 128: white to the end of the line); 0 on success */
static int readPwgLines(FILE *f, unsigned char *pixels, int bpl, int h, int n) {
	int y = 0, repeat, x, c, count, i;
	while (y < h) {
		unsigned char *line = pixels + (size_t) y * bpl;
		if ((repeat = getc(f)) == EOF)
			return -1;
		for (x = 0; x < bpl; x += count) {
			if ((c = getc(f)) == EOF)
				return -1;
			if (c == 128) {
				count = bpl - x;
				memset(line + x, 255, count);
			} else if (c < 128) {
				count = (c + 1) * n;
				if (x + count > bpl || fread(line + x, 1, n, f) != (size_t) n)
					return -1;
				for (i = n; i < count; i++)
					line[x + i] = line[x + i - n];
			} else {
				count = (257 - c) * n;
				if (x + count > bpl || fread(line + x, 1, count, f) != (size_t) count)
					return -1;
			}
		}
		for (y++; repeat-- > 0 && y < h; y++)
			memcpy(pixels + (size_t) y * bpl, line, bpl);
	}
	return 0;
}

/* PWG raster ("RaS2", then per page a 1796-byte big-endian header and its lines) to JPEG pages */
JNIEXPORT jint JNICALL JD(convertpwgrastertojpeg)(JNIEnv *env, jobject self, jstring ras, jstring prefix) {
	char *in = str(env, ras), *pre = str(env, prefix), name[4096];
	unsigned char h[1796];
	jmethodID pageDownloaded = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "pageDownloaded", "(I)V");
	FILE *f = fopen(in, "rb");
	int pages = 0;
	if (f && fread(h, 1, 4, f) == 4 && !memcmp(h, "RaS2", 4)) {
		while (fread(h, 1, sizeof h, f) == sizeof h) {
			int w = be32(h + 372), ht = be32(h + 376), bpp = be32(h + 388), bpl = be32(h + 392), n = bpp / 8;
			int space = be32(h + 400), ok;
			unsigned char *pixels;
			if (be32(h + 384) != 8 || be32(h + 396) != 0 || be32(h + 420) != n || bpl != w * n || w <= 0 || ht <= 0
					|| !((n == 1 && space == 18) || (n == 3 && space == 19)))
				break;
			pixels = malloc((size_t) bpl * ht);
			snprintf(name, sizeof name, "%s_Page%d.jpg", pre, pages + 1);
			ok = pixels && !readPwgLines(f, pixels, bpl, ht, n) && !encode(name, pixels, w, ht, n, be32(h + 276));
			free(pixels);
			if (!ok)
				break;
			(*env)->CallVoidMethod(env, self, pageDownloaded, ++pages);
			if ((*env)->ExceptionCheck(env))
				break;
		}
	}
	if (f)
		fclose(f);
	free(in);
	free(pre);
	return pages;
}
