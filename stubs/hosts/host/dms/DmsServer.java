// Stand-in for the device-management server (dms.example, metrics.example, collector.example on
// 127.0.0.2:80): sign-in, metadata kept per device id and asset type, and what is worked out from
// it: a phone's printers, a printer's toner levels and shop links, its low-toner leads, the leads
// of a notification endpoint and the shop's cart URL for a toner list.
// Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.dms.DmsServer
package host.dms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class DmsServer {

	/** The shop the links point at. */
	static final String SHOP = "https://shop.example";
	/** A toner at or below this percentage is low. */
	static final int LOW_PERCENT = 10;
	static final String[][] COLOURS = { { "C", "Cyan" }, { "M", "Magenta" }, { "Y", "Yellow" }, { "K", "Black" }, { "Tricolor", "Tricolor" } };

	/** What was posted: device id -> asset type -> attribute -> value (later posts add to and replace earlier ones). */
	public static final Map<String, Map<String, Map<String, String>>> assets = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** While set, logins are refused as from a server that is down. */
	public static volatile boolean refuseLogins;
	static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 80), 0);
		server.createContext("/", DmsServer::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("device-management server on http://127.0.0.2:80 (dms.example, metrics.example, collector.example)");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String session = query.containsKey("sessionId") ? query.get("sessionId") : query.containsKey("sessionid") ? query.get("sessionid") : body.get("sessionid");
		String reply = null;
		int code = 200;
		try {
			if (path.endsWith("/authenticate/login") && body.get("username") != null && !refuseLogins) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				reply = "<response><sessionid>" + id + "</sessionid></response>";
			} else if (path.startsWith("/dmsleads/rest/leadsInfo/v1/applications/")) {
				String[] part = path.split("/");
				reply = endpointLeads(part[6], part[8]);
			} else if (!sessions.contains(session)) {
				code = 401;
			} else if (path.endsWith("/assetinfo/insertmetadata")) {
				reply = "<response><status>" + (insert(body) ? 1 : 0) + "</status></response>";
			} else if (path.endsWith("/assetinfo/assetdata")) {
				Map<String, String> a = assetData(query.get("assetid"));
				if (a != null) {
					StringBuilder sb = new StringBuilder("<assetdata><Name><asset");
					for (Map.Entry<String, String> e : a.entrySet())
						sb.append(' ').append(e.getKey()).append("=\"").append(xml(e.getValue())).append('"');
					reply = sb.append("/></Name></assetdata>").toString();
				}
			} else if (path.endsWith("/urlInfo/v1/urls/xml")) {
				String url = cartUrl(query.get("tonerList"));
				reply = url == null ? null : "<urls><url>" + URLEncoder.encode(url, "UTF-8") + "</url></urls>";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		if (code == 200 && reply == null)
			code = 404;
		byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply != null && reply.startsWith("{") ? "application/json" : "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * A form body or query. The raw bodies (not URL-encoded, with a stray "&&") put the XML value
	 * of data last, so everything after "data=" is that value; the others are decoded.
	 */
	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null)
			return m;
		int data = s.indexOf("data=<");
		if (data >= 0) {
			m.put("data", s.substring(data + 5));
			s = s.substring(0, data);
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** Keeps the attributes of data's param element under the device id and asset type, with the time they came. */
	static boolean insert(Map<String, String> f) throws Exception {
		String id = f.get("deviceids"), type = f.containsKey("assettype") ? f.get("assettype") : "";
		if (id == null || f.get("data") == null)
			return false;
		Element param = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(f.get("data")))).getElementsByTagName("param").item(0);
		NamedNodeMap attrs = param.getAttributes();
		Map<String, String> kept = assets.computeIfAbsent(id, k -> new ConcurrentHashMap<String, Map<String, String>>()).computeIfAbsent(type, k -> new ConcurrentHashMap<String, String>());
		for (int i = 0; i < attrs.getLength(); i++)
			kept.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		kept.put("LastUpdatedTime", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
		return true;
	}

	/** A printer's attributes, a lead's, or else all that was posted for that id (a phone lists its printers as Devices.*). */
	static Map<String, String> assetData(String id) {
		if (id == null)
			return null;
		Map<String, String> printer = printer(id);
		if (printer != null)
			return printer;
		int dash = id.lastIndexOf('-');
		printer = dash > 0 ? printer(id.substring(0, dash)) : null;
		String x = dash > 0 ? id.substring(dash + 1) : "";
		if (printer != null) {
			if (!"true".equals(printer.get("Level" + x + ".IsLowToner")))
				return null;
			Map<String, String> lead = new LinkedHashMap<String, String>();
			lead.put("DeviceModelName", printer.get("DeviceModelIdentifier"));
			lead.put("Name", printer.get("Name"));
			lead.put("LowToner", name(x));
			lead.put("PrinterSerialNumber", id.substring(0, dash));
			String link = printer.get("Level" + x + ".Link");
			lead.put("Link", link != null ? link : printer.get("Level" + x + ".SearchLink"));
			for (String c : new String[] { "C", "M", "Y", "K" })
				if (printer.containsKey("Level" + c))
					lead.put("Level" + c, printer.get("Level" + c));
			return lead;
		}
		Map<String, Map<String, String>> device = assets.get(id);
		if (device == null)
			return null;
		Map<String, String> all = new TreeMap<String, String>();
		for (Map<String, String> a : device.values())
			all.putAll(a);
		return all;
	}

	/**
	 * A printer's model, address, colour type, toner levels and links, worked out from the supply
	 * data the app posted for it (SupplyDescription.N, SupplyLevel.N, SupplyMaxCapacity.N,
	 * ColorantValue.N). The first supply named for a colour is that colour's toner; one whose
	 * description holds a part number has a shop code (a Link), the others a SearchLink.
	 */
	static Map<String, String> printer(String serial) {
		Map<String, Map<String, String>> device = assets.get(serial);
		Map<String, String> p = device == null ? null : device.get("PrinterService");
		if (p == null)
			return null;
		Map<String, String> out = new LinkedHashMap<String, String>();
		String model = p.get("DeviceModelIdentifier");
		out.put("DeviceModelIdentifier", model);
		out.put("Name", p.containsKey("DetailedDescription") ? p.get("DetailedDescription") : model);
		out.put("IPAddress", p.get("IPAddress"));
		out.put("LastUpdatedTime", p.get("LastUpdatedTime"));
		TreeMap<Integer, String> indices = new TreeMap<Integer, String>();
		for (String key : p.keySet())
			if (key.startsWith("SupplyLevel."))
				indices.put(Integer.valueOf(key.substring(12)), key.substring(12));
		for (String n : indices.values()) {
			String desc = p.getOrDefault("SupplyDescription." + n, ""), x = colour(desc);
			x = x != null ? x : colour(p.getOrDefault("ColorantValue." + n, ""));
			int level = Integer.parseInt(p.get("SupplyLevel." + n).trim()), max = Integer.parseInt(p.getOrDefault("SupplyMaxCapacity." + n, "-2").trim());
			if (x == null || out.containsKey("Level" + x) || level < 0 || max <= 0)
				continue;
			int percent = Math.min(100, level * 100 / max);
			out.put("Level" + x, Integer.toString(percent));
			out.put("Level" + x + ".IsLowToner", Boolean.toString(percent <= LOW_PERCENT));
			String part = partNumber(desc);
			out.put("Level" + x + ".IsAsinAvailable", Boolean.toString(part != null));
			out.put(part != null ? "Level" + x + ".Link" : "Level" + x + ".SearchLink", encode(part != null ? SHOP + "/item/" + part : SHOP + "/search?q=" + encode(model + " " + name(x) + " toner")));
		}
		out.put("ColorType", out.containsKey("LevelC") || out.containsKey("LevelM") || out.containsKey("LevelY") ? "4" : out.containsKey("LevelTricolor") ? "2" : "1");
		return out;
	}

	/** The colour a supply is named for, or null. */
	static String colour(String text) {
		String t = text.toLowerCase().replaceAll("[- ]", "");
		if (t.contains("tricolo"))
			return "Tricolor";
		for (String[] c : COLOURS)
			if (t.contains(c[1].toLowerCase()))
				return c[0];
		return t.contains("colo") ? "Tricolor" : null;
	}

	static String name(String x) {
		for (String[] c : COLOURS)
			if (c[0].equals(x))
				return c[1];
		return x;
	}

	/** A word of the description holding both letters and digits, e.g. TN-2420 or CF410A. */
	static String partNumber(String desc) {
		for (String word : desc.split("[\\s,;()]+"))
			if (word.matches("[A-Za-z0-9-]*[0-9][A-Za-z0-9-]*") && word.matches(".*[A-Za-z].*"))
				return word;
		return null;
	}

	/** The leads of the phone registered with that Pinpoint endpoint: Lead1..Lead8, one per printer, each listing its low toners. */
	static String endpointLeads(String app, String endpoint) {
		for (Map.Entry<String, Map<String, Map<String, String>>> device : assets.entrySet()) {
			Map<String, String> phone = device.getValue().get("DIAS");
			if (phone == null || !endpoint.equals(phone.get("PinpointEndPointId")) || !app.equals(phone.get("PinpointApplicationId")))
				continue;
			StringBuilder sb = new StringBuilder("{\"attributes\":{");
			int n = 0;
			for (String key : phone.keySet()) {
				Map<String, String> printer = key.startsWith("Devices.") ? printer(key.substring(8)) : null;
				if (printer == null || n == 8)
					continue;
				List<String> leads = new ArrayList<String>();
				for (String[] c : COLOURS)
					if ("true".equals(printer.get("Level" + c[0] + ".IsLowToner")))
						leads.add('"' + key.substring(8) + "-" + c[0] + '"');
				sb.append(n++ == 0 ? "" : ",").append("\"Lead").append(n).append("\":").append(leads);
			}
			return sb.append("}}").toString();
		}
		return null;
	}

	/** The shop's cart page with the part numbers of the toners asked for (serial.LevelX, ...). */
	static String cartUrl(String tonerList) throws IOException {
		List<String> parts = new ArrayList<String>();
		for (String toner : tonerList == null ? new String[0] : tonerList.split(",")) {
			int dot = toner.lastIndexOf(".Level");
			Map<String, String> printer = dot > 0 ? printer(toner.substring(0, dot)) : null;
			String link = printer == null ? null : printer.get(toner.substring(dot + 1) + ".Link");
			if (link != null)
				parts.add(URLDecoder.decode(link, "UTF-8").substring((SHOP + "/item/").length()));
		}
		return parts.isEmpty() ? null : SHOP + "/cart?add=" + String.join(",", parts);
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
