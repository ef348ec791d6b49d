// Stand-in for Google Cloud Print and its ClientLogin sign-in at https://www.google.com/ (CSGCPCommonFunctions,
// CSGCPClient): HTTPS on 127.0.0.5:443. Sign-in gives any account with a password a token; printers are registered,
// shared and deleted, jobs are queued by submit, fetched, served as PWG raster pages made here, and marked by control.
// Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.gcp.CloudPrintServer
package host.gcp;

import static host.PhotoFolder.map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.PhotoFolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudPrintServer {

	/** A registered cloud printer: its owner (the proxy's account), invited and accepted accounts. */
	public static class Printer {
		public final String id = UUID.randomUUID().toString(), name, owner;
		public final Set<String> invited = ConcurrentHashMap.newKeySet(), users = ConcurrentHashMap.newKeySet();

		Printer(String name, String owner) {
			this.name = name;
			this.owner = owner;
		}
	}

	/** A print job: its pages are made as PWG raster when its file is fetched. */
	public static class Job {
		public final String id = UUID.randomUUID().toString(), printerId, title;
		public final int pages;
		public final boolean colour;
		public volatile String status = "QUEUED";

		Job(String printerId, String title, int pages, boolean colour) {
			this.printerId = printerId;
			this.title = title;
			this.pages = pages;
			this.colour = colour;
		}
	}

	public static final Map<String, Printer> printers = new ConcurrentHashMap<String, Printer>();
	public static final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
	/** Sign-in tokens and their accounts. */
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server == null)
			server = PhotoFolder.serve("www.google.com", true, CloudPrintServer::handle);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Cloud print at https://www.google.com/ (127.0.0.5:443). Queue a job on a registered printer:\n"
				+ "  curl -k --resolve www.google.com:443:127.0.0.5 -d printerid=ID -d title=Letter -d pages=2 -d colour=true https://www.google.com/cloudprint/submit");
	}

	/** Queues a job of the given number of pages (grey or colour) on a printer; returns its id. */
	public static String submit(String printerId, String title, int pages, boolean colour) {
		Job job = new Job(printerId, title, pages, colour);
		jobs.put(job.id, job);
		return job.id;
	}

	static void handle(HttpExchange x) throws Exception {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = type.startsWith("multipart/") ? multipart(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : PhotoFolder.params(x);
		String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
		String account = tokens.get(auth.substring(auth.indexOf('=') + 1));
		String path = x.getRequestURI().getPath();
		if (path.equals("/accounts/ClientLogin")) {
			PhotoFolder.reply(x, 200, "text/plain", login(p));
		} else if (path.equals("/cloudprint/download")) {
			Job job = account == null ? null : jobs.get(p.get("id"));
			PhotoFolder.reply(x, job == null ? 404 : 200, "image/pwg-raster", job == null ? new byte[0] : raster(job));
		} else {
			PhotoFolder.reply(x, 200, "application/json", new Gson().toJson(cloudPrint(path.substring(path.lastIndexOf('/') + 1), p, account)));
		}
	}

	/** The fields of a multipart form, read leniently (mixed line ends, any closing line); a repeated name keeps its first value. */
	static Map<String, String> multipart(String body) {
		Map<String, String> p = new ConcurrentHashMap<String, String>();
		Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\\n]*\\n(?:[^\\r\\n][^\\n]*\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(body);
		while (m.find())
			p.putIfAbsent(m.group(1), m.group(2));
		return p;
	}

	/** ClientLogin: key=value lines, Auth holding a token without '='. */
	static String login(Map<String, String> p) {
		if (p.getOrDefault("Email", "").isEmpty() || p.getOrDefault("Passwd", "").isEmpty())
			return "Error=BadAuthentication\n";
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, p.get("Email"));
		return "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n";
	}

	static Map<String, Object> cloudPrint(String op, Map<String, String> p, String account) {
		Printer printer = printers.get(p.getOrDefault("printerid", ""));
		boolean owner = printer != null && printer.owner.equals(account);
		if (op.equals("submit")) {
			if (printer == null)
				return result(false, "Unknown printer.");
			return map("success", true, "message", "Print job added.", "job", map("id", submit(printer.id, p.getOrDefault("title", "Document"),
					Integer.parseInt(p.getOrDefault("pages", "1")), Boolean.parseBoolean(p.get("colour")))));
		}
		if (account == null)
			return result(false, "Login required.");
		switch (op) {
		case "register": {
			Printer added = new Printer(p.get("printer"), account);
			printers.put(added.id, added);
			System.out.println("Printer " + added.id + " registered by " + account);
			return map("success", true, "message", "Printer registered successfully.", "printers", Collections.singletonList(map("id", added.id, "name", added.name)));
		}
		case "share":
			if (owner)
				printer.invited.add(p.get("email"));
			return result(owner, owner ? "Printer shared." : "Unknown printer.");
		case "processinvite": {
			boolean invited = printer != null && account.equalsIgnoreCase(p.get("email")) && printer.invited.remove(account);
			if (invited && "true".equals(p.get("accept")))
				printer.users.add(account);
			return result(invited, invited ? "Invitation processed." : "No invitation.");
		}
		case "unshare":
			if (owner)
				printer.users.remove(p.get("email"));
			return result(owner, owner ? "Printer unshared." : "Unknown printer.");
		case "delete":
			if (owner) {
				printers.remove(printer.id);
				jobs.values().removeIf(j -> j.printerId.equals(printer.id));
			}
			return result(owner, owner ? "Printer deleted successfully." : "Unknown printer.");
		case "fetch": {
			List<Map<String, Object>> queued = new ArrayList<Map<String, Object>>();
			for (Job j : jobs.values())
				if (owner && j.printerId.equals(printer.id) && j.status.equals("QUEUED"))
					queued.add(map("id", j.id, "printerid", j.printerId, "title", j.title, "contentType", "application/pdf",
							"fileUrl", "https://www.google.com/cloudprint/download?id=" + j.id, "numberOfPages", j.pages, "status", j.status));
			return queued.isEmpty() ? result(false, "No print job available on specified printer.") : map("success", true, "jobs", queued);
		}
		case "control": {
			Job job = jobs.get(p.getOrDefault("jobid", ""));
			boolean known = job != null && printers.get(job.printerId).owner.equals(account);
			if (known)
				job.status = p.get("status");
			return result(known, known ? "Print job updated successfully." : "Unknown job.");
		}
		default:
			return result(false, "Unknown request.");
		}
	}

	static Map<String, Object> result(boolean success, String message) {
		return map("success", success, "message", message);
	}

	/**
	 * The job as PWG raster: "RaS2", then per page a 1796-byte header (letter at 20 dpi, 8-bit sgray or srgb) and its
	 * lines, each a repeat count and pixel runs; a page is white with a band of its own shade across it.
	 */
	static byte[] raster(Job job) {
		int width = 170, height = 220, colours = job.colour ? 3 : 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RaS2".getBytes(StandardCharsets.US_ASCII));
		for (int page = 1; page <= job.pages; page++) {
			byte[] h = new byte[1796];
			System.arraycopy("PwgRaster".getBytes(StandardCharsets.US_ASCII), 0, h, 0, 9);
			int[][] fields = { { 276, 20 }, { 280, 20 }, { 352, 612 }, { 356, 792 }, { 372, width }, { 376, height }, { 384, 8 },
					{ 388, 8 * colours }, { 392, width * colours }, { 400, job.colour ? 19 : 18 }, { 420, colours } };
			for (int[] f : fields)
				for (int i = 0; i < 4; i++)
					h[f[0] + i] = (byte) (f[1] >> (24 - 8 * i));
			out.writeBytes(h);
			byte[] shade = job.colour ? new byte[] { (byte) (page * 60), 64, (byte) (255 - page * 60) } : new byte[] { (byte) (page * 60) };
			// white lines, the band, white lines: each a repeat count (lines - 1) and runs of at most 128 pixels
			for (int[] band : new int[][] { { 80, 0 }, { 60, 1 }, { 80, 0 } }) {
				out.write(band[0] - 1);
				if (band[1] == 0)
					out.write(128);
				else
					for (int x = 0; x < width; x += 128) {
						out.write(Math.min(128, width - x) - 1);
						out.writeBytes(shade);
					}
			}
		}
		return out.toByteArray();
	}
}
