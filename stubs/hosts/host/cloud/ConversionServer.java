// Stand-in for the conversion, registration and subscription server the app calls at
// https://print-service.example/PrintConversionServiceRest/Service.svc/ (CSMediator, CSCloudServerImpl):
// HTTPS on 127.0.0.1:443. A session takes a document in SendData chunks and turns it into JPEG pages
// (PDF pages rendered by PDFBox, a JPEG or PNG as one page); registration, a licence check, is always
// refused; subscriptions are answered unpaid (products from products.tsv) and receipts refused; job
// accounting and cloud-printer registrations are kept.
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.cloud.ConversionServer
package host.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class ConversionServer {

	/** The MTOM boundary of the client's requests, used for the replies too. */
	static final String BOUNDARY = "uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
	/** The client reads at most this much of a reply. */
	static final int MAX_REPLY = 50176;
	/** TransformDocument's code for a document that cannot be made into pages; the app shows it as a file it cannot print. */
	public static final int NOT_CONVERTIBLE = 103;
	static final int DPI = 150;
	static final String OCTET_STREAM = "Content-Type: application/octet-stream\r\n\r\n";

	/** Each call taken, by operation name, for tests to follow. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Job accounting records and transaction receipts received. */
	public static final List<Map<String, String>> accounting = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());
	/** Cloud-printer registrations by device id. */
	public static final Map<String, Map<String, String>> gcpRegistrations = new ConcurrentHashMap<String, Map<String, String>>();
	static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	static final SecureRandom random = new SecureRandom();
	static SSLServerSocket socket;

	static class Session {
		String nounce = Long.toHexString(random.nextLong());
		int numberOfChunks;
		String sourceFileType = "";
		final Map<Integer, byte[]> chunks = new ConcurrentSkipListMap<Integer, byte[]>();
		List<byte[]> pages;
	}

	/** Starts the server once (key target/tls/server.p12); later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (socket != null)
			return;
		System.setProperty("java.awt.headless", "true");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/tls/server.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Another test run on this machine may hold the address for a while
		for (long end = System.currentTimeMillis() + 180000; socket == null; ) {
			try {
				socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(1000);
			}
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Conversion server at https://print-service.example/ (127.0.0.1:443)");
		Thread.currentThread().join();
	}

	/** One request per connection. The target runs to the last " HTTP/": query values come unencoded and may hold spaces. */
	static void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String requestLine = line(in);
			int length = 0;
			String soapAction = null;
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				String name = header.substring(0, header.indexOf(':')).trim(), value = header.substring(header.indexOf(':') + 1).trim();
				if (name.equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(value);
				else if (name.equalsIgnoreCase("SOAPAction"))
					soapAction = value;
			}
			byte[] body = in.readNBytes(length);
			String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
			byte[] reply = soapAction == null ? pox(target).getBytes(StandardCharsets.UTF_8) : mtom(soapAction.substring(soapAction.lastIndexOf('/') + 1), body);
			String type = soapAction == null ? "text/xml; charset=utf-8" : "multipart/related; type=\"application/xop+xml\";start=\"<http://tempuri.org/0>\";boundary=\"" + BOUNDARY + "\";start-info=\"application/soap+xml\"";
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
			if (b != '\r')
				line.write(b);
		return line.toString(StandardCharsets.UTF_8);
	}

	/** The GET calls under pox/: replies as the client parses them, failures with a non-zero code. */
	static String pox(String target) throws Exception {
		int q = target.indexOf('?') < 0 ? target.length() : target.indexOf('?');
		String op = target.substring(target.lastIndexOf('/', q) + 1, q);
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : target.substring(Math.min(q + 1, target.length())).split("&"))
			p.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
		calls.add(op);
		Session session = p.get("JobID") == null ? null : sessions.get(p.get("JobID"));
		switch (op) {
		case "InitialiseSessionV3": {
			String jobID = UUID.randomUUID().toString();
			sessions.put(jobID, session = new Session());
			return "<InitialiseSessionV3Response><ReturnValue>0</ReturnValue><JobID>" + jobID + "</JobID><Nounce>" + session.nounce + "</Nounce></InitialiseSessionV3Response>";
		}
		case "StartSessionV4":
			if (session == null)
				return integer(1);
			session.numberOfChunks = Integer.parseInt(p.get("NumberOfChunks"));
			session.sourceFileType = p.get("SourceFileType");
			return integer(0);
		case "TransformDocument":
			return transform(session);
		case "CloseSession":
			return integer(sessions.remove(p.get("JobID")) != null ? 0 : 1);
		case "EnrollUserV4":
			return "<EnrollUserV4Response><ReturnValue>1</ReturnValue></EnrollUserV4Response>";
		case "CheckSubscriptionValidityV4": {
			// Nothing is ever paid: each service has expired as of now
			String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			StringBuilder reply = new StringBuilder("<CheckSubscriptionValidityV4Response>");
			for (String[] service : data("service"))
				reply.append("<SubscriptionDetails><ExpiryDate>" + now + "</ExpiryDate><Message>No valid subscription.</Message><ServiceDescription>" + service[2] + "</ServiceDescription><ServiceName>" + service[1] + "</ServiceName><Status>2</Status><WarningDate>" + now + "</WarningDate></SubscriptionDetails>");
			return reply.append("</CheckSubscriptionValidityV4Response>").toString();
		}
		case "GetInAppPurchaseProductsV4": {
			String service = URLDecoder.decode(p.get("ServiceName"), "UTF-8");
			StringBuilder products = new StringBuilder();
			for (String[] product : data("product"))
				if (product[1].equals(service))
					products.append("&lt;Product&gt;&lt;Pages&gt;0&lt;/Pages&gt;&lt;Des&gt;" + product[3] + "&lt;/Des&gt;&lt;Days&gt;" + product[4] + "&lt;/Days&gt;&lt;Price&gt;" + product[5] + "&lt;/Price&gt;&lt;ProductID&gt;" + product[2] + "&lt;/ProductID&gt;&lt;/Product&gt;");
			int status = products.length() > 0 ? 0 : 1;
			return "<GetInAppPurchaseProductsV4Response><Message>" + (status == 0 ? "" : "No products for this service.") + "</Message><Products>" + products + "</Products><Status>" + status + "</Status></GetInAppPurchaseProductsV4Response>";
		}
		case "SendJobAccountingDataV3":
			accounting.add(p);
			return integer(0);
		case "RegisterGCPV4":
			gcpRegistrations.put(p.get("DeviceID"), p);
			return "<RegisterGCPV4Response xmlns:a=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\"><a:ReturnValue>0</a:ReturnValue></RegisterGCPV4Response>";
		case "UnRegisterGCPV4":
			return "<UnRegisterGCPV4Response xmlns:a=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\"><a:ReturnValue>" + (gcpRegistrations.remove(p.get("DeviceID")) != null ? 0 : 1) + "</a:ReturnValue></UnRegisterGCPV4Response>";
		case "GetGCPRegistrationV4": {
			Map<String, String> r = gcpRegistrations.get(p.get("DeviceID"));
			String fields = r == null ? "" : "<a:C2DMRegistrationId>" + esc(r.get("RegisterID")) + "</a:C2DMRegistrationId><a:DeviceId>" + esc(r.get("DeviceID")) + "</a:DeviceId><a:GCPPrinterId>" + esc(r.get("PrinterID")) + "</a:GCPPrinterId><a:GCPPrinterName>" + esc(r.get("PrinterName")) + "</a:GCPPrinterName><a:GCPProxyId>" + esc(r.get("ProxyID")) + "</a:GCPProxyId><a:GCPSharedAccount>" + esc(r.get("SharedAccount")) + "</a:GCPSharedAccount>";
			return "<GetGCPRegistrationV4Response xmlns:a=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\">" + fields + "<a:ReturnValue>" + (r == null ? 1 : 0) + "</a:ReturnValue></GetGCPRegistrationV4Response>";
		}
		default:
			return "<ReturnValue>1</ReturnValue>";
		}
	}

	/** A reply of one integer: no XML prolog, the value between the first '>' and "</int>". */
	static String integer(int value) {
		return "<int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + value + "</int>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The rows of products.tsv of one kind ("service" or "product"), split at tabs. */
	static List<String[]> data(String kind) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String row : Files.readAllLines(Paths.get("stubs/hosts/host/cloud/products.tsv")))
			if (row.startsWith(kind + "\t"))
				rows.add(row.split("\t"));
		return rows;
	}

	/** Joins the uploaded chunks in order and makes the document into pages: code 0, 1 (no session or chunks missing) or NOT_CONVERTIBLE. */
	static String transform(Session session) throws IOException {
		int code = 1;
		if (session != null && session.chunks.size() == session.numberOfChunks) {
			ByteArrayOutputStream document = new ByteArrayOutputStream();
			for (byte[] chunk : session.chunks.values())
				document.write(chunk);
			String name = session.sourceFileType;
			session.pages = pages(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), document.toByteArray());
			code = session.pages == null ? NOT_CONVERTIBLE : 0;
		}
		StringBuilder reply = new StringBuilder("<TransformDocumentResponse xmlns:a=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><ReturnValue>" + code + "</ReturnValue>");
		if (code == 0) {
			reply.append("<NumberOfPages>" + session.pages.size() + "</NumberOfPages><SizeOfPages>");
			for (byte[] page : session.pages)
				reply.append("<a:int>" + page.length + "</a:int>");
			reply.append("</SizeOfPages>");
		}
		return reply.append("</TransformDocumentResponse>").toString();
	}

	/** The document as JPEG pages, or null for what cannot be made into pages here (Office files, web shortcuts, damaged files). */
	static List<byte[]> pages(String extension, byte[] document) {
		List<byte[]> pages = new ArrayList<byte[]>();
		try {
			if (extension.equals("pdf")) {
				try (PDDocument pdf = Loader.loadPDF(document)) {
					PDFRenderer renderer = new PDFRenderer(pdf);
					for (int i = 0; i < pdf.getNumberOfPages(); i++)
						pages.add(jpeg(renderer.renderImageWithDPI(i, DPI, ImageType.RGB)));
				}
			} else if ((extension.equals("jpg") || extension.equals("jpeg")) && document.length > 2 && document[0] == (byte) 0xFF && document[1] == (byte) 0xD8) {
				pages.add(document);
			} else if (extension.equals("png")) {
				pages.add(jpeg(ImageIO.read(new ByteArrayInputStream(document))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pages.isEmpty() ? null : pages;
	}

	static byte[] jpeg(BufferedImage image) throws IOException {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpg", out);
		return out.toByteArray();
	}

	/** The SOAP calls posted to Mtom: SendData, GetDocument and SendTransactionReceiptV4. */
	static byte[] mtom(String op, byte[] body) {
		calls.add(op);
		String request = new String(body, StandardCharsets.ISO_8859_1);
		Session session = sessions.get(String.valueOf(tag(request, "JobID")));
		switch (op) {
		case "SendData": {
			int start = request.indexOf(OCTET_STREAM) + OCTET_STREAM.length(), end = request.indexOf("\r\n--" + BOUNDARY, start);
			if (session != null && start >= OCTET_STREAM.length() && end > 0)
				session.chunks.put(Integer.parseInt(tag(request, "ChunkNumber")), Arrays.copyOfRange(body, start, end));
			return multipart("<SendDataResponse xmlns=\"http://tempuri.org/\"><SendDataResult>" + (session != null && end > 0 ? 0 : 1) + "</SendDataResult></SendDataResponse>", null);
		}
		case "GetDocument": {
			int number = Integer.parseInt(tag(request, "PageNumber")), offset = Integer.parseInt(tag(request, "Offset"));
			byte[] page = session == null || session.pages == null || number < 1 || number > session.pages.size() ? new byte[0] : session.pages.get(number - 1);
			String envelope = "<GetDocumentResponse xmlns=\"http://tempuri.org/\"><GetDocumentResult><xop:Include href=\"cid:http://tempuri.org/1/\" xmlns:xop=\"http://www.w3.org/2004/08/xop/include\"/></GetDocumentResult></GetDocumentResponse>";
			// The piece is cut so that the whole reply fits what the client reads
			int room = MAX_REPLY - multipart(envelope, new byte[0]).length;
			int end = Math.min(page.length, offset + Math.min(Integer.parseInt(tag(request, "Length")), room));
			return multipart(envelope, offset < end ? Arrays.copyOfRange(page, offset, end) : null);
		}
		case "SendTransactionReceiptV4":
			receipts.add(tag(request, "Receipt"));
			return multipart("<SendTransactionReceiptV4Response xmlns=\"http://tempuri.org/\"><SendTransactionReceiptV4Result xmlns:b=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\"><b:Message>The receipt could not be verified.</b:Message><b:Status>1</b:Status></SendTransactionReceiptV4Result></SendTransactionReceiptV4Response>", null);
		default:
			return multipart("<ReturnValue>1</ReturnValue>", null);
		}
	}

	/** The text of the first element named name (with or without a "b:" prefix), or null. */
	static String tag(String xml, String name) {
		for (String n : new String[] { name, "b:" + name }) {
			int start = xml.indexOf("<" + n + ">"), end = xml.indexOf("</" + n + ">");
			if (start >= 0 && end > start)
				return xml.substring(start + n.length() + 2, end);
		}
		return null;
	}

	/** A SOAP 1.2 envelope as the first MTOM part, followed by a binary part when there is one. */
	static byte[] multipart(String body, byte[] binary) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String head = "--" + BOUNDARY + "\r\nContent-ID: <http://tempuri.org/0>\r\nContent-Transfer-Encoding: 8bit\r\nContent-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n"
				+ "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>" + body + "</s:Body></s:Envelope>\r\n";
		if (binary != null)
			head += "--" + BOUNDARY + "\r\nContent-ID: <http://tempuri.org/1/>\r\nContent-Transfer-Encoding: binary\r\n" + OCTET_STREAM;
		out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
		if (binary != null)
			out.writeBytes(binary);
		out.writeBytes(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
