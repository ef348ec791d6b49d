package com.pi.sdk.print.printer.transporter;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSHTTPConnectionException;
import com.pi.sdk.print.common.exception.CSTCPConnectionException;
import com.pi.sdk.print.common.exception.CSTCPReadWriteException;

/**
 * Interface to s/w which does transportation(sending the data to the printer).
 * 
 * A transporter object represents a connection to a printer
 * using a particular protocol.
 * The underlying protocol implementation is responsible for maintaining
 * the connection and for sending the print document to the printer. 
 * 
 */
public interface CSTransporter 
{
  public boolean isConnected();
  /**
   * CSPrintDevice.startJob calls this before any job data is sent.
   */
  public void setJobDetails(CSJobDetails _jobDetails);
  public void startConnection()
      throws CSHTTPConnectionException, CSTCPConnectionException;
  public void closeConnection() throws CSTCPConnectionException;
  public void sendJobWithData(byte[] _data) throws CSTCPReadWriteException;
  public void sendJobFromFile(String _filePath) throws CSTCPReadWriteException;
  /**
   * Handed to the renderer's cacheTill when a CSPrintDevice is built. CSTransportAppSocket returns
   * 0 and CSTransportIPP returns 2.
   */
  public byte cacheUntil();
}
