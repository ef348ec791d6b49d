package com.pi.sdk.print.printer.transporter.connection.http;

import com.pi.sdk.print.common.exception.CSHTTPConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  @memo  			CSHTTPConnection.java:
 *  @description 	This class is used establish and maintain the http connection with the printer.
 */


public class CSHTTPConnection
{

	/**
	 * Built once by the constructor and never changed, so every openConnection() targets the same
	 * printer.
	 */
	private String 					_httpURL;
	private HttpURLConnection 		_httpURLConnection;
	private InputStream 			_inputStream;
	private OutputStream 			_outputStream;

	/*
	 * Constructor, builds the IPP URL of the target printer.
	 *
	 * @param _printerIP
	 *            contains address of target printer.
	 * @param _pipeName
	 *            contains port of target printer e.g port 631.
	 */
	public CSHTTPConnection(String _printerIP, int _pipeName)
	{
		// The address and port are joined without checks; port 631 gives a URL ending in
		// ":631/ipp".
		_httpURL = "http://" + _printerIP + ":" + _pipeName + "/ipp";
	}

	/*
	 * Get the http connection instance.
	 * @return http connection
	 */
	public HttpURLConnection getConnection() {
        return _httpURLConnection;
    }

    /*
	 * Establish the connection with target printer.
	 * @throws CSHTTPConnectionException.
	 */
    public void openConnection() throws CSHTTPConnectionException {
        try {
            URL connectURL = new URL(_httpURL);
            // openConnection() only creates the object; the TCP connect happens later at
            // getOutputStream() or getResponseCode().
            _httpURLConnection = (HttpURLConnection) connectURL.openConnection();
            // A connect attempt gives up after 10000 ms, that is 10 seconds.
            _httpURLConnection.setConnectTimeout(10000);
        } catch (IOException exception) {
            exception.getClass().getName();
            // Clearing the fields makes isConnected() return false after a failed open.
            _httpURLConnection = null;
            _inputStream = null;
            _outputStream = null;
            throw new CSHTTPConnectionException("Method: CSHTTPConnection#openConnection" + exception.getMessage());
        }
    }

    public void writeData(String _outData) {
        try {

            // Must be set before getOutputStream(), which otherwise throws; the byte[] overload
            // relies on it already being set.
            _httpURLConnection.setDoOutput(true);
            if (_outputStream == null) {
                _outputStream = _httpURLConnection.getOutputStream();
            }
            // Encoded with the platform default charset.
            byte[] data = _outData.getBytes();
            _outputStream.write(data, 0, data.length);
            _outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Method: CSHTTPConnection#writeData " + e.getMessage(), e);
        }
    }

    /*
	 * Writes data to target printer.
	 * @param _outData output data that will be written to printer.
	 */
	public void writeData(byte[] _outData, int offset, int length) {
		try {
			// Does not call setDoOutput(true); use the String overload first or set it through
			// getConnection(). An IOException is rethrown as a RuntimeException.
			if (_outputStream == null) {
				_outputStream = _httpURLConnection.getOutputStream();
			}
			_outputStream.write(_outData, offset, length);
			_outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Method: CSHTTPConnection#writeData " + e.getMessage(), e);
		}
	}

    /*
	 * Read data from input stream of connection.
	 * @return http response.
	 */
    public StringBuffer readResponse() {
        int rc;
        StringBuffer responseString = null;
        try {
            // This completes the request; no further writes are possible on this connection
            // afterwards.
            rc = _httpURLConnection.getResponseCode();
            if (rc != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 makes the method return null, because the buffer is
                // not yet created.
                throw new IOException("HTTP response code: " + rc);
            }
            if (_inputStream == null) {
                _inputStream = _httpURLConnection.getInputStream();
            }
            responseString = new StringBuffer("");
            // read info from input stream from server and append it to
            // response string
            for (;;) {
                int readByte = _inputStream.read();
                if (readByte == -1)
                    break;
                // Each byte becomes one char in the range 0..255, so multi-byte text is not
                // decoded.
                responseString.append((char) readByte);
            }
        }catch (IOException e) {
			e.printStackTrace();
		}
        return responseString;
 	}

	/*
	 * Get input stream instance of the connection.
	 * @return input stream
	 */
	public InputStream getInData() {
		return _inputStream;
	}

	/*
	 * Get output stream instance for the connection.
	 * @return output stream
	 */
	public OutputStream getOutData()
	{
		return _outputStream;
	}

	/*
	 * check connetion is open or not.
	 * @return boolean value true(connected) or false(not connected)
	 */
	public boolean isConnected()
	{
		boolean isConnected = false;
		if( _httpURLConnection != null){
			isConnected = true;
		}
		return isConnected;
	}

	/*
	 * Close the existing connection with printer.
	 * @return nothing
	 */
	public void close()
	{
		try{
			if( _inputStream != null ) {
				_inputStream.close();
			}
			if( _outputStream != null ) {
				_outputStream.close();
			}
			// Streams are closed before disconnect(); the fields keep their references, so
			// isConnected() still returns true.
			if( _httpURLConnection != null ){
				_httpURLConnection.disconnect();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
