/*
 * Loads the clipboard text into a WebView as HTML with JavaScript off, then on each new picture
 * from the view captures it, draws it into a bitmap and writes it out as JPEG slices of at most
 * 1024 rows. The slice paths go into the shared path vector of CSProcessInputAndProgressScreen,
 * and its job status gets the page range. After that, both buttons are enabled and the progress
 * dialog is dismissed. The left button opens print settings for the stored default printer. The
 * right button opens printer management once Wi-Fi is available; otherwise it shows a network
 * alert whose reply starts discovery first. Capture failures reach an exit dialog through
 * _handler, or directly from the catch blocks.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.screens.CSManagePrintersScreen;
import com.pi.core.CSAppStrings;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.discovery.CSDiscoveryService;

import java.io.FileOutputStream;

/*
 * Renders HTML content from the clipboard in a web view. The rendered page is
 * drawn into a bitmap and sliced into JPEG images, cutting only on white rows,
 * which are used as a printable preview.
 * This screen is linked up with CSPrintSettingsScreen and CSManagePrintersScreen.
 */

public class CSHTMLPreviewAndRenderScreen extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Re-read in every onStart; a null value or an empty name keeps the print-to-default path
	 * closed in onStart, onTouch and onClick.
	 */
	private CSPrinterInfo _defaultCSPrinterInfo;
	/**
	 * Message codes posted to _handler by onPageFinishedListener; 211 is for a picture with zero
	 * width or height, and 212 for one taller than 4811 rows.
	 */
	private static final int CSPICTURENOTCAPTURED = 211;
	private static final int CSPICTUREHEIGHTEXCEEDED = 212;
	private Handler _handler = null;
	/**
	 * Passed to showNetworkAlertDialog; a reply with what == 1 starts discovery if none is
	 * running, then opens the printer management screen.
	 */
	private Handler eventhandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null) {
				switch(msg.what){
					case 1:
						startDiscoveryPrinter();
						callManagePrinterScreen();
						break;
					default:
						break;
				}
			}
		}
	};
	private View _previewBottombar;
	/**
	 * Taken from the launching intent and forwarded unchanged to both the print settings and the
	 * printer management screens.
	 */
	private String mimeType = "";
	public ProgressDialog  _progressDialog; 
	
	@Override
    public void onStart()
    {
		// onStart runs each time the screen becomes visible again, so a default printer chosen in
		// a child screen is picked up on return; _previewBottombar is already set because onCreate
		// runs first.
		CSMediator csMediator = CSMediator.getInstance(this);
		CSPrinterDisplayListManager csPrinterDisplayList = csMediator.getPrinterDisplayListManager(this);
		_defaultCSPrinterInfo = csPrinterDisplayList.getStoredDefaultPrinter(this);

		ImageButton leftButton  = (ImageButton)findViewById(R.id.leftButton);
		ImageButton rightButton = (ImageButton)findViewById(R.id.rightButton);
		
		// A non-null printer with an empty name changes no view, so the buttons keep their layout
		// state.
		if( _defaultCSPrinterInfo != null) {
			if(_defaultCSPrinterInfo.getName().length() > 0){
				_previewBottombar.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.VISIBLE);
				
				leftButton.setImageResource(R.drawable.ic_default_printer_enabled);

			}
		} else {
			
			_previewBottombar.setVisibility(View.VISIBLE);
			leftButton.setEnabled(false);
			leftButton.setImageResource(R.drawable.ic_default_printer_disabled);
		}

        super.onStart();
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.clipboard_preview_screen);
        
		Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t.setScreenName("Paste Board preview page");
		t.send(new HitBuilders.ScreenViewBuilder().build());
        
        Bundle bundle = this.getIntent().getExtras();
        mimeType = bundle.getString("mimeType");
        // Bundle.getInt returns 0 when the key is absent, so the subscription warning appears only
        // when the caller passes 1.
        int statusCode = bundle.getInt("CSSubscriptionStatusCode");

        // Not cancelable, so the user waits until slicing finishes and onPageFinishedListener
        // dismisses it.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setTitle(((String)getText(R.string.CS_STRING_PRINTJINNI_TITLE)));
        _progressDialog.setMessage(((String)getText(R.string.CS_STRING_PRINTJINNI_GENERATING_PREVIEW_TEXT)));
        _progressDialog.setCancelable(false);
        _progressDialog.show();
        
        // Show the subscription warning dialog if the service status code is 1
        if (statusCode == 1) {
            String warningMessage = (String)this.getText(R.string.CS_STRING_PRINTJINNI_SERVICE_SUBSCRIPTION_WARNING_MESSAGE);  
            String okButton = (String)this.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT);
            CSUIUtils.showDialog(this, warningMessage, okButton, null, null, false);
        }
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		String cliptext = clipboard.hasText() ? clipboard.getText().toString() : "";
		cliptext = cliptext.trim();
		// The exit dialog is shown without returning, so the rest of onCreate still runs with the
		// empty string.
		if((cliptext == null) || (cliptext.length() == 0))
		{
			String message = (String)getText(R.string.CS_STRING_PASTE_BOARD_CONTENT_EMPTY_MESSAGE);
			CSUIUtils.showExitDialog(CSHTMLPreviewAndRenderScreen.this, message, null);
		}
		cliptext = CSUIUtils.verifyStringformatting(cliptext);   // To Verify correct string formatting like(&lt) 
		// Without base64 encoding, loadData reads '%' as the start of an escape sequence, so a
		// literal percent sign is swapped for an HTML character reference first.
		String newCliptext = cliptext.replace("%", "&#37");
		
		
		WebView webview = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(false);

		webview.loadData(newCliptext ,"text/html","utf-8");
        webview.setOnTouchListener(this);
		// The listener can fire more than once as the page lays out, and each call re-captures the
		// page and rebuilds the slice list from scratch.
		webview.setPictureListener(new WebView.PictureListener() {
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				onPageFinishedListener(view, picture);
			}
		
		});
        
        CSProcessInputAndProgressScreen._downloadImagesPathVector.clear();
    	
        // Locks the shared path vector while the title and buttons are set up; the find-printer
        // button stays disabled until slicing enables it.
        synchronized (CSProcessInputAndProgressScreen._downloadImagesPathVector) {
    		String title = (String)getText(R.string.CS_STRING_PASTE_BOARD_TITLE);
    		setTitle(title);
	        ImageButton findPrinterButton = (ImageButton) findViewById(R.id.rightButton);
	        ImageButton printToButton    = (ImageButton) findViewById(R.id.leftButton);
	        
	        findPrinterButton.setOnClickListener(this);
	        printToButton.setOnClickListener(this);
	        findPrinterButton.setEnabled(false);
		}
        
		// Capture errors are posted here rather than shown inline, so the exit dialog is raised
		// from this handler's message loop.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch(message.what) {
					case CSPICTURENOTCAPTURED:
						{
							String errorMessage = (String)CSHTMLPreviewAndRenderScreen.this.getText(R.string.CS_STRING_PASTE_BOARD_GENERATING_PREVIEW_ERROR_MESSAGE);
							CSUIUtils.showExitDialog(CSHTMLPreviewAndRenderScreen.this, errorMessage, null);
						}
						break;
					case CSPICTUREHEIGHTEXCEEDED:
						{
							String errorMessage = (String)CSHTMLPreviewAndRenderScreen.this.getText(R.string.CS_STRING_PASTE_BOARD_LIMIT_EXCEEDS_ERROR_MESSAGE);
							CSUIUtils.showExitDialog(CSHTMLPreviewAndRenderScreen.this, errorMessage, null);
						}
						break;
					default:
						break;
				}			
			}
		};	
		_previewBottombar = findViewById(R.id.html_preview_bottombar);
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// A finished print or printer choice is passed up to this screen's caller and this screen
		// closes as well.
		if(resultCode == RESULT_OK){
			
			setResult(resultCode, data);
			finish();
		}
		else if(resultCode == RESULT_CANCELED){
			// A cancel copies the result but keeps this screen open; finishActivity(103) only ends
			// a child started with request code 103.
			setResult(resultCode, data);
			finishActivity(103);
		}
    }
    
    /**
     * On touch-down over the web view, takes focus and toggles the bottom bar, but only when a
     * named default printer exists; the result of the activity's own onTouchEvent is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEven) {
    	
		if(view.isClickable()) {
			if(motionEven.getAction() == MotionEvent.ACTION_DOWN) {

				if(view.hasFocus() == false) {
					view.requestFocus();
				}
				if( _defaultCSPrinterInfo != null) {
					if(_defaultCSPrinterInfo.getName().length() > 0) {
						int visiblityCode = _previewBottombar.getVisibility();
						if( visiblityCode == View.VISIBLE){
							_previewBottombar.setVisibility(View.GONE);
						}
						else {
							_previewBottombar.setVisibility(View.VISIBLE);
							
						}
					}
				}
			}
		}
		return super.onTouchEvent(motionEven);
    	
    }
    
    
    @Override
    public void onClick(View v){
        
        switch(v.getId()) {
        
		    case R.id.leftButton:
	        	Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
	    		t.setScreenName("PreviewPagePrintButton");
	    		t.send(new HitBuilders.ScreenViewBuilder().build());
	    		
	    		if( _defaultCSPrinterInfo != null) {
	    			if( _defaultCSPrinterInfo.getName().length() > 0) {
	    				// Started with request code 101, so its outcome comes back through
	    				// onActivityResult.
	    				Intent intent = new Intent(this, CSPrintSettingsScreen.class);
						intent.putExtra("CSPRINTERINFO", _defaultCSPrinterInfo);
						intent.putExtra("CSISDEFAULTPRINTER", true);
						intent.putExtra("mimeType", mimeType);
						startActivityForResult(intent, 101);
	    			}
	    		}
                break;
            
            case R.id.rightButton:
            	CSWiFiUtils wifiUtility = new CSWiFiUtils();
        		// The printer management screen is opened directly only when Wi-Fi is available;
        		// otherwise eventhandler gets the alert dialog's reply.
        		if(wifiUtility.isNetworkAvailable(getApplicationContext(), "wifi")){
    				callManagePrinterScreen();
        		}
        		else {
	             	String message = (String)this.getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3);
         			wifiUtility.showNetworkAlertDialog( CSHTMLPreviewAndRenderScreen.this, message, eventhandler);
        		}
        		
                break;
        }
    }
    
    private void callManagePrinterScreen(){
    	
    	Intent intent = new Intent(CSHTMLPreviewAndRenderScreen.this, CSManagePrintersScreen.class);
		Bundle bundle = new Bundle();
		bundle.putString("mimeType", mimeType);
		intent.putExtras(bundle);
		CSHTMLPreviewAndRenderScreen.this.startActivityForResult(intent, 101);
    }
    
    /**
     * Checks the display list manager first so that a second discovery service start is not issued
     * while one is running.
     */
    private void startDiscoveryPrinter(){
    	    	
    	CSMediator csMediator = CSMediator.getInstance(this);
		CSPrinterDisplayListManager csPrinterDisplayList = csMediator.getPrinterDisplayListManager(this);
		boolean isDiscoveryInProgress = csPrinterDisplayList.getDiscoveryInProgress();
		if(isDiscoveryInProgress == false){
			Intent intent = new Intent(this, CSDiscoveryService.class);
			startService(intent);
		}
    }
    
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
    }
	
	@Override
    public void onBackPressed() {
		CSUIUtils.showCancelPrintConfirmDialog(CSHTMLPreviewAndRenderScreen.this);
    }
	
	public void onPageFinishedListener( WebView view, Picture picture) {

		try {
			Picture picture_Full = view.capturePicture();
			int width = picture_Full.getWidth();
			int height = picture_Full.getHeight();
			
			// Width and height do not change inside the loop, so if the first pass fails the size
			// check the second pass fails it too and control falls to the error messages.
			for(int i = 1; (i < 3); i++) {

				// Heights from 1 to 4811 rows are sliced; 0 goes to the not-captured message and
				// 4812 or more goes to the height-exceeded message.
				if((width > 0) && (height > 0) && (height < 4812)) {

					Bitmap bmp = Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas( bmp );
					picture_Full.draw(canvas);
					
					int yoffset = 0;
					int stride = 1024;
					
					// Cleared on every run so that repeated picture callbacks do not append
					// duplicate pages.
					CSProcessInputAndProgressScreen._downloadImagesPathVector.clear();
					while(yoffset < height) {

						// Only the final slice is shortened; if the remaining rows are all white
						// they are dropped and the loop ends. For example, with a height of 2500
						// the slices start at 0 and 1024, then the stride becomes 452 at offset
						// 2048.
						if(yoffset + stride > height) {
							stride =  height - yoffset;
							if(checkRemainingImageIsEmpty(bmp, width, yoffset) == true) {
								break;
							}	
						}

						String filepath = null;
						int cutPoint;

						// Rows trimmed from the slice bottom. For example, with stride 1024 and
						// rows 1023 and 1022 not white but row 1021 white, cutPoint is 2 and the
						// slice is 1022 rows high. The slice is at least one row high, so yoffset
						// always moves forward.
						cutPoint = checkAnyTextBeingCut(bmp, yoffset, width, stride);
						int imageHeight = stride - cutPoint; 

						Bitmap b2 = Bitmap.createBitmap(bmp, 0, yoffset, width, imageHeight);
						
						try {
							// The offset in the name keeps slices from one run distinct even when
							// they are written within the same millisecond.
							filepath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH + "Pi" + System.currentTimeMillis() + "-" + yoffset + "-cropped.jpg";
							FileOutputStream fos = new FileOutputStream(filepath,false);
							b2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
						
							yoffset = yoffset + imageHeight;
						} catch (Exception e) {
							// A failed write ends the job through the error dialog below.
							throw e;
						}
						// Added only after the file is written and the offset has advanced, so the
						// list order follows page order top to bottom.
						CSProcessInputAndProgressScreen._downloadImagesPathVector.addElement(filepath);
					}
					int totalNoOfPages = CSProcessInputAndProgressScreen._downloadImagesPathVector.size();
					CSProcessInputAndProgressScreen._csJobStatus.setTotalDownloadPages(totalNoOfPages);
					CSProcessInputAndProgressScreen._csJobStatus.setEndPageIndex(totalNoOfPages);
					CSProcessInputAndProgressScreen._csJobStatus.setStartPageIndex(1);
					ImageButton findPrinterButton = (ImageButton) findViewById(R.id.rightButton);
					ImageButton printToButton    = (ImageButton) findViewById(R.id.leftButton);
			        findPrinterButton.setEnabled(true);
			        printToButton.setEnabled(true);
					_progressDialog.dismiss();
					return;
				}
			}
			// A zero width with a large height also lands here, because only the height is tested.
			if(height > 4811) {
				Message message = _handler.obtainMessage(CSPICTUREHEIGHTEXCEEDED);
				_handler.sendMessage(message);
			}
			else {
				Message message = _handler.obtainMessage(CSPICTURENOTCAPTURED);
				_handler.sendMessage(message);
			}
		}
		catch( OutOfMemoryError error)
		{
			String errorMessage = (String)getText(R.string.CS_STRING_PASTE_BOARD_LIMIT_EXCEEDS_ERROR_MESSAGE);
			CSUIUtils.showExitDialog(CSHTMLPreviewAndRenderScreen.this, errorMessage, null);
		}
		
		catch(Exception e)
		{
			String errorMessage = (String)getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
			CSUIUtils.showExitDialog(CSHTMLPreviewAndRenderScreen.this, errorMessage, null);
		}
	}
	
	// Returns how many rows the slice must be shortened so that it ends on an all-white row
	private int checkAnyTextBeingCut(Bitmap bmp, int offset, int width, int stride) {
		
		// Scans upward one row at a time from the slice's last row. n counts the rows read, and n
		// - 1 is the number of non-white rows below the first white one. If no row in the slice is
		// white, 0 is returned, so the full stride is kept.
		int pixelline[] = new int[width];
		
		int n = 0;
		boolean b = false;
		while(b != true && stride > 0) {
			
			bmp.getPixels(pixelline, 0, width, 0, offset + stride - 1, width, 1);
			b = chekWhitePixels(pixelline);
			n = n + 1;
			stride = stride - 1;
		}
		if(b != true) {
			return 0;
		}
		n = n - 1;
		return n;
	}
	
	/**
	 * Masks off the alpha byte so that only the RGB channels must equal pure white; an empty array
	 * counts as white.
	 */
	boolean chekWhitePixels(int pixelline[]) {
		
		int totalNoOfPixels = pixelline.length;
		
		for( int i = 0; i < totalNoOfPixels; i++) {
			
			int pixeltochek = pixelline[i] & 0x00FFFFFF;
			
			if (pixeltochek != 0x00FFFFFF) {
				return false;
			}	
		}
		return true;
	}
	
	/**
	 * Reads every row from n down to the bitmap bottom into one array of (height - n) * width ints
	 * and tests them together; callers pass n below the height, so at least one row is read.
	 */
	private boolean checkRemainingImageIsEmpty(Bitmap bitmap, int width, int n) {

		int totalLength = (bitmap.getHeight() - n) * width;
		int pixels[] = new int[totalLength];
	    bitmap.getPixels(pixels, 0, width, 0, n, width,  (bitmap.getHeight() - n));
	
	    return chekWhitePixels(pixels);
	}
}
