// Stand-in for the device's camera (android.hardware.Camera, one back camera) under Robolectric: it
// sees a scene (a document on a table unless a test or the start shows another) and delivers it as
// JPEG pictures and NV21 preview frames; also the preview surface and the YUV-to-JPEG encoder.
package host.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

	/** The back camera's sensor is turned a quarter turn from the upright picture, as on phones. */
	static final int ORIENTATION = 90;
	static final int FRAME_MS = 100;

	private static Bitmap scene;

	@RealObject
	private Camera camera;
	private Camera.PreviewCallback frameCallback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable frames = new Runnable() {
		public void run() {
			if (frameCallback != null)
				frameCallback.onPreviewFrame(nv21(sensor(getParameters().getPreviewSize())), camera);
			main.postDelayed(this, FRAME_MS);
		}
	};

	/** Puts a picture in front of the camera. */
	public static void show(Bitmap picture) {
		scene = picture;
	}

	/** Puts "FORMAT:TEXT" (a code drawn by zxing, e.g. QR_CODE:https://example.com) or an image file in front of the camera. */
	public static void show(String what) throws Exception {
		int colon = what.indexOf(':');
		show(colon > 0 && what.substring(0, colon).matches("[A-Z_0-9]+")
				? code(BarcodeFormat.valueOf(what.substring(0, colon)), what.substring(colon + 1))
				: BitmapFactory.decodeFile(what));
	}

	/** A code as zxing's writer draws it, black on white. */
	public static Bitmap code(BarcodeFormat format, String text) throws Exception {
		BitMatrix bits = new MultiFormatWriter().encode(text, format, 0, format == BarcodeFormat.QR_CODE ? 0 : 40);
		Bitmap bmp = Bitmap.createBitmap(bits.getWidth(), bits.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < bits.getHeight(); y++)
			for (int x = 0; x < bits.getWidth(); x++)
				bmp.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
		return bmp;
	}

	/** A light page with lines of text on a darker table. */
	static Bitmap document() {
		Bitmap bmp = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xff5a4636);
		Paint paint = new Paint();
		paint.setColor(0xfff4f2ec);
		canvas.drawRect(120, 110, 780, 1090, paint);
		paint.setColor(0xff202020);
		for (int y = 220; y < 1000; y += 60)
			canvas.drawRect(190, y, y % 300 == 160 ? 520 : 710, y + 18, paint);
		return bmp;
	}

	/**
	 * The scene as the sensor sees it at the given size: fitted upright, its edges carried on into the
	 * margins a scene of another shape leaves (as its surroundings would be), then turned back by the
	 * sensor's orientation.
	 */
	static Bitmap sensor(Camera.Size size) {
		Bitmap s = scene != null ? scene : document();
		Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.translate(0, size.height);
		canvas.rotate(-ORIENTATION);
		Matrix fit = new Matrix();
		fit.setRectToRect(new RectF(0, 0, s.getWidth(), s.getHeight()), new RectF(0, 0, size.height, size.width), Matrix.ScaleToFit.CENTER);
		BitmapShader edges = new BitmapShader(s, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		edges.setLocalMatrix(fit);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setShader(edges);
		canvas.drawPaint(paint);
		return frame;
	}

	/** ARGB pixels to NV21: the Y plane, then interleaved V and U for each 2x2 block (BT.601). */
	static byte[] nv21(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
				yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if (y % 2 == 0 && x % 2 == 0) {
					yuv[w * h + y / 2 * w + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					yuv[w * h + y / 2 * w + x + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		return yuv;
	}

	/** The document again; a test calls it after it showed another scene (Robolectric calls no resetter of a shadow named in robolectric.properties). */
	public static void reset() {
		scene = null;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		return 1;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = ORIENTATION;
	}

	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters params = super.getParameters();
		params.set("focus-mode-values", "auto,continuous-picture");
		params.set("picture-size-values", "640x480,1280x960,1600x1200");
		return params;
	}

	@Override
	@Implementation
	protected void setPreviewCallback(Camera.PreviewCallback callback) {
		super.setPreviewCallback(callback);
		frameCallback = callback;
	}

	@Override
	@Implementation
	protected void startPreview() {
		super.startPreview();
		main.removeCallbacks(frames);
		main.postDelayed(frames, FRAME_MS);
	}

	@Override
	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		main.removeCallbacks(frames);
	}

	@Override
	@Implementation
	protected void release() {
		stopPreview();
		super.release();
	}

	/** The picture comes on the main thread after the shutter; the preview stops for it. */
	@Override
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sensor(getParameters().getPictureSize()).compress(Bitmap.CompressFormat.JPEG, 90, out);
		final byte[] data = out.toByteArray();
		stopPreview();
		main.post(new Runnable() {
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (jpeg != null)
					jpeg.onPictureTaken(data, camera);
			}
		});
	}

	/** The surface a SurfaceView shows: made while the view is shown in a visible window, sized as the view. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {

		@RealObject
		private SurfaceView view;
		private int width, height;
		private final ViewTreeObserver.OnGlobalLayoutListener layout = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				update();
			}
		};

		@Implementation
		protected void onAttachedToWindow() {
			view.getViewTreeObserver().addOnGlobalLayoutListener(layout);
			update();
		}

		@Implementation
		protected void onWindowVisibilityChanged(int visibility) {
			update();
		}

		@Implementation
		protected void onDetachedFromWindow() {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(layout);
			update();
		}

		void update() {
			FakeSurfaceHolder holder = getFakeSurfaceHolder();
			boolean shown = view.isAttachedToWindow() && view.isShown() && view.getWindowVisibility() == View.VISIBLE && view.getWidth() > 0;
			if (!shown && width > 0) {
				width = height = 0;
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
					c.surfaceDestroyed(holder);
			} else if (shown && width == 0) {
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
					c.surfaceCreated(holder);
			}
			if (shown && (width != view.getWidth() || height != view.getHeight())) {
				width = view.getWidth();
				height = view.getHeight();
				holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
			}
		}
	}

	/** The platform's encoder of camera frames: NV21 to JPEG. */
	@Implements(YuvImage.class)
	public static class Yuv {

		@Implementation
		protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets, int[] strides, int quality, OutputStream out, byte[] storage) {
			if (format != ImageFormat.NV21)
				return false;
			int[] argb = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int vu = offsets[1] + y / 2 * strides[1] + x / 2 * 2;
					int c = 298 * ((yuv[offsets[0] + y * strides[0] + x] & 0xff) - 16), v = (yuv[vu] & 0xff) - 128, u = (yuv[vu + 1] & 0xff) - 128;
					argb[y * width + x] = Color.rgb(clamp(c + 409 * v + 128 >> 8), clamp(c - 100 * u - 208 * v + 128 >> 8), clamp(c + 516 * u + 128 >> 8));
				}
			return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		static int clamp(int value) {
			return Math.max(0, Math.min(255, value));
		}
	}
}
