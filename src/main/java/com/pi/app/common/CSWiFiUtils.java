/*
 * Offers connectivity checks and a prompt that turns Wi-Fi on for the caller.
 * showNetworkAlertDialog stores the context and handler in fields, then shows a yes/no dialog
 * whose buttons go to WiFiServiceListener. Yes starts CSWiFiTurnOnAsyncTask under a non-cancelable
 * progress dialog; the task enables Wi-Fi and polls for an address off the main thread, then
 * dismisses that dialog and sends message 1 to the handler. No sends message 0. The listener and
 * task read the fields that showNetworkAlertDialog sets, so it must be the entry point.
 */
package com.pi.app.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.pi.app.CSAlertDialog;
import com.pi.app.print.R;

public class CSWiFiUtils {
	
	 /**
	  * Runs turnOnWiFi on a background thread; its boolean result is not passed on, so the handler
	  * receives 1 whether or not an address appeared.
	  */
	 private class CSWiFiTurnOnAsyncTask extends AsyncTask<String, String, Boolean> {
	        Context _context;
			Handler _eventhandler;

	        public CSWiFiTurnOnAsyncTask(Context currentActivity, Handler eventhandler) {
	            this._context = currentActivity;
				this._eventhandler = eventhandler;
	        }

	        @Override
	        protected Boolean doInBackground(String... params) {
	            return turnOnWiFi(_context);
	        }

	        @Override
			protected void onPostExecute(Boolean result) {
	        	progressDialog.dismiss();
	        	_eventhandler.sendEmptyMessage(1);
	        }
	}
	 
	 private ProgressDialog progressDialog;
	 private Handler _eventhandler;
	 private Context _context;

		/**
		 * Returns true at the first network whose type name matches networkType ignoring case and
		 * whose state is CONNECTED; a missing service, a null array or no match gives false.
		 */
		public boolean isNetworkAvailable(Context context, String networkType)
		{
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (cm != null)
		    {
		        NetworkInfo[] info = cm.getAllNetworkInfo();
		        if (info != null)
		        {
		            for (int a=0; a<info.length; a++)
		            {
		                if (info[a] != null && networkType.equalsIgnoreCase(info[a].getTypeName()))
		                {
		                    if (info[a].getState() == NetworkInfo.State.CONNECTED)
		                    {
		                        return true;
		                    }
		                }
		            }
		        }
		    }
		    return false;
		}
		
	/**
	 * Either the "Mobile" or the "Wifi" type being connected is enough.
	 */
	public boolean isNetworkConnectionAvaliable(Context context){
		boolean isMobileNetworkAvailable = isNetworkAvailable(context, "Mobile");
		boolean isWifiNetworkAvailable = isNetworkAvailable(context, "Wifi");
		
		return (isMobileNetworkAvailable || isWifiNetworkAvailable);
	}
	
	/**
	 * getIpAddress packs the address low byte first, so each shift takes the next octet:
	 * 0x0101A8C0 prints as 192.168.1.1. With no Wi-Fi address the value is 0 and the result is
	 * 0.0.0.0.
	 */
	public String getDeviceWiFiIP(Context context){
		
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int wiipaddress = wifiInfo.getIpAddress();
		String ipAddress = String.format("%d.%d.%d.%d",
				(wiipaddress & 0xff), (wiipaddress >> 8 & 0xff),
				(wiipaddress >> 16 & 0xff), (wiipaddress >> 24 & 0xff));
		
		return ipAddress;
	}
	
	private boolean turnOnWiFi(Context context){
		boolean connected = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);			
		wifiManager.setWifiEnabled(true);
	
		// Now wait till we have an IP address to say that we are really connected
		int count = 5;
		// count-- > 0 allows at most five passes, each ending in a one-second sleep, so the wait
		// is about five seconds; a nonzero address ends the loop only after that pass's sleep.
		while (count-- > 0 && !connected)
		{
			try 
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int wiipaddress = wifiInfo.getIpAddress();
				String ipAddress = String.format("%d.%d.%d.%d",
						(wiipaddress & 0xff), (wiipaddress >> 8 & 0xff),
						(wiipaddress >> 16 & 0xff), (wiipaddress >> 24 & 0xff));
				if (0 != wiipaddress)
				{
					connected = true;				
				}
				Thread.sleep(1*1000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
				
		return connected;
	}
	
	  private class WiFiServiceListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	    	@Override
	        public void onClick(DialogInterface which, int button) {
	    		CSUIUtils.log("WiFiServiceListener Services listener called");
	    		
	    		which.dismiss();
	    		switch (button) {
				case DialogInterface.BUTTON_POSITIVE:
	    			
	    			// The task starts before the progress dialog is built; this works because
	    			// onPostExecute is queued on the main thread, which is still inside this click
	    			// handler while progressDialog is assigned.
	    			CSWiFiTurnOnAsyncTask csWiFiTurnOnAsyncTask = new CSWiFiTurnOnAsyncTask(_context,
							_eventhandler);
					csWiFiTurnOnAsyncTask.execute();
	    			
	    			progressDialog = new ProgressDialog(_context);
					progressDialog.setTitle(_context.getText(R.string.CS_STRING_PRINTJINNI_TITLE));
					progressDialog.setMessage(_context.getText(R.string.CS_STRING_PRINTJINNI_ENABLING_WIFI_PROGRESS_MESSAGE));
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				default:
					// No Clicked.
					which.dismiss();
					// Any button other than Yes reports 0 to the handler.
					_eventhandler.sendEmptyMessage(0);
					break;
				}
				
		    }
	    	
	    	@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel Clicked.
			}
	        
	    }
	  
	  public void showNetworkAlertDialog(Context context, String message,Handler eventhandler)
	  {
	  		// These fields are shared with the listener and the task; a second call before the
	  		// first finishes replaces them.
	  		_context = context;
			_eventhandler = eventhandler;
	  		
	  		WiFiServiceListener wifiServiceListener = new WiFiServiceListener();
			new CSAlertDialog(context)
					.setTitle(context.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
					.setMessage(message)
					.setPositiveButton(
							(String) context.getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), wifiServiceListener)
					.setNegativeButton((String) context.getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), wifiServiceListener)
					.setOnCancelListener(wifiServiceListener).create().show();
	  }
	  

}
