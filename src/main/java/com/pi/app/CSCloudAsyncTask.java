/*
 * Converts one file through the cloud on a background thread. It opens the input, hands it to a
 * CSCloudConvertor running on its own thread, then polls the shared static job status until an
 * error is set or every page has downloaded. Each useful poll updates the convert counter and
 * publishes progress, which reaches the screen's incrementProgress. onPostExecute records a
 * nonzero result on the same status object and updates the screen, unless the task or the job was
 * cancelled.
 */
package com.pi.app;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.core.CSAppStrings;
import com.pi.sdk.cloud.CSCloudConvertor;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.CSJobStatus;

import java.io.FileInputStream;
import java.io.InputStream;

public class CSCloudAsyncTask extends AsyncTask<String, String, Integer>
{
	private CSProcessInputAndProgressScreen _csProcessInputAndProgressScreen = null;
	private String _filePath = "";
	private String _fileExtnType = "";
	private String _fileSource = "";
	
	public CSCloudAsyncTask(CSProcessInputAndProgressScreen mainActivity, String filePath, String fileExtn, String fileSrc)
	{
		_csProcessInputAndProgressScreen = mainActivity;
		_filePath = filePath;
		_fileExtnType = fileExtn;
		_fileSource = fileSrc;
	}
	
	protected Integer doInBackground(String... Values) 
	{
		// Returns 0 when the loop ends normally, 100 when no input stream could be opened, and -1
		// on any exception.
		return getCovertdocumentPages();
	}
	protected void onPreExecute() 
	{ 
	
	}
	protected void onProgressUpdate(String... Values) 
	{
		_csProcessInputAndProgressScreen.incrementProgress();
	}
	protected void onPostExecute(Integer errorCode) 
	{
		if(!isCancelled() && !CSProcessInputAndProgressScreen._csJobStatus.isCancelled())
		{
			// Only setErrorCode depends on the result. The dialog call and the progress increment
			// run on every finish that was not cancelled, including a result of 0.
			if(errorCode != 0)
				CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(errorCode);
			_csProcessInputAndProgressScreen.displayCloudErrorDialog();
			_csProcessInputAndProgressScreen.incrementProgress();
		}
	}

	private int getCovertdocumentPages()
	{
		int errorCode = 0;
		try
		{	
			InputStream  inputStreamToCloudConvertor = null;
			// For the "url" type, input comes from the fixed temporary file and not from
			// _filePath. Every other type treats _filePath as a content URI.
			if(_fileExtnType.equals("url")){
				inputStreamToCloudConvertor = new FileInputStream(CSAppStrings.CSPRINTIJINNI_APP_TEMP_URL_FILENAME);
			}else{
				inputStreamToCloudConvertor = getDatabasefile(_filePath);
			}
			
			if (inputStreamToCloudConvertor != null)
			{
				CSCloudConvertor cloudConvertor = new CSCloudConvertor(inputStreamToCloudConvertor, _filePath, CSProcessInputAndProgressScreen._csJobStatus, _fileSource, _fileExtnType);
				Thread cloudThread = new Thread(cloudConvertor);
				cloudThread.start();
			
				// The loop ends when the convertor sets an error code or the downloaded page count
				// reaches the total. It does not read cancellation directly.
				while((CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() == 0) && 
					  (CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages() != CSProcessInputAndProgressScreen._csJobStatus.getNumPagesDownloaded()))
				{
					synchronized(CSProcessInputAndProgressScreen._csJobStatus)
					{
						// wait() gives up the lock for up to 500 ms, so the convertor thread can
						// update the status between polls.
						CSProcessInputAndProgressScreen._csJobStatus.wait(500);
						// Only report progress while an upload or download is actually under way
						if((CSProcessInputAndProgressScreen._csJobStatus.getTotalUploadChunks() == Integer.MAX_VALUE || 
							CSProcessInputAndProgressScreen._csJobStatus.getNumChunksUploaded() <= 0 ||
							CSProcessInputAndProgressScreen._csJobStatus.getNumChunksUploaded() > CSProcessInputAndProgressScreen._csJobStatus.getTotalUploadChunks()) &&
							(CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages() == Integer.MAX_VALUE ||
							CSProcessInputAndProgressScreen._csJobStatus.getNumChunksDownloaded() <= 0 ||
							CSProcessInputAndProgressScreen._csJobStatus.getNumChunksDownloaded() > CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadChunks()))
						{
							// continue jumps back to the loop test, so publishProgress is also
							// skipped for this poll.
							continue;
						}
						
						// After every chunk is uploaded and before any chunk is downloaded, the
						// counter rises by one per poll and stops at 30. Once a chunk arrives it
						// jumps to 30. For example, 12 polls spent waiting on the server leave it
						// at 12.
						int nConvertCounter = CSProcessInputAndProgressScreen._csJobStatus.getConvertCounter();
						if((CSProcessInputAndProgressScreen._csJobStatus.getNumChunksUploaded() == CSProcessInputAndProgressScreen._csJobStatus.getTotalUploadChunks()) && 
						   (CSProcessInputAndProgressScreen._csJobStatus.getNumChunksDownloaded() == 0) && (nConvertCounter < 30))
							nConvertCounter++;
						else if(CSProcessInputAndProgressScreen._csJobStatus.getNumChunksDownloaded() > 0)
							nConvertCounter = 30;	
						CSProcessInputAndProgressScreen._csJobStatus.setConvertCounter(nConvertCounter);
					}
					
					publishProgress();
				}
				// The session is closed only once: the flag stops a second close on an error path
				// that has already done it.
				if(CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0 && !CSProcessInputAndProgressScreen._csJobStatus.isCloseSessionCalled())
				{
					CSCloudServerImpl.closeSession(CSProcessInputAndProgressScreen._csJobStatus.getJobID());
					CSProcessInputAndProgressScreen._csJobStatus.setIsCloseSessionCalled(true);
				}
			}else{
				errorCode =  100;
			}
		}catch (Exception e) {
			e.printStackTrace();
			errorCode = -1;
		}
		return errorCode;
	}
	
	/**
	 * Returns null when the URI cannot be parsed or opened, because the exception is only printed.
	 * A null here makes the caller return 100.
	 */
	public InputStream getDatabasefile(String data) {
	    Uri emailUri = Uri.parse(data);
	    InputStream attachmentStream = null;
	    try {
	      ContentResolver cr =_csProcessInputAndProgressScreen.getContentResolver();
	      attachmentStream = cr.openInputStream(emailUri);
	    }
	    catch (Exception e) {
	      e.printStackTrace();      
	    }
	    return attachmentStream;
	}
}
