/*
 * A background Android service that runs one discovery pass on its own low-priority thread. The
 * pass reads the current Wi-Fi BSSID and logs in to a DMS server for a session id. For each device
 * address stored under that BSSID, it collects tagged values through MSDataCollector and posts
 * them as XML metadata. A second post, linking the printer serial to this phone, follows only when
 * the first post returns status "1". All posts go through callHttpPost and all replies through
 * convertStringToDocument, and a stored timestamp and first-run flag then decide whether the local
 * database refresh runs.
 */
package com.pi.sdk.discovery;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pi.app.cart.BackGroundActivationTrigger;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionsManager;

import discovery.MSDataCollector;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CSFetchDataService extends Service implements Runnable {
	public static final String PREFS_NAME = "NetworkDevices";
	/**
	 * Preferences handle reassigned by setSerialNumber on each call; being static, it is shared by
	 * every instance.
	 */
	private static SharedPreferences _printJinniSharedPreferences;
	private Thread serviceThread = null;

	/**
	 * Set true after a device's serial-number post is attempted or when login fails; static, so
	 * all instances see the same flag.
	 */
	public static boolean stopThread = false;
	Hashtable<String, JSONObject> lastFetchedData = null;
	Hashtable<String, JSONObject> newFetchedData = null;

	JSONObject lastIndexData = null;
	JSONObject newIndexData = null;
	PowerManager.WakeLock wl = null;
	private InetAddress inethost = null;

	public String error = "error";

	public String SelectedCountry = null;
	/**
	 * Login endpoint; getSessionId sends the three fields below to it as the username, password
	 * and group form fields.
	 */
	private String dmsLoginUrl = "http://dms.example/dmserver/rest/authenticate/login";
	private String dmsUserName = "YOUR_DMS_USERNAME";
	private String dmsUserPassword = "YOUR_DMS_PASSWORD";
	private String dmsUserGroup = "YOUR_DMS_GROUP_ID";
	/**
	 * Endpoint for both the per-device metadata post and the serial-number post.
	 */
	private String dmsInsertMetadataUrl = "http://dms.example/dmserver/rest/assetinfo/insertmetadata";
	/**
	 * Scratch field reused by sendDataDmsServer for each profile value in turn.
	 */
	private String value = null;
	CSMediator mediator;
	private CSSubscriptionsManager subscriptionsManager;
	/**
	 * Counts getoid calls on this instance for the progress log.
	 */
	private int i = 0;
	public HashMap<String, String> oidlist = new HashMap<String, String>();

	@Override
	public void onCreate() {
		// onCreate runs on the main thread, so the network work is moved to this thread, and run()
		// stops the service when it finishes.
		serviceThread = new Thread(this);
		serviceThread.setPriority(Thread.MIN_PRIORITY);
		serviceThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		System.out.println("on bind");
		return null;
	}

	public void run() {
		// The connected access point's BSSID selects which stored device list getoid walks.
		String Bss = this.getBss();
		Log.i(Bss, "ipaddr");

		try {

			// Any exception thrown during discovery is logged here so that stopSelf below still
			// runs.
			this.getoid(Bss);

		} catch (Exception e) {
			Log.e(error, "device discovery failed", e);
		}

		// Reached on both the success and failure paths, ending the service after a single pass.
		this.stopSelf();
	}

	/**
	 * Posts the arguments form-encoded and returns the response body, or null when the status is
	 * not 200, there is no entity, or the request throws. A new client is built per call, and its
	 * connection manager is shut down in finally so no connection outlives the call.
	 */
	public String callHttpPost(String url, List<NameValuePair> arguments) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		HttpPost Httppost = new HttpPost(url);
		StatusLine statusLine;
		HttpEntity httpEntity;

		String responseBody = null;
		try {
			// If encoding fails, the post is still sent, just without a body.
			Httppost.setEntity(new UrlEncodedFormEntity(arguments));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Execute HTTP Post Request
		try {

			// call execute and pass the request object
			httpResponse = httpClient.execute(Httppost);

			// once we have a response, proceed to get the details

			statusLine = httpResponse.getStatusLine();

			int statusCode = statusLine.getStatusCode();

			// Only a 200 reads the body; any other status leaves responseBody null. The 200 case
			// falls through to default's break, which ends the switch either way.
			switch (statusCode) {
			case HttpStatus.SC_OK:
				// if the response returned the HTTP status code 200, we know
				// things went well.
				// lets continue to get the body of the response

				// get the full resposne entity
				httpEntity = httpResponse.getEntity();

				// if the entity has content we need to interpret the response
				if (httpEntity != null) {

					responseBody = EntityUtils.toString(httpEntity);

					Log.d("Http Post Response:", responseBody);
				}

			default:
				break;

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(e.getMessage(), "error");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	/**
	 * Parses an XML string into a DOM; returns null for null input or on any parse error, which
	 * callers treat as no usable response.
	 */
	public Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Responses come from the network: DOCTYPE declarations are rejected where the parser
		// supports it, and entity references are not expanded
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		dbf.setExpandEntityReferences(false);
		if (xmlStr != null) {
			try {
				DocumentBuilder dbb = dbf.newDocumentBuilder();
				doc = dbb.parse(new InputSource(new StringReader(xmlStr)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;

	}

	/**
	 * Logs in with the configured credentials and returns the text of the first sessionid element,
	 * or null if the post, the parse or the lookup yields nothing.
	 */
	public String getSessionId(String url) {
		String value = null;

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
		nameValuePair.add(new BasicNameValuePair("username", dmsUserName));
		nameValuePair.add(new BasicNameValuePair("password", dmsUserPassword));
		nameValuePair.add(new BasicNameValuePair("group", dmsUserGroup));

		String sessionResponseBody = callHttpPost(url, nameValuePair);
		if (sessionResponseBody != null) {
			Document doc = convertStringToDocument(sessionResponseBody);
			if (doc != null) {
				// getElementsByTagName on the root searches only its descendants, so a root
				// element named sessionid itself is not found; item(0) is null when there is no
				// match, which the check below handles.
				Element el = (Element) doc.getDocumentElement()
						.getElementsByTagName("sessionid").item(0);
				if (el != null && el.getFirstChild() != null) {
					value = el.getFirstChild().getNodeValue();
				}
			}
		}
		return value;
	}

	/**
	 * Logs in, then processes each stored device address for this network id, then decides on the
	 * local database refresh; without a session nothing is collected or sent.
	 */
	public void getoid(String networkId) {
		i++;
		System.out.println("running" + i);
		String sessionId = this.getSessionId(dmsLoginUrl);
		if (sessionId != null) {
			
			// Device addresses saved earlier under this network id by
			// CSNetworkDevicesInterface.updateNetworkList.
			Set<String> result = CSNetworkDevicesInterface
				.getNetworkList(getApplicationContext(), networkId);
			// Inside this loop the iterator named i shadows the counter field.
			for (Iterator<String> i = result.iterator(); i.hasNext(); ) {
				    String devid = i.next();
				
				try {
					// The resolved address goes into a field; a lookup failure is only logged, and
					// the device is still processed by its string address.
					inethost = java.net.InetAddress.getByName(devid);
				} catch (UnknownHostException e1) {
					String e = e1.toString();
					Log.e(error, e);
				}

				String printetIP = devid;

				HashMap<String,String> params = new HashMap<String,String>();
				params.put("IpAddress", printetIP);
				ArrayList<String> tagList = new ArrayList<String>();
				// Tags are queried in this order, and getFromDC passes OEM and model identifiers
				// found by earlier tags into later ones, so reordering changes which identifiers
				// each tag call receives.
				tagList.addAll(Arrays.asList("discovery","discoveryExt","pdlData","pdlExt","autoReplenishData","alertData","statusData"));
				HashMap<String,String> oidValueSet = getFromDC(this,params,tagList);
				// Put after collection, so it overrides any IPAddress value the collector
				// returned.
				oidValueSet.put("IPAddress", printetIP);
				Set<String> keys = oidValueSet.keySet();
				for (Iterator<String> j = keys.iterator(); j.hasNext();) {
					String key = j.next();
					String oidvalues = oidValueSet.get(key);

					// A serial is saved locally only when it is at most 25 characters and passes
					// isValidSerialNumber. For example, a 30-character value or one containing a
					// space is skipped here but is still uploaded with the rest.
					if (key.equals("DeviceUniqueIdentifier") && oidvalues != null) {

						int stringlength = oidvalues.length();
						Boolean Pattern = isValidSerialNumber(oidvalues);
						if (stringlength <= 25 && Pattern) {
							Set<String> SerialNumber = new HashSet<String>();
							SerialNumber.add(oidvalues);
							setSerialNumber(printetIP, SerialNumber);

						}
					}
					// Writing back under an existing key does not change the map's structure, so
					// it does not disturb the keySet iteration.
					oidValueSet.put(key, oidvalues);
					Log.i(oidvalues,key);
				}
				
				
				String serverresponce = null;

				// A reply of "1" means the metadata was inserted. Anything else, including the "0"
				// returned when there is no DeviceUniqueIdentifier, skips the serial-number post.
				serverresponce = this.sendDataDmsServer(dmsInsertMetadataUrl,sessionId, oidValueSet);

				if (serverresponce != null && serverresponce.equals("1")) {
					Log.i(
							serverresponce,
							"Successfully inserted values into the dms server "
									+ printetIP);
					// Returns "0" without posting if the serial, the phone's device id or the
					// session id is null.
					serverresponce = sendPrinterSerialNumber(
							(String)oidValueSet.get("DeviceUniqueIdentifier"), CSMediator.getDeviceId(),
							sessionId, dmsInsertMetadataUrl);

					if (serverresponce != null && serverresponce.equals("1")) {
						Log.i(serverresponce,
								"Successfully inserted serial number into the dms server "
										+ printetIP);
						stopThread = true;
					} else {

						Log.i(devid,
								"erial number for this device not inserted "
										+ printetIP);
						stopThread = true;
					}

				} else {
					Log.i(devid,
							"values for this device not inserted "
									+ printetIP);

				}

			}
			
			// The two reads default to first run and now, so on a first run hours stays 0 and only
			// oncreate_first can trigger the refresh.
			Boolean oncreate_first = CSMediator.getSharedPreferences().getBoolean("PI_ONCREATE_FIRST", true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			String LastUpdatedtime = CSMediator.getSharedPreferences().getString("PI_LAST_UPDATED_TIME", currentDateandTime);
			int hours =0;
			try {
				Date date1 = sdf.parse(LastUpdatedtime);
				Date date2 = sdf.parse(currentDateandTime);
				long difference = date2.getTime() - date1.getTime();
				// total hours since the last update
				hours = (int) (difference / (1000*60*60));
				 // Integer division truncates, so 24h59m gives 24, which fails the > 24 test
				 // below, while 25h gives 25, which passes. The absolute value treats a stored
				 // time in the future like one in the past.
				 hours=(hours<0?-hours:hours);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The refresh runs when more than 24 hours have passed or on first run. The timestamp
			// and first-run flag advance only when 24 hours passed or devices were found, so a
			// first run with no devices refreshes again next time.
			if(hours > 24 || oncreate_first)
			{	
				BackGroundActivationTrigger _backGroundActivationTrigger = new BackGroundActivationTrigger();
				_backGroundActivationTrigger.updateLocalDB(getApplicationContext());
				if((hours > 24) || (result.size() > 0)){
					CSMediator.getSharedPreferences().edit().putString("PI_LAST_UPDATED_TIME", currentDateandTime).commit();
					Log.d("first Discovery","");
					_backGroundActivationTrigger
					.isAppAlreadyLaunchedOnce(getApplicationContext());
					CSMediator.getSharedPreferences().edit()
					.putBoolean("PI_ONCREATE_FIRST", false).commit();
				}
			}
		}else {
			// On login failure no device is processed and the refresh check is skipped.
			String session = "seesion id is null";
			Log.i("login to dms  failed", session);
			stopThread = true;
		}
	}

	/**
	 * Posts a one-attribute metadata document under the phone's device id and returns the server's
	 * status text, or "0".
	 */
	private String sendPrinterSerialNumber(String deviceSerialNumber,
			String mobileDeviceId, String sessionId, String postUrl) {

		String status = "0";
		if (deviceSerialNumber != null && mobileDeviceId != null
				&& sessionId != null) {
			String dmsDatastr=null;

			String s = "Devices." + deviceSerialNumber;
			// Serial ABC123 gives <dmmetadata><param Devices.ABC123="ABC123" /></dmmetadata>; only
			// the attribute value is escaped.
			dmsDatastr = "<dmmetadata><param " + s + "=\"" + escapeXml(deviceSerialNumber)+ "\" " + "/></dmmetadata>";

			List<NameValuePair> nameValuePairMeta = new ArrayList<NameValuePair>(
					5);
			nameValuePairMeta
					.add(new BasicNameValuePair("sessionid", sessionId));
			nameValuePairMeta
					.add(new BasicNameValuePair("deviceids", mobileDeviceId));
			nameValuePairMeta.add(new BasicNameValuePair("devicetype",
					"MarkerSupplies"));
			nameValuePairMeta
					.add(new BasicNameValuePair("assettype", "DIAS"));
			nameValuePairMeta.add(new BasicNameValuePair("data", dmsDatastr));

			String insertMetaDataResponseBody = callHttpPost(postUrl,
					nameValuePairMeta);
			// A null body yields a null document, leaving status at "0".
			Document docmeta = convertStringToDocument(insertMetaDataResponseBody);
			if (docmeta != null) {
				NodeList nodes = docmeta.getDocumentElement()
						.getElementsByTagName("status");
				Element el = (Element) nodes.item(0);
				if (el != null && el.getFirstChild() != null) {
					status = el.getFirstChild().getNodeValue();
				}
				System.out.println(nodes);
			}

		}

		return status;

	}
	
	/**
	 * Accepts one or more letters, digits, dots, underscores or hyphens and nothing else.
	 * matches() requires the whole string to fit, so "AB-12.x" passes while "AB 12" and the empty
	 * string fail.
	 */
	private boolean isValidSerialNumber(String SerialNumber)
    {
		// Set the serial number pattern string
        String Pattern = "^[-a-zA-Z0-9._-]+";

        // Match the given string with the pattern
        
        return SerialNumber.matches(Pattern);  
		
    }
	/**
	 * Stores the serial set under the device's IP address in a separate preferences file; any
	 * failure is swallowed.
	 */
	public void setSerialNumber(String DeviceId, Set<String> SerialNumber) {
		try {
			_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL",
					0);

			Editor editor = _printJinniSharedPreferences.edit();
			editor.putStringSet(DeviceId, SerialNumber);

			editor.commit();
		} catch (Exception e) {
			e.getStackTrace();
		}

	}
	
	/**
	 * Builds one param element whose attributes are the non-null profile entries, then the phone
	 * id, location, optional push token and user e-mail, then fixed app, OS, country and locale
	 * values. It posts that element under the printer serial and returns the server status, or "0"
	 * when there is no DeviceUniqueIdentifier or the reply has no status.
	 */
	public String sendDataDmsServer(String postUrl, String sessionId,
			HashMap<String, String> profile) {
		Set<String> keys = profile.keySet();
		String status = "0";
		StringBuilder dmsData = new StringBuilder();
		
		String GCM_Token=CSNetworkDevicesInterface.getGCMValue(this);
		String deviceSerialNum=profile.get("DeviceUniqueIdentifier");
		String Android_DeviceSerialNum = null;
		Float Latitude= null;
		Float Longitude=null;
		String UserId = null;

		ArrayList<Float> GPSValues = new ArrayList<Float>();
		
					mediator = CSMediator.getInstance(this);
			subscriptionsManager = mediator.getSubscriptionsManager(this);
			UserId = subscriptionsManager.getBaseRegistrationEmail();

				// Null when either coordinate was never stored; Latitude and Longitude then stay
				// null, and StringBuilder writes the text "null" into their attributes.
				GPSValues = CSNetworkDevicesInterface.getGPSValue(getApplicationContext());
				if(GPSValues !=null){
					Latitude = GPSValues.get(0);
					Longitude = GPSValues.get(1);

				}
		String Locale = CSNetworkDevicesInterface.getLocale(this);
		CSNetworkDevicesInterface.getSelectedCountry(this);

		dmsData.append("<dmmetadata><param ");
		for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			String key = i.next();
			value = profile.get(key);
			if(value !=null)
			{
				if(key.equals("DetailedDescription")){
					// Keeps the text before the first semicolon or comma, so "Model
					// X;duplex,color" becomes "Model X".
					value = value.split(";|,")[0];
				}
				dmsData.append(key);
				dmsData.append("=\"");
				dmsData.append(escapeXml(value));
				dmsData.append("\" ");
			}
		}
		String MobileDeviceId = CSMediator.getDeviceId();
		// The attribute name embeds the phone id, as MobileDeviceID.Android.<id>.
		dmsData.append("MobileDeviceID.Android."+MobileDeviceId);
		dmsData.append("=\"");
		dmsData.append(MobileDeviceId);
		dmsData.append("\" ");
		dmsData.append("Latitude");
		dmsData.append("=\"");
		dmsData.append(Latitude);
		dmsData.append("\" ");
		dmsData.append("Longitude");
		dmsData.append("=\"");
		dmsData.append(Longitude);
		// Each optional block opens by closing the previous attribute's quote, so skipping a block
		// keeps the quoting balanced; the quote appended after these blocks closes whichever
		// attribute came last.
		if(GCM_Token !=null)
		{	
			dmsData.append("\" ");
			dmsData.append("AppToken.Android."+MobileDeviceId);
			dmsData.append("=\"");
			dmsData.append(escapeXml(GCM_Token));
		}
		if(UserId !=null)
		{	
		dmsData.append("\" ");
		dmsData.append("UserID.Android."+MobileDeviceId);
		dmsData.append("=\"");
		dmsData.append(escapeXml(UserId));
		}
		dmsData.append("\" ");
		dmsData.append("AppName.Pi");
		dmsData.append("=\"");
		dmsData.append("Pi");
		dmsData.append("\" ");
		dmsData.append("MOS.Android");
		dmsData.append("=\"");
		dmsData.append("Android");
		dmsData.append("\" ");
		dmsData.append("Country");
		dmsData.append("=\"");
		dmsData.append("United States");
		dmsData.append("\" ");
		dmsData.append("Locale");
		dmsData.append("=\"");
		// escapeXml returns null for a missing locale, which is appended as the text "null".
		dmsData.append(escapeXml(Locale));
		dmsData.append("\" ");
		dmsData.append("/>");
		dmsData.append("</dmmetadata>");
		String dmsDatastr = dmsData.toString();
		System.out.println("dms data=" + dmsDatastr);
		List<NameValuePair> nameValuePairMeta = new ArrayList<NameValuePair>(5);
		nameValuePairMeta.add(new BasicNameValuePair("sessionid", sessionId));
		// The printer serial is the device id the metadata is posted under, so without one nothing
		// is sent.
		if (deviceSerialNum != null) {
			Android_DeviceSerialNum =	deviceSerialNum;
			nameValuePairMeta.add(new BasicNameValuePair("deviceids", Android_DeviceSerialNum));
			nameValuePairMeta.add(new BasicNameValuePair("devicetype",
					"PrinterService"));
			nameValuePairMeta.add(new BasicNameValuePair("assettype",
					"PrinterService"));
			nameValuePairMeta
					.add(new BasicNameValuePair("data", dmsDatastr));

			String insertMetaDataResponseBody = callHttpPost(postUrl,
					nameValuePairMeta);
			Document docmeta = convertStringToDocument(insertMetaDataResponseBody);
			if (docmeta != null) {
				Element rootElementmeta = docmeta.getDocumentElement();
				NodeList nodes = rootElementmeta.getElementsByTagName("status");
				Element el = (Element) nodes.item(0);
				if (el != null && el.getFirstChild() != null) {
					status = el.getFirstChild().getNodeValue();
				}
				System.out.println(nodes);
			}
		}else {
			status = "0";
		}

		return status;

	}

	// escapes a value for use inside a double-quoted XML attribute
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Returns the BSSID of the current Wi-Fi connection, the key that device lists are stored
	 * under.
	 */
	public String getBss() {
		WifiManager wifiMan = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String bss = wifiInf.getBSSID();

		int ipAddress = wifiInf.getIpAddress();
		String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
		return bss;
	}
	/**
	 * Runs a fresh MSDataCollector per tag against the same IP address and merges the results,
	 * with later tags overwriting earlier keys. Before each tag, OEM and model identifiers are
	 * taken from what earlier tags returned. Once found, they are kept for every later tag.
	 */
	public HashMap<String,String> getFromDC(Context context,HashMap<String,String> dict,ArrayList<String> tags)
	{
        String ipaddress = dict.get("IpAddress");
        List<String> tagArray = tags;
        HashMap<String,String> getValues = new HashMap<String, String>();
        String deviceOEMId = null;
        String deviceModelId = null;
        MSDataCollector dataCollector;
        
        for (String tag : tagArray) {
        	if(deviceOEMId == null){
                deviceOEMId = getValues.get("DeviceOEMIdentifier");
            }
            if(deviceModelId == null)
            {
            	deviceModelId = getValues.get("DeviceModelIdentifier");
            }
            
            dataCollector = new MSDataCollector();
            dataCollector.initWithIPAddress(context,ipaddress, "public");
            HashMap<String,String> dcDict = dataCollector.getFromTag(context,tag, deviceOEMId, deviceModelId);
            getValues.putAll(dcDict);
        }
        return getValues;    
	}
	
	/**
	 * Reads the bytes as a big-endian two's-complement number and keeps the low 32 bits: {0x01,
	 * 0x00} gives 256 and {0xFF} gives -1. An empty array makes BigInteger throw
	 * NumberFormatException.
	 */
	public static int byteArrayToInt2(byte[] b) {
		return new BigInteger(b).intValue();
	}



}
