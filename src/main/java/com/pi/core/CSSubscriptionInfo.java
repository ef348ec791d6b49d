/*
 * Serializable value object for one subscribed service, holding its name, description, expiry and
 * warning date strings, selection and free flags, a status code and whether its warning has been
 * shown. Status is meant to hold one of the three constants, and canPurchase treats any value
 * above SUBSCRIPTION_VALID as purchasable. getFormattedDisplayDate turns server timestamps into
 * dd-MMM-yyyy for display and falls back to the raw string.
 */
package com.pi.core;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CSSubscriptionInfo implements Serializable{

	public static final int SUBSCRIPTION_VALID = 0;
	public static final int SUBSCRIPTION_WARNING = 1;
	public static final int SUBSCRIPTION_EXPIRED = 2;
	
	private String _serviceName;
	private String _serviceDescription;
	private String _expiryDate;
	private String _warningDate;
	private boolean isSelected = false;
	private boolean isfree=false;
	private int status = SUBSCRIPTION_VALID;
	private boolean warningMessageShown = false;
	private static final long serialVersionUID = 1L;
	private String _erroMessage;

	public CSSubscriptionInfo()
	{
		_serviceName = "";
		_expiryDate = "";
		_erroMessage = "";
	}
	
	/**
	 * Only the error message is set; name and expiry stay null, unlike the no-argument
	 * constructor, which sets them to "".
	 */
	public CSSubscriptionInfo(String ErrorMessage){
		_erroMessage = ErrorMessage;		
	}
	
	public CSSubscriptionInfo(String serviceName, String expiryDate)
	{
		_serviceName = serviceName;
		_expiryDate = expiryDate;
	}
	
	public String getErrorMessage(){
		return _erroMessage;
	}
	
	public String getServiceName()
	{
		return _serviceName;
	}
	
	public String getServiceDescription () {
		return _serviceDescription;
	}
	
	public String getExpiryDate()
	{
		return _expiryDate;
	}
	
	public String getExpiryDisplayDate()
	{
		return getFormattedDisplayDate(_expiryDate);
	}

	public String getWarningDisplayDate()
	{
		return getFormattedDisplayDate(_warningDate);
	}

	public String getFormattedDisplayDate(String serverDateString)
	{
		String displayDate = serverDateString;
		try
		{
			// Server date format: yyyy-MM-ddTHH:mm:ss
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// replaceAll turns every T into a space to fit the pattern; the ".1234" suffix is
			// never read because DateFormat.parse(String) stops once the pattern is matched. Null
			// or unparseable input throws, the exception is swallowed, and the input is returned
			// unchanged (null stays null).
			Date date = dateFormat.parse(serverDateString.replaceAll("T", " ") + ".1234");
			// Display date format: dd-MMM-yyyy
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			displayDate = dateFormat.format(date);
		}
		catch (Exception e) { }
		return displayDate;
	}

	public String setServiceName(String sname)
	{
		_serviceName = sname;
		return _serviceName;
	}
	
	public void setServiceDescription (String serviceDescription) {
		_serviceDescription = serviceDescription;
	}

	public String setExpiryDate(String svalue)
	{
		_expiryDate = svalue;
		return _expiryDate;
	}
	
	public boolean getIsSelected()
	{
		return isSelected;
	}
	
	public boolean getIsFree()
	{
		return isfree;
	}
	
	public void setIsSelected(boolean flag)
	{
		isSelected = flag;
	}
	
	public void setIsFree(boolean flag)
	{
		isfree = flag;
	}
	
	public void setStatus(int value)
	{
		status = value;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public void setWarningDate(String warningDate)
	{
		_warningDate = warningDate;
	}
	
	public String getWarningDate()
	{
		return _warningDate;
	}
	
	public boolean canPurchase()
	{
		// VALID (0) gives false; WARNING (1) and EXPIRED (2) give true.
		return (status > 0);
	}
	
	public boolean equalTo(CSSubscriptionInfo csSubscriptionInfo)
	{
		// Compares only these four fields, not status, flags or error message. equals is called on
		// the argument's values, so those four must be non-null on the argument; a null on this
		// object's side just compares unequal.
		return ((csSubscriptionInfo.getServiceName().equals(_serviceName)) && 
				(csSubscriptionInfo.getServiceDescription().equals(_serviceDescription)) &&
					(csSubscriptionInfo.getExpiryDate().equals(_expiryDate)) && 
						(csSubscriptionInfo.getWarningDate().equals(_warningDate)));
	}

	public boolean isWarningMessageShown() {
		return warningMessageShown;
	}

	public void setWarningMessageShown(boolean warningMessageShown) {
		this.warningMessageShown = warningMessageShown;
	}
}
