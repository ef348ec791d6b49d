package com.pi.sdk.cloud;

import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.core.CSAppStrings;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.common.CSCloudConnectionResponse;
import com.pi.sdk.cloud.common.CSTransformDocumentResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts one document on the cloud server: opens a session, uploads the file in chunks of
 * CHUNK_SIZE, has it transformed into JPEG pages, downloads each page into the temp folder, adds
 * its path to CSProcessInputAndProgressScreen._downloadImagesPathVector and closes the session.
 * Progress goes to the job status, whose waiters are notified on each step. Error codes set:
 * -3 file not readable, -2 page not written, 100 no or bad answer from the server, 101 out of
 * memory, 102 file over the size limit (message = size in bytes), 103 no pages; any other non-zero
 * code is the server's own. On error the session is left for CSCloudAsyncTask to close.
 */
public class CSCloudConvertor implements Runnable {
	/** Format asked of TransformDocument: one JPEG per page. */
	private static final String OUT_FORMAT = "JPG";

	private InputStream _inputStream;
	private String _filePath;
	private CSJobStatus _csJobStatus;
	private String _fileSource;
	private String _fileExtnType;
	private String _jobID;

	public CSCloudConvertor(InputStream inputStream, String filePath, CSJobStatus csJobStatus, String fileSource, String fileExtnType) {
		_inputStream = inputStream;
		_filePath = filePath;
		_csJobStatus = csJobStatus;
		_fileSource = fileSource;
		_fileExtnType = fileExtnType;
	}

	public void run() {
		try {
			byte[] data = readFile();
			if (data != null && openSession(data) && upload(data) && !isCancelled())
				download();
		} catch (OutOfMemoryError e) {
			setError(101, null);
		} catch (Exception e) {
			e.printStackTrace();
			setError(100, null);
		}
	}

	/**
	 * Reads the whole file; returns null after setting -3 (read failed) or 102 (too large).
	 */
	private byte[] readFile() {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		byte[] buffer = new byte[CSCloudServerImpl.CHUNK_SIZE];
		long size = 0;
		try (InputStream in = _inputStream) {
			int bytesRead;
			while ((bytesRead = _inputStream.read(buffer)) != -1) {
				// Past the limit only the size is counted, for the message
				if (size + bytesRead <= CSCloudServerImpl.MAXIMUM_FILE_SIZE_SUPPORTED)
					file.write(buffer, 0, bytesRead);
				size += bytesRead;
			}
		} catch (IOException e) {
			setError(-3, null);
			return null;
		}
		if (size > CSCloudServerImpl.MAXIMUM_FILE_SIZE_SUPPORTED) {
			setError(102, String.valueOf(size));
			return null;
		}
		return file.toByteArray();
	}

	/**
	 * InitialiseSession + StartSession. Code 2 (subscription warning) goes on; on any other error
	 * createCloudConnectionV4 has already closed the session.
	 */
	private boolean openSession(byte[] data) {
		int numberOfChunks = (data.length + CSCloudServerImpl.CHUNK_SIZE - 1) / CSCloudServerImpl.CHUNK_SIZE;
		CSCloudConnectionResponse connection = CSCloudServerImpl.createCloudConnectionV4(numberOfChunks, getSourceFileType(), CSMediator.getVersion(), _fileSource);
		if (connection == null || (connection.getErrorCode() != 0 && connection.getErrorCode() != 2)) {
			_csJobStatus.setIsCloseSessionCalled(true);
			setError(connection == null ? 100 : connection.getErrorCode(), connection == null ? null : connection.getErrorMessage());
			return false;
		}
		_jobID = connection.getJobID();
		_csJobStatus.setJobID(_jobID);
		_csJobStatus.setTotalUploadChunks(numberOfChunks);
		return true;
	}

	/**
	 * Sends the file as SendData chunks numbered from 1, each an MTOM request in a pooled buffer.
	 */
	private boolean upload(byte[] data) {
		int numberOfChunks = _csJobStatus.getTotalUploadChunks();
		for (int chunkNumber = 1; chunkNumber <= numberOfChunks; chunkNumber++) {
			if (isCancelled())
				return false;
			int offset = (chunkNumber - 1) * CSCloudServerImpl.CHUNK_SIZE;
			int length = Math.min(CSCloudServerImpl.CHUNK_SIZE, data.length - offset);
			CSHttpBuffer request = CSPooledResources.getCloudRequestBuffer();
			int requestLength = CSCloudServerImpl.writeSendDataMTOMHeader(_jobID, chunkNumber, request._data, 0);
			System.arraycopy(data, offset, request._data, requestLength, length);
			requestLength += length;
			requestLength += CSCloudServerImpl.writeSendDataMTOMFooter(_jobID, chunkNumber, request._data, requestLength);
			request._offset = 0;
			request._length = requestLength;
			int returnValue = CSCloudServerImpl.sendDataMTOM(_jobID, chunkNumber, request);
			CSPooledResources.releaseCloudRequestBuffer(request);
			if (returnValue != 0) {
				setError(returnValue, null);
				return false;
			}
			_csJobStatus.setNumChunksUploaded(chunkNumber);
			notifyWaiters();
		}
		return true;
	}

	/**
	 * TransformDocument, then GetDocument for each page (numbered from 1) in pieces of CHUNK_SIZE,
	 * so that each reply fits a response buffer.
	 */
	private void download() {
		CSTransformDocumentResponse transform = CSCloudServerImpl.transformDocument(_jobID, OUT_FORMAT);
		if (transform.getErrorCode() != 0) {
			setError(transform.getErrorCode(), transform.getErrorMessage());
			return;
		}
		int[] sizeOfPages = transform.getSizeOfPages();
		if (transform.getNumberOfPages() <= 0 || sizeOfPages == null) {
			setError(103, null);
			return;
		}
		int totalDownloadChunks = 0;
		for (int pageSize : sizeOfPages)
			totalDownloadChunks += (pageSize + CSCloudServerImpl.CHUNK_SIZE - 1) / CSCloudServerImpl.CHUNK_SIZE;
		_csJobStatus.setTotalDownloadChunks(totalDownloadChunks);
		_csJobStatus.setTotalDownloadPages(sizeOfPages.length);
		notifyWaiters();

		for (int pageNumber = 1; pageNumber <= sizeOfPages.length; pageNumber++) {
			String pagePath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH + "PiCloudPage" + pageNumber + ".jpg";
			int errorCode = downloadPage(pageNumber, sizeOfPages[pageNumber - 1], pagePath);
			if (errorCode != 0) {
				setError(errorCode, null);
				return;
			}
			if (isCancelled())
				return;
			synchronized (CSProcessInputAndProgressScreen._downloadImagesPathVector) {
				CSProcessInputAndProgressScreen._downloadImagesPathVector.addElement(pagePath);
			}
			_csJobStatus.setNumPagesDownloaded();
			notifyWaiters();
		}
		closeSession();
	}

	/**
	 * Writes one page to pagePath; returns 0, 100 (no or empty reply) or -2 (file not written).
	 */
	private int downloadPage(int pageNumber, int pageSize, String pagePath) {
		try (FileOutputStream pageFile = new FileOutputStream(pagePath)) {
			for (int offset = 0; offset < pageSize && !_csJobStatus.isCancelled(); ) {
				CSHttpBuffer response = CSCloudServerImpl.getDataMTOM(_jobID, offset, Math.min(CSCloudServerImpl.CHUNK_SIZE, pageSize - offset), pageNumber);
				if (response == null)
					return 100;
				int length = response._length;
				try {
					pageFile.write(response._data, response._offset, length);
				} finally {
					CSPooledResources.releaseCloudResponseBuffer(response);
				}
				if (length <= 0)
					return 100;
				offset += length;
				_csJobStatus.setNumChunksDownloaded(_csJobStatus.getNumChunksDownloaded() + 1);
				notifyWaiters();
			}
			return 0;
		} catch (IOException e) {
			return -2;
		}
	}

	/** A cancelled job stops here and closes its session. */
	private boolean isCancelled() {
		if (_csJobStatus.isCancelled() && !_csJobStatus.isCloseSessionCalled())
			closeSession();
		return _csJobStatus.isCancelled();
	}

	private void closeSession() {
		_csJobStatus.setIsCloseSessionCalled(true);
		CSCloudServerImpl.closeSession(_jobID);
	}

	/**
	 * The document's name with the job's extension, e.g. "report.pdf" for "file:///sdcard/report.pdf".
	 */
	private String getSourceFileType() {
		String name = _filePath.substring(_filePath.lastIndexOf('/') + 1);
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		return name + "." + _fileExtnType;
	}

	private void setError(int errorCode, String errorMessage) {
		_csJobStatus.setErrorMessage(errorMessage);
		_csJobStatus.setErrorCode(errorCode);
		notifyWaiters();
	}

	private void notifyWaiters() {
		synchronized (_csJobStatus) {
			_csJobStatus.notifyAll();
		}
	}
}
