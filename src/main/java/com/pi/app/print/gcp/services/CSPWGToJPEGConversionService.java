/*
 * Downloads a cloud print job's raster file, turns it into JPEG pages, then tells the print flow
 * whether to go on. setServiceArgs must be called with the job before the service gets an intent,
 * because the worker thread reads the static job data for the download URL and job id. The outcome
 * goes into the shared error code of CSProcessInputAndProgressScreen._csJobStatus. Listeners get
 * GCP START, then GCP PRINT UPDATE or GCP END.
 */
package com.pi.app.print.gcp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.gcp.common.CSGCPClient;
import com.pi.app.print.gcp.common.CSGCPJobData;
import com.pi.core.CSAppStrings;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

/**
 * An {@link IntentService} that downloads a cloud print job's PWG raster data
 * and converts it to JPEG pages on a background thread.
 */
public class CSPWGToJPEGConversionService extends IntentService {
	private static CSGCPJobData _csGCPJobData;
	private Context _context;

	public CSPWGToJPEGConversionService() {
		super("CSPWGToJPEGConversionService");
	}

	public static void setServiceArgs(CSGCPJobData csGCPJobData) {
		_csGCPJobData = csGCPJobData;
	}

	private void startService() {
		
		_context = getApplicationContext();

		Intent startIntent = new Intent("GCP START");
		_context.sendBroadcast(startIntent);

		// The work runs on its own thread, so onHandleIntent returns at once while the download
		// and conversion are still running.
		Thread convertPWGRasterToJPEGThread = new Thread() {

			@Override
			public void run() {

				int _totalNoOfPages = 0;

				try {
					Log.d("PwgConvert", "CSPWGToJPEGConversionService startService 1" );
					CSGCPClient gcpClient = new CSGCPClient("https://www.google.com/cloudprint/download");

					// The name joins the current time in milliseconds with the job id, so repeated
					// downloads of one job get different files; a time of 1000 and job id 42 give
					// Pi100042.ras.
					String inputRasterfilepath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
							+ "Pi"
							+ System.currentTimeMillis()
							+ _csGCPJobData.getFileJobID() + ".ras";

					int errorCode = gcpClient.downloadPWGRasterData(
							_csGCPJobData.getFileURL(), inputRasterfilepath, _context);
					Log.d("PwgConvert", "CSPWGToJPEGConversionService startService 2 returnValue : " + errorCode );

					// A nonzero error already in the shared job status ends the thread here
					// without storing a result or sending GCP PRINT UPDATE or GCP END.
					if (CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0)
						return;

					if (errorCode == 0) {

						// Starts at 1 so the job counts as failed unless the conversion reports at
						// least one page.
						errorCode = 1;
						CSJpegDecompress csJpegDecompress = new CSJpegDecompress(inputRasterfilepath);

						Log.d("PwgConvert", "CSPWGToJPEGConversionService startService 3" );
						_totalNoOfPages = csJpegDecompress
								.convertPWGRasterToJPEG(inputRasterfilepath,
										CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH
												+ "Pi"
												+ System.currentTimeMillis()
												+ _csGCPJobData.getFileJobID(),
										_context);

						Log.d("PwgConvert", "CSPWGToJPEGConversionService startService 3 _totalNoOfPages : " + _totalNoOfPages);
						if(_totalNoOfPages > 0) {
							errorCode = 0;
						}
						Log.d("PwgConvert", "CSPWGToJPEGConversionService startService 4 returnValue : " + errorCode);
					}

					if (CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0)
						return;

					// This is 0 only when the download succeeded and at least one page was made; a
					// nonzero download code is stored as it is.
					CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(errorCode);	

				} catch (Exception e) {
					Log.d("PwgConvert", "CSPWGToJPEGConversionService startService Exception = " + e.getMessage() );
					// Any exception marks the job failed with 1, so the check below sends GCP END.
					CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(1);
				}

				// Start Printing
				if (CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() == 0 && _totalNoOfPages > 0) {
					Intent printUpdateIntent = new Intent("GCP PRINT UPDATE");
					printUpdateIntent.putExtra("TOTALNOOFPAGES", _totalNoOfPages);
					_context.sendBroadcast(printUpdateIntent);
				} else {
					Intent printUpdateIntent = new Intent("GCP END");			
					_context.sendBroadcast(printUpdateIntent);	
				}

			}
		};

		convertPWGRasterToJPEGThread.start();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		startService();
	}

}
