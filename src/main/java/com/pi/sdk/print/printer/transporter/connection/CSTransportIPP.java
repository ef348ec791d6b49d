/*
 * Sends a print job to a printer as an HTTP POST on port 631 through a CSHTTPConnection, putting a
 * binary request header built as chars in front of the document bytes. setJobDetails fills fixed
 * operation and job attribute tables, and createIPPHeader encodes the version, the operation, a
 * request id and those tables through getObjectsAndValues. sendJobWithData posts the header and
 * the data in chunks, then checks the reply with parseResponse, which records attributes into
 * respDictionary through getPair. CSPrintDevice.startJob calls setJobDetails before the first
 * send, so the tables are filled by then, and every send failure reaches the caller as
 * CSTCPReadWriteException.
 */
package com.pi.sdk.print.printer.transporter.connection;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSHTTPConnectionException;
import com.pi.sdk.print.common.exception.CSTCPReadWriteException;
import com.pi.sdk.print.common.utils.CSPrintSDKUtils;
import com.pi.sdk.print.printer.transporter.CSTransporter;
import com.pi.sdk.print.printer.transporter.connection.http.CSHTTPConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class CSTransportIPP implements CSTransporter {
  private CSHTTPConnection _csHTTPConnection;
  
  private static final char majorVersion = 0x01;
  private static final char minorVersion = 0x01;
  private static final int operation = 0x0002;
  /**
   * This counter is static, so all instances share it; each createIPPHeader call uses the current
   * value and then increments it, giving 1, 2, 3 across successive sends.
   */
  private static long opId = 1;
  private String _ipAddress;
  
  /**
   * Each key is a one-char tag followed by the attribute name; getObjectsAndValues writes the
   * first char as the tag and the rest as the name.
   */
  Hashtable<String, String> headerCmds = new Hashtable<String, String>();
  Hashtable<String, String> jobCmds = new Hashtable<String, String>();
  Hashtable<String, String> respDictionary = new Hashtable<String, String>();
  
  public CSTransportIPP(String _printerIPAddress) {
    _ipAddress = _printerIPAddress;
    _csHTTPConnection =
        new CSHTTPConnection(_printerIPAddress, 631);
  }
  
  /**
   * The passed job details are not read, and the same fixed values are stored on every call; since
   * put replaces existing keys, repeated calls leave each table the same size.
   */
  @Override
  public void setJobDetails(CSJobDetails _jobdetails) {
    String tempString;
    
    // The printer URI uses the same address and port as the HTTP connection built in the
    // constructor.
    tempString = "http://" + _ipAddress + ":631/ipp";
    headerCmds.put("Gattributes-charset", "utf-8");
    headerCmds.put("Hattributes-natural-language", "en-us");
    headerCmds.put("Eprinter-uri", tempString);
    headerCmds.put("Brequesting-user-name",
        "BlackBerry-mobile-user");
    headerCmds.put("Bjob-name",
        "Acme-BlackBerry-Print-SDK");
    
    // This uses the "<length>(<number>" form that getObjectsAndValues reads: length 4, value 1, so
    // copies is written as a 4-byte number.
    tempString = "4(1";
    jobCmds.put("!copies", tempString);
    jobCmds.put("Dmedia", "Letter");
    jobCmds.put("Dsides", "two-sided-long-edge");
  }

  @Override
  public byte cacheUntil() {
    // CSPrintDevice passes this value to its renderer's cacheTill when it is constructed; the
    // socket transporter returns 0 here instead.
    return 2;
  }

  @Override
  public void closeConnection() {
    _csHTTPConnection.close();
  }

  @Override
  public boolean isConnected() {
    return _csHTTPConnection.isConnected();
  }

  /**
   * Sending from a file does nothing for this transporter; CSPrintDevice's tryDataSend only ever
   * calls sendJobWithData.
   */
  @Override
  public void sendJobFromFile(String _filePath) {
    // Do nothing.
  }

  @Override
  public void sendJobWithData(byte[] _data) throws CSTCPReadWriteException {
    // The outer catch turns every exception raised below, including the IOExceptions for no
    // connection and bad replies, into CSTCPReadWriteException carrying the original message.
    try {
      StringBuffer ippPortion = createIPPHeader();
      // Content-Length counts the header chars plus the data bytes, so the header is built before
      // anything is written.
      int totalSize = _data.length + ippPortion.length();
      if(_csHTTPConnection == null ||
              !_csHTTPConnection.isConnected()) {
        throw new IOException("not connected");
      }

      try {
        _csHTTPConnection.getConnection().setRequestMethod("POST");
        _csHTTPConnection.getConnection().setRequestProperty(
                "Content-Type", "application/ipp");
        _csHTTPConnection.getConnection().setRequestProperty(
                "User-Agent", "Acme's BlackBerry Print SDK");
        _csHTTPConnection.getConnection().setRequestProperty(
                "Host", _ipAddress);
        _csHTTPConnection.getConnection().setRequestProperty(
                "Content-Length", String.valueOf(totalSize));
        _csHTTPConnection.getConnection().setRequestProperty(
                "Connection", "Keep-Alive");
        _csHTTPConnection.getConnection().setRequestProperty(
                "Cache-Control", "no-cache");
        _csHTTPConnection.getConnection().setRequestProperty(
                "Expect", "100-continue");

        _csHTTPConnection.writeData(ippPortion.toString());
        // Each call writes at most 48128 bytes: 100000 bytes go out as 48128, 48128 and 3744, and
        // the loop stops once the total reaches the array length; an empty array sends only the
        // header.
        for(int totalWrittenSize = 0; totalWrittenSize < _data.length;) {
          int bytesToWrite = 48128;
          if((_data.length - totalWrittenSize) < 48128) {
            bytesToWrite = (_data.length - totalWrittenSize);
          }
          _csHTTPConnection.writeData(_data, totalWrittenSize, bytesToWrite);
          totalWrittenSize += bytesToWrite;
        }

        StringBuffer response = _csHTTPConnection.readResponse();
        // No response means an HTTP error status or a failed read.
        if(response == null) {
          throw new IOException("No response");
        } else {
          //parse it and check status
          int resp = parseResponse(response.toString());
          if(resp != 0) {
            // This is invalid response.
            throw new IOException("Invalid Response String:" +
                response.toString());
          }
        }
      } catch(IOException e) {
        e.printStackTrace();
        throw e;
      }

    } catch (Exception e) {
      // Every failure reaches CSPrintDevice, which frees the data and passes the error on.
      e.printStackTrace();
      throw new CSTCPReadWriteException("Method: CSTransportIPP#sendJobWithData " + e.getMessage());
    }
  }

  /**
   * The prefix is built in this order: the major and minor version chars, the operation through
   * intToCharArray, the request id through longToCharArray, the operation-group marker, both
   * attribute tables, then the end marker.
   */
  private StringBuffer createIPPHeader() {
    StringBuffer retData = new StringBuffer();
    //Major version
    retData.append(majorVersion);
    //Minor version
    retData.append(minorVersion);
    //Operation
    char[] tempBytes = CSPrintSDKUtils.intToCharArray(operation);
    retData.append(tempBytes);

    //Operation ID
    tempBytes = CSPrintSDKUtils.longToCharArray(opId++);
    retData.append(new String(tempBytes));

    //Append a new group to indicate An operation attributes group
    char opGroup = 0x01;
    retData.append(opGroup);

    //Operation attributes.
    getObjectsAndValues(retData, headerCmds);

    //Job attributes.
    getObjectsAndValues(retData, jobCmds);

    //End of attributes.
    char end = 0x03;
    retData.append(end);

    return retData;
  }
  
  @Override
  public void startConnection()
      throws CSHTTPConnectionException {
    _csHTTPConnection.openConnection();
  }
  
  private void getObjectsAndValues(StringBuffer _retData,
      Hashtable<String, String> _commands) {
    String keyString, valString;
    char[] tempArray;
    int i;
    
    // Hashtable keys come out in hash order, so charset and natural language are moved to the front.
    ArrayList<String> keyList = Collections.list(_commands.keys());
    String[] leading = {"Gattributes-charset", "Hattributes-natural-language"};
    // Walking the leading list backwards and inserting each key found at index 0 puts natural
    // language at the front first, then charset in front of it, so charset ends up first; tables
    // holding neither key, such as jobCmds, keep their order.
    for(int k = leading.length - 1; k >= 0; k--) {
      if(keyList.remove(leading[k])) {
        keyList.add(0, leading[k]);
      }
    }
    Enumeration<String> enCmd = Collections.enumeration(keyList);
    while(enCmd.hasMoreElements()) {
      keyString = enCmd.nextElement();
      
      i = keyString.length();
      // Tag First - 1 byte
      _retData.append(keyString.charAt(0));
      // Name Length - 2 bytes
      tempArray = CSPrintSDKUtils.intToCharArray(i - 1);
      _retData.append(tempArray);
      // Name - Chars without the command
      _retData.append(keyString.substring(1));
      
      /*
       * This is the value field.
       */
      valString = _commands.get(keyString);
      // Values of the form "<length>(<number>" are numeric.
      int index = valString.indexOf("(");
      // For "4(1" the index is 1, so len is 4 and strValue is "1", and the 4-byte case appends 1
      // through longToCharArray; a value without "(", such as "utf-8", goes to the string branch
      // as length 5 followed by its five chars.
      if(index != -1) {
        String strLength = valString.substring(0, index);
        int len = Integer.parseInt(strLength);
        // Length of value - 2 bytes
        tempArray = CSPrintSDKUtils.intToCharArray(len);
        _retData.append(tempArray);
        String strValue = valString.substring(index + 1, valString.length());
        
        switch(len) {
          case 1: {
            // 1 byte value.
            char charValue = (char) Integer.parseInt(strValue);
            _retData.append(charValue);
          }
            break;
            
          case 2: {
            // 2 byte value.
            int intValue = Integer.parseInt(strValue);
            tempArray = CSPrintSDKUtils.intToCharArray(intValue);
            _retData.append(tempArray);
          }
            break;
            
          case 4: {
            // 4 byte value.
            long longValue = Long.parseLong(strValue);
            tempArray = CSPrintSDKUtils.longToCharArray(longValue);
            _retData.append(tempArray);
          }
            break;

          default:
            // Do nothing.
            break;
        }
      }
      else {
        // String value.
        int valLength = valString.length();
        // Value Length - 2 bytes.
        _retData.append(CSPrintSDKUtils.intToCharArray(valLength));
        // Value - String
        _retData.append(valString);
      }
    }
  }

  /**
   * sendJobWithData treats any result other than 0 as an invalid reply; the reply text comes from
   * readResponse and is read here char by char.
   */
  private int parseResponse(String _respData) {
    int result = -1;
    char[] rData = _respData.toCharArray();
    int offset = 0;

    char firstChar = rData[offset];
    if(firstChar == 0x01) {
      firstChar = rData[offset + 1];
      offset++;

      if(firstChar != 0x01) {
        return result;
      }

      int intValue = CSPrintSDKUtils.charArrayToInt(rData, offset);
      offset += 2;

      if(intValue <= 0x00FF) {
        // Six more chars are skipped before the scan; at each listed tag char, getPair gets that
        // offset and the scan resumes one past the offset it returns, while any other char moves
        // on by one, and the result becomes 0 whatever the scan found.
        for(int i = 0; i < 6; i++) {
          //skip fixed number of header bytes
          offset += 1;
        }

        while(offset < _respData.length()) {
          char cptr = rData[offset];
          switch(cptr) {
          case '!'://Integer
          case '#'://Enumeration
          case 'D'://Keyword
          case 'E'://URI
          case 'G'://Charset
          case 'H'://Natural Language
          {
            offset = getPair(rData, offset) + 1;
          } break;

          default:
          {
             offset++;
          } break;
          }
        }

        result = 0;
      }
    }

    // The result is 0 only when the version is 1.1 and the status code is in the successful range;
    // anything else gives -1.
    return result;
  }

  /**
   * Reads a two-char key length, the key, a two-char value length and the value, stores the pair
   * in respDictionary (replacing any earlier entry for that key) and returns the offset just past
   * the value. Numeric values of length 2 are converted with charArrayToInt, other numeric values
   * with charArrayToLong, and both are stored as decimal text.
   */
  private int getPair(char[] _response, int _offset) {
    int keyLength = CSPrintSDKUtils.charArrayToInt(_response, _offset);
    _offset += 2;
    String keyString = CSPrintSDKUtils.readChars(_response,
            _offset, keyLength);
    _offset += keyLength;

    int valLength = CSPrintSDKUtils.charArrayToInt(_response, _offset);
    _offset += 2;
    String valString = CSPrintSDKUtils.readChars(_response,
                              _offset, valLength);

    //check for a number
    boolean bIsNum = CSPrintSDKUtils.isNumeric(valString);
    if(bIsNum) {
      if(valLength == 2) {
        int num16 = CSPrintSDKUtils.charArrayToInt(
                        valString.toCharArray(), -1);
        respDictionary.put(keyString, Integer.toString(num16));
      }
      else
      {
        long num32 = CSPrintSDKUtils.charArrayToLong
                                      (valString.toCharArray(), -1);
        respDictionary.put(keyString, Long.toString(num32));
      }
    }
    else
    {
      respDictionary.put(keyString, valString);
    }

    _offset += valLength;
    return _offset;
  }

  /**
   * Writes the first fileSize bytes of _data to _filePath, replacing any earlier contents; open
   * and write failures are swallowed, so the caller gets no sign of them, and the stream is closed
   * in finally whenever it was opened.
   */
  public void writeToFile(String _filePath, byte[] _data, int fileSize)
  {
    FileOutputStream fos = null;
    File file = new File(_filePath);

    try
    {
      fos = new FileOutputStream(file);
      fos.write(_data, 0, fileSize);
    }catch(FileNotFoundException ffne){
    }
    catch(IOException iox){
    }
    finally
    {
      if(fos != null)
      {
        try
        {
          fos.close();
        }catch(IOException iox){
        }
      }
    }
  }
}
