/*
 * Sends a user registration for the given email address, together with the app version, to the
 * cloud server on a background thread. The response is kept only in _csEnrollUserResponse.
 * doInBackground returns -1 in every case, and onPostExecute does nothing.
 */
package com.pi.app;

import android.os.AsyncTask;

import com.pi.app.print.CSMainRegistrationScreen;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.common.CSEnrollUserResponse;

public class CSRegistrationAsyncTask extends AsyncTask<String, String, Integer>
{
	CSEnrollUserResponse _csEnrollUserResponse;
	CSMainRegistrationScreen _csRegistrationScreen;
	private String _emailID;
	public CSRegistrationAsyncTask(CSMainRegistrationScreen csRegistrationScreen, String emailid)
	{
		_emailID = emailid;
		_csRegistrationScreen = csRegistrationScreen;
	}
	
	protected Integer doInBackground(String... Values) 
	{
		return getEnrollUserResponse();
	}
	protected void onPostExecute(Integer errorCode) {}
	
	
	private int getEnrollUserResponse()
	{		
		_csEnrollUserResponse = CSCloudServerImpl.sendUserRegistrationToCloudServer(_emailID, CSMediator.getVersion());
		return -1;
	}
}
