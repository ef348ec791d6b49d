/*
 * Prints the downloaded page images for a job. initiatePrinting trims the shared path vector to
 * the job's page range, sets the job's page total and calls startPrinting. startPrinting opens a
 * CSPrintFile and starts a thread that walks the vector in order, waiting for pages that have not
 * downloaded yet. That thread prints each page and records the result and the printed count on the
 * shared static job status. Every publishProgress reaches the screen's incrementProgress. The
 * printer is closed on cancellation, on error, or once the last copy is done.
 */
package com.pi.app;

import android.os.AsyncTask;
import android.util.Log;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.sdk.print.documentprint.CSPrintFile;

public class CSPrintAsyncTask extends AsyncTask<String, String, Integer>
{
	private CSProcessInputAndProgressScreen _csProcessInputAndProgressScreen = null;
	private CSPrintFile _csPrintFile = null;
	public CSPrintAsyncTask(CSProcessInputAndProgressScreen fineVoxScreenNew)
	{
		_csProcessInputAndProgressScreen = fineVoxScreenNew;
	}
	
	@Override
	protected Integer doInBackground(String... Values)
	{
		return initiatePrinting();
	}
	
	@Override
	protected void onPreExecute() {}
	
	@Override
	protected void onProgressUpdate(String... Values)
	{
		_csProcessInputAndProgressScreen.incrementProgress();
	}
	
	@Override
	protected void onPostExecute(Integer errorCode)
	{
		_csProcessInputAndProgressScreen.incrementProgress();
	}
	
	public void incrementProgress() 
	{
		_csProcessInputAndProgressScreen.incrementProgress();
	}

	private int initiatePrinting()
	{
		// A 100 ms pause before reading the job status. An interruption only cuts the pause short.
		try { Thread.sleep(100); } catch (InterruptedException localInterruptedException) {}
		
		// Trimming and setting the page total happen only when the download total is not
		// Integer.MAX_VALUE. Otherwise the vector is printed as it stands.
		if(CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages() != Integer.MAX_VALUE)
		{
			int nStartPageIndex = CSProcessInputAndProgressScreen._csJobStatus.getStartPageIndex();
			int nEndPageIndex = CSProcessInputAndProgressScreen._csJobStatus.getEndPageIndex();
			CSProcessInputAndProgressScreen._csJobStatus.setCurrentPagePrinting();
			// The range is inclusive, so pages 2 to 5 give a total of 4. The print loop uses this
			// total as its stopping point.
			_csProcessInputAndProgressScreen._csJobDetails.setTotalNoPages(nEndPageIndex - nStartPageIndex + 1);
			publishProgress();
			
			// Keep only the downloaded pages inside the selected page range
			synchronized(CSProcessInputAndProgressScreen._downloadImagesPathVector)
			{
				// This converts the 1-based page numbers to vector indices: pages 2 to 5 become
				// indices 1 to 4.
				nStartPageIndex--;
				nEndPageIndex--;
				
				// Trimming runs only when the start index is above 0 or the end index fits within
				// the list size. Otherwise the list stays whole.
				if((nStartPageIndex > 0) || (nEndPageIndex <= CSProcessInputAndProgressScreen._downloadImagesPathVector.size()))	
				{
					// With 10 paths and indices 1 to 4, the loop removes index 0 and indices 5 to
					// 9, keeping four paths. A start index at or past the size, such as 12,
					// empties the vector instead.
					if((nStartPageIndex < CSProcessInputAndProgressScreen._downloadImagesPathVector.size()) &&
					   (nStartPageIndex > 0 || nEndPageIndex <= CSProcessInputAndProgressScreen._downloadImagesPathVector.size()))
					{
						// The loop walks backward so that removeElementAt does not shift the
						// elements still to be checked.
						for(int nIndex = CSProcessInputAndProgressScreen._downloadImagesPathVector.size() - 1; nIndex >= 0; nIndex--)
						{
							if(nIndex < nStartPageIndex || nIndex > nEndPageIndex)
							{
								Log.d("DemoDev","deleted value = "+(String)CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(nIndex));
								CSProcessInputAndProgressScreen._downloadImagesPathVector.removeElementAt(nIndex);
							}
						}
					}
					else
					{
						Log.d("DemoDev","deleted ALL ");
						CSProcessInputAndProgressScreen._downloadImagesPathVector.removeAllElements();
					}
				}
			}	
		}
		
		for(int i=0;i<CSProcessInputAndProgressScreen._downloadImagesPathVector.size();i++){
			Log.d("DemoDev", "AFTER Index = "+(String)CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(i));
		}
		
		startPrinting();
		publishProgress();		
		return 0;
	}

	public void startPrinting()
	{
		// A new printer object is created on each call. When the task is already cancelled, it is
		// closed before any thread starts.
		_csPrintFile = new CSPrintFile(_csProcessInputAndProgressScreen._csJobDetails);
		try
		{
			if(isCancelled())
			{
				_csPrintFile.closePrinter();
				_csPrintFile = null;
				
				return;
			}
			Thread PrintThread = new Thread()
			{
				public void run() 
				{
					try
					{
						// Multiple copies are printed in passes only for printer types 5 and 6.
						// Every other type makes a single pass.
						int nCopies = 1;
						if(_csProcessInputAndProgressScreen._csJobDetails.getPrinterType() == 5 || _csProcessInputAndProgressScreen._csJobDetails.getPrinterType() == 6){
							nCopies = _csProcessInputAndProgressScreen._csJobDetails.getCopies();
						}
						while(nCopies > 0)
						{
							// The page index restarts at 0 for each copy, so every pass reprints
							// the whole trimmed vector.
							int i=0;
							do
							{
								try
								{
									// Wait until the next page has been downloaded
									if((i + 1) > CSProcessInputAndProgressScreen._downloadImagesPathVector.size())
									{
										// While the next page is missing, the task is not
										// cancelled, no error is set and the page total is not
										// reached, the thread waits 500 ms and checks again.
										// continue in a do-while re-tests while(true), so the loop
										// goes on.
										if(!isCancelled() && CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() == 0 && (_csProcessInputAndProgressScreen._csJobDetails == null ||
										   i < _csProcessInputAndProgressScreen._csJobDetails.getTotalNoPages()))
										{
											synchronized (CSProcessInputAndProgressScreen._csJobStatus)	
											{															
												CSProcessInputAndProgressScreen._csJobStatus.wait(500);
											}
											continue;
										}
										else
										{
											// Falling through here leads to the checks just below,
											// which break out of the pass.
											Log.d("DemoDev", "CSPrintAsyncTask startPrinting break 1");
										}
									}
								} catch (InterruptedException e) {
									Log.d("DemoDev", "CSPrintAsyncTask startPrinting InterruptedException :"+e.getMessage());
									e.printStackTrace();
								}
								
								publishProgress();
								if(isCancelled() || CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0 || 
								   (_csProcessInputAndProgressScreen._csJobDetails != null && i >= _csProcessInputAndProgressScreen._csJobDetails.getTotalNoPages()))
								{
									Log.d("DemoDev", "CSPrintAsyncTask startPrinting break 2");
									break;
								}
								
								String filePath = (String) CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(i);
								Log.d("DemoDev", "CSPrintAsyncTask startPrinting 4 : filePath : "+filePath+", tempNooOfCopies => "+nCopies);
								
								int errorCode = _csPrintFile.print(filePath);
								
								Log.d("DemoDev", "CSPrintAsyncTask startPrinting 5 : printStatusValue : "+errorCode+", tempNooOfCopies => "+nCopies);
								// Each page's result overwrites the shared error code, so a
								// nonzero result stops the loop at the next check. Only a result
								// of 0 counts as a printed page.
								CSProcessInputAndProgressScreen._csJobStatus.setErrorCode(errorCode);
								if(errorCode == 0)
									CSProcessInputAndProgressScreen._csJobStatus.setNumPagesPrinted();
								
								publishProgress();
								// For types other than 5 and 6 this runs on every page. For types
								// 5 and 6 it runs only during the first pass, while nCopies still
								// equals getCopies().
								if(_csProcessInputAndProgressScreen._csJobDetails.getPrinterType() != 5 && _csProcessInputAndProgressScreen._csJobDetails.getPrinterType() != 6){
									CSProcessInputAndProgressScreen._csJobStatus.setCurrentPagePrinting();
								}else if(nCopies == _csProcessInputAndProgressScreen._csJobDetails.getCopies()){
									CSProcessInputAndProgressScreen._csJobStatus.setCurrentPagePrinting();
								}
								Log.d("DemoDev", "CSPrintAsyncTask startPrinting 8 ");
								i++;
								
								if(_csProcessInputAndProgressScreen._csJobDetails != null && i >= _csProcessInputAndProgressScreen._csJobDetails.getTotalNoPages() && nCopies == 0)
								{
									Log.d("DemoDev", "CSPrintAsyncTask startPrinting break 4");
									break;
								}
												
							}while(true);
							// After a pass the copy count drops. For 3 copies of 4 pages, passes
							// run with nCopies 3, 2 and 1. The printer closes after the third
							// pass, when nCopies reaches 0 and i is 4.
							nCopies--;
							if(isCancelled() || CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0 ||
							   (_csProcessInputAndProgressScreen._csJobDetails != null && i >= _csProcessInputAndProgressScreen._csJobDetails.getTotalNoPages() && nCopies == 0))
							{
								Log.d("DemoDev", "CSPrintAsyncTask startPrinting break 5");
								if(_csPrintFile != null)
								{
									_csPrintFile.closePrinter();
									_csPrintFile = null;
									Log.d("DemoDev", "CSPrintAsyncTask PRINTER CLOSED................");
								}
								publishProgress();
								return;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.d("DemoDev", "CSPrintAsyncTask startPrinting Exception : "+e.getMessage());
					}
				}
			};
			// The task's own thread continues at once. It does not wait for printing to finish
			// except on cancellation.
			PrintThread.start();
			
			// An error already set at this point returns without closing the printer here.
			if(CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0)
				return;
			publishProgress();
			if(isCancelled()) {
				// The print thread sees the cancel and ends; wait for it before closing.
				PrintThread.join();
				if(_csPrintFile != null)
				{
					_csPrintFile.closePrinter();
					_csPrintFile = null;
				}
				return;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		// This runs right after the thread starts. It closes the printer only if every downloaded
		// page is already printed or an error is set. Otherwise the print thread closes it when it
		// finishes.
		if(CSProcessInputAndProgressScreen._csJobStatus.getNumPagesPrinted() == CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages() || CSProcessInputAndProgressScreen._csJobStatus.getErrorCode() != 0)
		{
			if(_csPrintFile != null)
			{
				_csPrintFile.closePrinter();
				_csPrintFile = null;
			}
		}
	}
}
