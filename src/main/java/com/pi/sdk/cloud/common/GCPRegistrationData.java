package com.pi.sdk.cloud.common;

/**
 * This device's cloud-printer registration as the server keeps it. status: 0 registered, 1 not
 * registered.
 */
public class GCPRegistrationData {
	public int status;
	public String _C2DMRegId;
	public String _deviceId;
	public String _printerId;
	public String _printerName;
	public String _proxyId;
	public String _sharedAccount;
}
