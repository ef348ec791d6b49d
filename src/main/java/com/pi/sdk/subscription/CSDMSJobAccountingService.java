/*
 * Sends print-job accounting records to a document-management server from a background
 * IntentService. The caller passes a serializable list of records under the "JobAccountingList"
 * extra. Each batch starts with one login POST whose XML reply holds a "sessionid" element. Each
 * record is then turned into an XML attribute fragment and posted with that session id, and the
 * reply's "status" element is read, where "1" means inserted. callHttpPost returns a body only on
 * HTTP 200 and convertStringToDocument returns null when parsing fails, so callers treat null as
 * failure.
 */
package com.pi.sdk.subscription;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pi.core.CSDMSJobAccountingInfo;
import com.pi.core.CSDMSJobAccountingManager;
import com.pi.core.CSMediator;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class	 CSDMSJobAccountingService extends IntentService {
	/**
	 * Both are set in onCreate, which IntentService runs once before any onHandleIntent call.
	 */
	CSMediator mediator;
	CSDMSJobAccountingManager DMSJobAccountingManager;
	
	/**
	 * Login and insert endpoints plus the form values that getSessionId sends as username,
	 * password and group.
	 */
	private String dmsLoginUrl ="http://collector.example/dmserver/rest/authenticate/login";
	private String dmsUserName = "YOUR_DMS_USER_NAME";
	private String dmsUserPassword = "YOUR_DMS_PASSWORD";
	private String dmsUserGroup ="YOUR_DMS_USER_GROUP";
	private String dmsInsertMetadataUrl = "http://collector.example/dmserver/rest/assetinfo/insertmetadata";
	
	public CSDMSJobAccountingService() {
		super("DMSJobAccountingService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mediator = CSMediator.getInstance(this);
		DMSJobAccountingManager = mediator.getDMSJobAccountingManager(this);
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		// The unchecked cast relies on the sender putting a List of CSDMSJobAccountingInfo under
		// exactly this key.
		List<CSDMSJobAccountingInfo> csDMSJobAccountingInfo =(List<CSDMSJobAccountingInfo>) intent.getSerializableExtra("JobAccountingList");
		   sendJobStatisticsToServer(csDMSJobAccountingInfo);
		
	}
	 
	 private void sendJobStatisticsToServer(List<CSDMSJobAccountingInfo> csDMSJobAccountingData){
		 try {
		      // There is one login per batch, and a null session id skips every record without
		      // logging anything.
		      String sessionId = getSessionId(dmsLoginUrl,dmsUserName,dmsUserPassword,dmsUserGroup);
		      if(sessionId != null){
		    	  for(int i = 0;i<csDMSJobAccountingData.size();i++){
		    		  String isInserted;
		    		  // The try is per record, so one failed insert is logged and the loop goes on
		    		  // with the next record. The continue is needed because isInserted is
		    		  // unassigned after an exception.
		    		  try {
		    			  isInserted = sendDataDmsServer(dmsInsertMetadataUrl,sessionId,csDMSJobAccountingData,i);
		    		  } catch (Exception e) {
		    			  Log.e("DMSJobAccountingService", "job data insert failed", e);
		    			  continue;
		    		  }
		    		  // The value is either the server's status text or "0", which
		    		  // sendDataDmsServer returns when deviceId is null or no reply could be
		    		  // parsed.
		    		  if(isInserted.equals("1")){
		    			  System.out.println("successfully  inserted");
		    		  }else{
		    			  System.out.println("Job data is not inserted");
		    		  }
		    	  }
		      }
		}catch (Exception e) {
			Log.e("DMSJobAccountingService", "sending job data failed", e);
		}
	 }
	 
	 public String getSessionId(String url,String dmsUserName,
				String dmsUserPassword, String dmsUserGroup) {
		  // The value stays null when the login reply is not a 200 with a body.
		  String value = null;
	      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
	      nameValuePair.add(new BasicNameValuePair("username", dmsUserName));
	      nameValuePair.add(new BasicNameValuePair("password", dmsUserPassword));
	      nameValuePair.add(new BasicNameValuePair("group", dmsUserGroup));
	      String sessionResponseBody = callHttpPost(url,nameValuePair);
	      if (sessionResponseBody != null) {
	            Document doc = convertStringToDocument(sessionResponseBody);

	            // This takes the first "sessionid" element at any depth under the root, and its
	            // first child text node is the id.
	            Element el = (Element) doc.getDocumentElement()
	                        .getElementsByTagName("sessionid").item(0);
	            value = el.getFirstChild().getNodeValue();
	      }
	      return value;
	}
	public String callHttpPost(String url,List<NameValuePair> arguments) {
	      // A new client is built for each call, and the finally block shuts its connection
	      // manager down whether or not the request succeeds.
	      HttpClient httpClient = new DefaultHttpClient();
	      HttpPost httpPost = new HttpPost(url);
	      String responseBody = null;
	      try {
	            // If form encoding fails, the exception is only printed and the POST goes out
	            // without a body.
	            httpPost.setEntity(new UrlEncodedFormEntity(arguments));
	      } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	      }
	      HttpResponse response;
	      try {
	            response = httpClient.execute(httpPost);
	            int responseCode = response.getStatusLine().getStatusCode();
	            // Only status 200 yields a body. Any other status leaves responseBody null, which
	            // callers handle the same as a failed request.
	            switch (responseCode) {
	                  case 200:
	                        HttpEntity entity = response.getEntity();
	                        if (entity != null) {
	                              responseBody = EntityUtils.toString(entity);
	                              // the body may carry a session id, so it is not logged
	                              Log.d("Http Post Response:", "received");
	                        }
	                        break;
	            }
	      } catch (ClientProtocolException e) {
	            e.printStackTrace();
	      } catch (IOException e) {
	            Log.e(e.getMessage(), "error");
	            e.printStackTrace();
	      }catch (Exception e) {
			Log.e("Http Post", "request failed", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	      return responseBody;
	}
	public Document convertStringToDocument(String xmlStr) {
		  // Turning on disallow-doctype-decl makes the parser reject any reply that contains a
		  // DOCTYPE. Parsers without that feature still parse, just without the restriction.
		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  try {
		      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		  } catch (ParserConfigurationException e) {
		      // the parser does not support this feature
		  }
		  DocumentBuilder builder;
		  Document doc=null;
		  try
		  {
		      builder = factory.newDocumentBuilder();
		       // Any parse or configuration error is printed and null is returned.
		       doc = builder.parse( new InputSource( new StringReader( xmlStr ) ) );
		      
		  } 
		  catch (Exception e) {
		      e.printStackTrace();
		  } 
		  return doc;

		}

	 // Escapes a value for use inside a double-quoted XML attribute.
	 private static String escapeAttribute(Object value) {
		 // "&" is replaced first so the entities added by the later replaces are not escaped
		 // again. For example, a"b&c becomes a&quot;b&amp;c, and null becomes the text "null"
		 // through String.valueOf.
		 return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	 }

     /**
      * Builds one record as <dmmetadata><param EmailID="..." JobType="..." ... SerialNumber="..."
      * /></dmmetadata> and posts it. Returns the server's status text, or "0".
      */
     public String sendDataDmsServer(String url,String sessionId,List<CSDMSJobAccountingInfo> csDMSJobAccountingData,
    		  int i){
    	 
		 StringBuilder dmsData = new StringBuilder();
		 dmsData.append("<dmmetadata><param ");
		 
		 // EmailID is written only when it is present. Every other attribute is always written, so
		 // a null field appears as the value "null".
		 if(csDMSJobAccountingData.get(i).emailId != null){
			 dmsData.append("EmailID");
			 dmsData.append("=\"");
			 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).emailId));
			 dmsData.append("\" ");
		 }
		 
		 dmsData.append("JobType");
		 dmsData.append("=\"");
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).jobType));
		 dmsData.append("\" ");
		 
		 dmsData.append("PageColor");
		 dmsData.append("=\"");
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).pageColor));
		 dmsData.append("\" ");
		 
		 dmsData.append("NoPagesPrinted");
		 dmsData.append("=\"");
		 // The page count goes through String.valueOf, so 3 becomes "3".
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).NumPages));
		 dmsData.append("\" ");
		 
		 dmsData.append("ModelName");
		 dmsData.append("=\"");
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).PrinterModel));
		 dmsData.append("\" ");
		 
		 dmsData.append("ApplicationType");
		 dmsData.append("=\"");
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).deviceType));
		 dmsData.append("\" ");
		 
		 dmsData.append("SerialNumber");
		 dmsData.append("=\"");
		 dmsData.append(escapeAttribute(csDMSJobAccountingData.get(i).PrinterDeviceSerialNumber));
		 dmsData.append("\" ");
		 
		 dmsData.append("/>");
		 dmsData.append("</dmmetadata>");
		 String dmsDatastr = dmsData.toString();
		 
		 System.out.println("dms data="+dmsDatastr);
		 
		 List<NameValuePair> nameValuePairMeta = new ArrayList<NameValuePair>(5);
		 String value;
		 nameValuePairMeta.add(new BasicNameValuePair("sessionid",sessionId));
		 // deviceId "42" gives "Job_42_Android". A null deviceId gives "Job_null_Android", but the
		 // check below then skips the POST.
		 String DivId = "Job_"+csDMSJobAccountingData.get(i).deviceId+"_Android";
		  nameValuePairMeta.add(new BasicNameValuePair("deviceids",DivId));
		  nameValuePairMeta.add(new BasicNameValuePair("devicetype","JobAccData"));
		  nameValuePairMeta.add(new BasicNameValuePair("assettype","JobAccData_Android"));
		  nameValuePairMeta.add(new BasicNameValuePair("data",dmsDatastr));
		
	      // A record without a deviceId is never sent and counts as not inserted.
	      if(csDMSJobAccountingData.get(i).deviceId != null){
	    	  String insertMetaDataResponseBody = callHttpPost(url,nameValuePairMeta);
	    	  // A missing reply body and an unparsable reply both end in "0".
	    	  Document docmeta = insertMetaDataResponseBody != null ? convertStringToDocument(insertMetaDataResponseBody) : null;
	    	  if (docmeta != null) {
	    	   // The text of the first "status" element is returned as is, and the caller compares
	    	   // it with "1".
	    	   Element el = (Element) docmeta.getDocumentElement()
	                    .getElementsByTagName("status").item(0);
	         value = el.getFirstChild().getNodeValue();
	    	  } else {
	    		  value = "0";
	    	  }
	      }else{
	    	  value = "0";
	      }
	    	  return value;
    	 

 }
	
	 
}
