// Stand-in for Flickr (api.flickr.com, www.flickr.com over https, farm1.static.flickr.com over http): the
// REST methods the app calls answered in JSON from a folder of photos, each call's OAuth 1.0a HMAC-SHA1
// signature checked with the app's key and secret; the OAuth sign-in as a plain stand-in that hands out
// tokens; the photos as _s (75x75) and _b JPEGs.
package host.flickr;

import static host.PhotoFolder.map;

import com.alvevio.photoshare.constants.CSPhotoShareConstants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.PhotoFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests to api.flickr.com go through handle: an authorize request passes unsigned, and every
 * other request's signature is checked against the secret of the token it names. The OAuth steps
 * then run in order: request_token stores the callback, authorize swaps it for a verifier,
 * access_token spends that verifier and drops the request token's secret, and only access tokens
 * reach the REST methods. The photo host accepts only URLs carrying the one shared secret.
 */
public class FlickrServer {

	static FlickrServer running;

	final PhotoFolder folder;
	/** One secret for every photo URL. */
	final String secret = random();
	/** Secrets of the request and access tokens handed out. */
	final Map<String, String> tokenSecrets = new ConcurrentHashMap<String, String>();
	/** Request token -> callback, then verifier once authorized. */
	final Map<String, String> callbacks = new ConcurrentHashMap<String, String>(), verifiers = new ConcurrentHashMap<String, String>();
	final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	final HttpServer https, http;

	/** (Re)starts the stand-in serving the folder's albums (an empty or missing folder gets sample photos). */
	public static synchronized FlickrServer start(File photos) throws Exception {
		if (running != null)
			running.stop();
		running = new FlickrServer(photos);
		return running;
	}

	FlickrServer(File photos) throws Exception {
		folder = new PhotoFolder(photos);
		https = PhotoFolder.serve("api.flickr.com", true, this::handle);
		http = PhotoFolder.serve("farm1.static.flickr.com", false, x -> {
			// /<server>/<id>_<secret>_<s|b>.jpg
			String[] name = x.getRequestURI().getPath().replaceFirst("^/1/", "").split("[_.]");
			File photo = name.length == 4 && name[1].equals(secret) ? folder.photo(name[0]) : null;
			if (photo == null)
				PhotoFolder.reply(x, 404, "text/plain", "not found");
			else
				PhotoFolder.reply(x, 200, "image/jpeg", PhotoFolder.jpeg(photo, name[2].equals("s") ? 75 : 0));
		});
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	void handle(HttpExchange x) throws Exception {
		Map<String, String> p = PhotoFolder.params(x);
		String path = x.getRequestURI().getPath(), token = p.get("oauth_token");
		if (path.equals("/services/oauth/authorize") && callbacks.containsKey(token)) {
			String callback = callbacks.remove(token), verifier = random();
			verifiers.put(token, verifier);
			x.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
			PhotoFolder.reply(x, 302, "text/html", "");
			return;
		}
		String tokenSecret = token == null ? "" : tokenSecrets.get(token);
		if (tokenSecret == null || !signed(x, p, tokenSecret)) {
			if (path.startsWith("/services/rest"))
				PhotoFolder.reply(x, 200, "application/json", json(fail(96, "Invalid signature")));
			else
				PhotoFolder.reply(x, 401, "text/plain", "oauth_problem=signature_invalid");
		} else if (path.equals("/services/oauth/request_token")) {
			String newToken = random();
			callbacks.put(newToken, p.get("oauth_callback"));
			PhotoFolder.reply(x, 200, "text/plain", "oauth_callback_confirmed=true&" + issue(newToken));
		} else if (path.equals("/services/oauth/access_token") && p.get("oauth_verifier") != null && p.get("oauth_verifier").equals(verifiers.remove(token))) {
			tokenSecrets.remove(token);
			String newToken = random();
			accessTokens.add(newToken);
			PhotoFolder.reply(x, 200, "text/plain", "fullname=Pi&" + issue(newToken) + "&user_nsid=1&username=pi");
		} else if (path.equals("/services/rest/") && accessTokens.contains(token)) {
			PhotoFolder.reply(x, 200, "application/json", json(rest(p)));
		} else {
			PhotoFolder.reply(x, 401, "text/plain", "oauth_problem=token_rejected");
		}
	}

	String issue(String token) {
		String tokenSecret = random();
		tokenSecrets.put(token, tokenSecret);
		return "oauth_token=" + token + "&oauth_token_secret=" + tokenSecret;
	}

	Map<String, Object> rest(Map<String, String> p) {
		String method = p.get("method"), set = p.get("photoset_id");
		if ("flickr.photosets.getList".equals(method)) {
			List<Object> sets = new ArrayList<Object>();
			for (int i = 0; i < folder.albums.size(); i++)
				sets.add(map("id", String.valueOf(i + 1), "photos", folder.photos.get(i).size(), "title", map("_content", folder.albums.get(i))));
			return map("photosets", map("page", 1, "pages", 1, "total", sets.size(), "photoset", sets), "stat", "ok");
		} else if ("flickr.photos.search".equals(method) && "me".equals(p.get("user_id"))) {
			return map("photos", page(folder.all, p), "stat", "ok");
		} else if ("flickr.photosets.getPhotos".equals(method)) {
			int i = set != null && set.matches("\\d{1,9}") ? Integer.parseInt(set) - 1 : -1;
			if (i < 0 || i >= folder.albums.size())
				return fail(1, "Photoset not found");
			Map<String, Object> photos = page(folder.photos.get(i), p);
			photos.put("id", set);
			photos.put("title", folder.albums.get(i));
			return map("photoset", photos, "stat", "ok");
		}
		return fail(112, "Method \"" + method + "\" not found");
	}

	/** One page of photos as per_page and page ask. */
	Map<String, Object> page(List<File> photos, Map<String, String> p) {
		int perPage = Integer.parseInt(p.getOrDefault("per_page", "100")), page = Integer.parseInt(p.getOrDefault("page", "1"));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(photos.size(), page * perPage); i++)
			list.add(map("id", folder.id(photos.get(i)), "secret", secret, "server", "1", "farm", 1, "title", PhotoFolder.title(photos.get(i))));
		return map("page", page, "pages", (photos.size() + perPage - 1) / perPage, "perpage", perPage, "total", photos.size(), "photo", list);
	}

	/** True when oauth_signature is the HMAC-SHA1 of the request's base string (RFC 5849 3.4) under the app's and the token's secrets. */
	static boolean signed(HttpExchange x, Map<String, String> p, String tokenSecret) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().equals("oauth_signature"))
				sorted.put(percent(e.getKey()), percent(e.getValue()));
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet())
			normalized.append(normalized.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		String url = "https://" + x.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "") + x.getRequestURI().getPath();
		String base = x.getRequestMethod() + "&" + percent(url) + "&" + percent(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((percent(CSPhotoShareConstants.secret) + "&" + percent(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return CSPhotoShareConstants.key.equals(p.get("oauth_consumer_key"))
				&& Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(p.get("oauth_signature"));
	}

	/** RFC 3986 percent-encoding: all but letters, digits and "-._~". */
	static String percent(String s) {
		StringBuilder out = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8))
			out.append((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-._~".indexOf(b) >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		return out.toString();
	}

	static Map<String, Object> fail(int code, String message) {
		return map("stat", "fail", "code", code, "message", message);
	}

	static String json(Object o) {
		return new Gson().toJson(o);
	}

	static String random() {
		return Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
	}

	/** Serves the photos of the folder given (or of sample photos) until stopped. */
	public static void main(String[] args) throws Exception {
		File photos = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("flickr").toFile();
		start(photos);
		System.out.println("Flickr stand-in on api.flickr.com, www.flickr.com (https) and farm1.static.flickr.com (http), photos from " + photos);
	}
}
