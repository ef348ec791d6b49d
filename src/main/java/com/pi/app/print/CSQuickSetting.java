/*
 * Builds a print job from the stored default print settings without showing any screen, and hands
 * it back to the calling activity as its result. onCreate reads the page count from the static job
 * status held by CSProcessInputAndProgressScreen. It takes the printer info and MIME type from the
 * intent extras and the JPEG component count from the first downloaded image. If Wi-Fi is
 * available it calls startPrint at once; otherwise it shows a network alert, and message 1 on
 * eventhandler calls startPrint later. startPrint writes the page range into the shared job
 * status, builds a CSJobDetails through getJobDetails and finishes with RESULT_OK.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pi.app.common.CSWiFiUtils;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterInfo;
import com.pi.core.CSSharedStorageManager;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

public class CSQuickSetting extends Activity {

	public static boolean timeout = false;
	public static Boolean Print_completed=false;
	private String mimeType = "";
	private static SharedPreferences _printJinniSharedPreferences;
	private int rangeStart;
	private int rangeEnd;
	private int _totalpages;
	private int _numberofcopies = 1;
	private int _defaultJpegNumComponents;
	private int _jpegNumComponents;
	private CSPrinterInfo _csPrinterInfo;
	private static final int AD_RETURN = 4;
	private CSSharedStorageManager sharedStorageManager;
	CSJobDetails _defaultPrintSettings;
	private CSWiFiUtils _csWiFiUtils;
	private int isDuplex=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		// The page count comes from the job status shared with CSProcessInputAndProgressScreen, so
		// that screen must fill it before this activity starts; by default the whole document,
		// pages 1 to _totalpages, is printed.
		_totalpages = CSProcessInputAndProgressScreen._csJobStatus
				.getTotalDownloadPages();
		rangeStart = 1;
		rangeEnd = _totalpages;

		// The intent needs extras carrying both keys, and mimeType must be non-null, because
		// getPrintDocumentType calls equalsIgnoreCase on it.
		_csPrinterInfo = (CSPrinterInfo) bundle.getSerializable("CSPRINTERINFO");
		mimeType = bundle.getString("mimeType");

		if(getPrintDocumentType(mimeType) == 0){
			updatePaperSize(_csPrinterInfo.getPaperSize());
		}else{
			updatePaperSize(0);
			
			
		}

		//Get shared preferences 
		CSMediator mediator = CSMediator.getInstance(this);
		sharedStorageManager=mediator.getSharedStorageManager();
		_defaultPrintSettings = sharedStorageManager.getDefaultPrintSettings(this);
		isDuplex=_defaultPrintSettings.getDuplex();
		// Only the first downloaded image is inspected, and its component count is used for the
		// whole job; Integer.MAX_VALUE marks that no image was available.
		if (CSProcessInputAndProgressScreen._downloadImagesPathVector.size() >0)
		{
			//getting jpeg components from jpeg image
			String imagePath = CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(0).toString();
			CSJpegDecompress jpegDecompress = new CSJpegDecompress(imagePath);
			_jpegNumComponents  = jpegDecompress.getjpegNumComponents(imagePath);
		}
		else{
			//no image available
			_jpegNumComponents = Integer.MAX_VALUE;
		}
		_defaultJpegNumComponents = _defaultPrintSettings.getJpegNumComponents();
		//a default setting of 255 overrides the component count read from the image
		if( _defaultJpegNumComponents == 255)
			_jpegNumComponents = 255;

		//an unknown page count is treated as a single page
		if(_totalpages == 1 || _totalpages == Integer.MAX_VALUE)
			_totalpages = 1;
		_csWiFiUtils = new CSWiFiUtils();
		// Printing starts directly only on a Wi-Fi connection.
		if(_csWiFiUtils.isNetworkAvailable(CSQuickSetting.this, "wifi"))
		{
			startPrint();
		}
		else
		{
			_csWiFiUtils.showNetworkAlertDialog(CSQuickSetting.this, (String) getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
		}

	}



	/**
	 * Only message code 1 starts printing; any other code, or a null message, is ignored.
	 */
	private Handler eventhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null)
				switch (msg.what) {
				case 1:
					startPrint();				
					break;
				}

		}
	};

	public void onBackPressed() 
	{
		finish();
	}

	public void startPrint() {

		CSJobDetails csJobDetails;
		csJobDetails = getJobDetails();
		// The page range goes into the shared job status, not into the job details.
		CSProcessInputAndProgressScreen._csJobStatus
		.setStartPageIndex(rangeStart);
		CSProcessInputAndProgressScreen._csJobStatus.setEndPageIndex(rangeEnd);
		csJobDetails.setJpegNumComponents(_jpegNumComponents);
		Intent i = new Intent();
		i.setClass(this, CSProcessInputAndProgressScreen.class);	
		i.putExtra("CSJobDetails", csJobDetails);
		i.putExtra("CSSubscriptionStatusCode",0);
		// The job details go back to the caller as the result; the subscription status code is
		// always 0 here.
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Picks the stored media index by document type: getMediaTypeJpg for JPEG, getMediaType for
	 * anything else, or index 0 if no defaults were loaded. CSPageSizes.getMediaSize then maps
	 * that index to a media size, which is also written back into _csPrinterInfo.
	 */
	private CSJobDetails getJobDetails() {

		int selectedPaperSize = 0;

		if( _defaultPrintSettings !=null)
		{
			if(getPrintDocumentType(mimeType) == 0)
			{
				selectedPaperSize = _defaultPrintSettings.getMediaTypeJpg();
			}else{
				selectedPaperSize = _defaultPrintSettings.getMediaType();
			}
		}

		int paperSize = com.pi.sdk.print.common.constants.CSPageSizes.getMediaSize(selectedPaperSize);
		_csPrinterInfo.setPaperSize(paperSize);

		CSJobDetails csJobDetails = new CSJobDetails();
		// Resolution (360 dpi) and orientation (0) are fixed, and copies is always 1, since
		// _numberofcopies is never changed in this class.
		csJobDetails.setDotsPerInch(360);
		csJobDetails.setPrinterType(_csPrinterInfo.getType());
		csJobDetails.setPageOrientation(0);
		csJobDetails.setPrinterModel(_csPrinterInfo.getName());
		csJobDetails.setMediaType(paperSize);
		csJobDetails.setCopies(_numberofcopies);
		csJobDetails.setDuplex(isDuplex);
		csJobDetails.setIpAddress(_csPrinterInfo.getIP());
		csJobDetails.setIEEE1248DeviceId(_csPrinterInfo.getIEEE1248DeviceId());

		return csJobDetails;
	}

	private void updatePaperSize(int defaultSetingPaperSize) {
		try {

			String[] mediaSizes = com.pi.sdk.print.common.constants.CSPageSizes.getMediaNames(getPrintDocumentType(mimeType));
			int length = mediaSizes.length;

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

		/* 
		 * return 0 for JPG
		 * return 1 for other types
		 */    
	private int  getPrintDocumentType(String mimeType)  {

			int isJpgPrinting=1;
			// Only "image/jpg", in any letter case, counts as JPEG; for example, "image/jpeg"
			// returns 1.
			if(mimeType.equalsIgnoreCase("image/jpg"))
			{
				isJpgPrinting = 0;
			}

			return isJpgPrinting;
		
	}
	
}
