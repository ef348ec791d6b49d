// Stand-in for a network printer on one loopback address: answers SNMP v1 (UDP 161, community
// "public") from a small printer description, and keeps each raw TCP 9100 connection's bytes as one
// job file, naming the page description language the job begins with.
// Run (after mvn test-compile): mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.printer.PrinterStandIn -Dexec.args="127.0.0.20 2 target/jobs [C=5,M=70,Y=50,K=8]"
package host.printer;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PrinterStandIn implements CommandResponder {

	/** What the printer tells over SNMP. pdl rows: description, level, version; supplies rows: description, max capacity, level, colorant. */
	public static class Description {
		public String model, sysObjectId, deviceId, serial;
		public String[][] pdl, supplies = { { "Black Toner", "100", "40", "black" } };

		public Description(String model, String sysObjectId, String deviceId, String serial, String[]... pdl) {
			this.model = model;
			this.sysObjectId = sysObjectId;
			this.deviceId = deviceId;
			this.serial = serial;
			this.pdl = pdl;
		}

		/** A printer that the app types as 2 (PostScript), 3 (PCL5), 4 (PCL XL), 5 (PCL3) or 6 (Epson). */
		public static Description ofType(int type) {
			switch (type) {
			case 2: return new Description("Brother HL-5450DN series", "1.3.6.1.4.1.2435.2.3.9.1", "MFG:Brother;CMD:PJL,PCL,PCLXL,POSTSCRIPT;MDL:HL-5450DN series;CLS:PRINTER;", "E71234A5N000101", new String[] { "PJL", "1", "1.0" }, new String[] { "PostScript Level 3 Emulation", "3", "3010" });
			case 3: return new Description("HP LaserJet 4250", "1.3.6.1.4.1.11.2.3.9.1", "MFG:Hewlett-Packard;CMD:PJL,PCL;MDL:HP LaserJet 4250;CLS:PRINTER;", "CNBX123456", new String[] { "PCL 5e Emulation", "5e", "1.0" });
			case 4: return new Description("HP LaserJet P3015", "1.3.6.1.4.1.11.2.3.9.1", "MFG:Hewlett-Packard;CMD:PJL,PCL,PCLXL;MDL:HP LaserJet P3015;CLS:PRINTER;", "VNB3R12345", new String[] { "PCL XL Emulation", "2", "2.1" });
			case 5: return new Description("HP Deskjet 5740", "1.3.6.1.4.1.11.2.3.9.1", "MFG:HP;MDL:Deskjet 5740;CMD:PCL3GUI,PCL3,PJL;CLS:PRINTER;", "MY12345678", new String[] { "PCL3GUI", "3", "1.0" });
			case 6: return new Description("EPSON XP-610 Series", "1.3.6.1.4.1.1248.1.1.2.1.3.4.1", "MFG:EPSON;CMD:ESCPL2,BDC,D4,ESCPR1;MDL:XP-610 Series;CLS:PRINTER;", "X6YA000123", new String[] { "EPSON ESC/P-R", "1", "1.0" });
			default: throw new IllegalArgumentException("type " + type);
			}
		}
	}

	/** One job as it reached port 9100. */
	public static class Job {
		public final File file;
		public final byte[] bytes;
		public final String language;

		Job(File file, byte[] bytes) {
			this.file = file;
			this.bytes = bytes;
			this.language = language(bytes);
		}

		public String text() {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	final BlockingQueue<Job> jobs = new LinkedBlockingQueue<Job>();
	final File folder;
	final Snmp snmp;
	final ServerSocket raw;
	final Thread acceptor;
	int count;
	volatile CountDownLatch busy = new CountDownLatch(0);

	/** Starts a printer of a built-in type (2-6) on the address; jobs land in folder. */
	public static PrinterStandIn start(String address, int type, File folder) throws IOException {
		return start(address, Description.ofType(type), folder);
	}

	public static PrinterStandIn start(String address, Description d, File folder) throws IOException {
		return new PrinterStandIn(address, d, folder);
	}

	PrinterStandIn(String address, Description d, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		put("1.3.6.1.2.1.1.1.0", d.model);
		mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID(d.sysObjectId));
		put("1.3.6.1.2.1.1.5.0", d.model);
		mib.put(new OID("1.3.6.1.2.1.25.3.2.1.2.1"), new OID("1.3.6.1.2.1.25.3.1.5")); // hrDevicePrinter
		put("1.3.6.1.2.1.25.3.2.1.3.1", d.model);
		mib.put(new OID("1.3.6.1.2.1.25.3.2.1.5.1"), new Integer32(2)); // running
		mib.put(new OID("1.3.6.1.2.1.25.3.5.1.1.1"), new Integer32(3)); // idle
		put("1.3.6.1.2.1.43.5.1.1.17.1", d.serial);
		for (int i = 0; i < d.pdl.length; i++) {
			put("1.3.6.1.2.1.43.15.1.1.5.1." + (i + 1), d.pdl[i][0]);
			put("1.3.6.1.2.1.43.15.1.1.3.1." + (i + 1), d.pdl[i][1]);
			put("1.3.6.1.2.1.43.15.1.1.4.1." + (i + 1), d.pdl[i][2]);
		}
		for (int i = 0; i < d.supplies.length; i++) {
			put("1.3.6.1.2.1.43.11.1.1.6.1." + (i + 1), d.supplies[i][0]);
			mib.put(new OID("1.3.6.1.2.1.43.11.1.1.8.1." + (i + 1)), new Integer32(Integer.parseInt(d.supplies[i][1])));
			mib.put(new OID("1.3.6.1.2.1.43.11.1.1.9.1." + (i + 1)), new Integer32(Integer.parseInt(d.supplies[i][2])));
			put("1.3.6.1.2.1.43.12.1.1.4.1." + (i + 1), d.supplies[i][3]);
		}
		// The IEEE-1284 device ID: the printer port MIB's and the maker's own (HP, Brother, Epson)
		put("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1", d.deviceId);
		if (d.sysObjectId.startsWith("1.3.6.1.4.1.11."))
			put("1.3.6.1.4.1.11.2.3.9.1.1.7.0", d.deviceId);
		if (d.sysObjectId.startsWith("1.3.6.1.4.1.2435."))
			put("1.3.6.1.4.1.2435.2.3.9.1.1.7.0", d.deviceId);
		if (d.sysObjectId.startsWith("1.3.6.1.4.1.1248."))
			put("1.3.6.1.4.1.1248.1.2.2.1.1.1.1.1", d.deviceId);

		InetAddress ip = InetAddress.getByName(address);
		if (!ip.isLoopbackAddress())
			throw new IllegalArgumentException(address + ": printers stand in on 127.0.0.x only");
		snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(ip, 161), true));
		snmp.addCommandResponder(this);
		snmp.listen();
		raw = new ServerSocket();
		raw.setReuseAddress(true);
		raw.setReceiveBufferSize(4096); // a busy printer's small window soon stops the sender
		raw.bind(new InetSocketAddress(ip, 9100));
		acceptor = new Thread(this::accept, "printer " + address);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	void put(String oid, String value) {
		mib.put(new OID(oid), new OctetString(value));
	}

	/** SNMP v1 GET and GET-NEXT; an OID it has no value for answers noSuchName. */
	@Override
	public void processPdu(CommandResponderEvent e) {
		PDU request = e.getPDU();
		if (request == null || !"public".equals(new String(e.getSecurityName(), StandardCharsets.ISO_8859_1))
				|| (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT))
			return;
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < request.size(); i++) {
			OID oid = request.get(i).getOid();
			if (request.getType() == PDU.GETNEXT)
				oid = mib.higherKey(oid);
			Variable value = oid == null ? null : mib.get(oid);
			if (value == null) {
				response.clear();
				response.addAll(request.getVariableBindings());
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			}
			response.add(new VariableBinding(oid, value));
		}
		response.setRequestID(request.getRequestID());
		try {
			e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
					e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		e.setProcessed(true);
	}

	void accept() {
		while (!raw.isClosed()) {
			try {
				Socket s = raw.accept();
				new Thread(() -> receive(s)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** One connection is one job: its bytes go to job-N.prn in the folder. */
	void receive(Socket s) {
		try (InputStream in = s.getInputStream()) {
			busy.await();
			byte[] bytes = in.readAllBytes();
			File file;
			synchronized (this) {
				file = new File(folder, "job-" + (++count) + ".prn");
			}
			Files.write(file.toPath(), bytes);
			Job job = new Job(file, bytes);
			System.out.println("printer " + raw.getInetAddress().getHostAddress() + ": " + file + ", " + bytes.length + " bytes, " + job.language);
			jobs.add(job);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** While busy, the printer takes connections but reads nothing, so a sender blocks once its buffers are full. */
	public void busy(boolean on) {
		if (on)
			busy = new CountDownLatch(1);
		else
			busy.countDown();
	}

	/** Waits for the next job to be received whole; fails after the timeout. */
	public Job nextJob(long timeoutMs) throws InterruptedException {
		Job job = jobs.poll(timeoutMs, TimeUnit.MILLISECONDS);
		if (job == null)
			throw new AssertionError("no print job within " + timeoutMs + " ms");
		return job;
	}

	public void stop() throws Exception {
		busy.countDown();
		snmp.close();
		raw.close();
		acceptor.join(); // the listening socket is free once its thread has left accept
	}

	/** The language a job begins with, after any UEL and PJL lines. */
	public static String language(byte[] job) {
		String s = new String(job, 0, Math.min(job.length, 4096), StandardCharsets.ISO_8859_1);
		if (s.startsWith("RAWJOB "))
			return "Epson"; // the Epson driver stand-in's raw stream
		StringBuilder pjl = new StringBuilder();
		int i = 0;
		while (true) {
			if (s.startsWith("\u001b%-12345X", i))
				i += 9;
			else if (s.startsWith("@PJL", i)) {
				int end = s.indexOf('\n', i) < 0 ? s.length() : s.indexOf('\n', i) + 1;
				pjl.append(s, i, end);
				i = end;
			} else
				break;
		}
		String rest = s.substring(i);
		if (rest.startsWith("%!PS") || pjl.indexOf("LANGUAGE=POSTSCRIPT") >= 0)
			return "PostScript";
		if (rest.startsWith(") HP-PCL XL") || pjl.indexOf("LANGUAGE=PCLXL") >= 0)
			return "PCL XL";
		if (rest.contains("\u001b*r-3U")) // CMY planes, as PCL3 ink-jet drivers send
			return "PCL3";
		return rest.startsWith("\u001b") ? "PCL5" : "unknown";
	}

	/** Arguments: address, printer type (2-6), jobs folder, toner levels in percent (C=5,M=70,Y=50,K=8; a letter per colour). */
	public static void main(String[] args) throws Exception {
		Description d = Description.ofType(Integer.parseInt(args[1]));
		if (args.length > 3) {
			String[] levels = args[3].split(",");
			d.supplies = new String[levels.length][];
			for (int i = 0; i < levels.length; i++) {
				String colour = Map.of("C", "cyan", "M", "magenta", "Y", "yellow", "K", "black").get(levels[i].substring(0, levels[i].indexOf('=')));
				d.supplies[i] = new String[] { Character.toUpperCase(colour.charAt(0)) + colour.substring(1) + " Toner", "100", levels[i].substring(levels[i].indexOf('=') + 1), colour };
			}
		}
		start(args[0], d, new File(args.length > 2 ? args[2] : "target/jobs"));
		System.out.println("printer of type " + args[1] + " on " + args[0] + " (SNMP 161, raw 9100); Ctrl-C ends it");
		Thread.currentThread().join();
	}
}
