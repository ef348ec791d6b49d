package com.pi.sdk.subscription;

import android.app.IntentService;
import android.content.Intent;

import com.pi.app.common.CSUIUtils;
import com.pi.core.CSJobStatisticsInfo;
import com.pi.core.CSJobStatisticsManager;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.CSCloudServerImpl;

import java.util.Vector;

public class CSJobStatisticsService extends IntentService {
	CSMediator mediator;	
	CSJobStatisticsManager jobStatisticsManager;	
	public CSJobStatisticsService() {
		super("JobStatisticsServices");
	}

	@Override
	public void onCreate() {
		super.onCreate();	
		mediator = CSMediator.getInstance(this);
		jobStatisticsManager =  mediator.getCSJobStatisticsManager(this);		
	}
 
	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {		
		Vector<CSJobStatisticsInfo> csJobStatisticsData = (Vector<CSJobStatisticsInfo>) intent.getSerializableExtra("JobStatisticsList");		
		sendJobStatisticsToServer(csJobStatisticsData);
	}
	
	/*
	 * This method will sends the job statistics data to the cloud server
	 * */
	private void sendJobStatisticsToServer(Vector<CSJobStatisticsInfo> csJobStatisticsData){		
		for(int i =0; i< csJobStatisticsData.size(); i++){
			//Send job accounting data to cloud server and remove from the local db if sent successfully.
			if(CSCloudServerImpl.sendJobAccountingDataV3(csJobStatisticsData.get(i).jobId, csJobStatisticsData.get(i).numOfPagesprinted, 
					csJobStatisticsData.get(i).printerModel, CSMediator.getDeviceId(), 
					10, CSUIUtils.getLocalisationCode())==0){
				jobStatisticsManager.removeJobStatisticsData(this, csJobStatisticsData.get(i));
			}
		}
	}
}
