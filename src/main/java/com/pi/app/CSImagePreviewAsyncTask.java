package com.pi.app;

import android.os.AsyncTask;

import com.pi.app.print.CSImagePreviewScreen;
import com.pi.app.print.CSProcessInputAndProgressScreen;

public class CSImagePreviewAsyncTask extends AsyncTask<String, String, Integer> 
{
	private CSImagePreviewScreen _csImagePreviewScreen;
	private int _currentPreviewIndex;
	
	public CSImagePreviewAsyncTask(CSImagePreviewScreen csImagePreviewScreen,int currentPreviewIndex){
		_csImagePreviewScreen = csImagePreviewScreen;
		_currentPreviewIndex = currentPreviewIndex;
	}
	
	protected Integer doInBackground( String... Values )
	{
		return getPreview();
	}
	protected void onPreExecute()
	{
		
	}
	protected void onProgressUpdate(String... Values)
	{
		
	}
	protected void onPostExecute(Integer errorCode)
	{
		_csImagePreviewScreen.startPreviewImage(_currentPreviewIndex);
			
	}
	
	/**
	 * Waits under the status lock, polling every 500 ms, until page _currentPreviewIndex+1 is
	 * downloaded, then returns the advanced index. For example, index 2 waits for 3 downloaded
	 * pages and returns 3. A job that fails or is cancelled first ends the wait.
	 */
	private int getPreview()  
	{
		try 
		{
			synchronized(CSProcessInputAndProgressScreen._csJobStatus)
			{
				while(_currentPreviewIndex + 1 > CSProcessInputAndProgressScreen._csJobStatus.getNumPagesDownloaded()){
					// A failed or cancelled job brings no more pages, so the index is returned unchanged.
					if(CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0 || CSProcessInputAndProgressScreen._csJobStatus.isCancelled())
						return _currentPreviewIndex;
					CSProcessInputAndProgressScreen._csJobStatus.wait(500);
				}
			}
			// If an exception occurs, the index is returned without being advanced.
			_currentPreviewIndex=_currentPreviewIndex +1;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return _currentPreviewIndex;
	}
}
