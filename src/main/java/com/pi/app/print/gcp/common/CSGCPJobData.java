package com.pi.app.print.gcp.common;

import java.io.Serializable;

/**
 * Serializable so it can travel as an intent extra. Changing fields without changing
 * serialVersionUID may break reading previously serialized data.
 */
public class CSGCPJobData implements Serializable{

    private static final long serialVersionUID = 1L;

	private String _fileJobID;
	private String _fileURL;
    private String _contentType;
	private String _fileName;
	private int _numberOfPages;

    /**
     * Argument order is (fileURL, jobID), the reverse of the other constructor's ends. Name and
     * content type stay null and pages stay 0.
     */
    public CSGCPJobData(String fileURL,String jobID){
    	_fileURL = fileURL;
    	_fileJobID = jobID;
    }

    /**
     * Values are stored as given, with no checks.
     */
    public CSGCPJobData(String jobID,String fileName, String contentType, String fileURL, int numberOfPages) {
        _fileJobID = jobID;
        _fileName = fileName;
        _contentType = contentType;
        _fileURL = fileURL;
        _numberOfPages = numberOfPages;
    }

    public void setFileJobID(String fileJobID) {
    	_fileJobID = fileJobID;
    }

    /**
     * Gets the file job ID
     * @return
     */
    public String getFileJobID() {
    	return _fileJobID;
    }

    public void setFileURL(String fileURL) {
    	_fileURL = fileURL;
    }

    /**
     * Gets the file URL from the job ticket
     */
    public String getFileURL() {
    	return _fileURL;
    }

    public void setContentType(String contentType) {
    	_contentType = contentType;
    }

    /**
     * Gets the content type of the job
     * @return
     */
    public String getContentType() {
    	return _contentType;
    }

    public void setFileName(String fileName) {
    	_fileName = fileName;
    }

    /**
     * Gets the file name
     * @return
     */
    public String getFileName() {
    	return _fileName;
    }

    public void setNumberOfPages(int numberOfPages) {
    	_numberOfPages = numberOfPages;
    }

    /**
     * Gets the number of pages in the doc
     * @return
     */
    public int getNumberOfPages() {
    	return _numberOfPages;
    }
}
