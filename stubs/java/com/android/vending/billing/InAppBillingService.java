// Stand-in for the Play Store's in-app billing service (v3), which the buy screen's bind intent names
// (not served by any registry): nothing is ever paid; its purchase screen answers BILLING_UNAVAILABLE.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService {

	public static final int BILLING_UNAVAILABLE = 3;

	/** As the service's getBuyIntent: RESPONSE_CODE 0 and a BUY_INTENT that opens the store's purchase screen. */
	public static Bundle getBuyIntent(Context context, int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(context, PurchaseActivity.class).putExtra("sku", sku), 0));
		return bundle;
	}

	/** The store's purchase screen: it takes no payment and returns at once, unpaid. */
	public static class PurchaseActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_UNAVAILABLE));
			finish();
		}
	}
}
