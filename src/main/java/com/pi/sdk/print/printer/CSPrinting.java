package com.pi.sdk.print.printer;

import android.graphics.Bitmap;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSBBSDKPrintException;

/**
 * Interface to consisting of all the printing related APIs.
 * 
 * Printing involves taking some data and rendering them as a printable 
 * document, establishing a connection to the printer and sending the 
 * document over the established connection.
 *  
 */

public interface CSPrinting 
{
	/**
	 * Opens the connection to the printer.
	 * 
	 * @throws CSBBSDKPrintException
	 * 
	 */
	public void openPrinter() throws CSBBSDKPrintException;
	
	/**
	 * Closes the connection to the printer.
	 * 
	 * @throws CSBBSDKPrintException
	 * 
	 */
	public void closePrinter() throws CSBBSDKPrintException;
	
	/**
	 * Starts a print job with the given job details.
	 * 
	 * @throws CSBBSDKPrintException
	 * 
	 */
	public void startJob(CSJobDetails _jobDetail) throws CSBBSDKPrintException;

	/**
	 * Ends the current print job.
	 * 
	 * @throws CSBBSDKPrintException
	 * 
	 */
	public void endJob() throws CSBBSDKPrintException;
	
	/**
	 * Starts a new page in the current job.
	 * 
	 * @throws CSBBSDKPrintException
	 */
	public void startPage () throws CSBBSDKPrintException;

	/**
	 * Ends the current page.
	 * 
	 * @throws CSBBSDKPrintException 
	 *
	 */
	public void endPage () throws CSBBSDKPrintException;
	
	/**
	 * Writes text to the printer.
	 * 
	 */
	public int writeText();

	/**
	 * Draws the image read from the given file on the current page.
	 * 
	 * @param _filePathName
	 *            : The file name along with path to be read by this method.
	 * @throws CSBBSDKPrintException 
	 *             If the file format is not supported.
	 *             If there are any problems with connecting to printer.
	 *             If an invalid command sequence is executed.
	 * 
	 */
	public void drawImageFromFile(String _filePathName) throws CSBBSDKPrintException;

	/**
	 * Draws the given bitmap on the current page at the given position.
	 * 
	 * @param _bmpData
	 *            : The bitmap to be rendered into the printable document.
	 * @param _xPos
	 *            : Horizontal position of the image.
	 * @param _yPos
	 *            : Vertical position of the image.
	 * @throws CSBBSDKPrintException 
	 *             If there are any problems with connecting to printer.
	 * 
	 */
  public void drawImage(Bitmap _bmpData,
                        float _xPos,
                        float _yPos) throws CSBBSDKPrintException;
}
