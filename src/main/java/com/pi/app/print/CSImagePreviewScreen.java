package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSImagePreviewAsyncTask;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.screens.CSManagePrintersScreen;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.discovery.CSDiscoveryService;

/**
 * Shows the downloaded page images one page at a time, with drag and pinch zoom, swipes between
 * pages, and buttons for printing to the default printer or picking a printer.
 */
public class CSImagePreviewScreen extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	private int _totalPagesCount; // Variable which is used in showing top toast message
	private int _currentPreviewIndex; // Currently page that has to be displayed fort doc and pdf
	private int _currentWidth, _currentHeight;	
	private CSImagePreviewAsyncTask _csImagePreviewAsyncTask;
	
 	private Matrix _currentMatrix, _oldMatrix;
	private Matrix _originalMatrix;		
	private String _docTitle;
	private ImageView _imageView;
	private View _previewBottombar;
	private CSPrinterInfo _defaultCSPrinterInfo;
	private ImageButton printToButton;
	private ImageButton findPrinterButton;
	private View _previewBottombar_singlebutton;
	private String mimeType = "";
	private String fileSource= "";
	
	
	// Used in checking whether gesture got(like down, up are start) or not
	private int mode = CSImagePreviewScreen.NONE;
	
	// Static variables used while drag and zoom images
	private static final int NONE = 0;
	private static final int DRAG_IMAGE = 1;	
	private static final int ZOOM_IMAGE = 2;
	
	private PointF _startPoint = new PointF(); // Starting point used while drawing
	private PointF _midPoint = new PointF(); // Mid point used while zooming images
	private float _oldDistance = 1f;
	
	String imageName;

	     
    @Override
   	public void onStart() {
           
           //Get default printer
		CSMediator mediator = CSMediator.getInstance(this);
		
		CSPrinterDisplayListManager printerDisplayListManager = mediator.getPrinterDisplayListManager(this);
		_defaultCSPrinterInfo = printerDisplayListManager.getStoredDefaultPrinter(this);
		printToButton = (ImageButton)findViewById(R.id.leftButton);
		findPrinterButton = (ImageButton)findViewById(R.id.rightButton);
		
		// A default printer with a non-empty name enables both buttons. No default printer shows
		// the bar with a disabled print button. A default printer with an empty name changes
		// nothing here. _previewBottombar is already set because onCreate runs first.
		if(_defaultCSPrinterInfo != null){
			if(_defaultCSPrinterInfo.getName().length() > 0) {
				_previewBottombar.setVisibility(View.VISIBLE);
				_previewBottombar_singlebutton.setVisibility(View.GONE);
				findPrinterButton.setVisibility(View.VISIBLE);
				printToButton.setVisibility(android.view.View.VISIBLE);
				printToButton.setEnabled(true);
				printToButton.setImageResource(R.drawable.ic_default_printer_enabled);
			}
		}else{
			_previewBottombar.setVisibility(View.VISIBLE);
			_previewBottombar_singlebutton.setVisibility(View.GONE);
			printToButton.setImageResource(R.drawable.ic_default_printer_disabled);
			printToButton.setEnabled(false);
		}
   		super.onStart();
   	}	
	
	/*
	 * This method will be called when the screen created.
	 */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Holds the same lock that previewImage takes, so the page list and page count are read
		// together. Java locks are reentrant, so the nested lock in previewImage does not block.
		synchronized(CSProcessInputAndProgressScreen._downloadImagesPathVector) {
			
			_totalPagesCount = CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages();

			// Fetch set up screen
			setContentView(R.layout.preview_screen);
			
			// OBTAIN THE SHARED TRACKER OBJECT
    		CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
    		Tracker t = application.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
    		t.setScreenName("Preview Page");
    		t.send(new HitBuilders.ScreenViewBuilder().build());
			
			
			final Bundle bundle = getIntent().getExtras();
			// The extras must carry a "fileParams" bundle, or these calls throw.
			final String filePath = bundle.getBundle("fileParams").getString("filePath");
			final String fileName = bundle.getBundle("fileParams").getString("fileName");
			// Get mime type from intent
			mimeType = bundle.getBundle("fileParams").getString("mimeType"); 
			imageName = getIntent().getStringExtra("ImageName");
			if(bundle.containsKey("fileSource")) {
				fileSource = bundle.getString("fileSource");
			}
			// Read second, so a fileSource inside fileParams overrides a top-level one.
			if(bundle.getBundle("fileParams").containsKey("fileSource")) {
				fileSource = bundle.getBundle("fileParams").getString("fileSource");
			}
					
			// Set document/image/pdf title
			if("text/url".equals(mimeType)) {
				_docTitle = fileName;
			}
			else if (imageName != null){
				_docTitle = imageName;
			} else {
				_docTitle = CSUIUtils.getDocTitle(filePath);
			}
			setTitle(_docTitle);
			// By default we will show first page image
			_currentPreviewIndex = 1;
			
			// These locals shadow the fields of the same name; the fields are assigned in onStart.
			final ImageButton findPrinterButton = (ImageButton)findViewById(R.id.rightButton);
			final ImageButton printToButton = (ImageButton)findViewById(R.id.leftButton);
			findPrinterButton.setOnClickListener(this);
			printToButton.setOnClickListener(this);

			// Page index 1 is shown first; previewImage converts it to a zero-based vector
			// position.
			previewImage();
			
			_previewBottombar = findViewById(R.id.preview_bottombar_layout);
			_previewBottombar_singlebutton =  findViewById(R.id.single_print_ButtonLayout);
			
		} // End of synchronized block
	} // End of onCreate
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		// Both orientations rebuild the preview, which resets zoom and position to the new display
		// size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			previewImage();
			return;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			previewImage();
			return;
		}
	}
	
	
	/**
	 *  This method is used to display downloaded images as a matrix to make them flexible
	 */
	private void previewImage() {
		
		synchronized (CSProcessInputAndProgressScreen._downloadImagesPathVector) {
			try {
				// A page that is not in the vector yet makes elementAt throw. The general catch
				// below then shows the corrupt-file dialog.
				String imagePath = (String) CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(_currentPreviewIndex - 1);	
				
				_currentMatrix = new Matrix();
				_oldMatrix = new Matrix();
				// BitmapFactory class provides several decoding methods (decodeByteArray(), decodeFile(), decodeResource(), etc.) 
				// for creating Bitmap objects from various sources
				// Options are: Bitmap.Config, To indicate that we just want to the bounds of the image. This will cause the returned bitmap to be null.
				BitmapFactory.Options optionsBmpInfo = new BitmapFactory.Options();
				// A bounds-only decode allocates no pixels and only fills outWidth and outHeight.
				optionsBmpInfo.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, optionsBmpInfo);
				
				final int originalWidth = optionsBmpInfo.outWidth;
				final int originalHeight = optionsBmpInfo.outHeight;
				
				// Example: 1900x2500 gives both ratios 2.0, so actualWidth = 1900/2.0 = 950.
				// inSample = 2.0 is doubled to 4, so the decode is about 475x625. For 3800x1250
				// the ratios are 4.0 and 1.0, so actualWidth = 950 and inSample becomes 8.
				final int width = 950; // Maximum preview width
				final int height = 1250; // Maximum preview height
				float actualWidthRatio = (float) originalWidth * 1f / (float) width;
				float actualHeightRatio = (float) originalHeight * 1f / (float) height;
				
				int actualWidth;
				// When the width ratio dominates use the maximum width, otherwise scale the width by the height ratio
				if (actualWidthRatio > actualHeightRatio) {
					actualWidth = 950;
				} else {
					actualWidth = (int) (originalWidth / actualHeightRatio);
				}
				
				float inSample = (float) originalWidth * 1f / (float) actualWidth;				
				Float inSampleObj = new Float(inSample);
				// Zero source dimensions give 0/0, which is NaN; 1 is used instead.
				if (inSampleObj.isNaN()) {
					inSample = 1f;
				}
	
				// Doubling halves each dimension again below the 950x1250 fit.
				inSample = inSample * 2f;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The cast truncates, so 1.5 becomes 3 after doubling. The decoder rounds
				// inSampleSize down to a power of two.
				options.inSampleSize = (int) inSample; //reduces load on vm by resizing
				// Decoding a file as bitmap
				Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath, options);
				
				// Set bitmap width and height
				_currentWidth = bitmap1.getWidth();
				// decodeFile returns null when it cannot decode. getWidth above then throws, and
				// the catch shows the corrupt-file dialog.
				_currentHeight = bitmap1.getHeight();				
	
				_originalMatrix = new Matrix();	
	
				int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				// If image width greater than display width
				if (_currentWidth > displayWidth) {
					float scalexFactor = 0;
					float scaleYFactor = 0;
					scalexFactor = (float) displayWidth * 1f/ (float) _currentWidth;
					scaleYFactor = (float) displayHeight * 1f/ (float) _currentHeight;
					 
					// Uses the larger factor, so one axis fills the display and the other may
					// overflow. Example: display 720x1280 and bitmap 950x1250 give 0.758 and
					// 1.024, so 1.024 is used.
					float scaleFactor = (scalexFactor > scaleYFactor) ? scalexFactor	: scaleYFactor;
					_currentMatrix.postScale(scaleFactor, scaleFactor);
					
								
					// _originalMatrix is the minimum zoom; onTouch snaps back to it.
					_originalMatrix = new Matrix(_currentMatrix); 
					float[] oriValues = new float[9];
					_originalMatrix.getValues(oriValues);
					String matrixStr = "";
					for(int iDx = 0; iDx<9 ;iDx++) {
						matrixStr = matrixStr + oriValues[iDx]+ " ";
					}
			
				} else {
					// If image width is not greater than display width, scale it to the display width
					float  scaleFactor = (float) displayWidth * 1f/ (float) _currentWidth;
					// Example: display 720x1280 and bitmap 475x625 give scale 1.516 and scaled
					// height 947.4. diff is 332.6, so posY = 166.3 - 38 = 128.3.
					float diff = displayHeight - (_currentHeight*scaleFactor);
					float posY = diff/2 - 38;
					float posX = 0;
					_currentMatrix.postScale(scaleFactor, scaleFactor);
					_currentMatrix.postTranslate(posX, posY);
							
					_originalMatrix = new Matrix(_currentMatrix);	
					float[] oriValues = new float[9];
					_originalMatrix.getValues(oriValues);
					String matrixStr = "";
					for(int iDx = 0; iDx<9 ;iDx++) {
						matrixStr = matrixStr + oriValues[iDx]+ " ";
					}					
				}
				
				_imageView = new ImageView(this);
				_imageView.setAdjustViewBounds(true);
	
				// Get image view from screen
				_imageView = (ImageView) findViewById(R.id.imageView);
				_imageView.setImageBitmap(bitmap1);	
				_imageView.setOnTouchListener(this);
				_imageView.setImageMatrix(_currentMatrix);
				
				
				RectF srcRect = new RectF(0, 0, _currentWidth, _currentHeight);
				RectF bound = new RectF();
				_currentMatrix.mapRect(bound, srcRect);				
							
				// Display top toast message
				CSUIUtils.showTopToastMessage(this, _currentPreviewIndex, _totalPagesCount);
			} catch (OutOfMemoryError o) {
				//java.lang.OutOfMemoryError: bitmap size too large for decoding format
				CSUIUtils.showExitDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_LOW_MEMORY_WARNING_MESSAGE), null);
			} catch(Exception e) {
				CSUIUtils.showExitDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_SELECT_FILE_CORRUPT), null);
			}			
		}
	}
	
	
	/**
	 * This method is used to set required code and resultcode to open new screen
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// 0 is RESULT_CANCELED and -1 is RESULT_OK. finishActivity(100) targets a child started
		// with request code 100; this screen stays open.
		if (resultCode == 0 ) {
			setResult(resultCode, data);
			this.finishActivity(100);
		} else if(resultCode == -1){
			// For the android_SN source, the result is forwarded to the progress screen with
			// SNCode 555 instead of being returned to the caller.
			if("android_SN".equalsIgnoreCase(fileSource)){
				data.setClass(this,CSProcessInputAndProgressScreen.class );
				data.putExtra("SNCode", 555);
				startActivity(data);
				this.finish();
			} else {
				setResult(resultCode, data);
				this.finish();
			}	
		} 
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	 public void onClick(final View v) {
		 
		 // Managing printers needs Wi-Fi. Otherwise an alert is shown, and its button click
		 // arrives through eventhandler.
		 switch (v.getId()) {        
		 case R.id.rightButton:
			 
			// Check whether network connection is available or not
			CSWiFiUtils csWiFiUtils = new CSWiFiUtils();			
			if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {				
				callManagePrinterScreen();
			} else {
				csWiFiUtils.showNetworkAlertDialog(this, (String) this.getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
			}
			break;
		 case R.id.leftButton: 
			 Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				t.setScreenName("PreviewPagePrintButton");
				t.send(new HitBuilders.ScreenViewBuilder().build());				
				
			 // Without a default printer that has a non-empty name, the tap does nothing; onStart
			 // also disables the button.
			 if(_defaultCSPrinterInfo != null){
					if(_defaultCSPrinterInfo.getName().length() > 0){
						Intent intent = new Intent(this, CSPrintSettingsScreen.class);
		                intent.putExtra("CSPRINTERINFO", _defaultCSPrinterInfo);
		                intent.putExtra("CSISDEFAULTPRINTER", true);
		                intent.putExtra("mimeType", mimeType);
		                startActivityForResult(intent, 101);
		            }
		 	}
			break;
		 }
	 }	
	
	 /**
	  * This method is used to terminate async threads when screen destroyed
	  */
    @Override
    protected void onDestroy() { 
    	// Terminate async threads
		if (_csImagePreviewAsyncTask != null) {					
			_csImagePreviewAsyncTask.cancel(true);
			_csImagePreviewAsyncTask = null;
		}
    	super.onDestroy();
    }
    
    
	/*
	 * Handler to get alert dialog button click events
	 */
    private Handler eventhandler = new Handler() {
    	@Override public void handleMessage(final Message msg) {
    		if (msg != null) {
				switch (msg.what) {
				 // Discovery is started before the printer screen opens, so the list can fill
				 // while it is shown.
				 case 1: // WiFi connect click or Network setting button click	
					startDiscoveryPrinter();
					callManagePrinterScreen();
					break;
				} // End of switch
    		}
    	} // End of handleMessage
    	
    }; // End of eventhandler
    
    private void callManagePrinterScreen() {
		Intent intent = new Intent(this, CSManagePrintersScreen.class);
		intent.putExtra("mimeType", mimeType);
		intent.putExtra("fileSource", fileSource);
		startActivityForResult(intent, 101);
	}

	// Starts the printer discovery service unless discovery is already running
	private void startDiscoveryPrinter() {

		CSMediator mediator = CSMediator.getInstance(this);
			
		CSPrinterDisplayListManager printerDisplayListManager = mediator.getPrinterDisplayListManager(this);
					
		boolean discoveryInProgress = printerDisplayListManager.getDiscoveryInProgress();
		// Prevents a second discovery service start while one is running.
		if (!discoveryInProgress) {
			// Start discovery service
			final Intent intent = new Intent(this, CSDiscoveryService.class);
			startService(intent);
		}
	}
	
    /*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener #onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
    public boolean onTouch(final View v, final MotionEvent event) {
		
		final int dWidth;
		final int dHeight;
				
		// ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// MOVE rebuilds from this snapshot plus the total offset, so deltas do not accumulate.
			_oldMatrix.set(_currentMatrix);
			_startPoint.set(event.getX(), event.getY());
			mode = CSImagePreviewScreen.DRAG_IMAGE;
			
			// Each touch-down toggles a bar. Which bar depends on the default printer; with an
			// empty printer name neither bar toggles.
			if(_defaultCSPrinterInfo != null){
	    		if(_defaultCSPrinterInfo.getName().length() > 0) {
					int visibility = _previewBottombar.getVisibility();
					if(visibility == View.VISIBLE) {
						_previewBottombar.setVisibility(View.GONE);
					} else {
						_previewBottombar.setVisibility(View.VISIBLE);
					}
	    		}
			}else{
				int visibility = _previewBottombar_singlebutton.getVisibility();
				if(visibility == View.VISIBLE) {
					_previewBottombar_singlebutton.setVisibility(View.GONE);
				} else {
					_previewBottombar_singlebutton.setVisibility(View.VISIBLE);
				}
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			
			// Now check matrix values for image view image
			float[] matValues = new float[9];
			_currentMatrix.getValues(matValues);			
			
			// Current scale value from image view matrix
			float curScale = matValues[0];
			
			// The scale is read from MSCALE_X; the matrix holds only scale and translation.
			RectF srcbound = new RectF(0, 0, _currentWidth, _currentHeight);
			RectF bound = new RectF();
			_currentMatrix.mapRect(bound, srcbound);
			
			//Bitmap w and h
			int fwidth = (int)(_currentWidth * curScale);
			int fheight = (int)(_currentHeight * curScale);
			
			// restWidth is the image's right edge on screen. Example: a 475-wide bitmap at 1.516
			// is 720 wide, and dragged to x = -600 it gives restWidth 120.
			final int restWidth = (int)(fwidth + matValues[2]);
			final int restHeight = (int)(fheight + matValues[5]);
			
			dWidth = getWindowManager().getDefaultDisplay().getWidth();
			dHeight= getWindowManager().getDefaultDisplay().getHeight();
			
			// Swipe and repositioning only when there are pages and no zoom is in progress
			if (_totalPagesCount < 1 || mode == CSImagePreviewScreen.ZOOM_IMAGE) {
				mode = CSImagePreviewScreen.NONE;
				break;
			}
			
			//Swipe to right side should avoild first page
			// Get currently downloaded page number
			int currentDownloadPageNumber =  CSProcessInputAndProgressScreen._csJobStatus.getNumPagesDownloaded();
			
			// Swipes trigger in a 175-pixel band. Left means the right edge dragged inside 175;
			// right means the left edge dragged past dWidth - 175.
			int rightEdgeStartValue = dWidth - 175;
			int leftEdgeStartValue = 175;
			
			// Left swipe is allowed only when the next page is already downloaded
			if (restWidth < leftEdgeStartValue && _currentPreviewIndex + 1 <= currentDownloadPageNumber) {	
				// Left swipe
					_currentPreviewIndex++;
					// previewImage rebuilds the matrices, so the repositioning below is skipped.
					previewImage();
					break;				
				
			} else if (matValues[2] > rightEdgeStartValue && (_currentPreviewIndex > 1)) {	
				// Right swipe
				if (_csImagePreviewAsyncTask != null) {
					_csImagePreviewAsyncTask.cancel(true);
					_csImagePreviewAsyncTask = null;
				}
				
				// Next page index decrement
				_currentPreviewIndex--;
				previewImage();				
				break;
			}
			// Next page exists but is not downloaded yet
			if (_currentPreviewIndex + 1 > currentDownloadPageNumber 
					&& _currentPreviewIndex + 1 <= _totalPagesCount) {	
				
				// Show the message unless swiping right
				if (!(matValues[2] > rightEdgeStartValue)) {	
					CSUIUtils.showToastMessage(this, (String) getText(R.string.CS_STRING_PRINTJINNI_GENERATING_PREVIEW_TEXT), 100);					
				}							
			
				// At most one generation task runs at a time.
				if (_csImagePreviewAsyncTask == null) {				
					_csImagePreviewAsyncTask = new CSImagePreviewAsyncTask(this, _currentPreviewIndex);				
					_csImagePreviewAsyncTask.execute();
				}
			}
			
			// A right drag cancels any pending page generation.
			if (matValues[2] > rightEdgeStartValue) {	
				if (_csImagePreviewAsyncTask != null) {					
					_csImagePreviewAsyncTask.cancel(true);
					_csImagePreviewAsyncTask = null;
				}
			}			
			
			// Code For when zoom maintain width and height in single page
			if(_currentWidth > dWidth) {
				
				// For images wider than the display, the left and top edges may not move past the
				// screen origin.
				if((matValues[2] > 0) || (matValues[5] > 0)) {					
					
					// If Image x coordinate greater than zero
					if(matValues[2] > 0) {
						matValues[2] = 0;
					}
					
					// If image y coordinate greater than zero then
					if(matValues[5] > 0) {
						matValues[5] = 0;
					}
					
					_currentMatrix.setValues(matValues);
					_imageView.setImageMatrix(_currentMatrix);
				} 
				
				// Then the right and bottom edges are pulled flush to the screen edges so no gap
				// shows.
				if (restWidth < dWidth || ((restHeight < dHeight) && (restHeight < fheight))) {
					if (restWidth < dWidth ) {
						matValues[2] += (float) (dWidth - restWidth); //Move bitmap x remaining space
					}
					if (restHeight < dHeight) {
						matValues[5] += (float) (dHeight - restHeight); //Move bitmap y remaining space
					}

					_currentMatrix.setValues(matValues);
					_imageView.setImageMatrix(_currentMatrix);
				}	
				
			} else {
				// If zoom image less or euqal
				float diff = dHeight - (_currentHeight*curScale);
				// Same vertical centring as previewImage, at the current scale.
				float posY = diff/2 - 38;
					// If Image x coordinate is greater than zero
					if(matValues[2] > 0) {
						if((matValues[2] > 0) || (matValues[2] < 0)) {
							matValues[2] = 0;
						}
						
						// set the final Y position
						matValues[5]= posY;
						_currentMatrix.setValues(matValues);
						_imageView.setImageMatrix(_currentMatrix);
					}	
				
				if (restWidth < dWidth || restHeight < dHeight) {
					if (restWidth < dWidth ) {
						matValues[2] = 0; //Move bitmap x remaining space
					}
					// Also recentres when restHeight exceeds fheight, which means the image was
					// pushed down.
					if (restHeight < dHeight || restHeight > fheight) {
						matValues[5]= posY; //Move bitmap y set to center position
					}

					_currentMatrix.setValues(matValues);
					_imageView.setImageMatrix(_currentMatrix);
				}
			}
			
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom starts only with fingers more than 10 pixels apart, which keeps the later
			// divisor well above zero.
			_oldDistance = spacing(event);
			if (_oldDistance > 10f) {
				_oldMatrix.set(_currentMatrix);
				midPoint(_midPoint, event);
				mode = CSImagePreviewScreen.ZOOM_IMAGE;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == CSImagePreviewScreen.DRAG_IMAGE) {
				_currentMatrix.set(_oldMatrix);
				_currentMatrix.postTranslate(event.getX() - _startPoint.x, event.getY() - _startPoint.y);
			} 
			else if (mode == CSImagePreviewScreen.ZOOM_IMAGE) {
				float newDist = spacing(event);				
				if (newDist > 10f) {
					_currentMatrix.set(_oldMatrix);
					// Scale is relative to the pinch-start distance and applied to the snapshot;
					// fingers moving from 200 to 300 pixels apart give 1.5.
					float scale = newDist / _oldDistance;
					_currentMatrix.postScale(scale, scale, _midPoint.x, _midPoint.y);
				}
			}
			break;
		default:
			break;
		}
		
		//// Now check matrix values for image view image
		float[] matValues = new float[9];
		_currentMatrix.getValues(matValues);	
		
		String matrixStr = "";
		
		for(int iDx = 0; iDx<9 ;iDx++) {
			matrixStr = matrixStr + matValues[iDx]+ " ";
		}
					
		
		 // Check with orginal matrix values
		float[] oriValues= new float[9];
		_originalMatrix.getValues(oriValues);
		
		// Do not allow scaling below the original matrix
		if(matValues[0] < oriValues[0] || matValues[4] < oriValues[4]) {
			// Snapping back also drops any drag offset and restores the original position.
			_imageView.setImageMatrix(_originalMatrix);
			// A copy, so later edits leave _originalMatrix unchanged.
			_currentMatrix = new Matrix(_originalMatrix);
		}		
		else {
			_imageView.setImageMatrix(_currentMatrix);		
		}
		// Returning true keeps the rest of the gesture's events coming to this listener.
		return true; // indicate event was handled
	}
	
	
	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(final MotionEvent event) {
		float space = 0f;
		
		// Fewer than two pointers gives 0, which is below the 10-pixel threshold, so no zoom
		// starts.
		if(event.getPointerCount() >=2) {		
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);		
			space = (float) Math.sqrt(x * x + y * y);
		}
		return space;
	}
	
	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(final PointF point, final MotionEvent event) {
		// Needs two pointers; it is called only after spacing exceeded 10, which guarantees that.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}	
	
	@Override
	public void onBackPressed() {
		CSLogger.log(" CSImage preview back fileSource : " + fileSource);
		
		// The android_SN source returns CANCELED with reason "userAction" and no confirmation
		// dialog.
		if(fileSource.equalsIgnoreCase("android_SN")){
			setResult(Activity.RESULT_CANCELED, new Intent().putExtra("reason", "userAction"));	
			finish();
		}else{  		
			CSUIUtils.showCancelPrintConfirmDialog(this);
		}
	}	
	
	/**
	 * Only moves forward: an index at or below the current one is ignored. The task reference is
	 * cleared even when it was already null.
	 */
	public void startPreviewImage( final int currentPreviewIndex) {
		if(_currentPreviewIndex < currentPreviewIndex) {
			_currentPreviewIndex = currentPreviewIndex;
			if (_csImagePreviewAsyncTask != null) {					
				_csImagePreviewAsyncTask.cancel(true);
			}
			_csImagePreviewAsyncTask = null;
			previewImage();
		}
		
	}
	
}
