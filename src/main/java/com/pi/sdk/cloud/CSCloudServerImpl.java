/*
 * Talks to a cloud conversion server over HTTPS using two styles of request: plain GET calls to
 * endpoints under "pox/" whose XML replies are read by searching for tags, and SOAP 1.2 MTOM
 * multipart POSTs to the "Mtom" endpoint that upload document chunks, fetch converted bytes and
 * send purchase receipts. Every such call goes through sendHTTPRequest, which borrows a response
 * buffer from CSPooledResources; each caller copies the reply into a String and hands the buffer
 * back, except getDataMTOM, which passes it on to its own caller. A session runs in order:
 * initialiseSessionV3 returns a job ID and a nounce, getHash turns the nounce into the Hash
 * parameter, startSessionV4 or enrollUserV4 uses both, and closeSession ends the job. A separate
 * group of gcp* helpers uses Apache HttpClient and returns reply bodies as plain strings.
 */
package com.pi.sdk.cloud;

import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.common.CSUIUtils;
import com.pi.core.CSInAppPurchaseProductInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.sdk.cloud.common.CSCloudConnectionResponse;
import com.pi.sdk.cloud.common.CSEnrollUserResponse;
import com.pi.sdk.cloud.common.CSInAppPurchaseProductsResponse;
import com.pi.sdk.cloud.common.CSInitialiseSessionResponse;
import com.pi.sdk.cloud.common.CSSubscriptionInfoResponse;
import com.pi.sdk.cloud.common.CSTransformDocumentResponse;
import com.pi.sdk.cloud.common.GCPRegistrationData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CSCloudServerImpl {
  public static final int CHUNK_SIZE = 48128;
  public static final int MAXIMUM_FILE_SIZE_SUPPORTED = 5120000;
 
  /**
   * Set to true by openHttpURLConnection once it has installed a process-wide default HTTPS socket
   * factory, so later connections skip that setup. It is public and not synchronized, so setting
   * it back to false makes the next connection build and install a new factory.
   */
  public static boolean _defaultSSLSocketFactorySet = false;

  /**
   * Writes the leading part of a SendData MTOM body into data at offset and returns how many bytes
   * it wrote. The caller places the raw chunk bytes right after those bytes and then calls
   * writeSendDataMTOMFooter at offset + headerLength + chunkLength. data must have room for the
   * whole header, or System.arraycopy throws IndexOutOfBoundsException. jobID goes into the XML
   * unescaped.
   */
  public static int writeSendDataMTOMHeader(String jobID, int chunkNumber, byte[] data, int offset) {
    String methodName = "http://tempuri.org/IConversionServiceInterface/SendData";
    // Multipart delimiter line. The text after the leading "--" must equal the boundary parameter
    // that openHttpURLConnection puts in the Content-Type header, or the server cannot split the
    // parts.
    String soapRegion = "--uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
    StringBuffer soapEnvelopeStringBuffer = new StringBuffer();
    soapEnvelopeStringBuffer.append(soapRegion + "\r\n");
    // This Content-ID must match the start parameter of the Content-Type header, which marks this
    // part as the SOAP root.
    soapEnvelopeStringBuffer.append("Content-ID: <" + "http://tempuri.org/0" + ">\r\n");
    soapEnvelopeStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
    soapEnvelopeStringBuffer.append("Content-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n");
    soapEnvelopeStringBuffer.append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" ");
    soapEnvelopeStringBuffer.append("xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
    soapEnvelopeStringBuffer.append("<s:Header>");
    soapEnvelopeStringBuffer.append("<a:Action s:mustUnderstand=\"1\">" + methodName + "</a:Action>");
    soapEnvelopeStringBuffer.append("<a:MessageID>urn:uuid:9e11ea2b-ebd1-4aa2-b696-9a434e03d43a</a:MessageID>");
    soapEnvelopeStringBuffer.append("<a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
    soapEnvelopeStringBuffer.append("</a:ReplyTo>");
    // The WS-Addressing To value is built from the same server URL and "Mtom" suffix that
    // sendDataMTOM posts to.
    soapEnvelopeStringBuffer.append("<a:To s:mustUnderstand=\"1\">" + CSMediator.CLOUDSERVERURL + "Mtom" + "</a:To>");
    soapEnvelopeStringBuffer.append("</s:Header>");
    soapEnvelopeStringBuffer.append("<s:Body>");
    soapEnvelopeStringBuffer.append("<SendData xmlns=\"http://tempuri.org/\">");
    soapEnvelopeStringBuffer.append("<SendDataObject xmlns:b=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
    soapEnvelopeStringBuffer.append("<b:ChunkNumber>" + chunkNumber + "</b:ChunkNumber>");
    // The xop:Include href names the Content-ID of the binary part that begins at the end of this
    // header, so the server reads the chunk bytes as the content of Data. Both ids must stay
    // identical.
    soapEnvelopeStringBuffer.append("<b:Data><xop:Include href=\"cid:634284504704366412\" xmlns:xop=\"http://www.w3.org/2004/08/xop/include\"/></b:Data>");
    soapEnvelopeStringBuffer.append("<b:JobID>"+ jobID + "</b:JobID>");
    soapEnvelopeStringBuffer.append("</SendDataObject>");
    soapEnvelopeStringBuffer.append("</SendData>");
    soapEnvelopeStringBuffer.append("</s:Body>");
    soapEnvelopeStringBuffer.append("</s:Envelope>\r\n");
    // Opens the second, binary part. Its headers end with a blank line, after which the caller
    // writes the chunk bytes with no transformation.
    soapEnvelopeStringBuffer.append(soapRegion + "\r\n");
    soapEnvelopeStringBuffer.append("Content-ID: <634284504704366412>\r\n");
    soapEnvelopeStringBuffer.append("Content-Transfer-Encoding: binary\r\n");
    soapEnvelopeStringBuffer.append("Content-Type: application/octet-stream" + "\r\n\r\n");
    // getBytes uses the platform default charset. The returned length is a byte count, and that is
    // what the caller must add to its running offset.
    byte[] mtomHeader = soapEnvelopeStringBuffer.toString().getBytes();
    System.arraycopy(mtomHeader, 0, data, offset, mtomHeader.length);
    return mtomHeader.length;
  }
 
  /**
   * Writes the closing delimiter: CRLF, the boundary line and a trailing "--". The CRLF ends the
   * binary data, so the chunk must not be followed by any extra bytes before this footer. The
   * return value lets the caller set the buffer length to header + chunk + footer.
   */
  public static int writeSendDataMTOMFooter(String jobID, int chunkNumber, byte[] data, int offset) {
    String soapRegion = "--uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
    String footer = "\r\n" + soapRegion + "--";
    byte[] mtomFooter = footer.getBytes();
    System.arraycopy(mtomFooter, 0, data, offset, mtomFooter.length);
    return mtomFooter.length;
  }

  /**
   * POSTs a fully prepared SendData buffer and returns the integer found in SendDataResult. It
   * returns 100 when there is no reply, the tag is missing or the text is not an integer. The
   * request buffer stays owned by the caller; the response buffer is released here.
   */
  public static int sendDataMTOM(String jobID, int chunkNumber, CSHttpBuffer requestCSHttpBuffer) {
    System.out.println(CSMediator.CLOUDSERVERURL);
    int returnValue = 100;
    String methodName = "http://tempuri.org/IConversionServiceInterface/SendData";
    // Passing the SOAP action name makes openHttpURLConnection add the SOAPAction header and the
    // multipart/related content type that the MTOM body needs.
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "Mtom", requestCSHttpBuffer, methodName, "POST");
    if (responseCSHttpBuffer != null) {
      // Decodes the reply with the default charset and takes the text between the first
      // SendDataResult tags.
      String responseString = getStringValue(new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length), "<SendDataResult>", "</SendDataResult>");
      // The buffer goes back to the pool only after its bytes have been copied into a String, so
      // it can be reused safely from this point.
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      if (responseString != null) {
        try {
          // An empty value passes this check but makes parseInt throw, which leaves the result at
          // 100.
          if (responseString.length() >= 0) {
            returnValue = Integer.parseInt(responseString);
          }
        } catch (Exception e) {
          //Do nothing
        }
      }
    }
    return returnValue;
  }
  
  /**
   * Asks the server for length bytes starting at offset of page pageNumber of the converted job.
   * The reply buffer's _offset and _length are narrowed to the binary attachment, and the buffer
   * is returned to the caller, who must release it with
   * CSPooledResources.releaseCloudResponseBuffer. It returns null when the request fails. An empty
   * range (_length 0) means the attachment markers were not found.
   */
  public static CSHttpBuffer getDataMTOM(String jobID, int offset, int length, int pageNumber) {
    String methodName = "http://tempuri.org/IConversionServiceInterface/GetDocument";
    String soapRegion = "--uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
    StringBuffer soapEnvelopeStringBuffer = new StringBuffer();
    soapEnvelopeStringBuffer.append(soapRegion + "\r\n");
    soapEnvelopeStringBuffer.append("Content-ID: <" + "http://tempuri.org/0" + ">\r\n");
    soapEnvelopeStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
    soapEnvelopeStringBuffer.append("Content-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n");
    soapEnvelopeStringBuffer.append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" ");
    soapEnvelopeStringBuffer.append("xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
    soapEnvelopeStringBuffer.append("<s:Header>");
    soapEnvelopeStringBuffer.append("<a:Action s:mustUnderstand=\"1\">" + methodName + "</a:Action>");
    soapEnvelopeStringBuffer.append("<a:MessageID>urn:uuid:9e11ea2b-ebd1-4aa2-b696-9a434e03d43a</a:MessageID>");
    soapEnvelopeStringBuffer.append("<a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
    soapEnvelopeStringBuffer.append("</a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:To s:mustUnderstand=\"1\">" + CSMediator.CLOUDSERVERURL + "Mtom"+ "</a:To>");
    soapEnvelopeStringBuffer.append("</s:Header>");
    soapEnvelopeStringBuffer.append("<s:Body>");
    soapEnvelopeStringBuffer.append("<GetDocument xmlns=\"http://tempuri.org/\">");
    soapEnvelopeStringBuffer.append("<JobID>" + jobID + "</JobID>");
    soapEnvelopeStringBuffer.append("<Offset>" + offset + "</Offset>");
    soapEnvelopeStringBuffer.append("<Length>" + length + "</Length>");
    soapEnvelopeStringBuffer.append("<PageNumber>" + pageNumber + "</PageNumber>");
    soapEnvelopeStringBuffer.append("</GetDocument>");
    soapEnvelopeStringBuffer.append("</s:Body>");
    soapEnvelopeStringBuffer.append("</s:Envelope>\r\n");
    // The request has only the SOAP part, so the closing delimiter comes straight after the
    // envelope.
    soapEnvelopeStringBuffer.append(soapRegion + "--");
    CSHttpBuffer responseCSHttpBuffer = null;
    try {
      // The envelope is copied into a pooled request buffer starting at index 0. If it does not
      // fit, arraycopy throws, the catch swallows the error and null is returned.
      CSHttpBuffer requestCSHttpBuffer = CSPooledResources.getCloudRequestBuffer();
      byte[] data = soapEnvelopeStringBuffer.toString().getBytes();
      System.arraycopy(data, 0, requestCSHttpBuffer._data, 0, data.length);
      requestCSHttpBuffer._offset = 0;
      requestCSHttpBuffer._length = data.length;
      responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "Mtom", requestCSHttpBuffer, methodName, "POST");
      if (responseCSHttpBuffer != null) {
        // Rewrites the buffer window in place rather than copying, so the returned buffer still
        // holds the whole reply and only its _offset and _length change.
        processMTOMMultiPartPakcet(responseCSHttpBuffer);
      }
      // The request buffer is released only after sendHTTPRequest has finished writing from it.
      CSPooledResources.releaseCloudRequestBuffer(requestCSHttpBuffer);
    } catch (Exception e) {
      //Do nothing
    }
    return responseCSHttpBuffer;
  }
  
  /**
   * Finds the first application/octet-stream part of an MTOM reply and narrows the buffer to that
   * part's payload. The payload starts just after the part's blank header line and ends just
   * before the next CRLF-delimiter. If either marker is missing, _offset and _length are both set
   * to 0.
   */
  private static void processMTOMMultiPartPakcet(CSHttpBuffer responseCSHttpBuffer) {
    String startBoundary = "Content-Type: application/octet-stream" + "\r\n\r\n";
    String endBoundary = "\r\n--uuid:";
    byte[] patternBytes = startBoundary.getBytes();
    // getIndexOf returns the index just past the match, so this is already the first payload byte.
    int startBoundaryIndex = getIndexOf(responseCSHttpBuffer, patternBytes, 0);
    // No binary part in the reply, for example a SOAP fault. The buffer is left as an empty
    // window.
    if (startBoundaryIndex == -1) {
      responseCSHttpBuffer._offset = 0;
      responseCSHttpBuffer._length = 0;
    } else {
      patternBytes = endBoundary.getBytes();
      // The end search starts at the payload, so an earlier delimiter such as the one before the
      // SOAP part cannot match.
      int endBoundaryIndex = getIndexOf(responseCSHttpBuffer, patternBytes, startBoundaryIndex);
      if (endBoundaryIndex == -1) {
        responseCSHttpBuffer._offset = 0;
        responseCSHttpBuffer._length = 0;
      } else {
        // Turns the past-the-end index of "\r\n--uuid:" (9 bytes) into the index of its CR. For
        // example, with the payload starting at 200 and getIndexOf returning 1209, the end is 1200
        // and _length is 1000, covering bytes 200 to 1199.
        endBoundaryIndex -= patternBytes.length;
        // Offsets are absolute positions in _data. This relies on sendHTTPRequest having left
        // _offset at 0, because getIndexOf scans from index 0.
        responseCSHttpBuffer._offset = startBoundaryIndex;
        responseCSHttpBuffer._length = endBoundaryIndex - startBoundaryIndex;
      }
    }
  }
  
  /**
   * Byte search for pattern in _data from sourceStartIndex up to _length (the buffer's _offset is
   * ignored). It returns the index one past the end of the first match, or -1 if there is none. An
   * empty pattern returns sourceStartIndex at once.
   */
  private static int getIndexOf(CSHttpBuffer sourceCSHttpBuffer, byte[] pattern, int sourceStartIndex) {
    int patternBytesIndex = 0;
    // Both indices advance together while the bytes agree. The loop ends when the whole pattern
    // has matched or the source is used up.
    while (sourceStartIndex < sourceCSHttpBuffer._length && patternBytesIndex < pattern.length) {
      if (pattern[patternBytesIndex] == sourceCSHttpBuffer._data[sourceStartIndex]) {
        sourceStartIndex++;
        patternBytesIndex++;
      } else {
        // After a mismatch in the middle of a match, the pattern restarts at the current source
        // byte without advancing, so that byte is tested again as a possible first byte. Bytes
        // already consumed by the failed partial match are not scanned again.
        if (patternBytesIndex == 0) {
          sourceStartIndex++;
        }
        patternBytesIndex = 0; //reset
      }
    }
    // If the loop ended before the whole pattern matched, the result is -1. Otherwise
    // sourceStartIndex sits just past the match.
    return (patternBytesIndex < pattern.length) ? -1 : sourceStartIndex;
  }
  
  /**
   * Opens a job for an upload of numberOfChunks chunks. It initialises a session, hashes the
   * returned nounce, then starts the session with application type 10, this device's ID and the
   * current localisation code. The result carries the job ID and the start code. When
   * initialisation itself fails, its code and message are copied over and the job ID is null.
   */
  public static CSCloudConnectionResponse createCloudConnectionV4(int numberOfChunks, String sourceFileType, String version, String fileSource) {
    CSCloudConnectionResponse csCloudConnectionResponse = new CSCloudConnectionResponse();
    try {
      CSInitialiseSessionResponse initialiseSessionResponse = initialiseSessionV3();
      CSLogger.log("11111 createCloudConnectionV4 CLOUDSERVERURL = "  +  CSMediator.CLOUDSERVERURL);
      String jobID = null;
     
      if (initialiseSessionResponse != null && initialiseSessionResponse.getErrorCode() == 0) {
        jobID = initialiseSessionResponse.getJobID();
        // The hash must come from the nounce of this same initialisation, because it is sent
        // together with this job ID.
        String hash = getHash(initialiseSessionResponse.getNounce());
        int returnValue = startSessionV4(numberOfChunks, sourceFileType, CSMediator.getDeviceId(), version, 10, CSUIUtils.getLocalisationCode(), jobID, hash, fileSource);
        csCloudConnectionResponse.setErrorCode(returnValue);
        csCloudConnectionResponse.setJobID(jobID);
      } else if (initialiseSessionResponse != null) {
        csCloudConnectionResponse.setErrorCode(initialiseSessionResponse.getErrorCode());
        csCloudConnectionResponse.setErrorMessage(initialiseSessionResponse.getErrorMessage());
        csCloudConnectionResponse.setJobID(null);
      } else {
        csCloudConnectionResponse = null;
      }
      // Ends the server session when the start failed with any code other than 0 or 2, so a failed
      // start does not leave the job open. When initialisation failed, jobID is null and
      // closeSession returns without sending a request.
      if (csCloudConnectionResponse != null && csCloudConnectionResponse.getErrorCode() != 0 && csCloudConnectionResponse.getErrorCode() != 2) {
        closeSession(jobID);
      }
    } catch (Exception e) {
      e.printStackTrace();
      csCloudConnectionResponse.setErrorCode(100);
      csCloudConnectionResponse.setErrorMessage("createCloudConnection Exception = " + e.getMessage());
    }
    return csCloudConnectionResponse;
  }
  
  /**
   * GETs pox/InitialiseSessionV3 and returns a new response object on every path. ReturnValue
   * becomes the error code, and JobID and Nounce are read only when that code is 0. If there is no
   * reply or no ReturnValue tag, the object keeps its constructor defaults. A value that is not a
   * number stores the exception message instead.
   */
  public static CSInitialiseSessionResponse initialiseSessionV3() {
	   CSLogger.log("222222 createCloudConnectionV4 CLOUDSERVERURL  = "  +  CSMediator.CLOUDSERVERURL);
	 
    CSInitialiseSessionResponse csInitialiseSessionResponse = new CSInitialiseSessionResponse();
    String initialSessionV3Endpoint = CSMediator.CLOUDSERVERURL + "pox/InitialiseSessionV3";
    CSLogger.log("333333 createCloudConnectionV4 CLOUDSERVERURL initialiseSessionV3 = "  +   initialSessionV3Endpoint);
    
    // A null method name means openHttpURLConnection adds neither a SOAPAction nor a Content-Type
    // header.
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(initialSessionV3Endpoint, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      // The text is kept because the JobID and Nounce lookups below run after the pooled buffer
      // has been released.
      String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
      String responseString = getStringValue(responseBufferString, "<ReturnValue>", "</ReturnValue>");
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        CSLogger.log("444444 createCloudConnectionV4 CLOUDSERVERURL initialiseSessionV3 responseBufferString= "  +  responseBufferString);
		  
      if (responseString != null && responseString.length() >= 0) {
        try {
          int returnValue = Integer.parseInt(responseString);
          csInitialiseSessionResponse.setErrorCode(returnValue);
          if (returnValue == 0) {
            csInitialiseSessionResponse.setJobID(getStringValue(responseBufferString, "<JobID>", "</JobID>"));
            csInitialiseSessionResponse.setNounce(getStringValue(responseBufferString, "<Nounce>", "</Nounce>"));
          }
        } catch (Exception e) {
          csInitialiseSessionResponse.setErrorMessage(e.getMessage());
        }
      }
    }
    return csInitialiseSessionResponse;
  }
 
  /**
   * GETs pox/StartSessionV4 and returns the integer in the reply, or 100 when there is no reply or
   * the value cannot be parsed. All parameters except the file type go into the query string as
   * they are, without URL encoding. A null sourceFileType throws NullPointerException before any
   * request is sent.
   */
  public static int startSessionV4(int numberOfChunks, String sourceFileType, String deviceID, String softwareVersion, int applicationType, int localisationCode, String jobID, String hash, String fileSource) {
    int returnValue = 100;
    // '&' and '#' would end a query parameter or start a fragment, so they become '_' before the
    // type is placed in the URL.
    String sanitisedType = sourceFileType.replace("&", "_").replace("#", "_");
    int extensionIndex = sanitisedType.lastIndexOf('.');
    String extension = (extensionIndex >= 0) ? sanitisedType.substring(extensionIndex).toLowerCase() : "";
    // The extension is lower-cased, and dots elsewhere in the name are dropped. For example,
    // "report.v2.pdf" gives extension ".pdf", then "report.v2", then "reportv2", so "reportv2.pdf"
    // is sent. A name without a dot has an empty extension, and only its '&' and '#' are changed.
    String fileTypeName = sanitisedType.replace(extension,"").replace(".","") + extension;
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/StartSessionV4?NumberOfChunks=" + numberOfChunks + "&SourceFileType=" + fileTypeName + "&DeviceID=" + deviceID + "&SoftwareVersion=" + softwareVersion + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode + "&JobID=" + jobID + "&Hash=" + hash + "&FileSource=" + fileSource, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      // The reply is a single int element. Taking the text between the first '>' and "</int>" only
      // works while the first '>' in the body closes that element's start tag.
      String responseString = getStringValue(new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length), ">", "</int>");
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      if (responseString != null && responseString.length() >= 0) {
        try {
          returnValue = Integer.parseInt(responseString);
        } catch (NumberFormatException e) {
          //Do nothing
        }
      }
    }
    return returnValue;
  }
 
  /**
   * Registers an email address against this device under an open job and returns ReturnValue as
   * the error code, plus RegisterCode when that code is 0. Parameters go into the query string
   * without URL encoding, so an address containing '&' or '+' reaches the server altered.
   */
  public static CSEnrollUserResponse enrollUserV4(String deviceID, String jobID, String emailAddress, String phoneNumber, String hash, int applicationType, int localisationCode, int deviceType, String version) {
    CSEnrollUserResponse csEnrollUserResponse = new CSEnrollUserResponse();
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/EnrollUserV4?DeviceID=" + deviceID + "&JobID=" + jobID + "&EmailAddress=" + emailAddress + "&PhoneNumber=" + phoneNumber + "&Hash=" + hash + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode + "&DeviceType=" + deviceType + "&Version=" + version, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
      String responseString = getStringValue(responseBufferString, "<ReturnValue>", "</ReturnValue>");
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      if (responseString != null && responseString.length() >= 0) {
        try {
          int returnValue = Integer.parseInt(responseString);
          csEnrollUserResponse.setErrorCode(returnValue);
          if (returnValue == 0) {
            csEnrollUserResponse.setRegisterCode(getStringValue(responseBufferString, "<RegisterCode>", "</RegisterCode>"));
          }
        } catch (Exception e) {
          csEnrollUserResponse.setErrorMessage("EnrollUserV4 Exception = " + e.getMessage());
        }
      }
    }
    return csEnrollUserResponse;
  }
 
  /**
   * Asks the server to convert the uploaded job to outFormat. On code 0 it also reads
   * NumberOfPages and the per-page sizes. A page count that is not a number, or one that fails
   * getSizeOfPages's range check, stores the exception message while the error code stays 0.
   */
  public static CSTransformDocumentResponse transformDocument(String jobID, String outFormat) {
    CSTransformDocumentResponse cstransformDocumentResponse = new CSTransformDocumentResponse();
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/TransformDocument?JobID=" + jobID + "&OutFormat=" + outFormat, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
      String responseString = getStringValue(responseBufferString, "<ReturnValue>", "</ReturnValue>");
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      if (responseString != null && responseString.length() >= 0) {
        try {
          int returnValue = Integer.parseInt(responseString);
          cstransformDocumentResponse.setErrorCode(returnValue);
          if (returnValue == 0) {
            responseString = getStringValue(responseBufferString, "<NumberOfPages>", "</NumberOfPages>");
            if (responseString != null && responseString.length() >= 0) {
              returnValue = Integer.parseInt(responseString);
              cstransformDocumentResponse.setNumberOfPages(returnValue);
              // The whole reply is passed in, so the size list is read from the first <a:int>
              // elements that appear anywhere in the body.
              cstransformDocumentResponse.setSizeOfPages(getSizeOfPages(responseBufferString, returnValue));
            }
          }
        } catch (Exception e) {
          cstransformDocumentResponse.setErrorMessage("transformDocument Exception = " + e.getMessage());
        }
      }
    } else {
      // Without a reply, the default response object is only printed to stdout and then returned
      // unchanged.
      System.out.println(cstransformDocumentResponse);
    }
    return cstransformDocumentResponse;
  }
 
  /**
   * Ends the job on the server and returns the integer reply. A null jobID returns 100 without
   * sending a request, which lets callers pass a job that never started.
   */
  public static int closeSession(String jobID) {
    int returnValue = 100;
    if (jobID != null) {
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/CloseSession?JobID=" + jobID, null, null, "GET");//don't care about methodName repalce with null value
      if (responseCSHttpBuffer != null) {
        String responseString = getStringValue(new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length), ">", "</int>");
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseString != null && responseString.length() >= 0) {
          try {
            returnValue = Integer.parseInt(responseString);
          } catch (NumberFormatException e) {
            //Do nothing
          }
        }
      }
    }
    return returnValue;
  }
 
  /**
   * Reads up to noOfPages integers from successive <a:int> elements, in document order. The array
   * always has noOfPages slots, and slots with no matching element stay 0. For example,
   * "<a:int>12</a:int><a:int>7</a:int>" with 3 pages gives [12, 7, 0].
   */
  private static int[] getSizeOfPages(String sizeOfPagesString, int noOfPages) {
    // A negative count would make array creation throw. A count larger than the text length cannot
    // match one element per page, so both cases fail early with a clear message, which
    // transformDocument catches.
    if (noOfPages < 0 || noOfPages > sizeOfPagesString.length()) {
      throw new IllegalArgumentException("NumberOfPages out of range: " + noOfPages);
    }
    int[] sizeOfPages = new int[noOfPages];
    String startTag = "<a:int>";
    String endTag = "</a:int>";
    int indexOfStartStr = sizeOfPagesString.indexOf(startTag);
    int indexOfEndStr = sizeOfPagesString.indexOf(endTag);
    int sizeOfPagesCount = 0;
    while (sizeOfPagesCount < sizeOfPages.length && indexOfStartStr >= 0 && indexOfEndStr >= 0) {
      try {
        // Cuts the text so it starts right after the current start tag. The next element is then
        // found relative to this shorter string.
        sizeOfPagesString = sizeOfPagesString.substring(indexOfStartStr + startTag.length());
        String sizeOfPage = sizeOfPagesString.substring(0, sizeOfPagesString.indexOf(endTag));
        sizeOfPages[sizeOfPagesCount++] = Integer.parseInt(sizeOfPage);
        indexOfStartStr = sizeOfPagesString.indexOf(startTag);
        indexOfEndStr = sizeOfPagesString.indexOf(endTag);
      } catch (NumberFormatException e) {
        continue;
      }
    }
    return sizeOfPages;
  }
 
  /**
   * Registers an email address in a single session. It initialises a job, enrolls with a fixed
   * phone value, application type 10 and device type 5, and then always closes the job in finally.
   * It returns null when initialisation does not succeed; otherwise the result carries the job ID.
   */
  public static CSEnrollUserResponse sendUserRegistrationToCloudServer(String emailAddress, String version) {
    CSEnrollUserResponse csEnrollUserResponse = null;
    CSInitialiseSessionResponse initialiseSessionResponse = initialiseSessionV3();
    if (initialiseSessionResponse != null && initialiseSessionResponse.getErrorCode() == 0) {
      try {
        String jobID = initialiseSessionResponse.getJobID();
        String hash = getHash(initialiseSessionResponse.getNounce());
         csEnrollUserResponse = enrollUserV4(CSMediator.getDeviceId(), jobID, emailAddress, "999999999", hash, 10, CSUIUtils.getLocalisationCode(), 5, version);
        csEnrollUserResponse.setJobID(jobID);
       
      } catch (Exception e) {
        csEnrollUserResponse.setErrorMessage(e.getMessage());
      } finally {
        closeSession(initialiseSessionResponse.getJobID());
      }
    }
    return csEnrollUserResponse;
  }
 
  public static boolean isEmailAddresValid(String emailAddress) {
    return (emailAddress.indexOf('@') > 0) && (emailAddress.indexOf('.') > 0);
  }
 
  /**
   * GETs SendJobAccountingDataV3 built from the given fields and returns the integer reply, or 100
   * on any failure. A null jobID returns 100 without sending a request. The fields are not URL
   * encoded.
   */
  public static int sendJobAccountingDataV3(String jobID, int numberOfPages, String printerModel, String deviceId, int applicationType, int localisationCode) {
    int returnValue = 100;
    if (jobID != null) {
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/SendJobAccountingDataV3?JobID=" + jobID + "&NumberOfPages=" + numberOfPages + "&PrinterModel=" + printerModel + "&DeviceId=" + deviceId + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode, null, null, "GET");//don't care about methodName repalce with null value
      if (responseCSHttpBuffer != null) {
        String responseString = getStringValue(new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length), ">", "</int>");
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseString != null && responseString.length() >= 0) {
          try {
            returnValue = Integer.parseInt(responseString);
          } catch (Exception e) {
            //Do nothing
          }
        }
      }
    }
    return returnValue;
  }
  
  
   /**
    * Builds the same accounting URL without sending it, so it can be stored and sent later through
    * the one-argument overload. A null jobID becomes an empty value and a null printer model
    * becomes a fixed placeholder name; a null deviceId is written as the text "null".
    */
   public static String getSendJobAccountingDataV3EndPoint(String jobID, int numberOfPages, String printerModel, String deviceId, int applicationType, int localisationCode) {
    String jobIdValue = (jobID == null) ? "" : jobID;
    String printerModelValue = (printerModel == null) ? "FromAndroidPhone_ModelUnknown" : printerModel;
	 String sendJobAccountingDataEndpoint = CSMediator.CLOUDSERVERURL + "pox/SendJobAccountingDataV3?JobID=" + jobIdValue + "&NumberOfPages=" + numberOfPages + "&PrinterModel=" + printerModelValue + "&DeviceId=" + deviceId + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode;
     return sendJobAccountingDataEndpoint;
  }
  
  
   /**
    * Sends an accounting URL built earlier and parses the reply the same way as the six-argument
    * version. A null URL returns 100 without sending a request.
    */
   public static int sendJobAccountingDataV3(String sendJobAccountingDataEndpoint) {
    int returnValue = 100;
    if (sendJobAccountingDataEndpoint != null) {
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(sendJobAccountingDataEndpoint, null, null, "GET");//don't care about methodName repalce with null value
      if (responseCSHttpBuffer != null) {
        String responseString = getStringValue(new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length), ">", "</int>");
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseString != null && responseString.length() >= 0) {
          try {
            returnValue = Integer.parseInt(responseString);
          } catch (Exception e) {
            //Do nothing
          }
        }
      }
    }
    return returnValue;
  }


  /**
   * Fetches the subscriptions of a device. Any reply sets error code 0, then every
   * SubscriptionDetails block that holds a Status tag adds one CSSubscriptionInfo. The URL
   * contains "CheckSubscriptionValidity", so openHttpURLConnection gives it the 10-second read
   * timeout instead of 3 minutes. A parse error stops the loop silently and keeps the entries
   * added so far.
   */
  public static CSSubscriptionInfoResponse checkSubscriptionValidity(String deviceID, String jobID, String hash, int applicationType, int localisationCode, String version) {
    CSSubscriptionInfoResponse csSubscriptionInfoResponse = new CSSubscriptionInfoResponse();
	  String checkSubscriptionValidityEndpoint = CSMediator.CLOUDSERVERURL + "pox/"  + "CheckSubscriptionValidityV4" + "?DeviceID=" + deviceID + "&JobID=" + jobID + "&Hash=" + hash + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode + "&Version=" + version;

	   CSLogger.log("11111 55555555  CLOUDSERVERURL checkSubscriptionValidityEndpoint = "  + checkSubscriptionValidityEndpoint );
      
 
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(checkSubscriptionValidityEndpoint, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
		  
        CSLogger.log("2222 66666666666666666 createCloudConnectionV4 checkSubscriptionValidityEndpoint responseBufferString= "  +  responseBufferString);

		
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      // For any non-null string this is true, so every reply counts as a success even if it holds
      // no subscription blocks.
      if (responseBufferString != null && responseBufferString.length() >= 0) {
        csSubscriptionInfoResponse.setErrorCode(0);
        try {
          String startTag = "<SubscriptionDetails>";
          String endTag = "</SubscriptionDetails>";
          int indexOfStartStr = responseBufferString.indexOf(startTag);
          int indexOfEndStr = responseBufferString.indexOf(endTag);
          while (indexOfStartStr >= 0 && indexOfEndStr >= 0) {
            // The slice runs from the start tag up to, but not including, the end tag. The field
            // lookups therefore stay inside one block.
            String subscriptionInfoString = responseBufferString.substring(indexOfStartStr, indexOfEndStr);
            String statusString = getStringValue(subscriptionInfoString, "<Status>", "</Status>");
            if (statusString != null) {
              // A Status value that is not a number throws here. The outer catch ends parsing for
              // all later blocks.
              int status = Integer.parseInt(statusString);
              String serviceName = getStringValue(subscriptionInfoString, "<ServiceName>", "</ServiceName>");
              String serviceDescription = getStringValue(subscriptionInfoString, "<ServiceDescription>", "</ServiceDescription>");
              String expiryDate = getStringValue(subscriptionInfoString, "<ExpiryDate>", "</ExpiryDate>");
              String warningDate = getStringValue(subscriptionInfoString, "<WarningDate>", "</WarningDate>");
              String errorMessage = getStringValue(subscriptionInfoString, "<Message>", "</Message>");
              CSSubscriptionInfo si = new CSSubscriptionInfo(errorMessage);
              si.setStatus(status);
              si.setServiceName(serviceName);
              si.setServiceDescription(serviceDescription);
              si.setExpiryDate(expiryDate);
              si.setWarningDate(warningDate);
              csSubscriptionInfoResponse.setErrorCode(0);
              csSubscriptionInfoResponse.addSubscriptionInfo(si);
            }
            // Both searches restart just past the end tag that was used. For example, if a block
            // closes at 300, the 22-character end tag puts the next search at 322, so no block is
            // read twice.
            indexOfStartStr = responseBufferString.indexOf(startTag, endTag.length() + indexOfEndStr);
            indexOfEndStr = responseBufferString.indexOf(endTag, endTag.length() + indexOfEndStr);
          }
        } catch (Exception e) {
          //Do nothing
        }
      }
    }
    return csSubscriptionInfoResponse;
  }
 
  /**
   * Fetches the products on sale for serviceName. Only serviceName is URL encoded, since it may
   * contain spaces or symbols. The first Status in the reply becomes the error code and the first
   * Message becomes the error message, and the product list is parsed from the same text.
   */
  public static CSInAppPurchaseProductsResponse getInAppPurchaseProducts(String jobID, String hash, int applicationType, int localisationCode, String version, String serviceName) {
    CSInAppPurchaseProductsResponse csInAppPurchaseProductsResponse = new CSInAppPurchaseProductsResponse();
    String getInAppPurchaseProductsEndpoint = null;
    try {
      // Every Java platform must support UTF-8, so the catch below is not expected to run. If it
      // did, the null endpoint would make sendHTTPRequest fail and return null.
      getInAppPurchaseProductsEndpoint = CSMediator.CLOUDSERVERURL + "pox/GetInAppPurchaseProductsV4" + "?JobID=" + jobID + "&Hash=" + hash + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode + "&Version=" + version + "&ServiceName=" + URLEncoder.encode(serviceName, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      //Do nothing
    }
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(getInAppPurchaseProductsEndpoint, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer != null) {
      String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
      CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      if (responseBufferString != null && responseBufferString.length() >= 0) {
        try {
          String statusString = getStringValue(responseBufferString, "<Status>", "</Status>");
          if (statusString != null) {
            int status = Integer.parseInt(statusString);
            String errorMessage = getStringValue(responseBufferString, "<Message>", "</Message>");
            csInAppPurchaseProductsResponse.setErrorCode(status);
            csInAppPurchaseProductsResponse.setErrorMessage(errorMessage);
            csInAppPurchaseProductsResponse.setCSInAppPurchaseProductsInfoVector(getInAppPurchaseProductsVector(responseBufferString));
          }
        } catch (Exception e) {
          //Do nothing
        }
      }
    }
    return csInAppPurchaseProductsResponse;
  }
 
  /**
   * The product list arrives as escaped XML inside the reply, so &lt; and &gt; are turned back
   * into angle brackets to make its tags searchable. Each pass reads the first ProductID, Des,
   * Days and Price left in the text and then cuts the text just past the first "</ProductID>". A
   * product's fields must therefore appear before that cut point to be read with the right
   * product.
   */
  private static Vector<CSInAppPurchaseProductInfo> getInAppPurchaseProductsVector(String inAppPurchaseProductsString) {
    Vector<CSInAppPurchaseProductInfo> csInAppPurchaseProductsInfoVector = new Vector<CSInAppPurchaseProductInfo>();
    String startTag = "<Pages>";
    String endTag = "</ProductID>";
    String normalised = inAppPurchaseProductsString.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
    int indexOfStartStr = normalised.indexOf(startTag);
    int indexOfEndStr = normalised.indexOf(endTag);
    // The loop needs both a "<Pages>" tag and a "</ProductID>" to remain. A reply with products
    // but no Pages tag yields an empty vector.
    while (indexOfStartStr >= 0 && indexOfEndStr >= 0) {
      try {
        String productID = getStringValue(normalised, "<ProductID>", "</ProductID>");
        String productDescription = getStringValue(normalised, "<Des>", "</Des>");
        String days = getStringValue(normalised, "<Days>", "</Days>");
        String price = getStringValue(normalised, "<Price>", "</Price>");
        CSInAppPurchaseProductInfo pi = new CSInAppPurchaseProductInfo(days, price);
        pi.setProductID(productID);
        pi.setProductDescription(productDescription);
        csInAppPurchaseProductsInfoVector.add(pi);
        // Dropping everything up to and including the end tag moves the next pass's
        // first-occurrence lookups on to the following product.
        normalised = normalised.substring(endTag.length() + indexOfEndStr);
        indexOfStartStr = normalised.indexOf(startTag);
        indexOfEndStr = normalised.indexOf(endTag);
      } catch (Exception e) {
        //Do nothing
      }
    }
    return csInAppPurchaseProductsInfoVector;
  }
 
  /**
   * Posts the purchase receipt as an XML body to pox/SendTransactionReceiptV5 and reads the
   * returned subscriptions. The blocks are parsed the same way as in checkSubscriptionValidity.
   * The URL contains "SendTransactionReceipt", so the 10-second read timeout applies.
   */
  public static CSSubscriptionInfoResponse sendTransactionReceiptNew(String deviceID, String jobID, String hash, int applicationType, int localisationCode, String version, String receipt) {
    CSSubscriptionInfoResponse csSubscriptionInfoResponse = new CSSubscriptionInfoResponse();
    String url = CSMediator.CLOUDSERVERURL + "pox/SendTransactionReceiptV5";
    String requestParamsString = "DeviceID="+ deviceID + "&JobID=" + jobID+ "&Hash=" + hash + "&ApplicationType=" + applicationType + "&LocalisationCode=" + localisationCode + "&Version=" + version + "&Receipt=" + receipt;
    StringBuffer dataBuffer = new StringBuffer();
    dataBuffer.append("???");
    dataBuffer.append("<SendTransactionReceiptParametersV4 xmlns:i=\"http://www.w3.org/2001/XMLSchema");
    dataBuffer.append("-instance\" xmlns=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\">");
    dataBuffer.append("<JobID>" + jobID + "</JobID>");
    dataBuffer.append("<hash>" + hash + "</hash>");
    dataBuffer.append("<ApplicationType>" + applicationType + "</ApplicationType>");
    dataBuffer.append("<LocalisationCode>" + localisationCode + "</LocalisationCode>");
    dataBuffer.append("<Version>" + hash + "</Version>");
    dataBuffer.append("<Receipt>" + receipt + "</Receipt>");
    dataBuffer.append("</SendTransactionReceiptParametersV4>");
    try {
      // The body is copied into a pooled request buffer. If it is larger than the buffer,
      // arraycopy throws and the default response is returned.
      CSHttpBuffer requestCSHttpBuffer = CSPooledResources.getCloudRequestBuffer();
      byte[] dataBytes = dataBuffer.toString().getBytes();
      System.arraycopy(dataBytes, 0, requestCSHttpBuffer._data, 0, dataBytes.length);
      requestCSHttpBuffer._offset = 0;
      requestCSHttpBuffer._length = dataBytes.length;
      // The "REST" marker makes openHttpURLConnection send Content-Type application/xml with no
      // SOAPAction header.
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(url, requestCSHttpBuffer, "REST", "POST");
      if (responseCSHttpBuffer != null) {
        String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseBufferString != null && responseBufferString.length() >= 0) {
          // Code 0 is set as soon as a reply arrives, before any block is parsed.
          csSubscriptionInfoResponse.setErrorCode(0);
          String startTag = "<SubscriptionDetails>";
          String endTag = "</SubscriptionDetails>";
          int indexOfStartStr = responseBufferString.indexOf(startTag);
          int indexOfEndStr = responseBufferString.indexOf(endTag);
          while (indexOfStartStr >= 0 && indexOfEndStr >= 0) {
            String subscriptionInfoString = responseBufferString.substring(indexOfStartStr, indexOfEndStr);
            String statusString = getStringValue(subscriptionInfoString, "<Status>", "</Status>");
            if (statusString != null) {
              int status = Integer.parseInt(statusString);
              String serviceName = getStringValue(subscriptionInfoString, "<ServiceName>", "</ServiceName>");
              String serviceDescription = getStringValue(subscriptionInfoString, "<ServiceDescription>", "</ServiceDescription>");
              String expiryDate = getStringValue(subscriptionInfoString, "<ExpiryDate>", "</ExpiryDate>");
              String warningDate = getStringValue(subscriptionInfoString, "<WarningDate>", "</WarningDate>");
              String errorMessage = getStringValue(subscriptionInfoString, "<Message>", "</Message>");
              CSSubscriptionInfo si = new CSSubscriptionInfo(errorMessage);
              si.setStatus(status);
              si.setServiceName(serviceName);
              si.setServiceDescription(serviceDescription);
              si.setExpiryDate(expiryDate);
              si.setWarningDate(warningDate);
              csSubscriptionInfoResponse.setErrorCode(0);
              csSubscriptionInfoResponse.addSubscriptionInfo(si);
            }
            indexOfStartStr = responseBufferString.indexOf(startTag, endTag.length() + indexOfEndStr);
            indexOfEndStr = responseBufferString.indexOf(endTag, endTag.length() + indexOfEndStr);
          }
        }
      }
    } catch (Exception e) {
      //Do nothing
    }
    return csSubscriptionInfoResponse;
  }
 
  /**
   * Sends the receipt as a SOAP MTOM request (SendTransactionReceiptV4) with no binary part. A
   * non-zero b:Status is returned at once as the error code. Otherwise one CSSubscriptionInfo is
   * added with status 0, null service fields and the reply's expiry and warning dates.
   */
  public static CSSubscriptionInfoResponse sendTransactionReceipt(String deviceID, String jobID, String hash, int applicationType, int localisationCode, String version, String receipt) {
    CSSubscriptionInfoResponse csSubscriptionInfoResponse = new CSSubscriptionInfoResponse();
    String methodName = "http://tempuri.org/IConversionServiceInterface/SendTransactionReceiptV4";
    String soapRegion = "--uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
    StringBuffer soapEnvelopeStringBuffer = new StringBuffer();
    soapEnvelopeStringBuffer.append(soapRegion + "\r\n");
    soapEnvelopeStringBuffer.append("Content-ID: <" + "http://tempuri.org/0" + ">\r\n");
    soapEnvelopeStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
    soapEnvelopeStringBuffer.append("Content-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n");
    soapEnvelopeStringBuffer.append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" ");
    soapEnvelopeStringBuffer.append("xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
    soapEnvelopeStringBuffer.append("<s:Header>");
    soapEnvelopeStringBuffer.append("<a:Action s:mustUnderstand=\"1\">" + methodName + "</a:Action>");
    soapEnvelopeStringBuffer.append("<a:MessageID>urn:uuid:9e11ea2b-ebd1-4aa2-b696-9a434e03d43a</a:MessageID>");
    soapEnvelopeStringBuffer.append("<a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
    soapEnvelopeStringBuffer.append("</a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:To s:mustUnderstand=\"1\">" + CSMediator.CLOUDSERVERURL + "Mtom" + "</a:To>");
    soapEnvelopeStringBuffer.append("</s:Header>");
    soapEnvelopeStringBuffer.append("<s:Body>");
    soapEnvelopeStringBuffer.append("<SendTransactionReceiptV4 xmlns=\"http://tempuri.org/\">");
    soapEnvelopeStringBuffer.append("<SendTransactionReceiptObject xmlns:b=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
    soapEnvelopeStringBuffer.append("<b:ApplicationCode>" + applicationType + "</b:ApplicationCode>");
    soapEnvelopeStringBuffer.append("<b:DeviceID>" + deviceID + "</b:DeviceID>");
    soapEnvelopeStringBuffer.append("<b:JobID>" + jobID + "</b:JobID>");
    soapEnvelopeStringBuffer.append("<b:LocalisationCode>" + localisationCode + "</b:LocalisationCode>");
    soapEnvelopeStringBuffer.append("<b:Receipt>" + receipt + "</b:Receipt>");
    soapEnvelopeStringBuffer.append("<b:Version>" + version + "</b:Version>");
    soapEnvelopeStringBuffer.append("<b:hash>" + hash + "</b:hash>");
    soapEnvelopeStringBuffer.append("</SendTransactionReceiptObject>");
    soapEnvelopeStringBuffer.append("</SendTransactionReceiptV4>");
    soapEnvelopeStringBuffer.append("</s:Body>");
    soapEnvelopeStringBuffer.append("</s:Envelope>\r\n");
    // Like getDataMTOM, the body is only the SOAP part followed by the closing delimiter.
    soapEnvelopeStringBuffer.append(soapRegion + "--");
    try {
      CSHttpBuffer requestCSHttpBuffer = CSPooledResources.getCloudRequestBuffer();
      byte[] data = soapEnvelopeStringBuffer.toString().getBytes();
      System.arraycopy(data, 0, requestCSHttpBuffer._data, 0, data.length);
      requestCSHttpBuffer._offset = 0;
      requestCSHttpBuffer._length = data.length;
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "Mtom", requestCSHttpBuffer, methodName, "POST");
      if (responseCSHttpBuffer != null) {
        String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseBufferString != null && responseBufferString.length() >= 0) {
          // Starts at 0, so a reply without any b:Status tag is treated as a success and its dates
          // are still read.
          csSubscriptionInfoResponse.setErrorCode(0);
          String status = getStringValue(responseBufferString, "<b:Status>", "</b:Status>");
          if (status != null && status.length() >= 0) {
            int errorCode = Integer.parseInt(status);
            if (errorCode != 0) {
              String errorMessage = getStringValue(responseBufferString, "<b:Message>", "</b:Message>");
              csSubscriptionInfoResponse.setErrorCode(errorCode);
              return csSubscriptionInfoResponse;
            }
          }
          String expiryDate = getStringValue(responseBufferString, "<b:ExpiryDate>", "</b:ExpiryDate>");
          String warningDate = getStringValue(responseBufferString, "<b:WarningDate>", "</b:WarningDate>");
          CSSubscriptionInfo si  = new CSSubscriptionInfo();
          si.setStatus(0);
          si.setServiceName(null);
          si.setServiceDescription(null);
          si.setExpiryDate(expiryDate);
          si.setWarningDate(warningDate);
          csSubscriptionInfoResponse.addSubscriptionInfo(si);
        }
      }
    } catch (Exception e) {
      //Do nothing
    }
    return csSubscriptionInfoResponse;
  }
 
  /**
   * Sends the receipt through the SendTransactionReceipt action, which carries no job ID or hash.
   * The returned object carries only an error code: the non-zero b:Status on failure, or 0 once a
   * successful reply is parsed. No subscription entries are added. Without a reply, the code stays
   * at the object's default.
   */
  public static CSSubscriptionInfoResponse sendTransactionReceiptOld(int applicationType, int localisationCode, String version, String deviceID, String receipt) {
    CSSubscriptionInfoResponse csSubscriptionInfoResponse = new CSSubscriptionInfoResponse();
    String methodName = "http://tempuri.org/IConversionServiceInterface/SendTransactionReceipt";
    String soapRegion = "--uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5";
    StringBuffer soapEnvelopeStringBuffer = new StringBuffer();
    soapEnvelopeStringBuffer.append(soapRegion + "\r\n");
    soapEnvelopeStringBuffer.append("Content-ID: <" + "http://tempuri.org/0" + ">\r\n");
    soapEnvelopeStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
    soapEnvelopeStringBuffer.append("Content-Type: application/xop+xml;charset=utf-8;type=\"application/soap+xml\"\r\n\r\n");
    soapEnvelopeStringBuffer.append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" ");
    soapEnvelopeStringBuffer.append("xmlns:a=\"http://www.w3.org/2005/08/addressing\">");
    soapEnvelopeStringBuffer.append("<s:Header>");
    soapEnvelopeStringBuffer.append("<a:Action s:mustUnderstand=\"1\">" + methodName + "</a:Action>");
    soapEnvelopeStringBuffer.append("<a:MessageID>urn:uuid:9e11ea2b-ebd1-4aa2-b696-9a434e03d43a</a:MessageID>");
    soapEnvelopeStringBuffer.append("<a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
    soapEnvelopeStringBuffer.append("</a:ReplyTo>");
    soapEnvelopeStringBuffer.append("<a:To s:mustUnderstand=\"1\">" + CSMediator.CLOUDSERVERURL + "Mtom" + "</a:To>");
    soapEnvelopeStringBuffer.append("</s:Header>");
    soapEnvelopeStringBuffer.append("<s:Body>");
    soapEnvelopeStringBuffer.append("<SendTransactionReceipt xmlns=\"http://tempuri.org/\">");
    soapEnvelopeStringBuffer.append("<SendTransactionReceiptObject xmlns:b=\"http://schemas.datacontract.org/2004/07/CloudPrintService.DataContracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
    soapEnvelopeStringBuffer.append("<b:ApplicationCode>" + applicationType + "</b:ApplicationCode>");
    soapEnvelopeStringBuffer.append("<b:DeviceID>" + deviceID + "</b:DeviceID>");
    soapEnvelopeStringBuffer.append("<b:LocalisationCode>" + localisationCode + "</b:LocalisationCode>");
    soapEnvelopeStringBuffer.append("<b:Receipt>" + receipt + "</b:Receipt>");
    soapEnvelopeStringBuffer.append("<b:Version>" + version + "</b:Version>");
    soapEnvelopeStringBuffer.append("</SendTransactionReceiptObject>");
    soapEnvelopeStringBuffer.append("</SendTransactionReceipt>");
    soapEnvelopeStringBuffer.append("</s:Body>");
    soapEnvelopeStringBuffer.append("</s:Envelope>\r\n");
    soapEnvelopeStringBuffer.append(soapRegion + "--");
    try {
      CSHttpBuffer requestCSHttpBuffer = CSPooledResources.getCloudRequestBuffer();
      byte[] data = soapEnvelopeStringBuffer.toString().getBytes();
      System.arraycopy(data, 0, requestCSHttpBuffer._data, 0, data.length);
      requestCSHttpBuffer._offset = 0;
      requestCSHttpBuffer._length = data.length;
      CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "Mtom", requestCSHttpBuffer, methodName, "POST");
      if (responseCSHttpBuffer != null) {
        String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
        CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
        if (responseBufferString != null && responseBufferString.length() >= 0) {
          String status = getStringValue(responseBufferString, "<b:Status>", "</b:Status>");
          if (status != null && status.length() >= 0) {
            int errorCode = Integer.parseInt(status);
            if (errorCode != 0) {
              String errorMessage = getStringValue(responseBufferString, "<b:Message>", "</b:Message>");
              csSubscriptionInfoResponse.setErrorCode(errorCode);
              return csSubscriptionInfoResponse;
            }
          }
          csSubscriptionInfoResponse.setErrorCode(0);
          String expiryDate = getStringValue(responseBufferString, "<b:ExpiryDate>", "</b:ExpiryDate>");
          String warningDate = getStringValue(responseBufferString, "<b:WarningDate>", "</b:WarningDate>");
          String pagesString = getStringValue(responseBufferString, "<b:Pages>", "</b:Pages>");
          if (pagesString != null) {
            int pages = Integer.parseInt(pagesString);
          }
        }
      }
    } catch (Exception e) {
      //Do nothing
    }
    return csSubscriptionInfoResponse;
  }
 
  /**
   * Reads this device's GCP registration from the server. It returns null when there is no reply,
   * no a:ReturnValue tag, or a parse failure. Otherwise every field is filled from the first
   * matching tag, and fields whose tag is absent are null.
   */
  public static GCPRegistrationData getGCPRegistrationData(String jobID, String hash, String deviceID) {
    GCPRegistrationData gcpRegistrationData = null;
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/GetGCPRegistrationV4?JobID=" + jobID + "&Hash=" + hash + "&DeviceID=" + deviceID, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer == null) return gcpRegistrationData;
   
    String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
    CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
    if (responseBufferString == null || responseBufferString.length() < 0) return gcpRegistrationData;
   
    try {
      String returnValueStr = getStringValue(responseBufferString, "<a:ReturnValue>", "</a:ReturnValue>");
      if (returnValueStr != null) {
        gcpRegistrationData = new GCPRegistrationData();
        // status is set first, so a ReturnValue that is not a number makes the method return null
        // rather than a half-filled object.
        gcpRegistrationData.status = Integer.parseInt(returnValueStr);
        gcpRegistrationData._C2DMRegId   = getStringValue(responseBufferString, "<a:C2DMRegistrationId>", "</a:C2DMRegistrationId>");
        gcpRegistrationData._deviceId    = getStringValue(responseBufferString, "<a:DeviceId>", "</a:DeviceId>");
        gcpRegistrationData._printerId   = getStringValue(responseBufferString, "<a:GCPPrinterId>", "</a:GCPPrinterId>");
        gcpRegistrationData._printerName = getStringValue(responseBufferString, "<a:GCPPrinterName>", "</a:GCPPrinterName>");
        gcpRegistrationData._proxyId     = getStringValue(responseBufferString, "<a:GCPProxyId>", "</a:GCPProxyId>");
        gcpRegistrationData._sharedAccount = getStringValue(responseBufferString, "<a:GCPSharedAccount>", "</a:GCPSharedAccount>");
      }
    } catch (Exception e) {
      return null;
    }
   
    return gcpRegistrationData;
  }
  /**
   * Sends a GCP registration to the server and returns the integer ReturnValue, or 100 on any
   * failure. Each field is put into the query string without encoding, so a null field is sent as
   * the text "null". A null gcpRegistrationData throws NullPointerException while the URL is being
   * built.
   */
  public static int registerGCP(String jobID, String hash, GCPRegistrationData gcpRegistrationData, String version, int appType) {
	int returnValue = 100;
	CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/RegisterGCPV4?JobID=" + jobID + "&Hash=" + hash + 
			                                                "&RegisterID=" + gcpRegistrationData._C2DMRegId + 
			                                                "&PrinterID=" + gcpRegistrationData._printerId +
			                                                "&PrinterName=" + gcpRegistrationData._printerName +
			                                                "&ProxyID=" + gcpRegistrationData._proxyId +
			                                                "&DeviceID=" + gcpRegistrationData._deviceId + 
			                                                "&SharedAccount=" + gcpRegistrationData._sharedAccount +
                                                            "&Version=" + version + "&ApplicationType=" + appType, null, null, "GET");//don't care about methodName repalce with null value
    if (responseCSHttpBuffer == null) return returnValue;
   
    String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
    CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
    if (responseBufferString == null || responseBufferString.length() < 0) return returnValue;
   
    try {
      String returnValueStr = getStringValue(responseBufferString, "<a:ReturnValue>", "</a:ReturnValue>");
      // A missing tag gives parseInt(null), which throws NumberFormatException, so the result
      // stays 100.
      returnValue = Integer.parseInt(returnValueStr);
    } catch (Exception e) {
      //Do Nothing
    }   
    return returnValue;
  }
 
  /**
   * Removes this device's GCP registration and returns the integer ReturnValue, or 100 if there is
   * no reply or the value cannot be parsed.
   */
  public static int unregisterGCP(String jobID, String hash, String deviceID) {
    int returnValue = 100;
    CSHttpBuffer responseCSHttpBuffer = sendHTTPRequest(CSMediator.CLOUDSERVERURL + "pox/UnRegisterGCPV4?JobID=" + jobID + "&Hash=" + hash + "&DeviceID=" + deviceID, null, null, "GET");//don't care about methodName replace with null value
    if (responseCSHttpBuffer == null) return returnValue;
   
    String responseBufferString = new String(responseCSHttpBuffer._data, responseCSHttpBuffer._offset, responseCSHttpBuffer._length);
    CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
    if (responseBufferString == null || responseBufferString.length() < 0) return returnValue;
   
    try {
      String returnValueStr = getStringValue(responseBufferString, "<a:ReturnValue>", "</a:ReturnValue>");
      returnValue = Integer.parseInt(returnValueStr);
    } catch (Exception e) {
      //Do Nothing
    }   
    return returnValue;
  }
 
 
  // convert InputStream to String
	private static String gcpConvertStreamToString(InputStream is) {
		// Reads the stream line by line with the default charset and adds "\n" after each line, so
		// CRLF endings become LF and non-empty text always ends in a newline. The stream is closed
		// in finally. A read error returns what was read up to that point.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	// http post request with form parameters
	public static String gcpPost(String url, ArrayList<NameValuePair> params,
			ArrayList<NameValuePair> headers) throws Exception {
		// Adds each header and, only when params is non-empty, a UTF-8 form-encoded body. Null
		// lists throw NullPointerException. The result is whatever gcpExecuteRequest returns.
		HttpPost request = new HttpPost(url); // Create HTTP Post

		// Add all headers
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		if (!params.isEmpty()) {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}

		return gcpExecuteRequest(request, url);
	}

	// http post request
	public static String gcpPost(String url, String postData,
			ArrayList<NameValuePair> headers) throws Exception {
		// Same as the form version, except that postData is sent as it is, using the library's
		// default content type and charset for StringEntity. An empty string sends no body, and a
		// null one throws.
		HttpPost request = new HttpPost(url); // Create HTTP Post

		// Add all headers
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		// Set post entity
		if (postData.length() != 0) {
			request.setEntity(new StringEntity(postData));

		}
		return gcpExecuteRequest(request, url);
	}

	// execute http request
	private static String gcpExecuteRequest(HttpUriRequest request, String url) {
		// Runs one request on a new DefaultHttpClient with 30-second connect and read timeouts,
		// and shuts its connection manager down on every path. It returns the body text, or ""
		// when there is no entity or a ClientProtocolException occurs. For IOException and other
		// errors it returns the exception message instead, so callers get error text in place of a
		// body.
		String response = "";

		// Set timeout
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000); // 30 sec
		HttpConnectionParams.setSoTimeout(httpParams, 30000); // 30 sec

		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				response = gcpConvertStreamToString(instream);
				instream.close();
			}
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			response = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			client.getConnectionManager().shutdown();
			response = e.getMessage();
			e.printStackTrace();
		}
		return response;
	}

	// http get request
	public static String gcpGet(String url, ArrayList<NameValuePair> params,
			ArrayList<NameValuePair> headers) throws Exception {
		// Builds the query string: each value is URL encoded in UTF-8 and names are left as they
		// are. The length check tells whether anything already follows the "?". For example, a=1
		// and b="x y" give "?a=1&b=x+y", and an empty list adds nothing to the URL.
		String combinedParams = "";
		if (!params.isEmpty()) {
			combinedParams += "?";
			for (NameValuePair p : params) {
				String paramString = p.getName() + "="
						+ URLEncoder.encode(p.getValue(), "UTF-8");
				if (combinedParams.length() > 1) {
					combinedParams += "&" + paramString;
				} else {
					combinedParams += paramString;
				}
			}
		}

		HttpGet request = new HttpGet(url + combinedParams);

		// Add headers
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}
		return gcpExecuteRequest(request, url);
	}

	/**
	 * Sends one request and returns the reply in a pooled buffer with _offset 0 and _length equal
	 * to the bytes read. The caller owns that buffer and must release it. It returns null on any
	 * exception, including the IOException that getInputStream throws for an error status. A POST
	 * body is sent only when the buffer holds at least one byte.
	 */
	public static CSHttpBuffer sendHTTPRequest(String serverURL, CSHttpBuffer requestCSHttpBuffer, String methodName, String httpRequestMethod) {
    HttpURLConnection httpURLConnection = null;
    InputStream inputStream = null;
   CSHttpBuffer responseCSHttpBuffer = null;
    try {
      httpURLConnection = openHttpURLConnection(serverURL, methodName, httpRequestMethod);
      
      // Send the request message to the server
      if (httpRequestMethod.equals("POST") && requestCSHttpBuffer != null && requestCSHttpBuffer._length > 0) {
        // Fixed-length streaming sends a Content-Length of exactly _length and streams the bytes
        // without buffering them, instead of using chunked encoding.
        httpURLConnection.setFixedLengthStreamingMode(requestCSHttpBuffer._length);
        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(requestCSHttpBuffer._data, requestCSHttpBuffer._offset, requestCSHttpBuffer._length);
        outputStream.flush();
        outputStream.close();
      }

      // Read the response message from cloud server
      inputStream = httpURLConnection.getInputStream();
      // The buffer is taken only after the request has been sent, so a failure while connecting or
      // writing never borrows one.
      responseCSHttpBuffer = CSPooledResources.getCloudResponseBuffer();
      // At most 50176 bytes of a reply are read, and any bytes beyond that are left unread. The
      // pooled response buffer must hold at least this many bytes, or read throws and null is
      // returned.
      int bytesToRead = 50176;
      int offset = 0;
      int bytesRead;
      // The loop ends at end of stream (read returns -1) or once the limit is used up. At that
      // point read is called with length 0, which returns 0. For example, reads of 30000 and then
      // 20176 bytes fill the limit, the next call returns 0, and _length becomes 50176.
      while ((bytesRead = inputStream.read(responseCSHttpBuffer._data, offset, bytesToRead)) > 0 && bytesToRead > 0) {
        offset+=bytesRead;
        bytesToRead-=bytesRead;
      }
      responseCSHttpBuffer._offset = 0;
      responseCSHttpBuffer._length = offset;
      
    } catch (Exception e) {
      e.printStackTrace();
      // A buffer borrowed before the failure goes back to the pool, so an error never leaks a
      // pooled buffer.
      if (responseCSHttpBuffer != null) CSPooledResources.releaseCloudResponseBuffer(responseCSHttpBuffer);
      responseCSHttpBuffer = null;
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (httpURLConnection != null) httpURLConnection.disconnect();
      } catch (Exception e1)   {
        // Do nothing
      }
    }
    return responseCSHttpBuffer;
  }
 
  //Called by sendHTTPRequest
  private static HttpURLConnection openHttpURLConnection(String url, String methodName, String httpRequestMethod) throws NoSuchAlgorithmException, KeyManagementException, MalformedURLException, IOException {
    // On first use, installs a TLS socket factory as the default for all HttpsURLConnections. It
    // is built from an SSLContext initialised with the platform's default key and trust managers.
    // The cast to HttpsURLConnection below means only https URLs work: an http URL throws
    // ClassCastException, which sendHTTPRequest turns into null.
    if (!_defaultSSLSocketFactorySet) {
    	SSLContext sslContext = SSLContext.getInstance("TLS");
	    sslContext.init(null, null, new SecureRandom());
    	HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    	_defaultSSLSocketFactorySet = true;
    }    
    HttpURLConnection httpURLConnection = (HttpsURLConnection) new URL(url).openConnection();
    httpURLConnection.setUseCaches(false);
    // Connecting must finish within one second, so a slow network fails fast and the caller gets
    // null.
    httpURLConnection.setConnectTimeout(1000); // 1 sec
    // Subscription and receipt calls use a shorter read timeout
    if (url.indexOf("CheckSubscriptionValidity") == -1 && url.indexOf("SendTransactionReceipt") == -1) {
      // Other calls, such as conversion and page downloads, may wait up to three minutes for reply
      // data.
      httpURLConnection.setReadTimeout(180000); // 3 mins
    } else {
      httpURLConnection.setReadTimeout(10000); // 10 sec
    }
    httpURLConnection.setRequestProperty("MIME-Version", "1.0");
    httpURLConnection.setRequestMethod(httpRequestMethod);
    if (httpRequestMethod == "POST") {
      httpURLConnection.setDoOutput(true);
    }
   
    // GET calls pass null and get no Content-Type. "REST" marks a plain XML body. Any other value
    // is a SOAP action for an MTOM body, and the boundary and start id in this header must match
    // the text that the envelope builders write.
    if (methodName != null) {
      if (methodName.equals("REST")) {
        httpURLConnection.setRequestProperty("Content-Type", "application/xml");
      } else {
        httpURLConnection.setRequestProperty("SOAPAction", methodName);
        httpURLConnection.setRequestProperty("Content-Type", "multipart/related; type=\"application/xop+xml\";start=\"<http://tempuri.org/0>\";boundary=\"uuid:8aa8ef9a-9f2a-4059-a1d2-44f5fd454801+id=5\";start-info=\"application/soap+xml\"");
      }
    }
    return httpURLConnection;
  }

  /**
   * Returns the text between the first startString and the first endString, or null when the start
   * is missing or the first end does not come after it. When the start is not found as given, both
   * tags are retried in lower case, so "<ReturnValue>" also matches "<returnvalue>". Only the
   * first occurrence is ever returned, and a null source throws.
   */
  public static String getStringValue(String source, String startString, String endString) {
    String returnValue = null;
    int startIndex = source.indexOf(startString);
    int endIndex = source.indexOf(endString);
    if (startIndex == -1) {
      startString = startString.toLowerCase();
      endString = endString.toLowerCase();
      startIndex = source.indexOf(startString);
      endIndex = source.indexOf(endString);
    }
    // endIndex is the first end tag anywhere in the source. An end tag that appears before the
    // start tag therefore gives null, even if a matching end tag follows later.
    if (startIndex >= 0 && endIndex > startIndex) {
      returnValue = source.substring(startIndex + startString.length(), endIndex);
    }
    return returnValue;
  }
  
   /**
    * Makes the Hash request parameter from the server's nounce. It hashes a fixed prefix followed
    * by the nounce with getMD5String, so the same nounce always gives the same hash. A null nounce
    * is hashed as the text "null".
    */
   public static String getHash(String nounce) throws NoSuchAlgorithmException {
    String hash = getMD5String("CLOUD_SECRET_PLACEHOLDER" + nounce);
    return hash;
  }
 
  // MD5 hex string of the input, returned reversed
  private static final String getMD5String(String input) throws NoSuchAlgorithmException {
    // Computes MD5 over the input's default-charset bytes, which gives 16 bytes and therefore 32
    // lowercase hex digits. The hex string is reversed before it is returned.
    MessageDigest digest = MessageDigest.getInstance("MD5");
    digest.update(input.getBytes());
    byte[] messageDigest = digest.digest();
    StringBuffer md5StringBuffer = new StringBuffer();
    for (int i=0; i<messageDigest.length; i++) {
      // Masking with 0xFF turns the signed byte into 0 to 255. For example, byte -1 becomes 255,
      // which is "ff".
      String hex = Integer.toHexString(0xFF & messageDigest[i]);
      // Pads single-digit values so every byte contributes exactly two characters. For example, 10
      // gives "a", which becomes "0a".
      while (hex.length() < 2) {
        hex = "0" + hex;
      }
      md5StringBuffer.append(hex);
    }
    // Reverses the whole hex string character by character, not byte by byte. For example, "0aff"
    // becomes "ffa0", and the server must apply the same step to compare hashes.
    return md5StringBuffer.reverse().toString();
  }



}
