// Stand-in for the platform's PDF writer (android.graphics.pdf.PdfDocument, native code that
// Robolectric lacks): each page's drawing is recorded, then drawn at twice its size in points and
// written as a JPEG image filling the page.
package host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform writer, which keeps drawing as vector content, each page here becomes an
 * image, so its text cannot be selected or searched.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {

	static final int SCALE = 2;

	private final List<PdfDocument.PageInfo> infos = new ArrayList<PdfDocument.PageInfo>();
	private final List<Picture> pages = new ArrayList<Picture>();

	@Implementation
	protected long nativeCreateDocument() {
		return 1;
	}

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
		Picture page = new Picture();
		pages.add(page);
		infos.add(info);
		// Nothing checks that the previous page was finished, where the platform throws.
		Canvas canvas = page.beginRecording(info.getPageWidth(), info.getPageHeight());
		return ReflectionHelpers.callConstructor(PdfDocument.Page.class, from(Canvas.class, canvas), from(PdfDocument.PageInfo.class, info));
	}

	@Implementation
	protected void finishPage(PdfDocument.Page page) {
		// The argument is ignored and the last page started is ended; the platform throws for null
		// or for a page that is not the current one.
		pages.get(pages.size() - 1).endRecording();
	}

	/** A PDF 1.4 file: catalog, page tree, then for each page its object, contents and image. */
	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++)
			kids.append(3 + 3 * i).append(" 0 R ");
		write(pdf, "%PDF-1.4\n");
		object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		for (int i = 0; i < pages.size(); i++) {
			int w = infos.get(i).getPageWidth(), h = infos.get(i).getPageHeight(), image = 5 + 3 * i;
			Bitmap bmp = Bitmap.createBitmap(w * SCALE, h * SCALE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			canvas.scale(SCALE, SCALE);
			canvas.drawPicture(pages.get(i));
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
			object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 " + image + " 0 R >> >> /Contents " + (image - 1) + " 0 R >>");
			object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
			offsets.add(pdf.size());
			write(pdf, image + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + bmp.getWidth() + " /Height " + bmp.getHeight()
					+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n");
			jpeg.writeTo(pdf);
			write(pdf, "\nendstream\nendobj\n");
		}
		int xref = pdf.size();
		write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			write(pdf, String.format("%010d 00000 n \n", offset));
		write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		pdf.writeTo(out);
	}

	static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
		offsets.add(pdf.size());
		write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
	}

	static void write(ByteArrayOutputStream pdf, String text) {
		pdf.write(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
	}
}
