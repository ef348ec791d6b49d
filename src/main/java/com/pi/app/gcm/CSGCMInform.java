/*
 * Reports a notification or campaign event to a remote metadata server, meant to run on a
 * background thread. The constructor maps a numeric flag to a device id, device type and asset
 * type, and to a set of metadata key/value pairs. run() logs in with a form POST to get a session
 * id, then posts the metadata as XML together with those three fields and the session id. Both
 * responses are parsed as XML, and the text of the first "sessionid" or "status" element is read.
 * The constructor must finish before run(), because run() reads only the fields it fills.
 */
package com.pi.app.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pi.core.CSMediator;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class CSGCMInform implements Runnable {
	private String  dmsLoginUrl = "http://dms.example/dmserver/rest/authenticate/login";
	private String  dmsUserName = "YOUR_DMS_USERNAME";
	private String  dmsUserPassword = "YOUR_DMS_PASSWORD";
	private String  dmsUserGroup = "YOUR_DMS_GROUP_ID";
	private String dmsInsertMetadataUrl = "http://dms.example/dmserver/rest/assetinfo/insertmetadata";
	/**
	 * Each non-null entry becomes one XML attribute in sendDataDmsServer; keys are written
	 * unescaped, so they must already be valid attribute names.
	 */
	public HashMap<String,String> MetaDataList = new HashMap<String,String>();

	int _gcm_Flag=0;
	/**
	 * Stays null with the no-arg constructor or a flag outside 1–9; sendDataDmsServer then skips
	 * the insert request and returns "0".
	 */
	String _deviceids=null;
	String _devicetype=null;
	String _assettype=null;
	
	

	public CSGCMInform(){
		
	}
	/**
	 * Flags 1, 3 and 5 use a fixed device-id string with the phone id in SourceDevice; 2, 4 and 6
	 * use the phone id itself as device id; 7–9 use CampaignID as device id. Buy is stored only
	 * for 3 and 4, Cancel only for 5 and 6. For example, flag 4 with Buy "1" gives devicetype
	 * MarkerSupplies, assettype DIAS and metadata BuyNow, SourceApp and SerialNumber.
	 */
	public CSGCMInform(Context context, int GCM_Flag,String Buy,String Cancel,String CampaignID) {
		_gcm_Flag=GCM_Flag;
		
		if(_gcm_Flag==1)
		{
			MetaDataList.put("CampaignsViewed", "1");
			MetaDataList.put("SourceApp", "PrintJinni");
			MetaDataList.put("SourceDevice", CSMediator.getDeviceId());
			MetaDataList.put("SerialNumber", CampaignID);
			_deviceids="Notifications";
			_devicetype="NotifyCampaignService";
			_assettype="CampaignViews";
			
		}
		else if(_gcm_Flag==2)
		{
			MetaDataList.put("CampaignsViewed", "1");
			MetaDataList.put("SourceApp", "PrintJinni");
			MetaDataList.put("SerialNumber",CampaignID);
			_deviceids=CSMediator.getDeviceId();
			_devicetype="MarkerSupplies";
			_assettype="DIAS";
		}
		else if(_gcm_Flag==3)
		{
			_deviceids="NavToAffiliate";
			_devicetype="TrackCampaignService";
			_assettype="CampaignViews";
			MetaDataList.put("BuyNow", Buy);
			MetaDataList.put("SourceApp", "PrintJinni");
			MetaDataList.put("SerialNumber", CampaignID);
			MetaDataList.put("SourceDevice", CSMediator.getDeviceId());
		}
		else if(_gcm_Flag==4)
		{
			_deviceids=CSMediator.getDeviceId();
			_devicetype="MarkerSupplies";
			_assettype="DIAS";
			
			MetaDataList.put("BuyNow", Buy);
			MetaDataList.put("SourceApp", "PrintJinni");
			MetaDataList.put("SerialNumber",CampaignID);

		}
		else if(_gcm_Flag==5)
		{
			_deviceids="NavToAffiliate";
			_devicetype="TrackCampaignService";
			_assettype="CampaignViews";
			
			MetaDataList.put("Cancel", Cancel);
			MetaDataList.put("SourceApp", "PrintJinni");
			MetaDataList.put("SerialNumber", CampaignID);
			MetaDataList.put("SourceDevice", CSMediator.getDeviceId());
		}
		else if(_gcm_Flag==6)
		{
			_deviceids=CSMediator.getDeviceId();
			_devicetype="MarkerSupplies";
			_assettype="DIAS";
			
			
			MetaDataList.put("Cancel", Cancel);
			MetaDataList.put("SerialNumber",CampaignID);
			MetaDataList.put("SourceApp", "PrintJinni");
		}
		else if(_gcm_Flag==7)
		{
			_deviceids=CampaignID;
			_devicetype="ARCampaigns";
			_assettype="ARLeads";
			
			MetaDataList.put("IsCampaignViewed", "1");
		}
		else if(_gcm_Flag==8)
		{
			_deviceids=CampaignID;
			_devicetype="ARCampaigns";
			_assettype="ARLeads";
			
			MetaDataList.put("IsBought", "1");
			MetaDataList.put("IsCampaignClosed","1");
		}
		else if(_gcm_Flag==9)
		{
			_deviceids=CampaignID;
			_devicetype="ARCampaigns";
			_assettype="ARLeads";			
			MetaDataList.put("IsDismissed", "1");
		}
	}
	
	@Override
	public void run() {
		try
		{
			sendDataToDmsServer();
		}catch(Exception e)
		{
			Log.e("CSGCMInform", "DMS send failed", e);
		}
	}
	/**
	 * This method is used to get the instance of clientHttp for https post
	 * @return HttpClient
	 */
	public HttpClient getNewHttpClient() {
	    DefaultHttpClient client;
	    try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // A KeyStore cannot be used until it is loaded; a null stream and password initialise
	        // it empty.
	        trustStore.load(null, null);

	        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	        client=new DefaultHttpClient(ccm, params);

	    } catch ( Exception e) {
	        client=new DefaultHttpClient();
	    }
	    return client;
	}
	
	
	
	/**
	 * This method will connect to given url and will send the request parameters
	 * @param url
	 * @param arguments
	 * @return the response body on HTTP 200, otherwise null
	 */
	public String callHttpPost(String url, List<NameValuePair> arguments) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		String responseString = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(arguments));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			int responseCode = response.getStatusLine().getStatusCode();
			switch (responseCode) {

			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					responseString = EntityUtils.toString(entity);
				}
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
		return responseString;
	}
	/**
	 * This method will convert the xml string to a Document object
	 * @param xmlStr
	 * @return the parsed Document, or null if parsing fails
	 */
	public Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations where the parser supports it
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		// Entity references stay as nodes instead of being replaced, which still applies when the
		// DOCTYPE feature above could not be set.
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			doc = db.parse(new InputSource(new StringReader(xmlStr)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Posts username, password and group as form fields and returns the text of the first
	 * "sessionid" element anywhere under the root. For example, the body
	 * "<r><sessionid>abc</sessionid></r>" gives "abc". A failed POST, unparseable XML, or a
	 * missing or empty element gives null.
	 */
	public String getSessionId(String url) {
		String value = null;
		
		//code for session login
		List<NameValuePair> nameValuePair = null; 
		nameValuePair = new ArrayList<NameValuePair>(3);

		nameValuePair.add(new BasicNameValuePair("username", dmsUserName));
		nameValuePair.add(new BasicNameValuePair("password", dmsUserPassword));
		nameValuePair.add(new BasicNameValuePair("group", dmsUserGroup));
		String sessionResponseBody = callHttpPost(url, nameValuePair);
		if(sessionResponseBody!=null){
			Document doc = convertStringToDocument(sessionResponseBody);
			if(doc!=null){
			 Element el = (Element)doc.getDocumentElement().getElementsByTagName("sessionid").item(0);
			 if(el!=null && el.getFirstChild()!=null)
			 value = el.getFirstChild().getNodeValue();
			}
		}	
		return value;
	}
	
	
	/**
	 * Login has to come first, because the insert request carries the session id. Only an exact
	 * "1" from the insert counts as success; anything else, including the "0" default, is logged
	 * as an error status.
	 */
	public void sendDataToDmsServer(){

		String sessionId = getSessionId(dmsLoginUrl);
		if(sessionId != null){
			String retValue = sendDataDmsServer(dmsInsertMetadataUrl, sessionId,MetaDataList);
			if(retValue!=null && retValue.equals("1"))
			{
				Log.i(retValue,"Successfully inserted values into the dms server");
			}else
			{
				Log.i(retValue,"error status");
			}
					}else{
			String session="seesion id is null";
			Log.i("login to dms  failed",session);
		}
	}
	
	/**
	 * The XML comes from the MetaDataSet argument, but the device and asset fields come from the
	 * instance. Attributes follow HashMap iteration order, so their order is not fixed. For
	 * example, {"IsDismissed":"1"} gives <dmmetadata><param IsDismissed="1" /></dmmetadata>. The
	 * method returns the first "status" element's text, or "0" when nothing is sent, the request
	 * fails or no status is found.
	 */
	public String sendDataDmsServer(String url,String sessionId,HashMap<String,String> MetaDataSet){
		
		Set<String> keys = MetaDataSet.keySet();
	    String dmsDatastr=null;
	    StringBuilder dmsData = new StringBuilder();
	    dmsData.append("<dmmetadata><param ");

	    for(String key : keys) {
	        String dmsDatavalue = MetaDataSet.get(key);
	        
	        if(dmsDatavalue != null)
	        {
	        	dmsData.append(key);
	        	dmsData.append("=\"");
		        // htmlEncode escapes quotes, ampersands and angle brackets, so a value cannot end
		        // the quoted attribute early.
		        dmsData.append(TextUtils.htmlEncode(dmsDatavalue));
		        dmsData.append("\" ");
	        }
	    }
	    dmsData.append("/>");
	    dmsData.append("</dmmetadata>");
	    dmsDatastr = dmsData.toString();
	    
	    System.out.println("dms data="+dmsDatastr);
		
		List<NameValuePair> nameValuePairMeta = null; 
		nameValuePairMeta = new ArrayList<NameValuePair>(5);
		nameValuePairMeta.add(new BasicNameValuePair("sessionid", sessionId));
		nameValuePairMeta.add(new BasicNameValuePair("deviceids", _deviceids));
		nameValuePairMeta.add(new BasicNameValuePair("devicetype", _devicetype));
		nameValuePairMeta.add(new BasicNameValuePair("assettype", _assettype));
		nameValuePairMeta.add(new BasicNameValuePair("data", dmsDatastr));
		
		String insertMetaDataResponseBody=null;
		String nodeValue = "0";
		// Without a device id the server request is skipped entirely, and nodeValue keeps its "0"
		// default.
		if(_deviceids != null)
		{
			insertMetaDataResponseBody = callHttpPost(url, nameValuePairMeta);
			if(insertMetaDataResponseBody != null)
			{
				Document docmeta = convertStringToDocument(insertMetaDataResponseBody);
				if(docmeta != null)
				{
					Element el = (Element)docmeta.getDocumentElement().getElementsByTagName("status").item(0);
					if(el != null && el.getFirstChild() != null)
						nodeValue = el.getFirstChild().getNodeValue();
				}
			}
		}
		return nodeValue;
	}
}
