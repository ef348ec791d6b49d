package com.pi.core;

import java.io.Serializable;

/**
 * Stores the printer information like Name, IP Address etc.
 */
public class CSPrinterInfo  implements Serializable
{	
	/**
	 * Kept fixed so serialized copies still load after fields change.
	 */
	private static final long serialVersionUID = 1L;
	private String _name = "";
	private String _ip = "";
	private String _desc = "";
	/**
	 * Type 0 is unknown and -1 is unsupported. Any other value is treated as supported by
	 * CSPrinterDisplayListManager.
	 */
	private int _type = 0;
	private boolean isManual = false;
	private boolean isSelected = false;
	private boolean isDefault = false;
	/**
	 * Stays 0 unless set by the five-argument constructor or setPaperSize.
	 */
	private int _paperSize;
	/**
	 * Stays null unless set by the five-argument constructor or setIEEE1248DeviceId.
	 */
	private String _ieee1248DeviceId;

	/**
	 * Default empty constructor
	 */
	public CSPrinterInfo() 
	{
		// Name and IP start as empty strings, so IP and name comparisons do not hit null.
		_name = "";
		_ip = "";
	}

	/**
	 * Constructor to initialize CSPrinterInfo 
	 * @param ipAddress
	 */
	public CSPrinterInfo(String ipAddress) 
	{
		// Name stays "" and type stays 0, so this printer lands in an unknown block when added.
		_ip = ipAddress;
	}
	
	private CSPrinterInfo csPrinterInfo;

	/**
	 * Constructor to initialize CSPrinterInfo with printer name, ip address and printer type
	 * @param name
	 * @param ipAddress
	 * @param type
	 */
	public CSPrinterInfo(String name, String ipAddress, int type) 
	{
		// A null name or IP is stored as given, and later equals calls on it will throw.
		_name = name;
		_ip = ipAddress;
		_type = type;
	}

	public CSPrinterInfo(String name, String ipAddress, int type, int papersize, String deviceID)
	{
		_name = name;
		_ip = ipAddress;
		_type = type;
		_paperSize = papersize;
		_ieee1248DeviceId = deviceID;
	}
	
	/**
	 * Set the printer name.
	 * @param name
	 */
	public void setName(String name)
	{
		_name = name;
	}
	/**
	 * Get the printer name.
	 * @return name
	 */
	public String getName()
	{
		return _name;
	}
	/**
	 * Set the IP Address.
	 * @param ipaddress
	 */
	public void setIP(String ipaddress)
	{
		_ip = ipaddress;
	}
	/**
	 * Get the IP Address.
	 * @return IP Address
	 */
	public String getIP()
	{
		return _ip;
	}
	/**
	 * Set the type of printer.
	 * @param type
	 */
	public void setType(int type)
	{
		_type = type;
	}
	/**
	 * Get the type of printer.
	 * @return type
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Set the device model.
	 * @param printername
	 */
	public void setDeviceModel(String printername) {
		_desc = printername;
	}
	
	/**
	 * Get the device model.
	 * @return device model
	 */
	public String getDeviceModel() {
		return _desc;
	}
	
	public int getPaperSize(){
		return _paperSize;
	}
	
	public void setPaperSize(int papersize){
		_paperSize = papersize;
	}
	/**
	 * Returns whether the printer is manual of not.
	 * @return is the printer manual.
	 */
	public boolean getIsManual()
	{
		return isManual;
	}
	
	/**
	 * Set the printer is manual or not.
	 * @param ism, is the printer manual
	 */
	public void setIsManual(boolean ism)
	{
		isManual = ism;
	}
	
	/**
	 * Returns true if the printer is selected 
	 * @return is the printer selected
	 */
	public boolean getIsSelected()
	{
		return isSelected;
	}
	
	/**
	 * Set the selected printer.
	 * @param flag
	 */
	public void setIsSelected(boolean flag)
	{
		isSelected = flag;
	}
	
	/**
	 * Returns true if the printer is default.
	 * @return is the printer default
	 */
	public boolean getIsDefault()
	{
		return isDefault;
	}
	
	/**
	 * Set the printer as default.
	 * @param flag
	 */
	public void setIsDefault(boolean flag)
	{
		isDefault = flag;
	}
	
	public String getIEEE1248DeviceId(){
		return _ieee1248DeviceId;
	}
	
	public void setIEEE1248DeviceId(String deviceID){
		_ieee1248DeviceId = deviceID;
	}
}
