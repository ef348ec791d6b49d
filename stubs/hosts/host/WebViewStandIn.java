// Stand-in for the host's WebView engine (a Robolectric shadow of android.webkit.WebView): keeps a
// loaded page's text (tags stripped, paragraph breaks kept), draws it black on white in the view
// and in capturePicture(), and tells the PictureListener once the page is laid out. Runs no script.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Unlike a real WebView, which renders styles and images, only the page's plain text is drawn, so
 * screens and captured pictures differ in layout from a device.
 */
@Implements(WebView.class)
public class WebViewStandIn extends ShadowWebView {

	static final int MARGIN = 8;
	@RealObject
	WebView web;
	CharSequence text = "";
	WebView.PictureListener pictureListener;

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		String asset = "file:///android_asset/";
		// Only file URLs give content; an http or https page stays blank, where a real WebView
		// would fetch it.
		if (!url.startsWith("file://"))
			return;
		try (InputStream in = url.startsWith(asset) ? web.getContext().getAssets().open(url.substring(asset.length())) : new FileInputStream(url.substring(7))) {
			load(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			load("");
		}
	}

	@Implementation
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		load(data);
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		load(data);
	}

	@Implementation
	protected void setPictureListener(WebView.PictureListener listener) {
		pictureListener = listener;
	}

	/** The whole page at the view's width, as tall as its text. */
	@Implementation
	protected Picture capturePicture() {
		StaticLayout layout = layout();
		Picture picture = new Picture();
		draw(picture.beginRecording(web.getWidth(), layout.getHeight() + 2 * MARGIN), layout);
		picture.endRecording();
		return picture;
	}

	/** The engine sizes the view: here, as any view. */
	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewFrame.class, web).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	@Implementation
	protected void onDraw(Canvas canvas) {
		draw(canvas, layout());
	}

	/** The page's text, as a reader sees it. */
	public String text() {
		return text.toString().replaceAll("\\s+", " ").trim();
	}

	void load(String html) {
		text = Html.fromHtml(String.valueOf(html).replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", ""), Html.FROM_HTML_MODE_LEGACY);
		web.setWillNotDraw(false);
		web.invalidate();
		if (web.getWidth() > 0) {
			web.post(this::newPicture);
			return;
		}
		web.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				v.removeOnLayoutChangeListener(this);
				v.post(WebViewStandIn.this::newPicture);
			}
		});
	}

	void newPicture() {
		if (pictureListener != null)
			pictureListener.onNewPicture(web, capturePicture());
	}

	StaticLayout layout() {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// Text is always 16 dp, black on white, whatever fonts and colours the page asks for.
		paint.setTextSize(16 * web.getResources().getDisplayMetrics().density);
		return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, web.getWidth() - 2 * MARGIN)).build();
	}

	static void draw(Canvas canvas, StaticLayout layout) {
		canvas.drawColor(Color.WHITE);
		canvas.translate(MARGIN, MARGIN);
		layout.draw(canvas);
		canvas.translate(-MARGIN, -MARGIN);
	}
}
