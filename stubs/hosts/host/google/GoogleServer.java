// Stand-in for the Google services the Picasa and Google+ album screens call (accounts.google.com,
// picasaweb.google.com, www.googleapis.com over https): OAuth 2.0 sign-in as a plain stand-in (the
// authorize page hands a code to the redirect URI, the token call trades it for an access token), the
// Picasa album and photo feeds and the Google+ activities list answered from a folder of photos, and
// the photos themselves, each under its album and file name (thumbnails 94x94).
package host.google;

import static host.PhotoFolder.map;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.PhotoFolder;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleServer {

	static GoogleServer running;

	final PhotoFolder folder;
	final Set<String> codes = ConcurrentHashMap.newKeySet(), tokens = ConcurrentHashMap.newKeySet();
	final HttpServer https;

	/** (Re)starts the stand-in serving the folder's albums (an empty or missing folder gets sample photos). */
	public static synchronized GoogleServer start(File photos) throws Exception {
		if (running != null)
			running.stop();
		running = new GoogleServer(photos);
		return running;
	}

	GoogleServer(File photos) throws Exception {
		folder = new PhotoFolder(photos);
		https = PhotoFolder.serve("picasaweb.google.com", true, this::handle);
	}

	public void stop() {
		https.stop(0);
	}

	void handle(HttpExchange x) throws Exception {
		Map<String, String> p = PhotoFolder.params(x);
		String path = x.getRequestURI().getPath();
		if (path.equals("/o/oauth2/auth") && CSPhotoShareConstants.picasa_google_clientID.equals(p.get("client_id"))) {
			String code = UUID.randomUUID().toString(), redirect = p.get("redirect_uri");
			codes.add(code);
			// A browser shows a URI without a path with "/"
			x.getResponseHeaders().set("Location", redirect + (redirect.indexOf('/', 8) < 0 ? "/" : "") + "?code=" + code);
			PhotoFolder.reply(x, 302, "text/html", "");
		} else if (path.equals("/o/oauth2/token")) {
			boolean valid = codes.remove(String.valueOf(p.get("code"))) && CSPhotoShareConstants.picasa_google_clientID.equals(p.get("client_id"))
					&& CSPhotoShareConstants.picasa_google_clientSecret.equals(p.get("client_secret"));
			String token = UUID.randomUUID().toString();
			if (valid)
				tokens.add(token);
			PhotoFolder.reply(x, valid ? 200 : 400, "application/json", valid ? "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}" : "{\"error\":\"invalid_grant\"}");
		} else if (path.startsWith("/photos/") && photo(path) != null) {
			PhotoFolder.reply(x, 200, "image/jpeg", PhotoFolder.jpeg(photo(path), path.contains("/s94/") ? 94 : 0));
		} else if (path.startsWith("/photos/")) {
			PhotoFolder.reply(x, 404, "text/plain", "not found");
		} else if (!tokens.contains(String.valueOf(p.get("access_token")))) {
			PhotoFolder.reply(x, 403, "text/plain", "Token invalid");
		} else if (path.equals("/data/feed/api/user/default")) {
			StringBuilder feed = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'>");
			for (int i = 0; i < folder.albums.size(); i++)
				feed.append("<entry><id>https://picasaweb.google.com/data/entry/api/user/default/albumid/").append(i + 1).append("</id><title>")
						.append(xml(folder.albums.get(i))).append("</title><gphoto:numphotos>").append(folder.photos.get(i).size()).append("</gphoto:numphotos></entry>");
			PhotoFolder.reply(x, 200, "application/atom+xml", feed.append("</feed>").toString());
		} else if (path.matches("/data/feed/api/user/default/albumid/[1-9]\\d{0,8}") && album(path) <= folder.albums.size()) {
			StringBuilder feed = new StringBuilder("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>");
			for (File photo : folder.photos.get(album(path) - 1))
				feed.append("<entry><media:group><media:content url='").append(url(album(path) - 1, photo, false)).append("' type='image/jpeg'/><media:thumbnail url='")
						.append(url(album(path) - 1, photo, true)).append("'/><media:title>").append(xml(PhotoFolder.title(photo))).append("</media:title></media:group></entry>");
			PhotoFolder.reply(x, 200, "application/atom+xml", feed.append("</feed>").toString());
		} else if (path.equals("/plus/v1/people/me/activities/public")) {
			// One post per album: an album attachment naming it, then one photo attachment per photo
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < folder.albums.size(); i++) {
				List<Object> attachments = new ArrayList<Object>();
				attachments.add(map("objectType", "album", "displayName", folder.albums.get(i)));
				for (File photo : folder.photos.get(i))
					attachments.add(map("objectType", "photo", "displayName", PhotoFolder.title(photo), "image", map("url", url(i, photo, true)),
							"fullImage", map("url", url(i, photo, false))));
				items.add(map("object", map("attachments", attachments)));
			}
			PhotoFolder.reply(x, 200, "application/json", new Gson().toJson(Collections.singletonMap("items", items)));
		} else {
			PhotoFolder.reply(x, 404, "text/plain", "not found");
		}
	}

	/** A photo's own URL, by its album and file name; its thumbnail's under s94/. */
	String url(int album, File photo, boolean thumbnail) {
		return "https://picasaweb.google.com/photos/" + encode(folder.albums.get(album)) + (thumbnail ? "/s94/" : "/") + encode(photo.getName());
	}

	static String encode(String name) {
		return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** The photo a /photos/ path names, or null. */
	File photo(String path) {
		String[] p = path.substring(8).split("/");
		int album = folder.albums.indexOf(p[0]);
		if (album >= 0 && (p.length == 2 || p.length == 3 && p[1].equals("s94")))
			for (File photo : folder.photos.get(album))
				if (photo.getName().equals(p[p.length - 1]) && photo.isFile())
					return photo;
		return null;
	}

	static int album(String path) {
		return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	/** Serves the photos of the folder given (or of sample photos) until stopped. */
	public static void main(String[] args) throws Exception {
		File photos = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("google").toFile();
		start(photos);
		System.out.println("Google stand-in on accounts.google.com, picasaweb.google.com, www.googleapis.com (https), photos from " + photos);
	}
}
