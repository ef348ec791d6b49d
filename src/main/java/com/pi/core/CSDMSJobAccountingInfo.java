/*
 * One print job accounting record. It is Serializable so that a Vector of these records can travel
 * as an intent extra to the accounting service.
 */
package com.pi.core;

import java.io.Serializable;

public class CSDMSJobAccountingInfo implements Serializable {
	public String emailId = "";
	public String jobType = "";
	public String pageColor = "";
	public String PrinterModel;
	public int NumPages;
	public String PrinterDeviceSerialNumber;
	public String deviceType;
	public String deviceId;
	public String jobId;
	private static final long serialVersionUID = 1L;
}
