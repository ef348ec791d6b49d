/*
 * Carries one user's registration data (PIN, email, user id and status) through plain getters and
 * setters, with no checks.
 */
package com.pi.core;

public class CSBaseRegistrationInfo {
	/**
	 * Static, so this flag is shared by every instance and starts false.
	 */
	public static Boolean RememberEU = false;
	private String PIN;
	private String emailAddress;
	private String userId;
	private long status;
	/**
	 * NOT_REGISTERED and LIMITED_USE share their values with CSAppStrings constants; REGISTERED
	 * and EULA_ACCEPTED do not.
	 */
	final public static long BASE_APP_STATE_REGISTERED = -6823025255072948623L;
	final public static long BASE_APP_STATE_NOT_REGISTERED = 1960812379981113265L;
	final public static long BASE_APP_STATE_LIMITED_USE = -1010255080887149767L;
	final public static long BASE_APP_STATE_EULA_ACCEPTED = -6823025279465265231L;

	public final static String CSPRINTJINNI_APP_STATUS_KEY = "0x5de16e1911d91ed6L";
	public final static String CSPRINTJINNI_APP_REGISTRATION_PIN_KEY = "0x91d377eb31447a3bL";

	public void setEmailAddress(String existingEmailAddress) {
		emailAddress = existingEmailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
	
	public void setUserId(String user) {
		userId = user;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setPIN(String existingPIN) {
		PIN = existingPIN;
	}

	public String getPIN() {
		return PIN;
	}

	public void setStatus(long existingStatus) {
		status = existingStatus;
	}
	public long getStatus() {
		return status;
	}
}
