/*
 * Keeps one in-memory list of print-job records (job id, printer model, page count), seeded from
 * shared storage when the single instance is built. Each add appends a record, writes the whole
 * list back through the shared storage manager and starts a background service with the list; each
 * remove drops matching records and writes the list back. All callers go through getInstance and
 * so share the same list.
 */
package com.pi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pi.sdk.subscription.CSJobStatisticsService;

import java.util.Vector;

public class CSJobStatisticsManager
{
	private  static CSJobStatisticsManager csJobStatisticsManager=null;
	private CSMediator mediator = null;
	private CSSharedStorageManager sharedStorageManager = null;
	private Vector<CSJobStatisticsInfo> addJobStatisticsList; 
	private static final Object LOCK = new Object();
	
	private CSJobStatisticsManager(Context context)
	{
		// Keep reference to mediator
		mediator = CSMediator.getInstance(context);
		sharedStorageManager = mediator.getSharedStorageManager();
		addJobStatisticsList = new Vector<CSJobStatisticsInfo>();
		
		Log.d("CSJobStatisticsManager()", "called.");
		// The empty Vector made above is replaced by whatever the storage manager returns, so
		// records saved earlier are kept.
		addJobStatisticsList=sharedStorageManager.loadStoredJobStatistics(context);
		 
	}
	
	/**
	 * Get the required instance required to create the singleton object.
	 * 
	 * @param context
	 * @return CSJobStatisticsManager 
	 */
	static public CSJobStatisticsManager getInstance(Context context)
	{
		// Creation runs under LOCK so concurrent first calls build only one instance; a context
		// passed after the first call is ignored.
		synchronized(LOCK)
		{
			if(csJobStatisticsManager == null) 
			{
				csJobStatisticsManager = new CSJobStatisticsManager(context);
			}
		}

		return csJobStatisticsManager;
	}
	
	public void addJobStatisticsData(Context context,String jobId, String printerModel, int numOfPagesprinted)
	{
		 CSJobStatisticsInfo csJobStatisticsInfo=new CSJobStatisticsInfo();
		 csJobStatisticsInfo.jobId=jobId;
		 csJobStatisticsInfo.printerModel=printerModel;
		 csJobStatisticsInfo.numOfPagesprinted=numOfPagesprinted;
		 addJobStatisticsList.add(csJobStatisticsInfo);
		 
		 // Storage is written before the service starts, and the intent extra carries the full
		 // list rather than only the new record.
		 sharedStorageManager.saveJobStatistics(context, addJobStatisticsList);
		 
			Intent intent = new Intent(context,CSJobStatisticsService.class);
	        intent.putExtra("JobStatisticsList", addJobStatisticsList);
	        
	        context.startService(intent);
		
	}
	
	public void removeJobStatisticsData(Context context,CSJobStatisticsInfo csJobStatisticsInfo)
	{
		
		for(int i=0;i<addJobStatisticsList.size();i++)
		{
			if((addJobStatisticsList.get(i).jobId.equals(csJobStatisticsInfo.jobId))&&
					(addJobStatisticsList.get(i).printerModel.equals(csJobStatisticsInfo.printerModel))&&
					(addJobStatisticsList.get(i).numOfPagesprinted==csJobStatisticsInfo.numOfPagesprinted))
			{
				// The post-decrement re-tests slot i after later elements shift down, so every
				// match goes: for [A, A, B] with A given, both A entries are removed.
				addJobStatisticsList.remove(i--);
			}	
		}
		
		sharedStorageManager.saveJobStatistics(context, addJobStatisticsList);
		
	}
}
