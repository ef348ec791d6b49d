/*
 * Sends a shared document straight to printer management without showing an image preview.
 * onCreate reads the file parameters from the intent extras and picks the window title. If Wi-Fi
 * is available it opens CSManagePrintersScreen for a result at once; otherwise it shows a network
 * alert whose handler, on message 1, starts printer discovery and then opens the same screen. The
 * returned result either closes this screen with the same code or, for the "android_SN" source, is
 * forwarded to CSProcessInputAndProgressScreen.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.screens.CSManagePrintersScreen;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.sdk.discovery.CSDiscoveryService;

public class CSSkipImagePreviewScreen extends Activity {

	private String _docTitle;
	String imageName;
	private String mimeType = "";
	private String fileSource = "";
	/**
	 * Receives messages from the network alert dialog; only what == 1 acts, by starting discovery
	 * before opening printer management, and any other code is ignored.
	 */
	private Handler eventhandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				switch (message.what) {
					case 1:
						startDiscoveryPrinter();
						callManagePrinterScreen();
						break;
				}
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The whole setup runs while holding the lock on CSProcessInputAndProgressScreen's shared
		// download path vector, so other code synchronizing on it waits until this screen has read
		// its extras and launched the next step.
		synchronized (CSProcessInputAndProgressScreen._downloadImagesPathVector) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			// The "fileParams" bundle must be present; extras without it throw here.
			String filePath = bundle.getBundle("fileParams").getString("filePath");
			String fileName = bundle.getBundle("fileParams").getString("fileName");

			mimeType = bundle.getBundle("fileParams").getString("mimeType");

			imageName = intent.getStringExtra("ImageName");

			if (bundle.containsKey("fileSource")) {
				fileSource = bundle.getString("fileSource");
			}
			// A "fileSource" inside "fileParams" wins over a top-level one because it is read
			// second and overwrites it.
			if (bundle.getBundle("fileParams").containsKey("fileSource")) {
				fileSource = bundle.getBundle("fileParams").getString("fileSource");
			}

			// URL shares take the file name as title, other shares the ImageName extra when given,
			// and otherwise a title derived from the file path.
			if ("text/url".equals(mimeType)) {
				_docTitle = fileName;
			} else if (imageName != null) {
				_docTitle = imageName;
			} else {
				_docTitle = CSUIUtils.getDocTitle(filePath);
			}
			setTitle(_docTitle);

			CSWiFiUtils csWiFiUtils = new CSWiFiUtils();
			if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
				callManagePrinterScreen();
			} else {
				csWiFiUtils.showNetworkAlertDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
			}
		}
	}

	/**
	 * Starts printer discovery; called from the network alert dialog handler.
	 */
	private void startDiscoveryPrinter() {
		CSMediator mCSMediator = CSMediator.getInstance(this);
		CSPrinterDisplayListManager printerDisplayListManager = mCSMediator.getPrinterDisplayListManager(this);

		/** check for discovery in progress. If not in progress then only start discovery service */
		if (!printerDisplayListManager.getDiscoveryInProgress()) {
			Intent discoveryIntent = new Intent(this, CSDiscoveryService.class);
			startService(discoveryIntent);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (resultCode == RESULT_CANCELED) {
			setResult(resultCode, intent);
			finishActivity(100);
			finish();
		} else if (resultCode == RESULT_OK) {
			// For the "android_SN" source the returned intent is reused to start the processing
			// screen with SNCode 555 instead of going back to the caller; any other source passes
			// the result code and intent back.
			if ("android_SN".equalsIgnoreCase(fileSource)){
				intent.setClass(this, CSProcessInputAndProgressScreen.class);
				intent.putExtra("SNCode", 555);
				startActivity(intent);
				finish();
			} else {
				setResult(resultCode, intent);
				finish();
			}

		}
	}

	/**
	 * Empty override, called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void callManagePrinterScreen(){
		Intent manageprintersIntent = new Intent(this, CSManagePrintersScreen.class);
		manageprintersIntent.putExtra("mimeType",mimeType); //String mime type to screen
		manageprintersIntent.putExtra("fileSource",fileSource); //String file source to screen
		// onActivityResult does not check the request code, so 101 is not compared anywhere and
		// any child's result is handled the same way.
		startActivityForResult(manageprintersIntent,101);
	}
}
