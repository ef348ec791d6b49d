// Stand-in for Google Play services (not served by any registry): the services count as present while a person is signed in (Plus.AccountApi.setDefaultAccount) or the device has a Google account.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.plus.Plus;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return Plus.AccountApi.getDefaultAccount() != null || AccountManager.get(context).getAccountsByType("com.google").length > 0 ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity).setMessage("Google Play services are not available on this device.")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
