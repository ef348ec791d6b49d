/*
 * Reports device and notification details to a DMS server and reads lead and endpoint data back
 * over HTTP, plus one Pinpoint attribute update. Each public DMS call that needs a session first
 * logs in through getSessionId, then sends a form-encoded POST or a GET through the shared HTTP
 * helpers, which return the body of a 200 reply or null. Replies are read by cutting text between
 * tags with getStringValue, by DOM parsing, or as JSON. Failures are swallowed: the int methods
 * return 0 and the others null.
 */
package com.pi.app.gcm;

import android.content.Context;
import android.util.Log;

import com.pi.core.CSMediator;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CSAWSPinpointInform {
	
	private static final String _dmsServerLoginURL = "http://metrics.example/dmserver/rest/authenticate/login";
	private static final String _dmsServerInsertMetadataURL = "http://metrics.example/dmserver/rest/assetinfo/insertmetadata";
	private static final String _dmsServerLeadDataURL = "http://metrics.example/dmsleads/rest/leadsInfo/v1/applications";
	private static final String _dmsServerAssetDataURL = "http://metrics.example/dmserver/rest/assetinfo/assetdata";
	private static final String _dmsUserName = "YOUR_USERNAME";
	private static final String _dmsUserPassword = "YOUR_PASSWORD";
	private static final String _dmsUserGroup = "YOUR_GROUP_ID";
	/**
	 * Header in "name: value" form; httpSendPOSTRequest splits it at ':' and uses only the first
	 * two pieces.
	 */
	private static final String _urlencodeHeader = "content-type: application/x-www-form-urlencoded; charset=UTF-8";
	private static final String _appName = "Pi";
	
	/**
	 * Returns the numeric <status> from the server's reply, or 0 when there is no device id, no
	 * session, no reply or no status tag.
	 */
	public static int dmsUpdateCampaignTriggered(Context context, boolean isGenericCampaign) {
		String MobileDeviceId = getUUID(context);
		
		int result = 0;
		
		String sessionId = getSessionId();
		if((MobileDeviceId == null) || (sessionId == null))
		{
			return result;
		}
		
		// create a request to pass campaign information to DMS server
		StringBuilder str = new StringBuilder();
		// For device id "abc" and a non-generic campaign the body is <dmmetadata><param
		// MobileDeviceID.Android.abc="abc" IsPinpointCampaignTriggered="1"
		// AppName="Pi"/></dmmetadata>.
		str.append("<dmmetadata><param ");
		str.append("MobileDeviceID.Android.");
		str.append(MobileDeviceId);
		str.append("=\"");
		str.append(MobileDeviceId);
		str.append("\" ");
		if (isGenericCampaign)
			str.append("IsPinpointGenericCampaignTriggered=\"1\" ");
		else
			str.append("IsPinpointCampaignTriggered=\"1\" ");
		str.append("AppName=\"");
		str.append(_appName);
		str.append("\"");
		str.append("/></dmmetadata>");
		
		String data = "sessionid=" + sessionId + "&" + "deviceids=" + MobileDeviceId + "&" +
				"devicetype=" + "MarkerSupplies" + "&" + "data=" + str.toString();
		
		String[] headers = new String[1];
		headers[0] = _urlencodeHeader;
		
		String response = null;
		
		
		try {
			URL url = new URL(_dmsServerInsertMetadataURL);
			response = httpSendPOSTRequest(url, data, headers);
		} catch (Exception e) {}
		if (response != null && !response.isEmpty())
        {
			String ret = getStringValue(response, "<status>", "</status>");
			if (ret != null)
				result = Integer.parseInt(ret);
        }
		
		return result;
	}
	
	/**
	 * Fetches asset XML for the lead and copies the attributes of the first child of the first
	 * Name element into JSON, storing DeviceModelName as Model and Name as PrinterName; e.g.
	 * DeviceModelName="M" Name="P" gives {"Model":"M","PrinterName":"P"}. Returns null with no
	 * session, no reply or no attributes.
	 */
	public static String dmsGetAssetDataForLead(String leadId) {
		String sessionId = getSessionId();
		if (sessionId == null)
			return null;
		
		String getData = "?sessionid=" + sessionId + "&" + "assetid=" + leadId;
		
		// Create a request to obtain asset information from DMS server
		String response = null;
		
		try {
			URL url = new URL(_dmsServerAssetDataURL + getData);
			response = httpSendGETRequest(url);
		} catch (Exception e) {}
		
		JSONObject dmsData = new JSONObject();
		
		Log.d("NotifyListener", "DMS response = " + response);
		
		if (response != null && !response.isEmpty()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// If the parser does not support this feature the exception is ignored and parsing
				// goes ahead.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = null;
			Document doc = null;
			try {
				db = dbf.newDocumentBuilder();
				doc = db.parse(new InputSource(new StringReader(response)));
			
				Element element = doc.getDocumentElement();
				NodeList list = element.getElementsByTagName("Name");
				Element node = (Element) list.item(0);
				NamedNodeMap at = node.getFirstChild().getAttributes();
				Attr attribute;
				for (int i = 0; i < at.getLength(); i++) {
					attribute = (Attr) at.item(i);
					if (attribute.getName().equalsIgnoreCase("DeviceModelName"))
						dmsData.put("Model", attribute.getValue());
					else if (attribute.getName().equalsIgnoreCase("Name"))
						dmsData.put("PrinterName", attribute.getValue());
					else
						dmsData.put(attribute.getName(), attribute.getValue());
				}
			} catch (Exception e) {
				// A failure midway keeps the attributes already copied, so a partial object can
				// still be returned.
				e.printStackTrace();
			}
		}
		
		return (dmsData.length() > 0 ? dmsData.toString() : null);
	}
	
	
	 /**
	  * Same flow as dmsUpdateCampaignTriggered, sending the app token, device id and Pinpoint ids
	  * in one param element.
	  */
	 static public int dmsUpdateNotificationDetails(Context context, String appToken, String endPointId, String pinPointASPID) {
			String MobileDeviceId = getUUID(context);
			
			int result = 0;
			
			String sessionId = getSessionId();
			if((MobileDeviceId == null) || (sessionId == null) || (appToken == null) || (endPointId == null))
			{
				return result;
			}
			
			// create a request to pass notification details to DMS server
			String str = "<dmmetadata><param AppToken=\"" + appToken + "\" " + "MobileDeviceID=\"" + MobileDeviceId +
					"\" " + "PinpointApplicationId=\"" + pinPointASPID + "\" " + "PinpointEndPointId=\"" + endPointId +
					"\" " + "/></dmmetadata>";
			
			String data = "sessionid=" + sessionId + "&" + "deviceids=" + MobileDeviceId + "&" +
					"devicetype=" + "MarkerSupplies" + "&" + "&" + "assettype=" + "DIAS"+"&"+"data=" + str;
			
			
			String[] headers = new String[1];
			headers[0] = _urlencodeHeader;
			String response = null;
			try {
				URL url = new URL(_dmsServerInsertMetadataURL);
				response = httpSendPOSTRequest(url, data, headers);
			} catch (Exception e) {}
			if (response != null && !response.isEmpty())
			{
				String ret = getStringValue(response, "<status>", "</status>");
				if (ret != null)
					result = Integer.parseInt(ret);
			}
			
			return result;
		}
	 
	 /**
	  * Needs no session: reads the endpoint's JSON and maps each key of its attributes object to
	  * its array elements as strings, e.g. {"attributes":{"Tier":["a",1]}} gives {Tier=[a, 1]}. A
	  * missing attributes object or a non-array value throws JSONException and yields null, as do
	  * null ids or no reply.
	  */
	 public static Map<String, List<String>> dmsGetEndpointAttributes(String pinpoint_app_id, String pinpoint_endpoint_id) {
			if ((pinpoint_app_id == null) || (pinpoint_endpoint_id == null))
				return null;

			// URL used to get information about leads from DMS
			final String usURL = _dmsServerLeadDataURL + "/" + pinpoint_app_id + "/endpoints/" + pinpoint_endpoint_id + "/json";
			
			// Create a request to pass information to DMS server and obtain leads information
			String response = null;
			try {
				URL url = new URL(usURL);
				response = httpSendGETRequest(url);
			} catch (Exception e) {}
			
			Log.d("NotifyListener", "DMS response = " + response);
			if (response != null) {
				try {
					Map<String, List<String>> dmsData = new HashMap<String, List<String>>();
				    JSONObject attributes = new JSONObject(response).getJSONObject("attributes");
					@SuppressWarnings("unchecked")
					Iterator<String> it = attributes.keys();
				    while (it.hasNext()) {
				        String key = (String)it.next();
				        List<String> value = new ArrayList<String>();
				        JSONArray v = attributes.getJSONArray(key);
				        for (int i = 0; i < v.length(); i++) {
                            Object o = v.get(i);
                            value.add(o.toString());
                        }
				        dmsData.put(key, value);
				    }
				    return dmsData;
				} catch (JSONException e) {}
			}
			return null;
	 }
	 
	 /**
	  * Runs on a new thread so the caller does not wait; it reads
	  * CSAWSPinpointApplication.pinpointManager, so initializePinpoint must have run first. The
	  * counter is stored as a one-element string list, then updateEndpointProfile sends the
	  * profile.
	  */
	 public static void pinpointUpdateMessageCounter(final int value){
		     new Thread(new Runnable() {
				    public void run() {
				    	// Get the singleton targeting client for the manager and record the attribute.
				    	CSAWSPinpointApplication.pinpointManager.getTargetingClient().addAttribute("MessageCounter",
				    		  Arrays.asList(Integer.toString(value)));
				    	// Update the attribute in Pinpoint
				    	CSAWSPinpointApplication.pinpointManager.getTargetingClient().updateEndpointProfile();
				    }
				  }).start();
	 }
	 
	/**
	 * Posts the username, password and group as a form and returns the text between <sessionid>
	 * tags, or null if the login fails or the tag is absent; every caller logs in again.
	 */
	private static String getSessionId() {
		String authString = "username=" + _dmsUserName + "&"
				+ "password=" + _dmsUserPassword + "&"
				+ "group=" + _dmsUserGroup;

		String[] headers = new String[1];
		headers[0] = _urlencodeHeader;

		// Authenticate and get session id
		String response = null;
		try {
			URL url = new URL(_dmsServerLoginURL);
			response = httpSendPOSTRequest(url, authString, headers);
		} catch (Exception e) {}
		String sessionId = null;
		if (response != null && !response.isEmpty()) {
			sessionId = getStringValue(response, "<sessionid>", "</sessionid>");
		}
		return sessionId;
	}
 
	/**
	 * Returns the body of a 200 reply, or null for null arguments, any other status (redirects are
	 * not followed) or any exception.
	 */
	private static String httpSendPOSTRequest(URL url, String data, String[] headers)
	{
		 if (data == null || url == null)
 			return null;
 			
 		 String returnStr = null;
 		 OutputStream out = null;
 		 HttpURLConnection urlConnection  = null;

		 try {
			 // The streaming length must be the UTF-8 byte count, not the character count, because
			 // writeRequest sends UTF-8 bytes; "é" counts as 2.
			 int dataLen = data.getBytes("UTF-8").length;
			 urlConnection = (HttpURLConnection) url.openConnection();
	    	 urlConnection.setDoOutput(true);
	    	 urlConnection.setUseCaches(false);
	    	 urlConnection.setInstanceFollowRedirects(false);
	    	 urlConnection.setFixedLengthStreamingMode(dataLen);
	    	 urlConnection.setConnectTimeout(10000);
	    	 urlConnection.setReadTimeout(10000);
	 		
	    	 for(String header : headers)
	    	 {
	    		 String[] headerInfo = header.split(":");
	    		 urlConnection.setRequestProperty(headerInfo[0], headerInfo[1]);
	    	 }
		 	
	    	 out = new BufferedOutputStream(urlConnection.getOutputStream());
	    	 writeRequest(out, data);
	         			  			
	    	 if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	         {
	        	 returnStr = readResponse(urlConnection.getInputStream());
	         }
	               	           
		 } catch (Exception e) {
			 returnStr = null;
		 }
		 finally {
				
				if (urlConnection != null) {
				    urlConnection.disconnect();
				}
				if (out != null) {
				    try {
						out.close();
					} catch (IOException e) {}
				}
			}
	     return returnStr;
	}
	
	private static String httpSendGETRequest(URL url) {
		 if (url == null)
 			return null;
 			
 		 String returnStr = null;
 		 HttpURLConnection urlConnection  = null;

		 try {
			 urlConnection = (HttpURLConnection) url.openConnection();
			 urlConnection.setUseCaches(false);
	    	 urlConnection.setInstanceFollowRedirects(false);
	    	 // Shorter limits than the POST helper: 2 s to connect and 5 s to read.
	    	 urlConnection.setConnectTimeout(2000);
	    	 urlConnection.setReadTimeout(5000);
	 		
	    	 if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	         {
	        	 returnStr = readResponse(urlConnection.getInputStream());
	         }
	               	           
		 }
		 catch (Exception e) {
			 return null;
		 }
		 finally {
				
				if (urlConnection != null) {
				    urlConnection.disconnect();
				}
			}
	     return returnStr;
	}
    
	// getStringValue is used in order to extract necessary information from XML received from DMS. 
	private static String getStringValue(String response, String start, String end) {

		// Searches the given tags first and retries in lower case only when the start tag is
		// missing; "<status>0</status>" gives "0" (start 0, tag length 8, end tag at 9). If the
		// first end tag does not come after the start, null.
		String value = null;
		int startIdx = response.indexOf(start);
		int endIdx = response.indexOf(end);
		if (startIdx == -1) {
			start = start.toLowerCase();
			end = end.toLowerCase();
			startIdx = response.indexOf(start);
			endIdx = response.indexOf(end);
		}
			
		if ((startIdx >= 0) && (endIdx > startIdx)) {
			value = response.substring(startIdx + start.length(), endIdx);
		}

		return value;
	}
	
	/**
	 * The id comes from CSMediator.getDeviceId(); a null id makes the update methods return 0.
	 */
	private static String getUUID(Context context) {
		return CSMediator.getDeviceId();
	}
	

    private static void writeRequest(OutputStream out, String data) throws java.io.IOException
    {
        // Write the body without closing the stream; the caller closes it
        out.write(data.getBytes("UTF-8"));
        // Flushing pushes the buffered bytes to the connection before the caller asks for the
        // response code.
        out.flush();
    }
    
	/**
	 * Collects 1024-byte blocks until read returns -1 and decodes UTF-8 once at the end, so a
	 * character split across blocks stays whole. An empty body or an IOException leaves retStr
	 * empty and returns null.
	 */
	private static String readResponse(InputStream in) {

		int READ_BLOCKSIZE = 1024;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] tempBuf = new byte[READ_BLOCKSIZE];
		int len;
		String retStr = "";

		try {
			while ((len = in.read(tempBuf)) > 0) {
				out.write(tempBuf, 0, len);
			}

			retStr = out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return retStr.isEmpty() ? null : retStr;
	}
}
