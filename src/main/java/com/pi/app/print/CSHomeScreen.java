/*
 * Runs the app's home screen. On creation it records analytics, starts database setup and printer
 * discovery on a worker thread, routes every feature button to this activity's onClick, and opens
 * the splash screen for a result. onActivityResult then chains onboarding, the terms dialog and
 * the app-update screen, choosing by stored preference flags. Feature buttons set the shared
 * fields feature and mimeType, then call processAction, which asks the subscriptions manager
 * whether the action is allowed. It then dispatches to copy-paste, social-network printing,
 * cloud-print registration or the purchase screen. A nested lifecycle callback restarts printer
 * discovery when an activity resumes and the stored update time is more than 24 hours away.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.CSAlertDialog;
import com.pi.app.cart.BackGroundActivationTrigger;
import com.pi.app.cart.CSSQLDBManager;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.CSAnalyticsCall.TrackerName;
import com.pi.app.print.onboarding.CSCordovaActivity;
import com.pi.app.print.onboarding.TestCordovaActivity;
import com.pi.app.screens.CSInAppPurchaseProductScreen;
import com.pi.app.screens.CSSplashScreen;
import com.pi.app.screens.CSSubscriptionScreen;
import com.pi.app.screens.GCPRegistration;
import com.pi.core.CSActionValidityInfo;
import com.pi.core.CSAppStrings;
import com.pi.core.CSBaseRegistrationInfo;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSSharedStorageManager;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.CSPooledResources;
import com.pi.sdk.discovery.CSDiscoveryService;
import com.pi.sdk.subscription.CSSubscriptionService;
import com.pi.widget.CSSubscriptionDisplayAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This is the Home page for the app
 */
public class CSHomeScreen extends Activity implements View.OnClickListener {
	
	private BuyServicesListener buyServicesListener;
	private RegisterFromLimitedUserListener registerFromLimitedUserListener;
	private CSMediator mediator;
    private CSSubscriptionsManager subscriptionsManager;
    private CSBaseRegistrationInfo baseRegistration;
    private CSSharedStorageManager sharedStorageManager;
	/**
	 * Feature code that processAction validates and dispatches on. It is -1 until a button sets
	 * it, and a registration result resumes the pending action only when this is positive.
	 */
	private int feature = -1;
	/**
	 * Job bundle last built by processCopyPaste or processSocialNetworking before it is queued on
	 * CSProcessRootActivity.
	 */
	private Bundle fileParams;
	
	private CSWiFiUtils csWiFiUtils;
	
	/**
	 * Static, so it is shared by every instance of this screen. Most call sites reassign it from
	 * getSharedPreferences just before reading or writing the FREE_SERVICES, LIMITED_USE and
	 * Checked flags.
	 */
	private static SharedPreferences _printJinniSharedPreferences;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult only branches on the splash,
	 * registration and two onboarding codes; any other result, including 104 from the button
	 * screens, only refreshes the lead badge.
	 */
	private static final int EULA_RETURN = 2;
	private static final int SPLASH_RETURN = 1;
	private static final int REGISTRATION_RETURN = 3;
	private static final int SUBSCRIPTION_RETURN = 4;
	private static final int ONBOARDING_RETURN = 5;
	private static final int ONBOARDING2_RETURN = 6;
	private static final int LOWSUPPLIES_RETURN=7;
	/**
	 * Kept so the warning listeners can dismiss the dialog that
	 * showSubscriptionWarningMessageDialog opened.
	 */
	private AlertDialog subscriptionWarningMessageDialog = null;
	private CSSubscriptionDisplayAdapter _subscriptionListAdapter;
	/**
	 * Filled by subscriptionInfoFetch from the subscriptions manager's display list.
	 */
	Vector<CSSubscriptionInfo> _subscriptionsDisplayList;
	/**
	 * Passed to isValidAction together with feature and mimeType.
	 */
	String fileSource;
	/**
	 * Installed version name, read when the splash screen returns and stored as APP_VERSION after
	 * the update screen returns.
	 */
	private String version=null;
	
	/**
	 * Set by each feature button before processAction: text/html for paste, empty for the others.
	 */
	String mimeType;
	private SubscriptionWarningMessageListener subscriptionWarningMessageListener;
	private SubscriptionWarningMessageListenerForSN subscriptionWarningMessageListenerForSN;

	/**
	 * Lead-count badge. It is hidden at zero and refreshed in onCreate, onResume and
	 * onActivityResult.
	 */
	TextView activeLeadCount;
	public static int x=0;
	/**
	 * Receives the user's choice from the network alert that processAction shows for social
	 * networking. Message 0 continues only if a mobile network is reported available, message 1
	 * continues unconditionally, and other codes are ignored. The WiFi helper is created lazily in
	 * case none exists yet.
	 */
	private Handler eventhandlerSN = new Handler() {
       @Override
       public void handleMessage(Message msg) {
    	   if (csWiFiUtils == null) {
       	   	csWiFiUtils = new CSWiFiUtils();
    	   }
    	  
           if (msg != null) { 
               switch(msg.what) {                      
                   case 0:
                       if (csWiFiUtils.isNetworkAvailable(CSHomeScreen.this, "Mobile")) {
                    	   processSocialNetworking();
                       }  
                       break; 
                   case 1:
                	   processSocialNetworking();
                       break;
                       
               }
           }
       }
	};
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The lifecycle callback instance is static, so it is registered with the Application only
    	// once per process, however often this screen is recreated.
    	Foreground.init(getApplication());
    	_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
		// Every creation of the home screen starts with the limited-use flag cleared.
		_printJinniSharedPreferences.edit().putBoolean("LIMITED_USE", false).commit();
        System.out.println("HOME");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_home_screen);
        mediator= CSMediator.getInstance(this);
        // Read on the main thread and captured as final, so the worker thread below sees the value
        // as it was at creation.
        final Boolean oncreate_first = mediator.getSharedPreferences().getBoolean("PI_ONCREATE_FIRST", true);
        
        // Database creation and first-run work run off the UI thread, concurrently with the rest
        // of onCreate. Nothing later in onCreate can assume the database is already built.
        Thread thread = new Thread(new Runnable() {
    	    @Override
    	    public void run() {
    	    	
    	        CSSQLDBManager.sharedInstance(getApplicationContext()); // creating PJ DB
    	        if(oncreate_first){
    	        	startDiscoveryPrinter(getApplicationContext());
    	        
    	        	BackGroundActivationTrigger _backGroundActivationTrigger = new BackGroundActivationTrigger();
    	        	_backGroundActivationTrigger.updateLocalDB(getApplicationContext());
    	        	_backGroundActivationTrigger.isAppAlreadyLaunchedOnce(getApplicationContext());
    	        	
    	        }

    	    }
    	  });

    	  thread.start(); 
    	
        
        // To Delete Temp saved files
    	 Boolean _isSavedDocumentExist = mediator.getSharedPreferences().getBoolean("SAVED_DOCUMENT_EXIST", true);
    	 if(_isSavedDocumentExist){
    		 CSUIUtils.deletePiSavedFiles(new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH));
    	 }
    	 // Adding analytics call for home screen
        Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Pi Main Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        //Adding Google analytics for App invoked from Icon
        Tracker t1 = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
        t1.setScreenName("AppInvokedFromIcon");  
        t1.send(new HitBuilders.ScreenViewBuilder().build());
        
        String s = CSMediator.CLOUDSERVERURL;
			
        mediator = CSMediator.getInstance(this);
        // The subscriptions manager must be set here, before any click, because processAction, the
        // terms dialog and finishTest all call it.
        subscriptionsManager = mediator.getSubscriptionsManager(this);
        subscriptionWarningMessageListener = new SubscriptionWarningMessageListener();
        subscriptionWarningMessageListenerForSN = new SubscriptionWarningMessageListenerForSN();
        // Calling the home screen which has different options copy Paste,My Documents,QRcode WiFi printer Social Networking Help
        
        /**
         * Home screen layout and button
         */
        Button Capture_btn = (Button)findViewById(R.id.imagebar11);
        Button QRCODE_btn = (Button)findViewById(R.id.imagebar12);
        Button paste_btn = (Button)findViewById(R.id.imagebar2);
        Button socialnetwork_btn = (Button)findViewById(R.id.imagebar5);
        Button barcode_scanner_btn = (Button)findViewById(R.id.imagebar31);
        Button Low_toner_btn = (Button)findViewById(R.id.imagebar32);
        
        activeLeadCount = (TextView)findViewById(R.id.activeLeadCount);
        BackGroundActivationTrigger _backGroundActivationTrigger = new BackGroundActivationTrigger();
		// Lead count drives the badge: zero hides it, any other value is shown as text.
		int activeLeadCountText = _backGroundActivationTrigger.getTotalActiveLeadCount(this);
		if (activeLeadCountText==0){
			activeLeadCount.setVisibility(View.GONE); 
		}else{
			
			activeLeadCount.setVisibility(View.VISIBLE); 
			activeLeadCount.setText(Integer.toString(activeLeadCountText));
		}
        // Button to open the other application screen
        Button other_app = (Button)findViewById(R.id.imagebar4);
        Button my_documents = (Button)findViewById(R.id.imagebar6);
        
        Capture_btn.setOnClickListener(this);
        QRCODE_btn.setOnClickListener(this);
        paste_btn.setOnClickListener(this);
        other_app.setOnClickListener(this);
        socialnetwork_btn.setOnClickListener(this);
        barcode_scanner_btn.setOnClickListener(this);
        Low_toner_btn.setOnClickListener(this);
     
        my_documents.setOnClickListener(this);
        ImageButton about_btn = (ImageButton)findViewById(R.id.about_btn);
        about_btn.setOnClickListener(this);
        
        ImageButton setting_btn = (ImageButton)findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);
        Button gcp_btn = (Button)findViewById(R.id.gcp_btn);
        gcp_btn.setOnClickListener(this);
        Button buy_services_btn = (Button)findViewById(R.id.buy_services_btn);
        buy_services_btn.setOnClickListener(this);
        
        buyServicesListener = new BuyServicesListener();
        registerFromLimitedUserListener = new RegisterFromLimitedUserListener();
 
        // Resets a static flag on the cloud server class each time the home screen is created.
        CSCloudServerImpl._defaultSSLSocketFactorySet = false;
        // The pool is built only when not yet initialized. onBackPressed releases it, so a later
        // creation builds it again with argument 4. The subscription-loading service starts only
        // when the base registration status equals this specific constant.
        if (!CSPooledResources.isInitialized()) {
        	CSPooledResources.initialize(4);
			if(subscriptionsManager.getBaseRegistrationStatus() == -6823025255072948623L) {
				Intent subscriptionServiceIntent = new Intent(this, CSSubscriptionService.class);
            			subscriptionServiceIntent.setAction("LOAD SUBSCRIPTIONS");
            			startService(subscriptionServiceIntent);
			}
        }

        // The splash screen opens only on a fresh start, not when the activity is recreated from
        // saved state, so the splash-result chain runs once per launch.
        if (savedInstanceState == null) {

            Intent splashIntent = new Intent(this, CSSplashScreen.class);
            startActivityForResult(splashIntent, SPLASH_RETURN);
      
        }
          
 
        
    }
    /**
     * Reads every line and joins them without separators, so line breaks are dropped; a file
     * holding "2.0" and a newline yields "2.0". On an IOException it returns whatever was read so
     * far. Closing the reader in finally also closes the given stream.
     */
    private static String getStringFromInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			String line;
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
    /** Called when BACK button is pressed. */
    @Override
    public void onBackPressed() {
    	// Releases the pooled resources and clears the launcher's cached content before finishing.
    	// The cache folders are removed after super.onBackPressed, and any exception there is only
    	// printed.
    	CSPooledResources.releaseResources();
    	CSAppLauncher._contentXML = null;
        super.onBackPressed();
        try{ //Removing PiCache files from the phone memory after the Application is closed
			File thumnails = new File("/sdcard/.PrintJinniAlbumThumnails");
	 		deleteCache(thumnails);
	 		File albumPhoto = new File("/sdcard/.PrintJinniAlbumPhotos");
	 		deleteCache(albumPhoto); 
	 		} catch(Exception e) {
	 		e.printStackTrace();
	 		}
    }
    /**
     * Deletes depth-first. Files are deleted directly, subdirectories go through this same method,
     * which removes them too, and the given directory is deleted last. The return value comes only
     * from that last delete, so it is false if the path did not exist.
     */
    private boolean deleteCache(File filename) throws FileNotFoundException {

		if (filename.exists()) {
			File[] files = filename.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteCache(files[i]);
				} else {
					files[i].delete();
				}
			} 
		}
		return(filename.delete());
	}
    
   /**
    * Refreshes the active lead count when the screen resumes
    */ 
    @Override
	public void onResume() {
    	//Updating active lead count
		BackGroundActivationTrigger _backGroundActivationTrigger = new BackGroundActivationTrigger();
		// The badge is refreshed each time the screen returns to the foreground, for example after
		// a background trigger changed the lead count.
		int activeLeadCountText = _backGroundActivationTrigger.getTotalActiveLeadCount(this);
		if (activeLeadCountText==0){
			activeLeadCount.setVisibility(View.GONE); 
		}else{
			activeLeadCount.setVisibility(View.VISIBLE); 
			activeLeadCount.setText(Integer.toString(activeLeadCountText));
		}
		super.onResume();
	}

	/**
	 * Every returning screen first refreshes the badge. The request code then picks the next step:
	 * splash leads to onboarding, terms or update; registration resumes the pending action; the
	 * two onboarding codes lead to the terms check.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	String Eula_Version = null;
		String Eula_Existing = null;
		BackGroundActivationTrigger _backGroundActivationTrigger = new BackGroundActivationTrigger();
		
		int activeLeadCountText = _backGroundActivationTrigger.getTotalActiveLeadCount(this);
		if (activeLeadCountText==0){
			activeLeadCount.setVisibility(View.GONE); 
		}else{
			activeLeadCount.setVisibility(View.VISIBLE); 
			activeLeadCount.setText(Integer.toString(activeLeadCountText));
		}
        if(requestCode == SPLASH_RETURN) { 
        	// Splash result order: a first run goes to onboarding; otherwise unaccepted terms open
        	// the terms dialog; otherwise a version differing from the stored one opens the update
        	// screen.
        	_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
        	Boolean onboarding = mediator.getSharedPreferences().getBoolean("ON_BOARDING", true);
        	CSMediator.getInstance(this);
        	Boolean eula_accepted = mediator.getSharedPreferences().getBoolean("EULA_ACCEPTED",false);
        	PackageManager manager = this.getPackageManager();
        	PackageInfo info = null;
        	try {
        		info = manager.getPackageInfo(this.getPackageName(), 0);
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        	}
        	version = info.versionName;
        	// APP_VERSION defaults to "1.0.0", so an install with no stored version and a
        	// different version name is treated as updated.
        	String oldVersion = mediator.getSharedPreferences().getString("APP_VERSION", "1.0.0");
        	
        	
        	// The current version is stored and ON_BOARDING is cleared before onboarding starts,
        	// so onboarding is offered only on the first run.
        	if (onboarding) {
        		try {
					info = manager.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
        		String version_now = info.versionName;
        		mediator.getSharedPreferences().edit().putString("APP_VERSION", version_now).commit();
        		mediator.getSharedPreferences().edit().putBoolean("ON_BOARDING", false).commit();
        		Intent intent1 = new Intent(this,TestCordovaActivity.class);
        		startActivityForResult(intent1, ONBOARDING_RETURN);
        	} else {
        		if (!eula_accepted) {
        			eulaDialog();
        		} else if (version != null && oldVersion!=null && !version.equals(oldVersion)) {
        			// give app updates screen
        			Intent intent1 = new Intent(this,CSCordovaActivity.class);
        			startActivityForResult(intent1, ONBOARDING2_RETURN);
        		}
        	}
        	}  else if(requestCode == REGISTRATION_RETURN) {
        		// Unless the registration status is one of these two constants, the home screen
        		// closes. Otherwise success is logged, and the feature that triggered registration
        		// is retried through processAction.
        		if(subscriptionsManager.getBaseRegistrationStatus() != -6823025255072948623L && subscriptionsManager.getBaseRegistrationStatus() != -1010255080887149767L) {
    	  	   		finish();
        		} else {
        			Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
        			t.setScreenName("RegistrationSuccessful");
        			t.send(new HitBuilders.ScreenViewBuilder().build());
        			if (feature > 0) {
        				processAction();
        			}
        		}
        	} else if(requestCode == ONBOARDING_RETURN) {
        		// ON_BOARDING was cleared before onboarding started. A true value here means it
        		// was set again while onboarding ran, and the home screen closes; otherwise the
        		// terms dialog opens if the terms are not yet accepted.
        		Boolean onBoarding = mediator.getSharedPreferences().getBoolean("ON_BOARDING", false);
        		
        		if (onBoarding) {
        			finish();
        		} else {
        			Boolean eula_accepted = mediator.getSharedPreferences().getBoolean("EULA_ACCEPTED",false);
        			if (!eula_accepted) {
        	    		eulaDialog();
        	    	} 
        		}
        	} else if(requestCode == ONBOARDING2_RETURN){
        		Boolean onBoarding = mediator.getSharedPreferences().getBoolean("ON_BOARDING", false);
        		
        		if (onBoarding) {
        			finish();
        		} else {
        			// Updating new app version
        			mediator.getSharedPreferences().edit().putString("APP_VERSION", version).commit();
        			// Reading eula version from asset file
					try {
						AssetManager am = this.getAssets();
						
						// The terms dialog reopens when the bundled terms version differs from the
						// stored one (default "1.0.0"), even if the terms were accepted before, or
						// when they were never accepted.
						InputStream inputStream = am.open("Eula_version.txt");
					 	Eula_Version = getStringFromInputStream(inputStream);
					 	Eula_Existing = mediator.getSharedPreferences().getString("Eula_version", "1.0.0");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
        			Boolean eula_accepted = mediator.getSharedPreferences().getBoolean("EULA_ACCEPTED",false);
					if (!Eula_Version.equals(Eula_Existing)){
						eulaDialog();
					} else if(!eula_accepted){
						eulaDialog();
					}
        		}
        	}
 
    }
  
    
    
    
    @Override
    public void onClick(View view) {
    	
        // Each branch logs a screen view and opens its screen, or sets feature and mimeType and
        // leaves the rest to processAction. Screens opened with code 104 come back only to a badge
        // refresh.
        switch (view.getId()) {

		case R.id.setting_btn: {
			Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
			t.setScreenName("GoogleAnalyticsSettingsButton");
	        t.send(new HitBuilders.ScreenViewBuilder().build());
	        Intent aboutintent = new Intent(this, CSPrintJinniSettings.class);
			startActivityForResult(aboutintent, 104);
            break;
	          }
        case R.id.about_btn: {
	        	Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
	        	t.setScreenName("About PrintJinni Page");
	        	t.send(new HitBuilders.ScreenViewBuilder().build());
	            Intent aboutintent = new Intent(this, CSPrintJinniAboutScreen.class);
	            startActivityForResult(aboutintent, 104);
	            break;
	          }
        case R.id.imagebar31:
            {
				Tracker t5 = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t5.setScreenName("ScanBarcodeButton"); 
				t5.send(new HitBuilders.ScreenViewBuilder().build());
                // Barcode scan: neither document capture nor QR mode.
                launchScanner(false, false);
                break;
			} 
        case R.id.imagebar32:
        {
        	Intent LowSupplies = new Intent(this, CSPrinterSupplies.class);
            startActivityForResult(LowSupplies,LOWSUPPLIES_RETURN);
        	 break;
		}     	
            case R.id.imagebar11:
            {
            	mimeType = "";
				Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t.setScreenName("CaptureButton");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				launchScanner(true, false);
                break;
            }
            case R.id.imagebar12:
            {
            	mimeType = "";
				Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t.setScreenName("QRCodeButton");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				launchScanner(false, true); 
                break;
            }
            case R.id.imagebar6:
            {
            	Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t4.setScreenName("SavedDocumentsButton");
				t4.send(new HitBuilders.ScreenViewBuilder().build());
            	Intent documentIntent = new Intent(this, CSSavedDocuments.class);
			    startActivity(documentIntent);
                break;
            }
            case R.id.imagebar2:
            {
            	// Paste is feature 1 with an HTML MIME type, and clears the limited-use flag
            	// before validation.
            	feature = 1;
				mimeType = "text/html";
				_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
				_printJinniSharedPreferences.edit().putBoolean("LIMITED_USE", false).commit();
				processAction();
                break;
            }
            case R.id.gcp_btn:
            {
            	// Cloud print and buy services use the manager's feature constants; processAction
            	// handles them as cases 2 and 3.
            	feature = CSSubscriptionsManager.FEATURE_GCP;
				mimeType = "";
				processAction();
                break;
            }
            case R.id.buy_services_btn:
            {
            	feature = CSSubscriptionsManager.FEATURE_SUBSCRIBE;
				mimeType = "";
				processAction();
                break;
            }
            case R.id.imagebar5:
            {
            	Tracker t3 = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t3.setScreenName("Social Networks Page");
				t3.send(new HitBuilders.ScreenViewBuilder().build());
            	// Social networking is feature 5.
            	feature = 5; 
				mimeType = "";
				processAction(); 
                break;
            }
            case R.id.imagebar4:
	     {
            	Tracker t2 = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
            	t2.setScreenName(" HelpButton");
            	t2.send(new HitBuilders.ScreenViewBuilder().build());
		 Intent otherappsintent = new Intent(this, CSOtherApps.class);
		 startActivityForResult(otherappsintent, 104);
			break;
            }
        }
    }
    
    private void launchScanner(boolean document, boolean QRScanFlag){
		
    	// The shared scan-image state is prepared before the scanner starts. The two flags tell
    	// the scanner whether this is a document capture (Capture button) or a QR scan (QR
    	// button).
    	ApplicationInfo.setApplicationContext(this.getApplicationContext());
    	ApplicationInfo.createScanImagesArray(); 
   	 	Intent intent = new Intent(CSHomeScreen.this, CSScannerActivity.class);   
      intent.putExtra("DocumentScan", document);
      intent.putExtra("QRScan", QRScanFlag);
   	 	startActivityForResult(intent, 104);
		
	}
     
    /**
     * Describes a clipboard job: no file path or name, an empty source, MIME type text/html and
     * extension txt.
     */
    Bundle gatherFileParams()
    {
    	Bundle fileParams = new Bundle();
    	
    	String filePath = null;
    	String fileName = null;
    	String fileSource = "";
    	String mimeType = "text/html";
    	String fileExtnType = "txt";
    	
    	//Adding the data to the bundle
    	fileParams.putString("filePath", filePath);
    	fileParams.putString("fileName", fileName);
    	fileParams.putString("fileSource", fileSource);
    	fileParams.putString("mimeType", mimeType);
    	fileParams.putString("fileExtnType", fileExtnType);
        
    	return fileParams;
    }
    
    /**
     * Describes a social-network job: no file path or name, source "android_SN", MIME type
     * image/jpg and extension jpg.
     */
    Bundle gatherFileParamsSN()
    {
		Bundle fileParams = new Bundle();

		String filePath = null;
		String fileName = null;
		String fileSource = "android_SN";
		String mimeType = "image/jpg";
		String fileExtnType = "jpg";

		// Adding the data to the bundle
		fileParams.putString("filePath", filePath);
		fileParams.putString("fileName", fileName);
		fileParams.putString("fileSource", fileSource);
		fileParams.putString("mimeType", mimeType);
		fileParams.putString("fileExtnType", fileExtnType);

		return fileParams;
	}
     /**
      * Static so the lifecycle callback can call it with any activity. The discovery service
      * starts only when no discovery is already in progress.
      */
     private static void startDiscoveryPrinter(Context context){
         CSMediator mediator = CSMediator.getInstance(context);
         CSPrinterDisplayListManager printerDisplayListManager = mediator.getPrinterDisplayListManager(context);
         if (!printerDisplayListManager.getDiscoveryInProgress()) {
                 Intent intent = new Intent(context, CSDiscoveryService.class);
                 context.startService(intent);
         }

}
    
    // Features: 1 = copy paste, 2 = cloud print, 3 = buy services, 5 = social networking.
    // A detailed status of 2 marks the action as a free service.
    void processAction()
    {
    	CSActionValidityInfo actionValidity;
    	
    	// Validity is computed once per call. Status 0 allows the action, detailed status 1 means
    	// limited use, and detailed status 2 marks a free service.
    	actionValidity = subscriptionsManager.isValidAction(feature,mimeType,fileSource);
		// Any result other than detailed status 2 clears FREE_SERVICES. A stale true flag from an
		// earlier action therefore never reaches the free branch below.
		if(actionValidity.detailedStatus != 2) {
			_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
			_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
		}
		_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
		Boolean free_services = _printJinniSharedPreferences.getBoolean("FREE_SERVICES", false);
			
		// Trace for a free service: the first pass reads FREE_SERVICES as false, takes the else
		// branch, finds detailed status 2, stores true and calls itself. With the same validity
		// result, the second pass keeps the flag and enters this branch, so the recursion goes one
		// level deep.
		if(free_services) {
    		switch(feature) 
    		{
    		// Copy-paste on a subscription with status 1 shows the warning once per subscription
    		// info. Its listener continues with processCopyPaste on OK or cancel.
    		case 1:
    		{
				if(actionValidity.subscriptionInfo != null &&
				   actionValidity.subscriptionInfo.getStatus() == 1 && 
				   actionValidity.subscriptionInfo.isWarningMessageShown() == false) {
					showSubscriptionWarningMessageDialog(subscriptionWarningMessageListener, subscriptionWarningMessageListener);
	        			actionValidity.subscriptionInfo.setWarningMessageShown(true);
	        	} else {
	        		processCopyPaste();
	        	}
				break;
			}
    		case 3:
    		{
    			subscriptionInfoFetch();
    			Intent buyIntent = new Intent(this,CSInAppPurchaseProductScreen.class);
				startActivity(buyIntent);
				break;
			}
    		
    		// Feature 2 has no case on this branch and falls to default.
    		case 5:
			{
				// A status-1 subscription whose warning has not been shown is marked as shown
				// without starting the job, so a later tap passes this check.
				if(actionValidity.subscriptionInfo != null &&
					actionValidity.subscriptionInfo.getStatus() == 1 && 
					actionValidity.subscriptionInfo.isWarningMessageShown() == false) {
    					actionValidity.subscriptionInfo.setWarningMessageShown(true);
    				} else {
	    					// With WiFi available, the job starts at once. Otherwise an alert
	    					// opens, its text depending on whether a mobile network is available,
	    					// and the user's choice reaches eventhandlerSN.
	    					csWiFiUtils = new CSWiFiUtils();
	    					if(csWiFiUtils.isNetworkAvailable(this, "Mobile")){
	    						if(csWiFiUtils.isNetworkAvailable(this, "wifi")) {
	    							processSocialNetworking();
	    						} else {
	    							csWiFiUtils.showNetworkAlertDialog(this, (String)getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1), eventhandlerSN);
	    						}
	    					} else {
	    						if(csWiFiUtils.isNetworkAvailable(this, "wifi")) {
	    							processSocialNetworking();
	    						} else {
	    							csWiFiUtils.showNetworkAlertDialog(this, (String)getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), eventhandlerSN);
	    						}
	    					}
    					
				}
				break;
			} 
    			
    		default:
    			break;
    		}
    		} else{
    			// Paid path: the free flag is cleared again, so later calls start from the paid
    			// branch.
    			_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
    			_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
		if(actionValidity.status == 0) {
    		switch(feature) 
    		{
    		case 1:
    		{
				if(actionValidity.subscriptionInfo != null &&
				   actionValidity.subscriptionInfo.getStatus() == 1 && 
				   actionValidity.subscriptionInfo.isWarningMessageShown() == false) {
	        			// The paid path marks the warning as shown without opening the warning
	        			// dialog.
	        			actionValidity.subscriptionInfo.setWarningMessageShown(true);
	        	} else {
	        		processCopyPaste();
	        	}
					break;
				}
    		case 3:
    		{
    			subscriptionInfoFetch();
    			Intent buyIntent = new Intent(this,CSInAppPurchaseProductScreen.class);
				startActivity(buyIntent);
				break;
			}
    		case 2:
    		{
    			// Cloud print goes straight to the registration screen once the action is valid.
    			startActivity(new Intent(this, GCPRegistration.class));
				break;
			}
    		case 5:
			{
				if(actionValidity.subscriptionInfo != null &&
					actionValidity.subscriptionInfo.getStatus() == 1 && 
					actionValidity.subscriptionInfo.isWarningMessageShown() == false) {
    					actionValidity.subscriptionInfo.setWarningMessageShown(true);
    				} else {
					
    					csWiFiUtils = new CSWiFiUtils();
    					if(csWiFiUtils.isNetworkAvailable(this, "Mobile")){
    						if(csWiFiUtils.isNetworkAvailable(this, "wifi")) {
    							processSocialNetworking();
    						} else {
    							csWiFiUtils.showNetworkAlertDialog(this, (String)getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1), eventhandlerSN);
    						}
    					} else {
    						if(csWiFiUtils.isNetworkAvailable(this, "wifi")) {
    							processSocialNetworking();
    						} else {
    							csWiFiUtils.showNetworkAlertDialog(this, (String)getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), eventhandlerSN);
    						}
    					}
    					
					}
					break;
				}
			}
		}
		else if(actionValidity.detailedStatus == 1) {
			// Limited-use users are asked to register. Yes opens registration, whose result
			// re-enters processAction.
			new CSAlertDialog(this)
			.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
			.setMessage(getText(R.string.CS_STRING_LIMITED_USE_WARNING_MESSAGE))
			.setPositiveButton((String)getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), registerFromLimitedUserListener)
			.setNegativeButton((String)getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), registerFromLimitedUserListener)
			.setOnCancelListener(registerFromLimitedUserListener)
			.create().show();
		} else {
			if(actionValidity.detailedStatus == 2) {
				_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
				_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", true).commit();
				processAction();
			}else{
			// Any other refusal shows a not-supported message and closes the home screen.
			Toast toast = Toast.makeText(getBaseContext(), getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE), Toast.LENGTH_SHORT);
					toast.show();
				finish();
			}
		}
    		}
    }
    
    /**
     * Selects the first entry of the display list as the current subscription before the purchase
     * screen opens. An empty list leaves the selection unchanged.
     */
    private  void subscriptionInfoFetch(){
		_subscriptionsDisplayList = subscriptionsManager.getSubscriptionDisplayList();
		CSSubscriptionInfo subsInfo = null;
		if(!_subscriptionsDisplayList.isEmpty()) {
			subsInfo = (CSSubscriptionInfo)_subscriptionsDisplayList.firstElement();
			subscriptionsManager.setSelectedSubscription(subsInfo);
		}
    }
    
    /**
     * Missing or empty clipboard text shows a dialog and queues nothing. Otherwise the job is
     * queued, and the processing activity starts only when it is not already running, so a second
     * one is never started on top.
     */
    void processCopyPaste()
    {
    	fileParams = gatherFileParams();
    	ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		String _cliptext = null;
		if(clipboard.hasText()){
			_cliptext = clipboard.getText().toString();
    	}
		if(_cliptext == null || _cliptext.length() == 0 ) {
			CSUIUtils.showDialog(this, (String)getText(R.string.CS_STRING_PASTE_BOARD_CONTENT_EMPTY_MESSAGE),(String)getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), null, null, false);
		} else {
			CSProcessRootActivity.addJob(fileParams);
    	if(!CSProcessRootActivity.isRunning) {
    		Intent copyPasteIntent = new Intent(this, CSProcessRootActivity.class);
    		startActivity(copyPasteIntent);  
    		
    		} 
    	}
    }
    
    /**
     * Queues a social-network job without any content check and starts the processing activity
     * only when it is not already running.
     */
    void processSocialNetworking()
    {
    	fileParams = gatherFileParamsSN();
    	CSProcessRootActivity.addJob(fileParams);
    	if(!CSProcessRootActivity.isRunning) {
    		Intent snIntent = new Intent(this, CSProcessRootActivity.class);
    		startActivity(snIntent);
    		}
    }
    
    /**
     * Keeps the shown dialog in a field so the listener passed here can dismiss it later.
     */
    private void showSubscriptionWarningMessageDialog(DialogInterface.OnClickListener clicklistener,DialogInterface.OnCancelListener cancellistener ) {
    	
    	subscriptionWarningMessageDialog=new CSAlertDialog(this)
		.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
		.setMessage(getText(R.string.CS_STRING_PRINTJINNI_SERVICE_SUBSCRIPTION_WARNING_MESSAGE))
		.setPositiveButton((String)getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), clicklistener)
		.setOnCancelListener(cancellistener)
		.create()
		.show();
    }
     
    /**
     * OK and cancel both dismiss the warning and go on to copy-paste, so the warning informs the
     * user without blocking the job.
     */
    private class SubscriptionWarningMessageListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    	
		public void onClick(DialogInterface dialog, int which) {
			subscriptionWarningMessageDialog.dismiss(); 
      		processCopyPaste();
		}

		public void onCancel(DialogInterface arg0) {
			subscriptionWarningMessageDialog.dismiss(); 
      		processCopyPaste();
			
		}  
    }
    
    /**
     * Only dismisses the warning dialog, with no follow-up action.
     */
    private class SubscriptionWarningMessageListenerForSN implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    	
		public void onClick(DialogInterface dialog, int which) {
			subscriptionWarningMessageDialog.dismiss();  
		}

		public void onCancel(DialogInterface arg0) {
			subscriptionWarningMessageDialog.dismiss(); 
			
		}  
    }
    
    /**
     * Positive clears the free flag and opens the subscription screen. Negative stores the free
     * flag and reruns processAction, which keeps that flag only if validation again reports
     * detailed status 2.
     */
    private class BuyServicesListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener{
    	
    	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
			if(which == DialogInterface.BUTTON_POSITIVE) {
				_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
				_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
				Intent intent = new Intent(CSHomeScreen.this,CSSubscriptionScreen.class);
	    		startActivityForResult(intent, SUBSCRIPTION_RETURN);
			}
			if(which == DialogInterface.BUTTON_NEGATIVE) {
				_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
				_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", true).commit();
				processAction();
			}
		}
		public void onCancel(DialogInterface dialog) {
			
			
		}
    }
    
    /**
     * Only the positive button acts: it opens registration with REGISTRATION_RETURN, so
     * onActivityResult can retry the pending feature.
     */
    private class RegisterFromLimitedUserListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener{
    	
    	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
			if(which == DialogInterface.BUTTON_POSITIVE) {
				
	    	  		Intent intent = new Intent(CSHomeScreen.this,CSMainRegistrationScreen.class);
	    	  		startActivityForResult(intent, REGISTRATION_RETURN );
	    	  }
		}
		public void onCancel(DialogInterface dialog) {
			
			
		}
    }
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * The terms dialog sits at the bottom without dimming. Releasing the back key closes the home
	 * screen. Continue stays disabled until the checkbox is ticked, and it records acceptance and
	 * the bundled terms version.
	 */
	private void eulaDialog(){
        
    	final AlertDialog alertdailog;
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View generalAlertdialog = inflater.inflate(R.layout.pi_turms_and_condition_dialog,null);
    	AlertDialog.Builder builder=new AlertDialog.Builder(this)
    	.setView(generalAlertdialog);
    	   	alertdailog =builder.create();
    	// Clearing the window background lets the inflated layout supply the whole look.
    	alertdailog.getWindow().setBackgroundDrawable(null);
        alertdailog.setCanceledOnTouchOutside(false);
           alertdailog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                                // The back key is matched on release only. Returning false still
                                // lets the dialog's default key handling run after finish.
                                if (keyCode == KeyEvent.KEYCODE_BACK && 
                                                        event.getAction() == KeyEvent.ACTION_UP) {
                                        	finish();
                                }
                                return false;
                        }
                });

    	   	
    	// Each link logs a screen view and opens its viewer with EULA_RETURN, which
    	// onActivityResult handles only with the badge refresh.
    	TextView eula_link = (TextView) generalAlertdialog.findViewById(R.id.TextView5); 
    	TextView privacy_policy_link = (TextView) generalAlertdialog.findViewById(R.id.TextView5P);  
    	TextView data_collection__link = (TextView) generalAlertdialog.findViewById(R.id.TextView5D);  
	eula_link.setOnClickListener(new View.OnClickListener() {
    		
		public void onClick(View v){
				Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
			t.setScreenName("TestPageEulaLink");
			t.send(new HitBuilders.ScreenViewBuilder().build());
			Intent intent = new Intent(CSHomeScreen.this, CSViewEulaScreen.class);
			startActivityForResult(intent, EULA_RETURN);
		}
    	});
	privacy_policy_link.setOnClickListener(new View.OnClickListener() {
	    	
			public void onClick(View v){
				Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t.setScreenName("TestPagePrivacyLink");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				Intent helpintent = new Intent("android.intent.action.VIEW");
	                helpintent.setData(Uri.parse("http://www.vendor.example/privacy-policy.html"));
	                startActivityForResult(helpintent, EULA_RETURN);
			}
	    	});
	data_collection__link.setOnClickListener(new View.OnClickListener() {
	    	
			public void onClick(View v){
				Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
				t.setScreenName("TestPageDataCollectionLink");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				Intent dataCollectionIntent = new Intent("android.intent.action.VIEW");
				dataCollectionIntent.setData(Uri.parse("http://www.vendor.example/privacy-policy.html#C1"));
				startActivityForResult(dataCollectionIntent, EULA_RETURN);
			}
	    	});
	final Button continue_btn;
     continue_btn = (Button) generalAlertdialog.findViewById(R.id.continue_btn);
     // Continue starts disabled and follows the checkbox state from then on.
     continue_btn.setEnabled(false);
     final CheckBox TurmsCheck=(CheckBox) generalAlertdialog.findViewById(R.id.duplexcheckBox);
     TurmsCheck.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	         // Ticking the box enables continue, stores Checked and records acceptance with the
	         // manager at once; unticking disables continue and stores Checked as false.
	         if (TurmsCheck.isChecked()) {
	    
		    TurmsCheck.setChecked(true);
		        continue_btn.setEnabled(true);
	        	 _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
		         _printJinniSharedPreferences.edit().putBoolean("Checked", true).commit();
		         subscriptionsManager.setEULAAccepted(); // Recording that terms & conditions are accepted.
		        		 
		} else {
		    TurmsCheck.setChecked(false);
		      continue_btn.setEnabled(false);
		     _printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", MODE_PRIVATE);
		     _printJinniSharedPreferences.edit().putBoolean("Checked", false).commit();
		    }
		}
	    });
     continue_btn.setOnClickListener(new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			
 			Tracker t = ((CSAnalyticsCall) getApplication()).getTracker(TrackerName.APP_TRACKER);
 			t.setScreenName("TestPrintSkipButton");
 			t.send(new HitBuilders.ScreenViewBuilder().build());

 			// Acceptance is recorded before the terms version is stored. If the asset cannot be
 			// read, the stored version stays as it was, and the comparison after an update can
 			// reopen the dialog.
 			finishTest();
 					 			
 			AssetManager assets = CSHomeScreen.this.getApplicationContext().getAssets();
 			try {
            	InputStream inputStream = assets.open("Eula_version.txt");
				String Eula_Version = getStringFromInputStream(inputStream);
				mediator.getSharedPreferences().edit().putString("Eula_version", Eula_Version).commit();
			} catch (Exception e){
				e.getStackTrace();
			}
             
 			// cancel closes the dialog only; the home screen stays open.
 			alertdailog.cancel();
 		}
 		  
 	});
     // Bottom gravity, with the dim flag cleared from the window flags, so the screen behind stays
     // visible.
     Window window = alertdailog.getWindow();
     WindowManager.LayoutParams wlp = window.getAttributes();
     wlp.gravity = Gravity.BOTTOM;
      wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
     window.setAttributes(wlp);
     
     alertdailog.show();
	}
	/**
	 * Records acceptance with the subscriptions manager and in EULA_ACCEPTED, the preference that
	 * onActivityResult reads.
	 */
	private void finishTest(){
		
		 subscriptionsManager.setEULAAccepted(); // Recording that terms & conditions are accepted.
		 mediator.getSharedPreferences().edit().putBoolean("EULA_ACCEPTED", true).commit();
	}
	
	/**
	 * Process-wide lifecycle callback held as a single static instance. Only the resume hook does
	 * work; the other callbacks are empty.
	 */
	static class  Foreground implements Application.ActivityLifecycleCallbacks  
    {  

          
         private static Foreground instance;  

          
         public static void init(Application app){  
                 if (instance == null){  
                         instance = new Foreground();  
                         app.registerActivityLifecycleCallbacks(instance);  
                 }  
         }  

          
         /**
          * Returns null until init has run.
          */
         public static Foreground get(){  
                 return instance;  
         }  

          
         private Foreground(){}  

          
        

          @Override
          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
			}  

        @Override
       
        public void onActivityDestroyed(Activity activity) {
} 

        @Override
        
        public void onActivityPaused(Activity activity) {  

            }

        @Override
        public void onActivityStopped(Activity activity) {
        }
        
          @Override

        
        public void onActivityStarted(Activity activity) {
}

      /**
       * Compares the stored update time with now in whole hours, taking the absolute value, and
       * starts discovery above 24. Example: a stored time 26 hours earlier gives 93,600,000 ms,
       * which divided by 3,600,000 is 26, so discovery runs; 24 hours 59 minutes gives 24, so it
       * does not. With no stored time the default is now, giving 0.
       */
      @Override
   
        public void onActivityResumed(Activity activity) {
         	Log.d("Activity resumed", "resumed");
			// Both times go through this pattern, so the comparison has one-second resolution.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			
		    String currentDateandTime = sdf.format(new Date());
		    String LastUpdatedtime=CSMediator.getSharedPreferences().getString("PI_LAST_UPDATED_TIME", currentDateandTime);
		    
		    Date date1 = null;
			try {
				date1 = sdf.parse(LastUpdatedtime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    Date date2 = null;
			try {
				date2 = sdf.parse(currentDateandTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		    //milliseconds
		    long different=0;
		    int hours=0;
		    if(date1!=null  && date2 !=null)
		    {
		    	
		     different = date2.getTime() - date1.getTime();
		     
		     long secondsInMilli = 1000;
		     long minutesInMilli = secondsInMilli * 60;
		     long hoursInMilli = minutesInMilli * 60;

		     // Integer division truncates toward zero, so a partial hour never counts.
		     hours = (int)(different / hoursInMilli);

		     if(hours<0){
		    	 hours=-hours;
		     }
		    }

		     // Rediscover printers when more than a day has passed since the last update
		     if(hours>24)
		     {
		    	  startDiscoveryPrinter(activity);
			}
}                       

           @Override 
           public void onActivitySaveInstanceState(Activity activity,   Bundle outState) {} }  

}
