package com.pi.sdk.print.printer;

import android.graphics.Bitmap;

import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.exception.CSBBSDKPrintException;
import com.pi.sdk.print.common.exception.CSBadOperationException;
import com.pi.sdk.print.common.exception.CSBadParameterException;
import com.pi.sdk.print.common.exception.CSBadPrinterException;
import com.pi.sdk.print.printer.transporter.CSTransporter;
import com.pi.sdk.print.renderer.CSRenderer;

/**
 * 
 * This class CSPrintDevice implements the CSPrinting interface. It drives a
 * renderer and a transporter through the open/job/page command sequence and
 * sends the rendered data to the printer after every command.
 * 
 */
public class CSPrintDevice implements CSPrinting 
{
	private CSRenderer _csRenderer;
	private CSTransporter _csTransporter;
	private CSBBSDKPrintException _csBBSDKPrintException;
	/**
	 * Command state: -1 closed, 0 open, 1 job started, 2 page started, 3 image drawn, 4 page
	 * ended, 5 job ended. Each command checks the state first and sets it only after its own work
	 * succeeds, so a failed call leaves the state as it was.
	 */
	private byte _lastCommand;

	/**
	 * Constructor for the class CSPrintDevice.
	 * 
	 * @param _csRenderer
	 *            is link class which takes care of drawing necessary commands
	 *            for printer and converts it into language print job.
	 * @param _csTransporter
	 *            will handle connection to printer and sending rendered
	 *            print job.
	 */
	public CSPrintDevice(CSRenderer _csRenderer, CSTransporter _csTransporter) 
	{
		initWithRenderer(_csRenderer, _csTransporter);
	}

	private void initWithRenderer(CSRenderer _csRenderer,
                                CSTransporter _csTransporter) 
    {
        this._csRenderer = _csRenderer;
        this._csTransporter = _csTransporter;
        // The renderer gets the transporter's cacheUntil value only here.
        this._csRenderer.cacheTill(_csTransporter.cacheUntil());
        _lastCommand = -1;
    }

	/**
	 * Opens the connection to the printer. Only allowed while the printer
	 * is closed.
	 */
    @Override
    public void openPrinter() throws CSBBSDKPrintException 
    {
        if(_lastCommand != -1) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "OpenPrinter command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        _csTransporter.startConnection();
        _lastCommand = 0;
    }

	/**
	 * Closes the connection to the printer and resets the command sequence.
	 */
    @Override
    public void closePrinter() throws CSBBSDKPrintException 
    {
        _csTransporter.closeConnection();
        // The state is reset only if closeConnection returns; if it throws, the old state stays.
        _lastCommand = -1;
    }

	/**
	 * Try to fetch the pending data from renderer and send through the
	 * transporter. The renderer data is freed afterwards.
	 */
    private void tryDataSend() throws CSBBSDKPrintException 
    {
        boolean isFile = false;
        // Null means the renderer has nothing pending, and nothing is sent.
        byte[] data = _csRenderer.getData();
        if(data != null) 
        {
            if(!isFile) 
            {
                try 
                {
                    _csTransporter.sendJobWithData(data);
                }
                catch(Throwable e) 
                {
                    // Data is freed on failure too, so a chunk that failed to send is not sent
                    // again by a later command.
                    _csRenderer.freeData();
                    throw e;
                }
            }
            _csRenderer.freeData();
        }
    }

    /**
	 * Starts a new print job with the given job details. Must follow
	 * openPrinter.
	 */
    @Override
    public void startJob(CSJobDetails _jobDetail) 
                                    throws CSBBSDKPrintException 
    {
        if(_lastCommand != 0) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "StartJob command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        if(!_csTransporter.isConnected()) 
        {
            _csBBSDKPrintException = new CSBadPrinterException(
                    "The printer %s has been disconnected");
            throw _csBBSDKPrintException;
        }
        _csRenderer.startJob(_jobDetail);
        _csTransporter.setJobDetails(_jobDetail);
        // This runs after setJobDetails, so the transporter holds the job attributes before the
        // job's first data goes out.
        tryDataSend();
        _lastCommand = 1;
    }

	/**
	 * Indicates the end of job and does some necessary closing functions.
	 * Must follow endPage.
	 */
    @Override
    public void endJob() throws CSBBSDKPrintException 
    {
        // A job may end only right after endPage, so a job with no page cannot be ended.
        if(_lastCommand != 4) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "EndJob command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        if(!_csTransporter.isConnected()) 
        {
            _csBBSDKPrintException = new CSBadPrinterException(
                    "Cannot connect to printer %s");
            throw _csBBSDKPrintException;
        }
        _csRenderer.endJob();
        tryDataSend();
        // From state 5, startJob (needs 0) and openPrinter (needs -1) are both refused, so another
        // job needs closePrinter and then openPrinter again.
        _lastCommand = 5;
    }

    @Override
    public void startPage() throws CSBBSDKPrintException 
    {
        // A page may start right after startJob or after the previous endPage.
        if(_lastCommand != 1 && _lastCommand != 4) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "StartPage command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        if(!_csTransporter.isConnected()) 
        {
            _csBBSDKPrintException = new CSBadPrinterException(
                    "Cannot connect to printer %s");
            throw _csBBSDKPrintException;
        }
        _csRenderer.startPage();
        tryDataSend();
        _lastCommand = 2;
    }

    @Override
    public void endPage() throws CSBBSDKPrintException 
    {
        // Allowed right after startPage or after any number of draws.
        if(_lastCommand != 2 && _lastCommand != 3) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "EndPage command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        if(!_csTransporter.isConnected()) 
        {
            _csBBSDKPrintException = new CSBadPrinterException(
                    "Cannot connect to printer %s");
            throw _csBBSDKPrintException;
        }
        _csRenderer.endPage();
        tryDataSend();
        _lastCommand = 4;
    }

    @Override
    public int writeText() 
    {
        return 0;
    }

	@Override
	public void drawImageFromFile(String _filePathName) 
								throws CSBBSDKPrintException 
	{
	    // The sequence is checked before the format and the connection, so an out-of-order call
	    // reports that first.
	    if(_lastCommand != 2 && _lastCommand != 3)
	    {
	        _csBBSDKPrintException = new CSBadOperationException(
	                "DrawImageFromFile command failed, "
	                + "invalid command sequence.");
	        throw _csBBSDKPrintException;
	    }
	    // The extension is the text after the last '.', compared ignoring case. With no '.',
	    // lastIndexOf gives -1 and the whole path is used, so "photo" is rejected.
	    String imageType = _filePathName.substring(
	                _filePathName.lastIndexOf(".") + 1);
	    // We support only jpg files for now.
	    if(!imageType.equalsIgnoreCase("jpg") &&
	            !imageType.equalsIgnoreCase("jpeg"))
	    {
	        _csBBSDKPrintException = new CSBadParameterException(
	                _filePathName +
	                " is not a supported format."+
	                "JPEG and png are the supported formats.");
	        throw _csBBSDKPrintException;
	    }
	    if(!_csTransporter.isConnected())
	    {
	        _csBBSDKPrintException = new CSBadPrinterException(
	                "Cannot connect to printer %s");
	        throw _csBBSDKPrintException;
	    }
	    _csRenderer.drawImageFromFile(_filePathName);
	    tryDataSend();
	    _lastCommand = 3;
	}

    @Override
    public void drawImage(Bitmap _bmpData, float _xPos, float _yPos) 
                                        throws CSBBSDKPrintException 
    {
        if(_lastCommand != 2 && _lastCommand != 3) 
        {
            _csBBSDKPrintException = new CSBadOperationException(
                    "DrawImage command failed, invalid command sequence.");
            throw _csBBSDKPrintException;
        }
        if(!_csTransporter.isConnected()) 
        {
            _csBBSDKPrintException = new CSBadPrinterException(
                    "Cannot connect to printer %s");
            throw _csBBSDKPrintException;
        }
        _csRenderer.drawImage(_bmpData, _xPos, _yPos);
        tryDataSend();
        // State 3 lets endPage or further draws follow.
        _lastCommand = 3;
    }
}
