/*
 * Loads the native "csepsonprint" library and passes Java calls through to its native job, page,
 * drawing, status and library-setup functions. Each wrapper logs under the "epson" tag, calls one
 * native method and returns its result unchanged. startJobWrapper keeps the job details, and
 * drawImageFromFileWrapper later sends them to the native draw call, so a job should be started
 * before drawing. Library setup retries once after an uninitialize when the first attempt returns
 * -1.
 */
package com.pi.sdk.print.renderer.epsonsdk;

import android.util.Log;

import com.pi.sdk.print.common.CSJobDetails;

public class CSEpsonNativeWrapper {

    public static boolean isInitializedLibrary = false;
    public boolean _isColorImage;
    public int _isFirstStrip;
    public boolean _isLastStrip;
    /**
     * Holds the details from the most recent startJobWrapper call. It is null until then, and
     * drawImageFromFileWrapper forwards it as is.
     */
    CSJobDetails csJobDetails1 = null;

    static {

        // Runs once, when the class is loaded. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("csepsonprint");
        isInitializedLibrary = false;
    }

    /**
     * Stores the details for later draw calls before calling the native startJob. It also logs the
     * IP address, the JPEG component count and the media type.
     */
    public int startJobWrapper(CSJobDetails jobDetails)
    {
        csJobDetails1 = jobDetails;
        Log.d("epson","Start of startJobWrapper");
        Log.d("epson","From startJobWrapper ==================================== csJobDetails.getIpAddress() :"+jobDetails.getIpAddress());
        Log.d("epson","From startJobWrapper ==================================== getJpegNumComponents :"+jobDetails.getJpegNumComponents());
        Log.d("epson","From startJobWrapper ==================================== getMediaType :"+jobDetails.getMediaType());
        int returnValue = startJob(jobDetails);
        Log.d("epson", "End of startJobWrapper returnValue:"+returnValue);
        return returnValue;
    }

    /**
     * The jobDetails parameter is not used, because the native startPage takes no arguments.
     */
    public int startPageWrapper(CSJobDetails jobDetails)
    {
        Log.d("epson","Start of startPageWrapper");
        int returnValue = startPage();
        Log.d("epson", "End of startPageWrapper returnValue:"+returnValue);
        return returnValue;
    }

    public int drawImageFromFileWrapper(String FilePath, float imageWidth,float imageheight)
    {
        // The casts truncate toward zero, so 612.9f becomes 612. If no job has been started, null
        // is passed as the job details.
        return drawImageFromFile(FilePath,(int)imageWidth,(int)imageheight,csJobDetails1);
    }

    public int endPageWrapper()
    {
        Log.d("epson","Start of endPageWrapper");
        int returnValue = endPage();
        Log.d("epson", "End of endPageWrapper returnValue:"+returnValue);
        return returnValue;
    }

    public int endJobWrapper()
    {
        Log.d("epson","Start of endJobWrapper");
        int returnValue = endJob();
        Log.d("epson", "End of endJobWrapper returnValue:"+returnValue);
        return returnValue;
    }



    public int continueJobWrapper() {
        Log.d("epson","Start of continueJobWrapper");
        int returnValue = continueJob();
        Log.d("epson", "End of continueJobWrapper returnValue:"+returnValue);
        return returnValue;
    }

    public int cancelJobWrapper() {
        Log.d("epson","Start of cancelJobWrapper");
        int returnValue = cancelJob();
        Log.d("epson", "End of cancelJobWrapper returnValue:"+returnValue);
        return returnValue;
    }

    public void releaseDriversWrapper()
    {
        Log.d("epson","Start of releaseDriversWrapper");
        releaseDrivers();
        Log.d("epson", "End of releaseDriversWrapper");
    }

    public int getPrinterStatusWrapper()
    {
        Log.d("epson","Start of getPrinterStatusWrapper");
        int returnValue = getPrinterStatus();
        Log.d("epson", "End of getPrinterStatusWrapper returnValue:"+returnValue);
        return returnValue;
    }

    public String getErrorStringForCodeWrapper(int errorCode)
    {
        Log.d("epson","Start of getErrorStringForCodeWrapper");
        String errorString = getErrorStringForCode(errorCode);
        Log.d("epson", "End of getErrorStringForCodeWrapper errorString:"+errorString);
        return errorString;
    }

    public int probePrinterWrapper(String ipaddress)
    {
        Log.d("epson","Start of probePrinterWrapper");
        int returnValue = probePrinter(ipaddress);
        Log.d("epson", "End of probePrinterWrapper returnValue:"+returnValue);
        return returnValue;
    }


    public void initializeEPSONLibraryWrapper()
    {
        Log.d("epson","Start of initializeEPSONLibrary");
        // A result of -1 leads to one uninitialize and a second attempt. The result of that second
        // attempt is discarded, so a repeated failure is not reported to the caller.
        if(initializeEPSONLibrary() == -1)
        {
            unInitializeEPSONLibraryWrapper();
            initializeEPSONLibrary();
        }
        Log.d("epson", "End of initializeEPSONLibrary");
    }
    public void unInitializeEPSONLibraryWrapper()
    {
        Log.d("epson","Start of unInitializeEPSONLibrary");
        unInitializeEPSONLibrary();
        Log.d("epson", "End of unInitializeEPSONLibrary");
    }


    /**
     * These native methods are bound from csepsonprint. The wrappers above return their int
     * results without interpreting them.
     */
    public native int startJob(CSJobDetails jobDetails);
    public native int startPage();
    public native int endPage();
    public native int drawImageFromFile(String FilePath, int imageWidth,int imageheight,CSJobDetails jobDetails);
    public native int endJob();
    public native int continueJob();
    public native int cancelJob();
    public native void releaseDrivers();
    public native int getPrinterStatus();
    public native String getErrorStringForCode(int errorCode);
    public native int initializeEPSONLibrary();
    public native void unInitializeEPSONLibrary();
    public native int probePrinter(String ipaddress);
}
