// The photos the photo-site stand-ins (Flickr, Picasa, Google+) serve: each subfolder of a folder is an
// album and each JPEG in it a photo; an empty folder is first filled with small generated JPEGs. Also
// the servers' common parts: binding a name's address from stubs/hosts.txt, replies, query parameters.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PhotoFolder {

	/** Album names, in name order. */
	public final List<String> albums = new ArrayList<String>();
	/** Each album's photos, in name order. */
	public final List<List<File>> photos = new ArrayList<List<File>>();
	/** All photos; a photo's id is its position here plus one. */
	public final List<File> all = new ArrayList<File>();

	public PhotoFolder(File folder) throws IOException {
		String[] names = folder.list();
		if (names == null || names.length == 0)
			generate(folder);
		File[] dirs = folder.listFiles(File::isDirectory);
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File[] files = dir.listFiles((d, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
			Arrays.sort(files);
			albums.add(dir.getName());
			photos.add(Arrays.asList(files));
			all.addAll(Arrays.asList(files));
		}
	}

	/** Two albums of small one-colour photos. */
	static void generate(File folder) throws IOException {
		Object[][] samples = { { "Garden", "green", Color.GREEN }, { "Holiday", "blue", Color.BLUE }, { "Holiday", "red", Color.RED } };
		for (Object[] s : samples) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor((Color) s[2]);
			g.fillRect(0, 0, 320, 240);
			new File(folder, (String) s[0]).mkdirs();
			ImageIO.write(image, "jpg", new File(folder, s[0] + "/" + s[1] + ".jpg"));
		}
	}

	public String id(File photo) {
		return String.valueOf(all.indexOf(photo) + 1);
	}

	/** The photo with that id, or null. */
	public File photo(String id) {
		int i = id.matches("\\d{1,9}") ? Integer.parseInt(id) - 1 : -1;
		return i >= 0 && i < all.size() ? all.get(i) : null;
	}

	public static String title(File photo) {
		return photo.getName().replaceFirst("\\.[^.]*$", "");
	}

	/** The photo as it is, or scaled to a square of that size when size > 0. */
	public static byte[] jpeg(File photo, int size) throws IOException {
		if (size <= 0)
			return Files.readAllBytes(photo.toPath());
		BufferedImage square = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		square.getGraphics().drawImage(ImageIO.read(photo), 0, 0, size, size, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(square, "jpg", out);
		return out.toByteArray();
	}

	/** What a server does with a request; an exception is answered 500. */
	public interface Handler {
		void handle(HttpExchange x) throws Exception;
	}

	/** Starts a server of the name (see server) handing every request to the handler. */
	public static HttpServer serve(String name, boolean tls, Handler handler) throws Exception {
		HttpServer server = server(name, tls);
		server.createContext("/", x -> {
			try {
				handler.handle(x);
			} catch (Exception e) {
				reply(x, 500, "text/plain", e.toString());
			}
		});
		server.start();
		return server;
	}

	/** A server on port 80 (http) or 443 (https, key target/tls/server.p12) of the address stubs/hosts.txt gives the name. */
	static HttpServer server(String name, boolean tls) throws Exception {
		InetAddress address = null;
		for (String line : Files.readAllLines(Paths.get("stubs/hosts.txt")))
			if (!line.startsWith("#") && Arrays.asList(line.split("\\s+")).contains(name))
				address = InetAddress.getByName(line.split("\\s+")[0]);
		if (!tls)
			return HttpServer.create(new InetSocketAddress(address, 80), 0);
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/tls/server.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}

	public static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	public static void reply(HttpExchange x, int status, String type, String body) throws IOException {
		reply(x, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON object's members, in order. */
	public static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** The request's query parameters, and for a POST also its form's, decoded. */
	public static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = x.getRequestURI().getRawQuery();
		String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&"))
			if (pair.indexOf('=') > 0)
				params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return params;
	}
}
