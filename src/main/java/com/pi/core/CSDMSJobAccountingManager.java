/*
 * Keeps a process-wide list of pending job accounting records, loaded from shared storage on first
 * use. Adding a record appends it, saves the whole list and starts CSDMSJobAccountingService with
 * that list. Removing drops matching records and saves again. Both operations rewrite storage from
 * the in-memory list.
 */
package com.pi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pi.sdk.subscription.CSDMSJobAccountingService;

import java.util.Vector;

public class CSDMSJobAccountingManager {
	private static CSDMSJobAccountingManager csJobStatisticsManager = null;
	private static final Object LOCK = new Object();

	private CSMediator mediator;
	private CSSharedStorageManager sharedStorageManager;
	private Vector<CSDMSJobAccountingInfo> addDMSJobAccountingList;
	
	private CSDMSJobAccountingManager(Context context){
		mediator = CSMediator.getInstance(context);
		sharedStorageManager = mediator.getSharedStorageManager();
		
		addDMSJobAccountingList = new Vector<CSDMSJobAccountingInfo>();
		Log.d("CSJobStatisticsManager()", "called.");
		
		addDMSJobAccountingList = sharedStorageManager.loadStoredDMSJobAccounting(context);
	}
	
	/**
	 * Only the first call's context builds the instance; later contexts are ignored. The lock
	 * stops two simultaneous first calls from each constructing an instance.
	 */
	public static CSDMSJobAccountingManager getInstance(Context context) {
		synchronized (LOCK) {
			if (csJobStatisticsManager == null) {
				csJobStatisticsManager = new CSDMSJobAccountingManager(context);
			}
		}
		return csJobStatisticsManager;
	}

	public void addDMSJobAccountingData(Context context, String emailId, String JobType, String PageColor,
			String printerModel, int numOfPagesprinted, String PrinterDeviceSerialNumber, String DeviceType, String DeviceId, String JobId) {

		CSDMSJobAccountingInfo csJobAccountingInfo = new CSDMSJobAccountingInfo();
		csJobAccountingInfo.emailId = emailId;
		csJobAccountingInfo.jobType = JobType;
		csJobAccountingInfo.pageColor = PageColor;
		csJobAccountingInfo.PrinterModel = printerModel;
		csJobAccountingInfo.NumPages = numOfPagesprinted;
		csJobAccountingInfo.PrinterDeviceSerialNumber = PrinterDeviceSerialNumber;
		csJobAccountingInfo.deviceType = DeviceType;
		csJobAccountingInfo.deviceId = DeviceId;
		csJobAccountingInfo.jobId = JobId;
		
		addDMSJobAccountingList.add(csJobAccountingInfo);
		
		sharedStorageManager.saveJobAccountingData(context, addDMSJobAccountingList);
		Intent intent = new Intent(context,CSDMSJobAccountingService.class);
		// The whole pending list is sent, not just the new record, so records added earlier go
		// along too.
		intent.putExtra("JobAccountingList",addDMSJobAccountingList);
		context.startService(intent);
	}
	
	public void removeJobAccountingData(Context context, CSDMSJobAccountingInfo csDMSJobAccountingInfoLocal) {
		// Removes every record that matches on email, device type, page color, job id, job type,
		// page count and printer model. deviceId and the serial number are not compared.
		for(int i =0; i< addDMSJobAccountingList.size(); i++)
		{
			if(addDMSJobAccountingList.get(i).emailId.equals(csDMSJobAccountingInfoLocal.emailId) &&
					addDMSJobAccountingList.get(i).deviceType.equals(csDMSJobAccountingInfoLocal.deviceType)&& 
					addDMSJobAccountingList.get(i).pageColor.equals(csDMSJobAccountingInfoLocal.pageColor) &&
					addDMSJobAccountingList.get(i).jobId.equals(csDMSJobAccountingInfoLocal.jobId) &&
					addDMSJobAccountingList.get(i).jobType.equals(csDMSJobAccountingInfoLocal.jobType) &&
					addDMSJobAccountingList.get(i).NumPages == csDMSJobAccountingInfoLocal.NumPages &&
					addDMSJobAccountingList.get(i).PrinterModel.equals(csDMSJobAccountingInfoLocal.PrinterModel))
			{
				// Steps i back after a removal so the element that shifted into slot i is tested
				// next. For example, with matching records at 0 and 1, removing index 0 moves the
				// second record to 0, and i returns to 0.
				addDMSJobAccountingList.remove(i--);
			}
		}
		
		sharedStorageManager.saveJobAccountingData(context, addDMSJobAccountingList);
	}
}
