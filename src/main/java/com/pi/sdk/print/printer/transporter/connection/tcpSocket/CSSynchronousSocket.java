package com.pi.sdk.print.printer.transporter.connection.tcpSocket;

import com.pi.sdk.print.common.exception.CSTCPConnectionException;
import com.pi.sdk.print.common.exception.CSTCPReadWriteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * @memo 		CSSynchronousSocket.java: Synchronous Socket connection.
 * @description This class is used for establishing and maintaining the synchronous tcp connection with the printer.
 */

public class CSSynchronousSocket {
    /**
     * Non-null only between a successful openConnection() and close(); isConnected() tests nothing
     * else.
     */
    private Socket          _socket;
    private OutputStream    _outputStream;
    private InputStream     _inputStream;
    private int             _port;
    private String          _ipAddress;

    /*
    * Constructor class CSSynchronousSocket.
    * @param ipAddress contains address of target printer.
    * @param port contains port of target printer e.g port 9100 for tcp raw.
    */
    public CSSynchronousSocket(String ipAddress, int port){
        _ipAddress = ipAddress;
        _port = port;
    }

    /*
    * Getter for get instance of socket.
    * @return _socket
    */
    public Socket getConnection(){
        return _socket;
    }

    /*
    * Getter for get input stream of socket.
    * @return _inputStream
    */
    public InputStream getInData(){
        return _inputStream;
    }

    /*
    * Getter for get output stream of socket.
    * @return _outputStream
    */
    public OutputStream getOutData(){
        return _outputStream;
    }

    /*
    * Establish connection with target printer.
    * @throws CSTCPConnectionException.
    */
    public void openConnection() throws CSTCPConnectionException {

        try{
            _socket = new Socket();
            // close() blocks for up to 3 seconds while unsent data is transmitted.
            _socket.setSoLinger( true, 3 );
            SocketAddress sockaddr = new InetSocketAddress(_ipAddress, _port);
            // The connect attempt times out after 1000 ms.
            _socket.connect(sockaddr, 1000);
            _inputStream = _socket.getInputStream();
            _outputStream = _socket.getOutputStream();
        }catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, including an unknown host, leaves all fields null before rethrowing.
            _socket = null;
            _inputStream = null;
            _outputStream = null;
            throw new CSTCPConnectionException("Method: CSSynchronousSocket#openConnection"+exception.getMessage());
        }

    }

    /*
    * check connetion is open or not.
    * @return boolean value true(connected) or false(not connected)
    */
    public boolean isConnected(){
        boolean isConnected = false;
        if( _socket != null){
            isConnected = true;
        }
        return isConnected;
    }

    /*
    * Writes data to target printer.
    * @param outData output data that will be written to printer.
    * @param writeBytes number of bytes to be written.
    * @throws CSTCPReadWriteException
    */
    public void writeData(byte[]outData,int writeBytes) throws CSTCPReadWriteException {
        try{

            // When not connected or no stream exists, returns without writing or throwing.
            if( isConnected()  )
            {
                if( _outputStream != null )
                {
                    // Sent in 2048-byte chunks plus a remainder; writeBytes 5000 gives two full
                    // chunks covering 0..4095, then 904 bytes from offset 4096.
                    int bufSize = 2048;
                    int intrEndPos = writeBytes/bufSize;
                    int intrRemain = writeBytes%bufSize;

                    for(int i=0; (i< intrEndPos && isConnected() && _outputStream != null); i++)
                    {
                        _outputStream.write(outData , (i*bufSize), bufSize);
                        _outputStream.flush();
                    }

                    if( isConnected() && _outputStream != null )
                    {
                        // Runs even when the remainder is 0, writing nothing; a writeBytes beyond
                        // outData.length surfaces as CSTCPReadWriteException.
                        _outputStream.write(outData , (intrEndPos*bufSize), intrRemain);
                        _outputStream.flush();
                    }
                }
            }
        }catch (Exception exception) {
            exception.printStackTrace();
            throw new CSTCPReadWriteException("Method: CSSynchronousSocket#writeData"+exception.getMessage());
        }
    }

    /*
    * Close the existing connection with printer.
    * @throws CSTCPConnectionException.
    */
    public void close() throws CSTCPConnectionException {
        // Fields are nulled as they close, so a second close() does nothing and isConnected()
        // turns false.
        try {
            if (_inputStream != null) {
                _inputStream.close();
                _inputStream = null;
            }
            if (_outputStream != null) {
                _outputStream.close();
                _outputStream = null;
            }
            if (_socket != null) {
                _socket.close();
                _socket = null;
            }
        }catch (IOException exception) {
            // The IOException is only printed; the declared CSTCPConnectionException is never
            // thrown here.
            exception.printStackTrace();
        }
    }

    /*
    * Write data to printer from existing file path.
    * @param filePath contains path of existing file.
    * @throws CSTCPReadWriteException.
    */

    public void writeDataFromFile(String filePath) throws CSTCPReadWriteException{
        try
        {
            // Each read of at most 1024 bytes is sent by writeData's single remainder write, never
            // by its 2048-byte loop.
            final int BUFFER_SIZE = 1024;
            FileInputStream fis = new FileInputStream(filePath);
            try
            {
            byte[] databuf = new byte[BUFFER_SIZE];

            while(true)
            {
                int readByteCount = fis.read(databuf, 0, BUFFER_SIZE);

                if(readByteCount == -1)
                {
                    fis.close();
                    break;
                }
                // Passing readByteCount sends only the bytes just read, so a short final read does
                // not resend older buffer contents.
                writeData(databuf, readByteCount);
            }
            }
            finally
            {
                fis.close();
            }
        }catch (Exception exception) {
            // A missing file or a write failure is wrapped in CSTCPReadWriteException.
            exception.printStackTrace();
            throw new CSTCPReadWriteException("Method: CSSynchronousSocket#writeDataFromFile"+exception.getMessage());
        }
    }
}
