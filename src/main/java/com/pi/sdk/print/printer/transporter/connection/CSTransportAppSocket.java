/*
 * Sends print data to a printer over a socket on port 9100, through a CSSynchronousSocket created
 * in the constructor, which startConnection opens and closeConnection closes only while it is
 * still connected. Both send methods check the connection first and throw CSTCPReadWriteException
 * instead of writing when it is down. Job details are ignored, and cacheUntil reports 0, which
 * CSPrintDevice hands to its renderer's cacheTill when it is built.
 */
package com.pi.sdk.print.printer.transporter.connection;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSTCPConnectionException;
import com.pi.sdk.print.common.exception.CSTCPReadWriteException;
import com.pi.sdk.print.printer.transporter.CSTransporter;
import com.pi.sdk.print.printer.transporter.connection.tcpSocket.CSSynchronousSocket;

public class CSTransportAppSocket implements CSTransporter {
  private CSSynchronousSocket _csSynchronousSocket;
  
  public CSTransportAppSocket(String _printerIPAddress) {
    _csSynchronousSocket =
        new CSSynchronousSocket(_printerIPAddress, 9100);
  }

  @Override
  public void setJobDetails(CSJobDetails _jobDetails) {
    // Nothing to do.
  }

  @Override
  public void startConnection() throws CSTCPConnectionException {
    _csSynchronousSocket.openConnection();
  }

  @Override
  public void closeConnection() throws CSTCPConnectionException {
    // Close is skipped when the socket is already down, so closePrinter can be called more than
    // once.
    if(_csSynchronousSocket.isConnected())
      _csSynchronousSocket.close();
  }

  @Override
  public boolean isConnected() {
    return _csSynchronousSocket.isConnected();
  }

  @Override
  public void sendJobFromFile(String _filePath)
                        throws CSTCPReadWriteException {
    if(_csSynchronousSocket.isConnected())
      _csSynchronousSocket.writeDataFromFile(_filePath);
    else
      throw new CSTCPReadWriteException("Method: CSTransportAppSocket#sendJobFromFile not connected");
  }

  @Override
  public void sendJobWithData(byte[] _data)
                        throws CSTCPReadWriteException {
    // When not connected, nothing is sent and the caller gets the error.
    if(_csSynchronousSocket.isConnected())
      _csSynchronousSocket.writeData(_data, _data.length);
    else
      throw new CSTCPReadWriteException("Method: CSTransportAppSocket#sendJobWithData not connected");
  }

  @Override
  public byte cacheUntil() {
    return 0;
  }
}
