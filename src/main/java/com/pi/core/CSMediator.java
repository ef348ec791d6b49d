/*
 * Builds one shared object on the first getInstance call, which creates the app's temp and saved
 * directories and caches the device id, app version name, the GCPSupported flag and the app's
 * SharedPreferences in static fields. The static getters return null (or false) until that first
 * call has run. The other managers are reached through it, each by its own getInstance. The cloud
 * server URL is set from a remember flag read from preferences, on first creation and again on
 * later calls while the registration screen's flag is set.
 */
package com.pi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pi.app.common.CSUIUtils;
import com.pi.app.print.CSMainRegistrationScreen;

import java.io.File;

/** 
 * Provides the application wide, commonly used objects.
 */
public class CSMediator
{
	static private CSMediator mediator = null;
	private static final Object LOCK = new Object();
	private static String deviceId=null;
	private static String version = null;
	private static boolean GCPSupported=false;
	private static boolean RememberEU=false;
	
	public static String MAINCLOUDSERVERURLUS = "https://print-service.example/PrintConversionServiceRest/Service.svc/";
	public static String CLOUDSERVERURL = "https://print-service.example/PrintConversionServiceRest/Service.svc/";
	private static SharedPreferences _printJinniSharedPreferences;
	
	private CSMediator()
	{
	}

	static public CSMediator getInstance(Context context)
	{		
		synchronized(LOCK)
		{
			// While the registration screen's flag is true the preference is reread on every call,
			// not only on first creation.
			if(CSMainRegistrationScreen.RememberEU == true){				
				RememberEU(context);
			}
			if(mediator == null)
			{
				RememberEU(context);
				// Create new CSMediator instance
				mediator = new CSMediator();
				// Directories are created first; loadSharedPrefresences runs last and assigns the
				// same preferences field that RememberEU already set.
				mediator.initializeApp();
				mediator.loadDeviceID(context);
				mediator.loadVersion(context);
				mediator.loadSDKVersion();
				mediator.loadSharedPrefresences(context);
			}
		}
		
		return mediator;
	}
	
	 static private void RememberEU(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; loadSharedPrefresences opens the same file name.
		_printJinniSharedPreferences = context.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
		CSMediator.RememberEU = _printJinniSharedPreferences.getBoolean("REMEMBER_EU_COUNTRY", false);
		long ti=System.currentTimeMillis();
		int num = (int)(ti%4);
		if(CSMediator.RememberEU==true){
			// Both branches assign MAINCLOUDSERVERURLUS, so the flag only changes whether the URL
			// is printed once or twice.
			CSMediator.CLOUDSERVERURL = CSMediator.MAINCLOUDSERVERURLUS;
			System.out.println(CSMediator.CLOUDSERVERURL);
		}
		else{
			CSMediator.CLOUDSERVERURL = CSMediator.MAINCLOUDSERVERURLUS;
		}
		System.out.println(CSMediator.CLOUDSERVERURL);		
	}

	private void initializeApp()
	{
		
		try
		{
			File file = new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH);
			if(!file.exists())
			{
				// mkdir creates only the last path element and returns false if a parent is
				// missing; any exception is swallowed so start-up continues.
				file.mkdir();
			}

			File fileSaved = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);
			if(!fileSaved.exists())
			{
				fileSaved.mkdir();
			}
		} catch (Exception e)
		{
		}
	}
	
	private String loadDeviceID(Context context){
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		deviceId = tManager.getDeviceId();
		// A null or empty id from TelephonyManager is replaced by "AndroidEmulator", so
		// getDeviceId does not return null after setup.
		if((deviceId == null) || (deviceId.length() == 0))
			deviceId = "AndroidEmulator";
				
	return deviceId;
		
	}
	
	private String loadVersion(Context context) {
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			// When the package lookup fails, getVersion returns "unknown" rather than null.
			version = "unknown";
			e.printStackTrace();
		}
		
		return version;
}
	
	public CSPrinterDisplayListManager getPrinterDisplayListManager(Context context)
	{
		return CSPrinterDisplayListManager.getInstance(context);
	}
	
	public CSSharedStorageManager getSharedStorageManager()
	{
		return CSSharedStorageManager.getInstance();
	}
	
	public CSSubscriptionsManager getSubscriptionsManager(Context context)
	{
		return CSSubscriptionsManager.getInstance(context);
	}
	
	public CSJobStatisticsManager getCSJobStatisticsManager(Context context)
	{
		return CSJobStatisticsManager.getInstance(context);
	}
	
	public CSDMSJobAccountingManager getDMSJobAccountingManager(Context context){
		return CSDMSJobAccountingManager.getInstance(context);
	}
	
	public static String getDeviceId(){
		return deviceId;
	}
	
	public static String getVersion(){
		
		return version;
	}
	
	@SuppressWarnings("deprecation")
	private void loadSDKVersion()
	{
		final int sdkVersion = Build.VERSION.SDK_INT;
		// ECLAIR_MR1 is API level 7, so SDK 7 gives false and SDK 8 gives true.
		if (sdkVersion <= Build.VERSION_CODES.ECLAIR_MR1) 
		{
            GCPSupported = false;
        }
		else{
			GCPSupported=true;
		}
		CSUIUtils.log(" sdkVersion "+ sdkVersion);
	}
	
	public static boolean isGCPSupported()
	{		
	   return GCPSupported;
	}
	
	private void loadSharedPrefresences(Context context) {
		_printJinniSharedPreferences = context.getSharedPreferences(
				"0x2d84b47281c0ef9bL", 0);
	}
	
	public static SharedPreferences getSharedPreferences() {
		return _printJinniSharedPreferences;
	}
}
