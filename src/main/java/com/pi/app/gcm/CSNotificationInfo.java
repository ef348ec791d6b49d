/*
 * Stores two JSON strings in the shared preferences returned by CSMediator: local notifications
 * under "Notification_info" and server-sent data under "Silent_Notification_info". Each set has a
 * writer that replaces the stored string, a reader that returns null when the key is absent, and a
 * remover. Exceptions are caught and dropped, so a failure leaves callers with null or no change.
 */
package com.pi.app.gcm;

import android.content.SharedPreferences;

import com.pi.core.CSMediator;

public class CSNotificationInfo {
	/**
	 * This method will store the notification info JSON; count is not used.
	 * @param DataJsonString
	 * @param count
	 */
	public static void updateNotificationList(String DataJsonString,int count){
		SharedPreferences.Editor editor = CSMediator.getSharedPreferences(
				).edit();
		try
		{
			editor.putString("Notification_info",DataJsonString);
			// commit writes synchronously; its boolean result is not checked.
			editor.commit();
		}catch(Exception e)
		{
			e.getStackTrace();
		}
	}

	public static String getNotificationList()
	{
		String DataJsonList=null;
		try
		{
			DataJsonList=CSMediator.getSharedPreferences().getString("Notification_info",null);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
		return 	DataJsonList;		
	}
	
	public static void removeAll(){
		try{
			// Runs when either key exists and removes both keys, each in its own committed edit.
			if(CSMediator.getSharedPreferences().contains("Notification_info") || CSMediator.getSharedPreferences().contains("Notification_count")){
				CSMediator.getSharedPreferences().edit().remove(
						"Notification_info").commit();
				CSMediator.getSharedPreferences().edit().remove(
						"Notification_count").commit();
			}
		}catch(Exception e)
		{
			e.getStackTrace();
		}
	}
	/*
	* This method is used to save the GCM data Comming From DMS for pushdown
	*/
	public static void updateDMSNotificationList(String DataJsonString){
		SharedPreferences.Editor editor = CSMediator.getSharedPreferences(
				).edit();
		try
		{
			editor.putString("Silent_Notification_info",DataJsonString);
			editor.commit();
		}catch(Exception e)
		{
			e.getStackTrace();
		}
	}
	
	public static String getDMSNotificationList()
	{
		String DataJsonList=null;
		try
		{
			DataJsonList=CSMediator.getSharedPreferences().getString("Silent_Notification_info",null);
		}
		catch(Exception e)
		{
			e.getStackTrace();
		}
		return 	DataJsonList;		
	}
	
	
	public static void removeAllDMSNotifications(){
		try{
			// Only the server-sent entry is removed; the local notification keys are left in
			// place.
			if(CSMediator.getSharedPreferences().contains("Silent_Notification_info")){
				CSMediator.getSharedPreferences().edit().remove(
						"Silent_Notification_info").commit();
			}
		}catch(Exception e)
		{
			e.getStackTrace();
		}
	}
}
