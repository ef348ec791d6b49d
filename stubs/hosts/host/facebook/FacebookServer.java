// Stand-in for Facebook (m.facebook.com, graph.facebook.com over https) as far as the SDK's login and
// the registration screen use it: the login dialog as a plain stand-in that signs in the user it was
// given and hands the SDK an access token; Graph /me answers that user's id, name and link to a token
// it handed out. No other Graph call is answered.
package host.facebook;

import static host.PhotoFolder.map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.PhotoFolder;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookServer {

	static FacebookServer running;

	final String id, name;
	final Set<String> tokens = ConcurrentHashMap.newKeySet();
	final HttpServer https;

	/** (Re)starts the stand-in signing in the user with that id and name. */
	public static synchronized FacebookServer start(String id, String name) throws Exception {
		if (running != null)
			running.stop();
		running = new FacebookServer(id, name);
		return running;
	}

	FacebookServer(String id, String name) throws Exception {
		this.id = id;
		this.name = name;
		https = PhotoFolder.serve("graph.facebook.com", true, this::handle);
	}

	public void stop() {
		https.stop(0);
	}

	void handle(HttpExchange x) throws Exception {
		Map<String, String> p = PhotoFolder.params(x);
		String path = x.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+/", "/");
		if (path.equals("/dialog/oauth") && "token".equals(p.get("response_type")) && p.get("client_id") != null && p.get("redirect_uri") != null) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			x.getResponseHeaders().set("Location", p.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600");
			PhotoFolder.reply(x, 302, "text/html", "");
		} else if (path.equals("/me") && tokens.contains(String.valueOf(p.get("access_token")))) {
			PhotoFolder.reply(x, 200, "application/json", new Gson().toJson(map("id", id, "name", name, "link", "https://www.facebook.com/" + id)));
		} else {
			PhotoFolder.reply(x, 400, "application/json", "{\"error\":{\"message\":\"Unsupported request\",\"type\":\"GraphMethodException\",\"code\":100}}");
		}
	}

	/** Signs in the user given (id and name, or a sample one) until stopped. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "1000", args.length > 1 ? args[1] : "Sample User");
		System.out.println("Facebook stand-in on m.facebook.com, graph.facebook.com (https), signing in " + running.id + " " + running.name);
	}
}
