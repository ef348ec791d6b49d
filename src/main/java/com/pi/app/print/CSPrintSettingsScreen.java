/*
 * Collects print options for a job and returns them to the caller as a CSJobDetails extra.
 * onCreate builds the paper size, color, copies, duplex and page range controls from the intent
 * extras ("CSPRINTERINFO", "mimeType"), from the page count and first downloaded image held
 * statically by CSProcessInputAndProgressScreen, and from any saved state. Click handlers change
 * copies and duplex, and the page dialog changes the range through CSPageListener, which rewrites
 * the range button text. The print button checks Wi-Fi and then calls startPrint, either directly
 * or through eventhandler message 1. startPrint builds the job in getJobDetails, stores the page
 * indexes and default settings, and finishes with RESULT_OK.
 */
package com.pi.app.print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.CSPageDialog;
import com.pi.app.common.CSWiFiUtils;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterInfo;
import com.pi.core.CSSharedStorageManager;
import com.pi.sdk.print.common.CSJobDetails;
import com.pi.sdk.print.common.constants.CSPageSizes;
import com.pi.sdk.print.renderer.image.encode.CSJpegDecompress;

import java.util.Vector;

public class CSPrintSettingsScreen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * updatePaperSize replaces this adapter, so the field always holds the one currently on the
	 * spinner.
	 */
	private ArrayAdapter<String>	_paperSizeArrayAdapter;
	private ArrayAdapter<String>	_colorListArrayAdapter;
	
	private Spinner		_paperSizeSpinner;
	private Spinner		_colorSpinner;
	
	private EditText	_copiesEditText;		
	private CheckBox	_duplexCheck;
	private Vector<CSPrinterInfo>	_csPrinterInfoVector;
	private CSPrinterInfo	_csPrinterInfo;
	/**
	 * Taken from the first downloaded JPEG. It is Integer.MAX_VALUE when there are no images, and
	 * startPrint overwrites it with 0xFF when black and white is chosen, before it goes into the
	 * job.
	 */
	private int			_jpegNumComponents;	
	private Button		_pageRangeButton;
	private CSWiFiUtils	_csWiFiUtils;
	
	public static boolean timeout = false;
	/**
	 * rangeStart and rangeEnd default to 1 and _totalpages and are kept across recreation, but
	 * startPrint parses the button text rather than reading these fields.
	 */
	private int rangeStart;
	private int rangeEnd;
	private int _totalpages;
	
	private CSMediator 	mediator;
	private CSSharedStorageManager sharedStorageManager;
	
	private String mimeType = ""; 
	
	/**
	 * Kept between 1 and 9 by the plus and minus buttons; it is not in the saved state, so a
	 * recreated screen starts again at 1.
	 */
	private int _numberofcopies = 1;
	
	/**
	 * 0 or 1, mirrored from the duplex checkbox and passed unchanged to CSJobDetails.setDuplex.
	 */
	private int isDuplex = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.printsettings_left_intent);
		
		Tracker t = ((CSAnalyticsCall)this.getApplication()).getTracker( CSAnalyticsCall.TrackerName.APP_TRACKER);					
		t.setScreenName("Print Properties Page");						
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		setTitle( getText(R.string.CS_STRING_PRINT_SETTINGS_SCREEN_TITLE));
		
		//add image details.. get from bundle		
		Bundle bundle = getIntent().getExtras();	

		_totalpages =  CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages();
		rangeStart = 1;
		rangeEnd = _totalpages;
		// The launching intent must carry extras with both "CSPRINTERINFO" and "mimeType";
		// mimeType must be non-null because getPrintDocumentType calls equalsIgnoreCase on it.
		_csPrinterInfo = (CSPrinterInfo) bundle.getSerializable("CSPRINTERINFO");		
		
		_paperSizeSpinner = (Spinner) findViewById(R.id.papersize_list);
		
		mimeType= bundle.getString("mimeType");		
		
		String[] paperSizeArray =  CSPageSizes.getMediaNames(getPrintDocumentType(mimeType));
		
		_paperSizeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paperSizeArray);
		_paperSizeArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		_paperSizeSpinner.setAdapter(_paperSizeArrayAdapter);

		_paperSizeArrayAdapter.setNotifyOnChange(true);
		
		// JPEG documents take the printer's paper size, others the first entry
		if(getPrintDocumentType(mimeType) == 0)
		{
			updatePaperSize(_csPrinterInfo.getPaperSize());
		}
		else
		{
			updatePaperSize(0);
		}
		
		_copiesEditText = (EditText) findViewById(R.id.editprintcopies);
		// The field is disabled and not focusable, so only the plus and minus buttons change the
		// count.
		_copiesEditText.setText(""+_numberofcopies);
		_copiesEditText.setEnabled(false);
		_copiesEditText.setFocusable(false);  
		_copiesEditText.setFocusableInTouchMode(false);
		_copiesEditText.setBackgroundColor(1);
		
		ImageView _copiesIncreaseButton;
		_copiesIncreaseButton = (ImageView) findViewById(R.id.copiesIncreaseButton);
		_copiesIncreaseButton.setOnClickListener(this);
		
		ImageView _copiesDecreaseButton;
		_copiesDecreaseButton = (ImageView) findViewById(R.id.copiesDecreaseButton);
		_copiesDecreaseButton.setOnClickListener(this);
		
		ImageButton printbutton = (ImageButton) findViewById(R.id.printbtn);		
		printbutton.setOnClickListener(this);
		
		
		_colorSpinner = (Spinner) findViewById(R.id.color_list);
		
		// Position 0 is color and position 1 is black and white; startPrint tests for position 1.
		String[] colorList = {(String)getText(R.string.CS_STRING_PRINT_SETTINGS_SCREEN_COLOR_TEXT),(String)getText(R.string.CS_STRING_PRINT_SETTINGS_SCREEN_BLACK_AND_WHITE_TEXT)};
		
		_colorListArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, colorList);
		_colorListArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		_colorSpinner.setAdapter(_colorListArrayAdapter);
		_colorListArrayAdapter.setNotifyOnChange(true);
		
		// Only the first downloaded image decides the component count; when it is 1 the color
		// spinner is locked at position 0, so the job keeps 1.
		if(CSProcessInputAndProgressScreen._downloadImagesPathVector.size()>0)
		{
		 String imagePath = CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(0).toString();
	     CSJpegDecompress csJpegDecompress = new CSJpegDecompress(imagePath);
		
		 _jpegNumComponents = csJpegDecompress.getjpegNumComponents(imagePath);
		
		  if(_jpegNumComponents == 1)//grayscale image
		  {
			  _colorSpinner.setEnabled(false);		    	 		    	  
		  }
		}
		else
		{
			_jpegNumComponents = Integer.MAX_VALUE;		
		}
		_pageRangeButton = (Button)findViewById(R.id.rangedisplaybtn);
		_pageRangeButton.setOnClickListener(this);
		_pageRangeButton.setText(rangeStart+" - "+rangeEnd);
		
		_duplexCheck = (CheckBox) findViewById(R.id.duplexcheckBox);
		_duplexCheck.setOnClickListener(this);
		
		// for single page document, page range and duplex features are disabled.
		if(_totalpages == 1 || _totalpages == Integer.MAX_VALUE)
		{
			// A count of Integer.MAX_VALUE is reduced to 1 for the page dialog. The button text
			// already reads "1 - 2147483647", but because the button is disabled, startPrint sends
			// pages 1 to 1.
			_totalpages = 1;
			_pageRangeButton.setEnabled(false);
			_duplexCheck.setEnabled(false);
						
		}
		// Saved range and duplex values override the defaults set above.
		if(savedInstanceState != null)
		{
			rangeStart=savedInstanceState.getInt("rangeStart");
			rangeEnd=savedInstanceState.getInt("rangeEnd");
			isDuplex=savedInstanceState.getInt("isDuplex");
			_pageRangeButton.setText(rangeStart+" - "+rangeEnd);
		}
		if(isDuplex == 0)
			_duplexCheck.setChecked(false);
		else
			_duplexCheck.setChecked(true);
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{	
		   case R.id.duplexcheckBox:
			{
				if(_duplexCheck.isChecked())
				 isDuplex = 1;
				else
				 isDuplex = 0;
			}	
			break;
		   case R.id.printbtn:
			{						
				
				Tracker t = ((CSAnalyticsCall)this.getApplication()).getTracker( CSAnalyticsCall.TrackerName.APP_TRACKER);					

				t.setScreenName("PrintPropertiesPrintButton");						
				t.send(new HitBuilders.ScreenViewBuilder().build());
				 
				// Without Wi-Fi, the alert dialog is handed eventhandler; a message with what == 1
				// on that handler starts the print.
				_csWiFiUtils = new CSWiFiUtils();				
			    if(_csWiFiUtils.isNetworkAvailable(this, "wifi"))
			       startPrint();
				else
				   _csWiFiUtils.showNetworkAlertDialog(this, (String)getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
				
			}	
			break;
		   case R.id.copiesDecreaseButton:
			       // Pressing minus at 1 gives 0, which is clamped back to 1; pressing plus at 9
			       // likewise stays at 9.
			       _numberofcopies--;
			       if(_numberofcopies<1)
    		    	 _numberofcopies = 1;       		    	 
    		       _copiesEditText.setText(""+_numberofcopies);       		    	
		    	break;
		   case R.id.copiesIncreaseButton:
			       _numberofcopies++;			     
			       if(_numberofcopies>9)
			    	 _numberofcopies = 9;
		    	   _copiesEditText.setText(""+_numberofcopies);	       		    	 
		        break;	    
			case R.id.rangedisplaybtn:
				
				// The dialog receives the total page count and the current "start - end" text, and
				// reports a new range back through CSPageListener.addPageRange.
				new CSPageDialog(this,new CSPageListener(),_totalpages,_pageRangeButton.getText().toString());
			break;
		}
	}
    
	@SuppressLint("HandlerLeak")
	private Handler eventhandler = new Handler()
	{
		@Override
		public void handleMessage(Message event)
		{
			if(event!=null)
			{
				// Only what == 1 acts; every other message is ignored.
				switch(event.what)
				{
				case 1:
					startPrint();
					break;
				}
			}
		}
	};

	public void startPrint() 
    {		         		 
		CSJobDetails csJobDetails = getJobDetails();
		int startPage = 1;
		int endPage = 1;

		// The text must keep the "start - end" form written elsewhere in this class, for example
		// "3 - 7" gives start 3 and end 7. A disabled button means a single page, so 1 and 1 are
		// used.
		if (_pageRangeButton.isEnabled()) {
			String text = (String) _pageRangeButton.getText();
			String pageStart = text.substring(0, text.indexOf(" - ")).trim();
			String pageEnd = text.substring(text.indexOf(" - ") + 3).trim();
			startPage = Integer.parseInt(pageStart);
			endPage = Integer.parseInt(pageEnd);
		}
		CSProcessInputAndProgressScreen._csJobStatus.setStartPageIndex(startPage);
		CSProcessInputAndProgressScreen._csJobStatus.setEndPageIndex(endPage);

		// Choosing black and white replaces the image's real component count in the job.
		if (_colorSpinner.getSelectedItemPosition() == 1) {
			_jpegNumComponents = 0xFF;
		}
		csJobDetails.setJpegNumComponents(_jpegNumComponents);

		mediator = CSMediator.getInstance(getApplicationContext());
		sharedStorageManager = mediator.getSharedStorageManager();
		// Uses the same case-insensitive "image/jpg" test as getPrintDocumentType to choose which
		// default settings to store.
		if (mimeType.equalsIgnoreCase("image/jpg")) {
			sharedStorageManager.setDefaultPrintSettings_JPG(CSPrintSettingsScreen.this, csJobDetails);
		} else {
			sharedStorageManager.setDefaultPrintSettings(CSPrintSettingsScreen.this, csJobDetails);
		}

		// The intent only goes back through setResult; the explicit class set on it does not start
		// that screen here.
		Intent intent = new Intent();
		intent.setClass(CSPrintSettingsScreen.this,CSProcessInputAndProgressScreen.class);
		intent.putExtra("CSJobDetails", csJobDetails);
		intent.putExtra("CSSubscriptionStatusCode", 0);
		setResult(RESULT_OK, intent);
		finish();
    }

	/**
	 * Maps the spinner position to a media size and also writes it into _csPrinterInfo as a side
	 * effect. Resolution 360 dpi and orientation 0 are fixed.
	 */
	private CSJobDetails getJobDetails()
	{
		int paperSize = CSPageSizes.getMediaSize(_paperSizeSpinner.getSelectedItemPosition());
		_csPrinterInfo.setPaperSize(paperSize);

		CSJobDetails csJobDetails = new CSJobDetails();

		csJobDetails.setDotsPerInch(360);
		csJobDetails.setPrinterType(_csPrinterInfo.getType());
		csJobDetails.setPrinterModel(_csPrinterInfo.getName());
		csJobDetails.setPageOrientation(0);
		csJobDetails.setMediaType(paperSize);
		csJobDetails.setCopies(_numberofcopies);

		csJobDetails.setDuplex(isDuplex);
		csJobDetails.setIpAddress(_csPrinterInfo.getIP());
		
		csJobDetails.setIEEE1248DeviceId(_csPrinterInfo.getIEEE1248DeviceId());
		return csJobDetails;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3)
	{
		// update from printer properties table		
		if(_csPrinterInfoVector != null && _csPrinterInfoVector.size() > 0)
		{
		   CSPrinterInfo csPrinterInfo = _csPrinterInfoVector.elementAt(arg2); 	
		   updatePaperSize(csPrinterInfo.getPaperSize());
		}
	}

	private void updatePaperSize(int updatePaperSize) {
		// Any exception is printed and swallowed, which leaves the spinner with whatever adapter
		// and selection it had before.
		try {
			_paperSizeArrayAdapter.notifyDataSetChanged();
			String[] paperSizeArray = CSPageSizes.getMediaNames(getPrintDocumentType(mimeType));
			_paperSizeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, paperSizeArray);
			_paperSizeArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			int updatePaperSize1;
			// An index at or above the list length falls back to the first entry, so with 4 names an
			// index of 5 selects 0.
			if (updatePaperSize >= paperSizeArray.length) {
				updatePaperSize1 = 0;
			} else {
				updatePaperSize1 = updatePaperSize;
			}
			_paperSizeSpinner.setAdapter(_paperSizeArrayAdapter);
			_paperSizeSpinner.setSelection(updatePaperSize1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class CSPageListener implements CSPageDialog.CSPageListener
	{
	    @Override
	    public void addPageRange(int start, int end)
	    {
	    	rangeStart = start;
	    	rangeEnd = end;
	    	_pageRangeButton.setText(rangeStart+" - "+rangeEnd);
	    }		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only range and duplex are saved here; copies are not.
		savedInstanceState.putInt("rangeStart", rangeStart);
		savedInstanceState.putInt("rangeEnd", rangeEnd);
		savedInstanceState.putInt("isDuplex", isDuplex);

	}
	
	// 0 for JPEG images, 1 for all other documents
	private int getPrintDocumentType(String mimetype) 
    {
		int doctype;
		// Only "image/jpg", in any case, counts as JPEG, so "image/jpeg" gives 1.
		if (mimetype.equalsIgnoreCase("image/jpg"))
			doctype = 0;
		else
			doctype = 1;
		
		return doctype;
	}
}
