/*
 * Talks to a DMS REST server through HttpURLConnection. getSessionId posts fixed login fields and
 * pulls the session id out of the reply, and the other public methods put that id into GET or POST
 * requests for add-to-cart links, asset data, device lists and cart metadata uploads. Replies are
 * read whole as UTF-8 text. They are then parsed either with a DOM parser set to refuse DOCTYPE
 * declarations where it supports that, or by a plain substring search between tags. Every request
 * blocks the calling thread, and most network or parse failures come back as null or an empty
 * list.
 */
package com.pi.app.cart;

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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetServerData
{
    private static final String _dmsServerLoginURL = "http://dms.example/dmserver/rest/authenticate/login";
    private static final String _dmsUserName = "YOUR_DMS_USERNAME";
    private static final String _dmsUserPassword = "YOUR_DMS_PASSWORD";
    private static final String _dmsUserGroup = "YOUR_DMS_GROUP_ID";
    /**
     * Stored as one "name: value" string that httpSendPOSTRequest splits at the colon. The header
     * value therefore keeps its leading space, and any text after a second colon would be dropped.
     */
    private static final String _urlencodeHeader = "content-type: application/x-www-form-urlencoded; charset=UTF-8";
    
    /**
     * The format takes the session id first and the asset id second.
     */
    private static final String DmsAssetDataUrl = "http://dms.example/dmserver/rest/assetinfo/assetdata?sessionid=%s&assetid=%s";
    private static final String DmsInsertMetadataUrlEU = "http://dms.example/dmserver/rest/assetinfo/insertmetadata";
    /**
     * getAddToCartURL appends the comma-separated toner list directly after the trailing equals
     * sign.
     */
    private static final String DmsAddToCartUrl = "http://dms.example/picart/rest/urlInfo/v1/urls/xml?sessionId=%s&tonerList=";
    
    /**
     * Builds the add-to-cart request from each map's device identifier and toner color, sends it,
     * and returns the URL-decoded text of the first url element in the XML reply. Example: maps
     * A/cyan and B/black give tonerList=A.cyan,B.black. Returns null for a null or empty list, a
     * null session, an empty reply, a missing or empty url element, or any parse failure.
     */
    public static String getAddToCartURL(ArrayList<LinkedHashMap> vCartArray,String sessionId)
    {
        String resStr = null;
        
        if(vCartArray == null || vCartArray.size() == 0 || sessionId == null)
            return resStr;
        
        String	addToCartDMSURL = String.format(DmsAddToCartUrl, sessionId);
        
        int arrayCount	= vCartArray.size();
        
        StringBuilder tempString = new StringBuilder();
        
        String response1 = null;
        
        // Toner list is "<id>.<color>" entries separated by commas
        for (int i = 0; i < arrayCount ; i++)
        {
            LinkedHashMap<String,String> dict = vCartArray.get(i);
            
            // Only the first entry has no leading comma, so n entries get n-1 separators.
            if (i == 0)
            {
                tempString.append(dict.get("DeviceUniqueIdentifier") + "." + dict.get("TonerColor"));
            }
            else
            {
                tempString.append("," + dict.get("DeviceUniqueIdentifier") + "." + dict.get("TonerColor"));
            }
        }
        
        try
        {
            addToCartDMSURL = addToCartDMSURL + tempString.toString();
            
            URL url = new URL(addToCartDMSURL);
            
            response1 = httpSendGETRequest(url);
        }
        catch (Exception e)
        {
            response1 = null;
        }
        
        Log.d("NotifyListener", "DMS response = " + response1);
        
        if (response1 == null || response1.isEmpty())
            return resStr;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try
        {
            // Refusing DOCTYPE stops the reply from declaring entities; if the parser lacks this
            // feature, it falls back to not expanding entity references.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            factory.setExpandEntityReferences(false);
        }
        
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            Document document = builder.parse(new InputSource(new StringReader(response1)));
            Element rootElement = document.getDocumentElement();
            NodeList nodeList1 = rootElement.getElementsByTagName("url");
            
            if (nodeList1.getLength() != 0)
            {
                Element statusElement = (Element) nodeList1.item(0);
                Node statusNode = statusElement.getFirstChild();
            
                if (statusNode != null)
                {
                    resStr = statusNode.getNodeValue();
                    // The element text is URL-decoded as UTF-8, so %XX escapes in the reply become
                    // plain characters.
                    resStr = URLDecoder.decode(resStr, "utf-8");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return resStr;
    }
    
    /**
     * Returns the raw asset-data reply for one serial number without parsing it. Returns null for
     * a null argument, a non-200 status or any request failure.
     */
    public static String getPrinterDetailsForSerialNumber(String serialNumber,String sessionId)
    {
        String resStr = null;
        
        if(serialNumber == null || sessionId == null)
            return resStr;
        
        String	assetDataDMSURL = String.format(DmsAssetDataUrl, sessionId, serialNumber);
        
        LinkedHashMap array	= new LinkedHashMap();
        
        String response1 = null;
        
        try
        {
            URL url = new URL(assetDataDMSURL);
            
            response1 = httpSendGETRequest(url);
            
        }
        catch (Exception e)
        {
            response1 = null;
        }
        
        return response1;
    }
    
    /**
     * Fetches asset data for the device id. It returns the names of attributes on the first child
     * of the first Name element that start with "Devices.", with that prefix removed. Example: an
     * attribute Devices.ABC123 yields ABC123. Any failure along the way, including a missing
     * element, returns the list collected so far.
     */
    public static ArrayList<String> getPrinterList(String deviceId, String sessionId)
    {
        ArrayList<String> deviceList = new ArrayList<String>();
        
        if(deviceId == null || sessionId == null)
            return deviceList;
        
        String	assetDataDMSURL = String.format(DmsAssetDataUrl, sessionId, deviceId);
        
        String response1 = null;
        
        try
        {
            URL url = new URL(assetDataDMSURL);
            
            response1 = httpSendGETRequest(url);
         
            Log.d("NotifyListener", "DMS response = " + response1);
            
            if (response1 == null || response1.isEmpty())
                return deviceList;
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
                factory.setExpandEntityReferences(false);
            }
            
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            Document document = builder.parse(new InputSource(new StringReader(response1)));
            Element rootElement = document.getDocumentElement();
            NodeList nodeList1 = rootElement.getElementsByTagName("Name");
            
            Element statusElement = (Element) nodeList1.item(0);
            Node statusNode = statusElement.getFirstChild();
            
            // Device entries are attributes whose names start with "Devices."
            NamedNodeMap namedNodeMap = statusNode.getAttributes();
            
            for (int i = 0 ; i < namedNodeMap.getLength();i++)
            {
                 Attr attrName = (Attr) namedNodeMap.item(i);
                 
                 if (attrName.getName().toString().startsWith("Devices."))
                 {
                    deviceList.add(attrName.getName().toString().replace("Devices.", ""));
                 }
            }
        }
        catch (Exception e)
        {
            return deviceList;
        }
        
        return deviceList;
    }

    /**
     * Posts the login form and returns the text between <sessionid> and </sessionid>. Returns null
     * when the request fails, the reply is empty or the tags are missing. Each call asks for a new
     * session; nothing is cached.
     */
    public static String getSessionId()
    {
        String sessionIdData = "username=" + _dmsUserName + "&password=" + _dmsUserPassword + "&group=" + _dmsUserGroup;
        String sessionId = null;
        
        String[] headers =
            { _urlencodeHeader };
        
        String response = null;
        
        try
        {
            URL url = new URL(_dmsServerLoginURL);
            
            response = httpSendPOSTRequest(url,sessionIdData, headers);
        }
        catch (Exception e)
        {
            response = null;
        }
        
        if(response == null || response.isEmpty())
            return null;
        
        sessionId = getStringValue(response, "<sessionid>", "</sessionid>");
        
        return sessionId;
    }
    
    /**
     * Sends strData as a UTF-8 body of fixed length with the given headers, and returns the reply
     * body only for HTTP 200. Other statuses, redirects (which are not followed) and any exception
     * give null. Connect and read timeouts are 10 seconds each.
     */
    private static String  httpSendPOSTRequest(URL url,String strData,String[] header)
    
    {
        if(strData == null || url == null)
            return null;
        
        String response = null;
        
        HttpURLConnection urlConnection = null;
        
        OutputStream stream	= null;
        
        try
        {
            byte [] data = strData.getBytes("UTF-8");
            
            int len = data.length;
            
            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
            // The length must be the encoded byte count rather than the string length, because
            // non-ASCII characters take more than one byte in UTF-8.
            urlConnection.setFixedLengthStreamingMode(len);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            
            for(String headerItem:header)
            {
                String[] array = headerItem.split(":");
                urlConnection.setRequestProperty(array[0], array[1]);
            }
            
            stream = new BufferedOutputStream(urlConnection.getOutputStream());
            writeRequest(stream,strData);
            int responseCode = urlConnection.getResponseCode();
            
            if(responseCode == HttpURLConnection.HTTP_OK)
                response = readResponse(urlConnection.getInputStream());
        }
        catch (Exception e)
        {
            response = null;
        }
        finally
        {
            if(urlConnection!=null)
                urlConnection.disconnect();
            if(stream!=null){
                try {
                    stream.close();
                }
                catch (IOException e) {
                }
            }
        }
        return response;
    }
    
    /**
     * Sends a GET with a 2-second connect timeout and a 5-second read timeout, and returns the
     * body only on HTTP 200. Redirects are not followed, so a 3xx reply also gives null.
     */
    private static String  httpSendGETRequest(URL url)
    {
        if(url == null)
            return null;
        
        String response = null;
        HttpURLConnection urlConnection = null;
        
        try {
        	
            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(5000);
            urlConnection.getResponseMessage();
            int responseCode = urlConnection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
                response = readResponse(urlConnection.getInputStream());
        }
        catch(Exception e)
        {
        	return null;
        }
        finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return response;
    }
    
    /**
     * Returns the text between the first value1 and the first value2, or null. When value1 is
     * absent, both tags are retried in lower case; when value1 is found as given, value2 is not
     * retried. Example: "<sessionid>42</sessionid>" with those tags gives "42". An end tag found
     * before the start tag gives null.
     */
    private static String getStringValue(String strTargetString,String value1,String value2)
    {
        String retString = null;
        int start = strTargetString.indexOf(value1);
        int end = strTargetString.indexOf(value2);
        
        // Retry with lower-case tags when the given ones are not found
        if (start==-1)
        {
            value1 = value1.toLowerCase();
            value2 = value2.toLowerCase();
            
            start = strTargetString.indexOf(value1);
            end = strTargetString.indexOf(value2);
        }
        
        if(start >=0 && end > start)
        {
            retString = strTargetString.substring(start+value1.length(),end);
        }
        return retString;
    }
    
    private static void writeRequest(OutputStream stream,String requestString) throws IOException
    {

        byte [] data = requestString.getBytes("UTF-8");
        stream.write(data);
        stream.flush();
    }
    
    /**
     * Reads the stream in 1024-byte chunks until read returns a non-positive count, decodes all
     * bytes as UTF-8, and returns null for an empty body. An IOException during the read leaves
     * the empty string, which also becomes null.
     */
    private static String readResponse(InputStream input)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte [] data = new byte[1024];
        String	retString = "";
        
        try {
            int len = 0;
            while ((len  = input.read(data)) > 0) {
                bytes.write(data, 0,len);
            }
            retString = bytes.toString("UTF-8");
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        
        if (retString.isEmpty())
            retString = null;
        
        return retString;
    }
    
    /**
     * Logs in once, then posts one metadata record per cart item. Each record carries this
     * device's id plus the item's serial number, model name and toner color inside a dmmetadata
     * XML parameter. Items whose post fails, returns nothing or lacks a <status> tag are skipped,
     * and status 1 only prints a success line.
     */
    public static void sendCartItemsDetails(ArrayList<CartModel> CartItems)
    {
        String sessionId = getSessionId();
        
        String mobileDeviceId = CSMediator.getDeviceId();
        
        for (CartModel CartItem : CartItems)
        {
            String SerialNumber = CartItem.getDeviceUniqueIdentifier();
            String TonerColor = CartItem.getTonerColor();
            String ModelName = CartItem.getModel();
            
            String postData = "sessionid=" + sessionId + "&" + "deviceids=" + mobileDeviceId + "&devicetype=" + "MarkerSupplies" + "&" + "&assettype=" + "DIAS" + "&" + "data="
                    + "<dmmetadata><param MobileDeviceId=\"" + mobileDeviceId + "\"" +   " DeviceUniqueIdentifier=\"" +   SerialNumber +   "\" DeviceModelName=\"" +   ModelName +   "\" Color=\"" +    TonerColor + "\" /></dmmetadata>";
            // Log only the metadata part, not the session id
            System.out.println("deleted cart items :"+postData.substring(postData.indexOf("data=")));
            
            String[] headers = { _urlencodeHeader };
            
            String response = null;
            
            try
            {
                URL url = new URL(DmsInsertMetadataUrlEU);
                
                response = httpSendPOSTRequest(url,postData, headers);
            }
            catch (Exception e)
            {
                response = null;
            }
            
            if(response == null || response.isEmpty())
                continue;
            
            String ret = getStringValue(response, "<status>", "</status>");
            
            if(ret == null)
                continue;
            
            // The status text must be an integer; any other text throws NumberFormatException out
            // of this method and ends the loop.
            int status = Integer.parseInt(ret);
            
            if (status ==1)
            {
                System.out.println("deleted cart items success");
            }
        }
    }
}
