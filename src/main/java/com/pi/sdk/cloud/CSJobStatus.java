package com.pi.sdk.cloud;

/**
 * Progress and result of one print job, shared by the conversion, preview and print threads.
 * Totals of Integer.MAX_VALUE mean "not known yet". Callers use the object itself as the monitor
 * to wait on; the converter notifies it when counts change. Fields are volatile and the methods
 * take no lock, so a caller waiting on the object never blocks them.
 */
public class CSJobStatus {
	private volatile int _errorCode = 0;
	private volatile String _errorMessage = null;
	private volatile String _jobID = null;
	private volatile boolean _cancelled = false;
	private volatile boolean _closeSessionCalled = false;
	private volatile int _totalUploadChunks = Integer.MAX_VALUE;
	private volatile int _numChunksUploaded = 0;
	private volatile int _totalDownloadChunks = Integer.MAX_VALUE;
	private volatile int _numChunksDownloaded = 0;
	private volatile int _totalDownloadPages = Integer.MAX_VALUE;
	private volatile int _numPagesDownloaded = 0;
	private volatile int _numPagesPrinted = 0;
	private volatile int _currentPagePrinting = 0;
	private volatile int _startPageIndex = 1;
	private volatile int _endPageIndex = Integer.MAX_VALUE;
	private volatile int _convertCounter = 0;
	/** 200 = ok, 201 = the Epson renderer failed. */
	private volatile int _epsonErrorCode = 200;

	/**
	 * Marks a job whose single page is already on the device: nothing to upload, convert or
	 * download, one page in range 1..1.
	 */
	public void setAll() {
		_totalUploadChunks = 1;
		_numChunksUploaded = 1;
		_totalDownloadChunks = 1;
		_numChunksDownloaded = 1;
		_totalDownloadPages = 1;
		_numPagesDownloaded = 1;
		_startPageIndex = 1;
		_endPageIndex = 1;
		_convertCounter = 30;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(int errorCode) {
		_errorCode = errorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public String getJobID() {
		return _jobID;
	}

	public void setJobID(String jobID) {
		_jobID = jobID;
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	public void setCancelled(boolean cancelled) {
		_cancelled = cancelled;
	}

	public boolean isCloseSessionCalled() {
		return _closeSessionCalled;
	}

	public void setIsCloseSessionCalled(boolean closeSessionCalled) {
		_closeSessionCalled = closeSessionCalled;
	}

	public int getTotalUploadChunks() {
		return _totalUploadChunks;
	}

	public void setTotalUploadChunks(int totalUploadChunks) {
		_totalUploadChunks = totalUploadChunks;
	}

	public int getNumChunksUploaded() {
		return _numChunksUploaded;
	}

	public void setNumChunksUploaded(int numChunksUploaded) {
		_numChunksUploaded = numChunksUploaded;
	}

	public int getTotalDownloadChunks() {
		return _totalDownloadChunks;
	}

	public void setTotalDownloadChunks(int totalDownloadChunks) {
		_totalDownloadChunks = totalDownloadChunks;
	}

	public int getNumChunksDownloaded() {
		return _numChunksDownloaded;
	}

	public void setNumChunksDownloaded(int numChunksDownloaded) {
		_numChunksDownloaded = numChunksDownloaded;
	}

	public int getTotalDownloadPages() {
		return _totalDownloadPages;
	}

	public void setTotalDownloadPages(int totalDownloadPages) {
		_totalDownloadPages = totalDownloadPages;
	}

	public int getNumPagesDownloaded() {
		return _numPagesDownloaded;
	}

	/** Counts one more page downloaded. */
	public void setNumPagesDownloaded() {
		_numPagesDownloaded++;
	}

	public int getNumPagesPrinted() {
		return _numPagesPrinted;
	}

	/** Counts one more page printed. */
	public void setNumPagesPrinted() {
		_numPagesPrinted++;
	}

	public int getCurrentPagePrinting() {
		return _currentPagePrinting;
	}

	/** Moves on to the next page to print. */
	public void setCurrentPagePrinting() {
		_currentPagePrinting++;
	}

	public int getStartPageIndex() {
		return _startPageIndex;
	}

	public void setStartPageIndex(int startPageIndex) {
		_startPageIndex = startPageIndex;
	}

	public int getEndPageIndex() {
		return _endPageIndex;
	}

	public void setEndPageIndex(int endPageIndex) {
		_endPageIndex = endPageIndex;
	}

	/** Conversion progress, 0..30 (30 = converted). */
	public int getConvertCounter() {
		return _convertCounter;
	}

	public void setConvertCounter(int convertCounter) {
		_convertCounter = convertCounter;
	}

	public int getEpsonErrorCode() {
		return _epsonErrorCode;
	}

	public void setEpsonErrorCode(int epsonErrorCode) {
		_epsonErrorCode = epsonErrorCode;
	}
}
