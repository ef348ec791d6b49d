/*
 * Shows a scaled preview of a downloaded page and offers two ways to print it: straight to the
 * stored default printer through the quick-settings screen, or through the printer list to choose
 * another. onCreate reads the job fields from the nested fileParams bundle, fills the printer and
 * default-settings labels, and decodes the current page from the progress screen's shared path
 * vector. onStart refreshes the printer label and button each time the screen becomes visible.
 * Both print routes check network availability first, and eventhandler can also open the printer
 * list. Results from the child screens are handed back to the caller, except for the android_SN
 * source, whose results are forwarded to the progress screen.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.pi.core.CSSharedStorageManager;
import com.pi.sdk.print.common.CSJobDetails;

import java.io.File;

public class CSQuickPrint extends Activity implements View.OnClickListener
{
	private ImageView _imageView;
	private CSImagePreviewAsyncTask _csImagePreviewAsyncTask;
    private Bundle fileParams;
    /**
     * Request code for the printer list; the quick-settings launch uses 101, and onActivityResult
     * treats only this code separately.
     */
    private  static int RETURN_MANAGE_PRINTERS = 100;

    /**
     * Set to a copy of _currentMatrix once previewImage has built the display scaling.
     */
    private Matrix _originalMatrix;
	private Matrix _oldMatrix;
    //we use the current matrix for doing the actual drawing
    private Matrix _currentMatrix;
    String filePath = "";
    String fileName = "";
    private String mimeType = "";
    /**
     * Empty unless the intent supplies it; the value android_SN changes both back-press handling
     * and result routing.
     */
    private String fileSource = "";
    private Bitmap          mScanImage = null;
    private Uri             mScanUri = null;
    
    /**
     * A 1-based page number; previewImage subtracts 1 before reading the shared path vector.
     */
    private int _currentPreviewIndex;
    private int _totalPagesCount;
    
    private ImageButton _printButton;
    private ImageButton _custom_print;
    
    private TextView _Printer_text_view;
    private TextView _Printer_default_view;
    
    private String _docTitle;
    private CSPrinterInfo _defaultCSPrinterInfo;
    private CSSharedStorageManager sharedStorageManager;
    CSWiFiUtils csWiFiUtils;
    AlphaAnimation alphaUp;
    
    /**
     * Size of the subsampled bitmap that is displayed, not of the source file.
     */
    private int _currentHeight;
	private int _currentWidth;
	String imageName;
	
    /**
     * A message whose what is 1 builds fresh file parameters and opens the printer list, the same
     * step the custom print button takes when the network is up. Other values and a null message
     * only create csWiFiUtils if it is missing.
     */
    private Handler eventhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			
		  if(csWiFiUtils == null)
		   {
		      csWiFiUtils = new CSWiFiUtils();
		   }
				
			if(msg != null)
			{
				switch(msg.what)
				{
					case 1:
					{
						
						fileParams = getFileParams();
						
						updateFileParams();
					}
					break;
					
					default:
				}
			}
			
		}
		
	};
	
	/**
	 * Runs each time the screen becomes visible, including on return from the printer list, so the
	 * label and button follow whichever printer is now stored as default. With no default, both
	 * the label and the button show the disabled state; a default with an empty name leaves the
	 * label and button unchanged.
	 */
	@Override
	public void onStart()
	{

	     CSMediator mediator = CSMediator.getInstance(this);
	     CSPrinterDisplayListManager printerDisplayListManager = mediator.getPrinterDisplayListManager(this);

         _defaultCSPrinterInfo = printerDisplayListManager.getStoredDefaultPrinter(this);
         
         _Printer_text_view = (TextView) findViewById(R.id.TextView3);
	     if(_defaultCSPrinterInfo!=null)
	       {
		     if(_defaultCSPrinterInfo.getName().length() > 0)
	         {
	        	// The label is the print-to text followed by the printer name.
	        	_Printer_text_view.setText(getText(R.string.CS_STRING_PRINT_TO_BUTTON_TEXT)+ " " + _defaultCSPrinterInfo.getName());
	         }
	     
	       }
	     else
	     {
	    	 _Printer_text_view.setText(getText(R.string.CS_STRING_QUICK_PRINT_MESSAGE0));
	    	 _printButton.setEnabled(false);
	     }
	     
	     _defaultCSPrinterInfo = printerDisplayListManager.getStoredDefaultPrinter(this);
		   
	        if(_defaultCSPrinterInfo!=null)
	            {
	  	           if(_defaultCSPrinterInfo.getName().length() > 0)
	  	           {
	  	        	 _printButton.setEnabled(true);
	 	        	 _printButton.setImageResource(R.drawable.ic_default_printer_enabled);
	  	           }
	            }
	        else
	        {
	        	_printButton.setEnabled(false);
	        	_printButton.setImageResource(R.drawable.ic_default_printer_disabled);
	        }
         
	     
		super.onStart();
	}
	
	@Override
    public void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	        
	    
	    // Reports the screen view; the Application object must be a CSAnalyticsCall or this cast
	    // throws.
	    Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t.setScreenName("Quick Print Page");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	   
	    // The page count is read from the progress screen's static job status, which must already
	    // be set; it feeds the page toast in previewImage.
	    _totalPagesCount = CSProcessInputAndProgressScreen._csJobStatus.getTotalDownloadPages();
	    
	    alphaUp = new AlphaAnimation(0.4f, 0.4f );	 
	    alphaUp.setFillAfter(true);
	    

      setContentView(R.layout.quick_print); 
      
      _printButton = (ImageButton) findViewById(R.id.print_btn); 	     
      _printButton.setOnClickListener(this);
      // Starts disabled; it is enabled below only when a stored default printer has a non-empty
      // name.
      _printButton.setEnabled(false);
      
      _custom_print = (ImageButton) findViewById(R.id.custom_print_btn); 	     
      _custom_print.setOnClickListener(this);
      
      
      CSMediator mediator = CSMediator.getInstance(this);
      CSPrinterDisplayListManager printerDisplayListManager = mediator.getPrinterDisplayListManager(this);

      _defaultCSPrinterInfo = printerDisplayListManager.getStoredDefaultPrinter(this);
      
      if(_defaultCSPrinterInfo!=null)
      {
	           
    	  if(_defaultCSPrinterInfo.getName().length() > 0)
           {
        	_printButton.setEnabled(true);
        	_printButton.setImageResource(R.drawable.ic_default_printer_enabled);
           }
                        
      
      }
      else
      {
    	  _printButton.setEnabled(false);
    	  _printButton.setImageResource(R.drawable.ic_default_printer_disabled);
      }
 
      Bundle bundle = getIntent().getExtras();
      
      // The file fields come from a bundle nested under the fileParams key, not from top-level
      // extras.
      filePath = bundle.getBundle("fileParams").getString("filePath");
      fileName = bundle.getBundle("fileParams").getString("fileName");
      mimeType = bundle.getBundle("fileParams").getString("mimeType");
      imageName=getIntent().getStringExtra("ImageName");
      if(bundle.containsKey("fileSource"))
      {
    	  fileSource = bundle.getString("fileSource");
      }
     
      
      // A fileSource in the nested bundle overrides the top-level value read just above.
      if(bundle.getBundle("fileParams").containsKey("fileSource")) 
      {
    	  fileSource = bundle.getBundle("fileParams").getString("fileSource");
      }
      // Title order: the file name for text/url, else an ImageName extra when present, else a
      // title derived from the file path.
      if("text/url".equals(mimeType))
      {
    	  _docTitle = fileName;
      }
      else if(imageName!=null)
      {
    	  _docTitle=imageName;
      }
      else {
    	_docTitle = CSUIUtils.getDocTitle(CSQuickPrint.this.filePath);
      }
      
      setTitle(_docTitle);
      
      // reset current Image preview index.
      _currentPreviewIndex = 1;
      
       // Set Default Print Settings
       DefaultPrintSetting();
       
      // load Preview image.
      previewImage();
      
	}
	
	/**
	 * Fills the settings summary from the stored default job details; when none are stored, the
	 * label keeps its layout text. The JPEG media type is used when getPrintDocumentType returns
	 * 0, and the general media type otherwise.
	 */
	private void DefaultPrintSetting() 
	{
		
		String MediaName;
		String Side;
	    String PaperColor;
		CSMediator mediator = CSMediator.getInstance(this);
	    sharedStorageManager = mediator.getSharedStorageManager();
	    int PaperSize;
	    _Printer_default_view = (TextView) findViewById(R.id.TextView5); 	
		
	    CSJobDetails _defaultPrintSettings = sharedStorageManager.getDefaultPrintSettings(this);
		
	    if(_defaultPrintSettings!=null)
	    {
	    if(getPrintDocumentType(mimeType) == 0)
	    {
	    	PaperSize = _defaultPrintSettings.getMediaTypeJpg();
		 
	    	
	    }
	    else
	    {
	    	 PaperSize = _defaultPrintSettings.getMediaType();
	    	 
	    }
	    // Media codes 1, 2 and 3 map to A4, 4x6 and 5x7; any other code shows the default-media
	    // string.
	    if(PaperSize == 1)
	    {
	    	MediaName = "A4";
	    }
	    else if(PaperSize == 2)
	    {
	    	MediaName = "4x6";
	    }
	    else if(PaperSize == 3)
	    {
	    	MediaName = "5x7";
	    }
	    else
	    {
	    	MediaName = getString(R.string.CS_STRING_QUICK_PRINT_MESSAGE_DEFAULT1);
	    }
	    // A value of 255 selects the B&W label; any other value shows the color text.
	    if(_defaultPrintSettings.getJpegNumComponents()==255)
	    {
	    	PaperColor = "B&W";
	    }
	    else
	    {
	    	PaperColor= getString(R.string.CS_STRING_PRINT_SETTINGS_SCREEN_COLOR_TEXT);
	    }
	    // Duplex 0 picks one sides string and any other value picks the other.
	    if(_defaultPrintSettings.getDuplex()==0)
	    {
	    	Side= getString(R.string.CS_STRING_QUICK_PRINT_MESSAGE_DEFAULT4);
	    }
	    else
	    {
	    	Side=getString(R.string.CS_STRING_QUICK_PRINT_MESSAGE_DEFAULT6);
	    }
	    // Joins four parts with commas: media, a fixed string, color and sides, e.g. "A4, <fixed>,
	    // B&W, <sides>".
	    _Printer_default_view.setText(MediaName + ", " + getString(R.string.CS_STRING_QUICK_PRINT_MESSAGE_DEFAULT2) + ", " +PaperColor + ", " + Side);
	    }
	}
	
	// 0 for JPEG images, 1 for everything else
	private int getPrintDocumentType(String mimeType) 
	{
		 int ret;                
		 // Only the exact text image/jpg, in any letter case, gives 0; image/jpeg or image/png
		 // give 1.
		 if (mimeType.equalsIgnoreCase("image/jpg"))
		 ret = 0;
		 else
		 ret = 1;
		 return ret;
	}

	// scale the current preview image to the display and show it.
    private void previewImage()
	{
        // Holds the lock on the shared path vector while reading, so no other code that locks the
        // same vector runs between these steps.
        synchronized(CSProcessInputAndProgressScreen._downloadImagesPathVector)
        {
    			try
    			{
		            // Converts the 1-based page index to the vector's 0-based position; an index
		            // past the end throws and leads to the corrupt-file dialog below.
		            String imagePath = CSProcessInputAndProgressScreen._downloadImagesPathVector.elementAt(_currentPreviewIndex - 1);
		            
					_currentMatrix = new Matrix();
					_oldMatrix = new Matrix();
		
		
					// The first pass reads only the dimensions, with no pixels allocated, so a
					// subsampling factor can be chosen.
					BitmapFactory.Options optionsBmpInfo = new BitmapFactory.Options();
		            optionsBmpInfo.inJustDecodeBounds = true;
		            BitmapFactory.decodeFile(imagePath, optionsBmpInfo);
		           
	                
	                File imgFile = new  File(imagePath);
	                mScanImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	
		            int originalWidth = optionsBmpInfo.outWidth;
		            int originalHeight = optionsBmpInfo.outHeight;
		            
		            int maxWidth = 950;
		            int maxHeight = 1250;
		             
		            // Compares the source with a 950 x 1250 box. When width is the tighter fit,
		            // the target width is 950; otherwise it comes from the height ratio. For
		            // example, 3000 x 4000 gives ratios 3.16 and 3.2, so newWidth = 3000 / 3.2 =
		            // 937.
		            float samplingWidth = (originalWidth * 1.0f) / maxWidth;
		            float samplingHeight = (originalHeight * 1.0f) / maxHeight;
		            int newWidth;
		            
		            if(samplingWidth > samplingHeight)
		            {
		            	newWidth = maxWidth;
		            }
		            else
		            {
		            	newWidth = (int) (originalWidth/samplingHeight);
		            }
	
		            // This turns back into the dominant ratio (3000 / 937 = 3.2 in the example),
		            // which is then doubled to 6.4, so inSampleSize is 6. A 0 x 0 image gives 0 /
		            // 0 = NaN here; that is reset to 1 and ends as 2.
		            float sampling = (originalWidth * 1.0f)/newWidth;
		            
		            Float sampleFloat = new Float(sampling);
		            
		            if(sampleFloat.isNaN())
		            {
		            	sampling = 1.0f;
		            }
		            
		            sampling*=2.0;
		            
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            
		            options.inSampleSize =(int)sampling;
		            
		            // The second pass decodes the reduced bitmap that is shown. If it returns
		            // null, the size calls below throw and the corrupt-file dialog appears.
		            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		         
		            _currentWidth = bitmap.getWidth();
		            _currentHeight = bitmap.getHeight();
	
		            _originalMatrix = new Matrix();
	
		            int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		            int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
	
		            // Wider than the screen: scale uniformly by the larger of the width and height
		            // ratios, with no translation. For example, 1000 x 1300 on a 720 x 1280 screen
		            // gives ratios 0.72 and 0.98, so the scale is 0.98.
		            if(_currentWidth > displayWidth)
		            {
		            	float scalexFactor = (displayWidth * 1.0f)/_currentWidth;
		            	float scaleYFactor = (displayHeight * 1.0f)/_currentHeight;
		            	float scaleFactor = Math.max(scalexFactor, scaleYFactor);
		            	_currentMatrix.postScale(scaleFactor, scaleFactor);
		            	
		            	_originalMatrix = new Matrix(_currentMatrix);
		          	float oriValues[] = new float[9];
		          	_originalMatrix.getValues(oriValues);
	
		          	String matrixStr = "";
		          	
		          	for(int i = 0 ; i < 9 ; i++ )
		          	{
		          		matrixStr += oriValues[i] + " ";
		          	}
		            }	  
		            else
		            {
		            	// Fits the width: scale to the screen width, then center vertically and
		            	// move up by 38 pixels. For example, 500 x 700 on 1000 x 1600 gives scale
		            	// 2, height 1400 and posY = (1600 - 1400) / 2 - 38 = 62.
		            	float scaleFactor = (displayWidth * 1.0f)/_currentWidth;
		
		            	float posX = 0.0f;
		            	float posY = (displayHeight - (_currentHeight * scaleFactor))/2.0f  - (38);
	
		            	_currentMatrix.postScale(scaleFactor, scaleFactor);          
		            	_currentMatrix.postTranslate(posX, posY);
		            	
		            	_originalMatrix = new Matrix(_currentMatrix);
		              	float oriValues[] = new float[9];
		              	_originalMatrix.getValues(oriValues);
	
		              	String matrixStr = "";
		              	
		              	for(int i = 0 ; i < 9 ; i++ )
		              	{
		              		matrixStr += oriValues[i] + " ";
		              	}
		            }	           
		          	
		          	_imageView = new ImageView(this);
		          	_imageView.setAdjustViewBounds(true);
		          	
		          	// The view displayed is the one from the layout, and the bitmap is drawn
		          	// through _currentMatrix.
		          	_imageView = (ImageView) findViewById(R.id.imageView);
	                _imageView.setImageBitmap(bitmap); 
		            _imageView.setImageMatrix(_currentMatrix); 
		          
		          	RectF srcRect = new RectF ( 0, 0, _currentWidth, _currentHeight);
		          	 RectF bound = new RectF(); 
		          	 _currentMatrix.mapRect(bound, srcRect);
		           
		          	
		              // Shows the current page number out of _totalPagesCount.
		              CSUIUtils.showTopToastMessage(this, _currentPreviewIndex, _totalPagesCount);
	        	}
    			catch (OutOfMemoryError oe) 
    			{	        	
	            	// Running out of memory while decoding shows the low-memory exit dialog; any
	            	// other exception shows the corrupt-file dialog.
	            	CSUIUtils.showExitDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_LOW_MEMORY_WARNING_MESSAGE), null);	            	
	            } 
    			catch (Exception e) 
	            {	        	
				   CSUIUtils.showExitDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_SELECT_FILE_CORRUPT), null);
	            }
	        }
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Both branches come back from the printer list. For the android_SN source, the returned
    	// intent goes to the progress screen with SNCode 555 and this screen stays open. Otherwise
    	// the result is passed straight back, and a chosen job also closes this screen.
    	if (requestCode == RETURN_MANAGE_PRINTERS) 
 	    {
            if("android_SN".equalsIgnoreCase(this.fileSource))
            {
            	data.setClass(this, CSProcessInputAndProgressScreen.class);
            	data.putExtra("SNCode", 555);
            	startActivity(data);
            }
            
            else 
            {
            setResult(resultCode, data);
            if (resultCode == RESULT_OK)
            	finish();
            }
        }
 	    else if(resultCode == 0) 
 	    {
 	    	// Any other request code, such as 101 from quick settings: a cancel (0) is passed
 	    	// back, but this screen stays open.
 	    	setResult(resultCode, data);
 	    }
	    else if(resultCode == -1) 
	    {
			// A success (-1) for android_SN goes to the progress screen with SNCode 555 and this
			// screen closes; for other sources, the result is passed back and the screen closes.
			if("android_SN".equalsIgnoreCase(this.fileSource))
            {
            	data.setClass(this, CSProcessInputAndProgressScreen.class);
            	data.putExtra("SNCode", 555);
            	startActivity(data);
            	finish();
            }
			
            else
            {   
			setResult(resultCode, data);
			finish();
            }
       }
	   
 	    
        
    }
	
	/**
	 * The print button opens quick settings for the stored default printer under request code 101,
	 * but only when that printer has a non-empty name and the network check passes. The custom
	 * button opens the printer list. A failed network check shows an alert wired to eventhandler.
	 */
	@Override
	public void onClick(View v)
	{
	 int id = v.getId();
    
      switch(id)
	   {
	      case R.id.print_btn:
	        {  	
	        	
	        	Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        		t.setScreenName("QuickPrintPrintButton");
        		t.send(new HitBuilders.ScreenViewBuilder().build());

	  				if((_defaultCSPrinterInfo!=null))
	  				{
          	           
	     	           if(_defaultCSPrinterInfo.getName().length() > 0)
	     	           
	     	           {
	     	        	  
	     	        	  CSWiFiUtils csWiFiUtils = new CSWiFiUtils();
	              
	              
	                      if(csWiFiUtils.isNetworkAvailable(this, WIFI_SERVICE))
	                      { 
        		    	  
	                    	  this.setTitle(_docTitle);
                          Intent intent3 = new Intent(this, CSQuickSetting.class);
                          // Quick settings receives the printer info, a flag marking it as the
                          // default, and the mime type.
                          intent3.putExtra("CSPRINTERINFO", _defaultCSPrinterInfo);
                          intent3.putExtra("CSISDEFAULTPRINTER", true);
                          intent3.putExtra("mimeType", this.mimeType);
                          startActivityForResult(intent3,101);
                         }
                
                        else
                        {
                      	  csWiFiUtils.showNetworkAlertDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
                        }
	     	        	 
	     	        	 
	     	           }
               }
                     
	
	         
	        }
	        
	        break;
	        
	        case R.id.custom_print_btn:
	        {
	        
	        	Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        		t.setScreenName("ChangeDefaultButton");
        		t.send(new HitBuilders.ScreenViewBuilder().build());
               
        		
        		  this.csWiFiUtils = new CSWiFiUtils();
	              
	                if(this.csWiFiUtils.isNetworkAvailable(this,WIFI_SERVICE))
	                { 
	      		    	 
	              
	                              // fileParams is rebuilt on each tap from the fields read in
	                              // onCreate.
	                              fileParams = getFileParams();
	                               
	                              updateFileParams();
	                }
	                
	              else
	               {
	              	this.csWiFiUtils.showNetworkAlertDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);
	               }
            
          }
	             break;
	     }
	}
	
	/**
	 * Passes only the mime type and source to the printer list; its result comes back through
	 * onActivityResult under RETURN_MANAGE_PRINTERS. An exception while starting it is caught, and
	 * the screen stays as it was.
	 */
	private void updateFileParams() 
	{	
		try 
		{
			Intent manageprinters = new Intent(this, CSManagePrintersScreen.class);
			manageprinters.putExtra("mimeType", mimeType);
		    manageprinters.putExtra("fileSource", fileSource);
			startActivityForResult(manageprinters,RETURN_MANAGE_PRINTERS);
		}
		catch (Exception e){e.getStackTrace();}
	}
	
	
	/**
	 * Builds a single-page job description from the fields read in onCreate, with the extension
	 * fixed to .JPG and gcpJobID set to null.
	 */
	private Bundle getFileParams()
	{
		Bundle fileParams = new Bundle();
		
		fileParams.putInt("numberOfPages", 1);
		fileParams.putString("filePath", filePath);
		fileParams.putString("fileName", fileName);
		fileParams.putString("fileSource", fileSource);
		fileParams.putString("mimeType", mimeType);
		fileParams.putString("fileExtnType", ".JPG");
		fileParams.putString("gcpJobID", null);
		return fileParams;
	}

	/**
	 * For android_SN, the screen closes at once with RESULT_CANCELED and a reason of userAction;
	 * other sources ask for confirmation first.
	 */
	@Override
	public void onBackPressed()
	{
		CSLogger.log(" CSImage preview back fileSource : " + this.fileSource);
		if(this.fileSource.equalsIgnoreCase("android_SN"))
	       {
		    setResult(RESULT_CANCELED, new Intent().putExtra("reason", "userAction"));
		    finish();
	       }
		else
		{
		//Show Cancel Prompt Dialog
		CSUIUtils.showCancelPrintConfirmDialog(CSQuickPrint.this);
		}
	          
	 }
	
}
