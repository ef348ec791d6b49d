/*
 * Receives print requests from other apps (share, view, push message or an already saved
 * document), turns each incoming intent into a bundle of file parameters, then walks the user
 * through splash, onboarding and terms screens before a job is queued. onCreate or onNewIntent
 * builds fileParams and starts the splash screen. onActivityResult routes each returning screen by
 * its request code and ends in processIntent. processIntent checks the registration status and the
 * validity of the action, then either queues the job with CSProcessRootActivity.addJob or opens a
 * dialog whose listener calls processIntent again or starts registration. Flags shared across
 * these steps live in two preference stores: a private file opened by name here, and the store
 * returned by CSMediator.getSharedPreferences.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.CSAlertDialog;
import com.pi.app.common.CSUIUtils;
import com.pi.app.print.gcp.common.CSGCPJobData;
import com.pi.app.print.onboarding.CSCordovaActivity;
import com.pi.app.print.onboarding.TestCordovaActivity;
import com.pi.app.screens.CSSplashScreen;
import com.pi.app.screens.CSSubscriptionScreen;
import com.pi.core.CSActionValidityInfo;
import com.pi.core.CSAppStrings;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.cloud.CSCloudServerImpl;
import com.pi.sdk.cloud.CSPooledResources;
import com.pi.sdk.subscription.CSSubscriptionService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.w3c.dom.Document;

public class CSAppLauncher extends Activity

{

	/**
	 * Built by gatherFileParams, or taken from the "fileParams" extra or from saved state.
	 * processIntent reads mimeType, fileSource and fileExtnType from it and hands the whole bundle
	 * to addJob, so it must be set before the splash result arrives.
	 */
	private Bundle fileParams;
	/**
	 * Holds the limited-use confirmation dialog; onSaveInstanceState checks whether it is showing
	 * to decide if it must be rebuilt after recreation.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Kept so onSaveInstanceState can tell whether the subscription warning was on screen when the
	 * activity was torn down.
	 */
	private AlertDialog subscriptionWarningMessageDialog = null;
	/**
	 * Both listeners are created once in onCreate and reused by every dialog shown afterwards.
	 */
	private RegisterFromLimitedUserListener registerFromLimitedUserListener;
	private SubscriptionWarningMessageListener subscriptionWarningMessageListener;
	private CSSubscriptionsManager subscriptionsManager;
	private CSMediator mediator;
	/**
	 * Result of the latest isValidAction call. It is saved as a Serializable only while
	 * alertDialog is showing, so restoreState can re-create the same dialog.
	 */
	private CSActionValidityInfo actionValidity;
	/**
	 * Static handle reassigned from the same named file before most uses, so every launcher
	 * instance reads and writes one shared store.
	 */
	private static SharedPreferences _printJinniSharedPreferences;
	
	public static Document _contentXML;
	
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct, and any code not listed there falls through to processIntent.
	 */
	private static final int SPLASH_RETURN = 1;
	private static final int EULA_RETURN = 2;
	private static final int REGISTRATION_RETURN = 3;
	private static final int SUBSCRIPTION_RETURN = 4;
	private static final int ONBOARDING_RETURN = 5;
	private static final int ONBOARDING2_RETURN = 6;
	
	/**
	 * Filled from the package versionName when the splash result arrives. The version-change
	 * result reuses it to store APP_VERSION, so it depends on that earlier step having run in the
	 * same instance.
	 */
	private String version = null; 
	
	/**
	 * On a fresh start, checks the SD card, prepares shared resources and starts the splash
	 * screen; on recreation it only restores state, so no splash chain is restarted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CSUIUtils.log("Launcher created, task id:" + getTaskId());
		// Must come before setContentView; the framework rejects window features requested after
		// content is added.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);

		//Track the action, if the application is called from the outside environment/application
		Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("AppInvokedFromOutSide");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
				
		// Mode 0 opens the file privately. LIMITED_USE is reset on every creation, so only
		// processIntent can set it for the job now being handled.
		_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
		_printJinniSharedPreferences.edit().putBoolean("LIMITED_USE", false).commit();
		
		// Access the mediator; invoke method on instance
		mediator = CSMediator.getInstance(this);
		subscriptionsManager = mediator.getSubscriptionsManager(this);

		registerFromLimitedUserListener = new RegisterFromLimitedUserListener();
		subscriptionWarningMessageListener = new SubscriptionWarningMessageListener();
		// A null bundle means a fresh start; otherwise restoreState rebuilds fileParams and any
		// open dialog without starting the splash screen again.
		if (savedInstanceState == null) {
			// True when CSUIUtils reports the card as available; when false, the exit dialog is
			// the only thing shown and no splash is started.
			boolean isSDCardRequired = CSUIUtils.isSDCardAvailable();
			if (!isSDCardRequired) {
				/* show a warning dialog for sd card not available and exit */
				CSUIUtils.showExitDialog(
						this,
						(String) getText(R.string.CS_STRING_PRINTJINNI_SDCARD_NOT_AVAILABLE),
						null);
				
			} else {
				Intent intent = getIntent();
				String _actionIntent = intent.getAction();
				// A "savedDocument" intent already carries a ready bundle in its "fileParams"
				// extra, so gatherFileParams is skipped for it.
				if("savedDocument".equals(_actionIntent)){
					CSCloudServerImpl._defaultSSLSocketFactorySet = false;
					// The pool is initialized with 4 only once per process; a later launch in the
					// same process neither re-initializes it nor starts the subscription service
					// again.
					if(!CSPooledResources.isInitialized()){
						CSPooledResources.initialize(4);						
						//It will load subscriptions only when the device is registered 
						if(subscriptionsManager.getBaseRegistrationStatus() == -6823025255072948623L){
							Intent subscriptionServiceIntent = new Intent(this, CSSubscriptionService.class);
							subscriptionServiceIntent.setAction("LOAD SUBSCRIPTIONS");
							startService(subscriptionServiceIntent);}
					}
					fileParams = intent.getBundleExtra("fileParams");
					// This branch passes skipSplashScreen as 0, while the branch for other actions
					// passes no such extra.
					int skipSplash = 0;
					Intent splashIntent = new Intent(this, CSSplashScreen.class);
					splashIntent.putExtra("skipSplashScreen",skipSplash);
					startActivityForResult(splashIntent, SPLASH_RETURN);
				}else if (_actionIntent == null) {
					/* no action to perform, exit */
					finish();
				}
				else {
					CSCloudServerImpl._defaultSSLSocketFactorySet = false;
					if(!CSPooledResources.isInitialized()){
						CSPooledResources.initialize(4);						
						//It will load subscriptions only when the device is registered 
						if(subscriptionsManager.getBaseRegistrationStatus() == -6823025255072948623L){
							Intent subscriptionServiceIntent = new Intent(this, CSSubscriptionService.class);
							subscriptionServiceIntent.setAction("LOAD SUBSCRIPTIONS");
							startService(subscriptionServiceIntent);}
					}
					// Every other action ends up here, unsupported ones included; processIntent
					// later answers those with the not-supported toast and finishes.
					fileParams = gatherFileParams(intent);
					
					Intent splashIntent = new Intent(this, CSSplashScreen.class);
					startActivityForResult(splashIntent, SPLASH_RETURN);
				}
			}
		} else
			/* restore the state and proceed */
			restoreState(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() must give this intent, not the one that first started the launcher
		setIntent(intent);
		CSUIUtils.log("Launcher: OnNewIntent");
		/*
		 * if the activity already exists, it calls this function (rather than
		 * onCreate). hence the file params are gathered from the new intent here
		 */
		fileParams = gatherFileParams(intent);
		
		// Starts the whole splash, onboarding and terms chain again for the new file, so every
		// check is repeated for it.
		Intent splashIntent = new Intent(this, CSSplashScreen.class);
		startActivityForResult(splashIntent, SPLASH_RETURN);
	}

	@Override
	protected void onStart() {
		super.onStart();

	} // end of onStart()
	
	@Override
	protected void  onDestroy() {
		CSUIUtils.log("Launcher destroyed, task id:" + getTaskId());
		super.onDestroy();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		CSUIUtils.log("Launcher resumed, task id:" + getTaskId());
	}


	/**
	 * Dispatches on the request code of the returning screen. The intent argument may be null when
	 * that screen set no result data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		CSUIUtils.log("Launcher OnActivityResult: request:"+ requestCode+" result:"+resultCode);
		// These two are filled only in the version-change branch, where they are compared to
		// decide whether to show the terms again.
		String Eula_Version = null ;
		String Eula_Existing  = null;
		if (requestCode == SPLASH_RETURN) {
			
			// ON_BOARDING defaults to true, so a first run shows onboarding; EULA_ACCEPTED
			// defaults to false until finishEULA stores it.
			Boolean onboarding = CSMediator.getSharedPreferences().getBoolean("ON_BOARDING", true);
			Boolean eula_accepted = CSMediator.getSharedPreferences().getBoolean("EULA_ACCEPTED", false);
			
			PackageManager manager = getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(
				    this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
			version = info.versionName;
			
			//Comparing version 
			String oldVersion = CSMediator.getSharedPreferences().getString("APP_VERSION", "1.0.0");
			
			// On the first run the current version is stored and ON_BOARDING cleared before
			// TestCordovaActivity starts, so onboarding is not repeated even if the launcher is
			// recreated before it returns.
			if(onboarding) {		
				 try {
					 //Whenever app will update, the latest version will be storing at the start 
					 
					 info = manager.getPackageInfo(
						    this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} 		
				 
				 String version_now = info.versionName;
				CSMediator.getSharedPreferences().edit().putString("APP_VERSION", version_now).commit();
				CSMediator.getSharedPreferences().edit().putBoolean("ON_BOARDING", false).commit();	
				
				Intent intent1 = new Intent(CSAppLauncher.this,TestCordovaActivity.class);
		    	startActivityForResult(intent1, ONBOARDING_RETURN);		
			}else {
					
				// If the terms are not yet accepted, the dialog comes first and the version is
				// ignored. Once they are accepted, a changed version opens the version-change
				// screen, and any other case processes the job.
				if  ( eula_accepted ) {
					if ( version != null ) {
					if(oldVersion != null) {
					if( !version.equals(oldVersion)) {
					 Intent intent1  = new Intent(CSAppLauncher.this,CSCordovaActivity.class);
					 startActivityForResult(intent1, ONBOARDING2_RETURN);
					}
					else {
						processIntent();}
					}
					else {
						processIntent();}
						}
					else {
						processIntent();}
					}
				else {
						eulaDialog();}	
				}
		}else if (requestCode == ONBOARDING_RETURN){ 
			// The first-run branch stored false before launching onboarding; if true is read on
			// return, the launcher finishes without processing anything.
			Boolean onBoarding = CSMediator.getSharedPreferences().getBoolean("ON_BOARDING", false);
			
			if (onBoarding) {
				finish();
			}else {
				
				Boolean eula_accepted = CSMediator.getSharedPreferences().getBoolean("EULA_ACCEPTED", false);
				// After first-run onboarding, the EULA is shown unless it is already accepted or
				// the status matches the listed value. Otherwise the job goes on.
				if(subscriptionsManager.getBaseRegistrationStatus() != -6823025279465265231L && !eula_accepted) eulaDialog();
				else processIntent();}
		}else if (requestCode == ONBOARDING2_RETURN) {
			Boolean onBoarding = CSMediator.getSharedPreferences().getBoolean("ON_BOARDING", false);
			
			if(onBoarding) {
				finish();
			}
			else {
				// Stores the version captured from the splash result, so the version-change screen
				// does not appear on the next launch.
				CSMediator.getSharedPreferences().edit().putString("APP_VERSION", version).commit();
				
				try {
					 
			        // The bundled asset's lines are joined and compared with the stored
			        // "Eula_version", which defaults to "1.0.0"; when they differ, the terms
			        // dialog appears even if the terms were accepted before.
			        InputStream inputStream = getAssets().open("Eula_version.txt");

			        Eula_Version = getStringFromInputStream(inputStream);
			        Eula_Existing = CSMediator.getSharedPreferences().getString("Eula_version", "1.0.0");
			        } catch (IOException e) {
			        	e.printStackTrace();
			        } 
				
				Boolean eula_accepted = CSMediator.getSharedPreferences().getBoolean("EULA_ACCEPTED", false);
				if(!Eula_Version.equals(Eula_Existing)) 
				{
					// Eula version changed, show the dialog again
					eulaDialog();
				}
				else if(!eula_accepted)
				{
					eulaDialog();
				}
				else processIntent();
			}
		}else if (requestCode == EULA_RETURN) {
			// Terms links return with this code. When the status differs from the listed value,
			// the launcher finishes only if the result carries reason "userAction"; otherwise
			// nothing happens here and the terms dialog stays open.
			if (subscriptionsManager.getBaseRegistrationStatus() != -6823025279465265231L) {
				if (intent != null) {
					if (intent.getExtras().get("reason") != null) {
						if (intent.getExtras().get("reason")
								.equals("userAction")) {
							finish();
						}
					}
				}
			} else {
				processIntent();
			}
		} else if (requestCode == REGISTRATION_RETURN) {
			// Registration succeeds for either listed value: the first is the one processIntent
			// checks for full use, the second the one for which it sets LIMITED_USE. Any other
			// status finishes the launcher only when the reason is "userAction".
			if (subscriptionsManager.getBaseRegistrationStatus() != -6823025255072948623L&&subscriptionsManager.getBaseRegistrationStatus() != -1010255080887149767L ) {
				if (intent != null) {
					if (intent.getExtras().get("reason") != null) {
						if (intent.getExtras().get("reason")
								.equals("userAction")) {
							finish();
						}
					}
				}
			} else {
				processIntent();
			}
		} else if (requestCode == SUBSCRIPTION_RETURN) {
			// repeat the process again after the subscription screen
				processIntent();
		} else {
			 processIntent();
		}

	}// end of onActivityResult
	/**
	 * Joins all lines with no separator, so "1.2\n" becomes "1.2" and "1\n2" becomes "12". On a
	 * read error it returns whatever was read so far; closing the reader also closes the stream.
	 */
	private static String getStringFromInputStream(InputStream is) {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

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
		String s= sb.toString();
		return s;

	}

	/*
	 * Handles the incoming intent: checks registration and action validity,
	 * then queues the job or shows the matching dialog.
	 */
	void processIntent() {
		 
		// free_services is captured before the code below may clear the preference, and this
		// captured value picks the branch. Trace: detailedStatus 2 leads showConfirmationDialog to
		// store true and call processIntent again, which reads true and queues the job directly.
		_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
		Boolean free_services = _printJinniSharedPreferences.getBoolean("FREE_SERVICES", false);
		
		// Sets up ApplicationInfo's static context and scan-image array before any job can be
		// queued.
		ApplicationInfo.setApplicationContext(getApplicationContext());
		ApplicationInfo.createScanImagesArray();
		
		// Unregistered users get past this point only with jpg or jpeg files. Any other extension
		// opens registration, and its result comes back as REGISTRATION_RETURN.
		if (subscriptionsManager.getBaseRegistrationStatus() != -6823025255072948623L) {
		
			// Unregistered users may only process jpg files
			if(!(fileParams.getString("fileExtnType", "").matches("jpe?g")))
			{
				Intent intent = new Intent(this,CSMainRegistrationScreen.class); 
				startActivityForResult(intent, REGISTRATION_RETURN);
				
			}
			else
			{
				// Feature 0 is passed to isValidAction together with the job's mimeType and
				// fileSource.
				int feature = 0;
				// TESTPRINT is cleared for every job that gets past the registration check.
				CSMediator.getSharedPreferences().edit().putBoolean("TESTPRINT",false).commit();
				
				/* get the intent and find the action to be performed */
				Intent intent = getIntent();
				// Because onNewIntent calls setIntent, this is the latest intent and not the one
				// that first created the launcher.
				String _actionIntent = intent.getAction();

				// handle the intent according to the type
				if (_actionIntent.equals(Intent.ACTION_SEND)
						|| _actionIntent.equals(Intent.ACTION_VIEW)
						|| _actionIntent
								.equals("com.google.android.c2dm.intent.RECEIVE")
						|| _actionIntent.equals("savedDocument")) {
					String mimeType = fileParams.getString("mimeType");
					String fileSource = fileParams.getString("fileSource");
					// Test mimetypes
					actionValidity = subscriptionsManager.isValidAction(
							feature, mimeType, fileSource);
					// Any result other than detailedStatus 2 clears FREE_SERVICES, so the flag
					// stays set only while it is about to be consumed.
					if (actionValidity.detailedStatus != 2) {
						_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
						_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
					}

					if (free_services) {
						// The job is queued first. CSProcessRootActivity is started only when it
						// is not already running; otherwise a toast reports the job, and the
						// launcher finishes in both cases.
						CSProcessRootActivity.addJob(fileParams);
						if (!CSProcessRootActivity.isRunning) {
							Intent intent1 = new Intent(this,
									CSProcessRootActivity.class);
							startActivity(intent1);
						} else {
							Toast toast = Toast.makeText(
									getBaseContext(),
									getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
									Toast.LENGTH_SHORT);
							toast.show();

						}
						finish();
					} else {
						
						_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
						_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
						if (actionValidity.status == 0) {
							// The limited-use status sets LIMITED_USE, which the next onCreate
							// resets to false.
							if (subscriptionsManager.getBaseRegistrationStatus() == -1010255080887149767L) {
								// Show the processing activity for actions
								// performed in Limited Use.
								_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
								_printJinniSharedPreferences.edit()
										.putBoolean("LIMITED_USE", true)
										.commit();
							}
							if (actionValidity.subscriptionInfo != null) {
								// Show the service subscription warning message
								if (actionValidity.subscriptionInfo.getStatus() == 1
										&& actionValidity.subscriptionInfo
												.isWarningMessageShown() == false) {
									// Show the warning message
									showSubscriptionWarningMessageDialog();
									actionValidity.subscriptionInfo
											.setWarningMessageShown(true);
								} else {

									CSProcessRootActivity
											.addJob(fileParams);
									if (!CSProcessRootActivity.isRunning) {
										Intent intent1 = new Intent(
												this,
												CSProcessRootActivity.class);
										startActivity(intent1);
									} else {
										Toast toast = Toast
												.makeText(
														getBaseContext(),
														getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
														Toast.LENGTH_SHORT);
										toast.show();

									}
									finish();
								}
							} else {
								// Process job directly
								CSProcessRootActivity
										.addJob(fileParams);
								if (!CSProcessRootActivity.isRunning) {
									Intent intent1 = new Intent(this,
											CSProcessRootActivity.class);
									startActivity(intent1);
								} else {
									Toast toast = Toast
											.makeText(
													getBaseContext(),
													getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
													Toast.LENGTH_SHORT);
									toast.show();

								}
								finish();
							}
						} else if (actionValidity.detailedStatus == 1) {
							showConfirmationDialog(actionValidity.detailedStatus);
						} else if (actionValidity.detailedStatus == 2) {
							showConfirmationDialog(actionValidity.detailedStatus);
						} else {
								Toast toast = Toast.makeText(
										getBaseContext(),
										getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE),
										Toast.LENGTH_SHORT);
								toast.show();
								finish();
						}
					}
				} else {
					Toast toast = Toast.makeText(
							getBaseContext(),
							getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE),
							Toast.LENGTH_SHORT);
					toast.show();
					finish();
				}
			}
		} else {
			
			// The status equals the listed value, so the same handling follows with no
			// file-extension restriction.
			int feature = 0;
			CSMediator.getSharedPreferences().edit().putBoolean("TESTPRINT",false).commit();
			
			/* get the intent and find the action to be performed */
			Intent intent = getIntent();
			String _actionIntent = intent.getAction();

			// handle the intent according to the type
			if (_actionIntent.equals(Intent.ACTION_SEND)
					|| _actionIntent.equals(Intent.ACTION_VIEW)
					|| _actionIntent
							.equals("com.google.android.c2dm.intent.RECEIVE")
					|| _actionIntent.equals("savedDocument")) {
				String mimeType = fileParams.getString("mimeType");
				String fileSource = fileParams.getString("fileSource");
				// Test mimetypes
				actionValidity = subscriptionsManager.isValidAction(
						feature, mimeType, fileSource);
				// Same clearing rule as in the jpeg branch: only detailedStatus 2 keeps
				// FREE_SERVICES for the next pass.
				if (actionValidity.detailedStatus != 2) {
					_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
					_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
				}

				// A pass entered with the flag already set queues the job without checking status
				// or subscription.
				if (free_services) {
					CSProcessRootActivity.addJob(fileParams);
					if (!CSProcessRootActivity.isRunning) {
						Intent intent1 = new Intent(this,
								CSProcessRootActivity.class);
						startActivity(intent1);
					} else {
						Toast toast = Toast.makeText(
								getBaseContext(),
								getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
								Toast.LENGTH_SHORT);
						toast.show();

					}
					finish();
				} else {
					
					_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
					_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", false).commit();
					// Status 0 queues the job unless a subscription warning must be shown first.
					if (actionValidity.status == 0) {
						if (subscriptionsManager.getBaseRegistrationStatus() == -1010255080887149767L) {
							// Show the processing activity for actions
							// performed in Limited Use.
							_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
							_printJinniSharedPreferences.edit()
									.putBoolean("LIMITED_USE", true)
									.commit();
						}
						if (actionValidity.subscriptionInfo != null) {
							// Show the service subscription warning message
							if (actionValidity.subscriptionInfo.getStatus() == 1
									&& actionValidity.subscriptionInfo
											.isWarningMessageShown() == false) {
								// Show the warning message
								showSubscriptionWarningMessageDialog();
								actionValidity.subscriptionInfo
										.setWarningMessageShown(true);
							} else {

								CSProcessRootActivity
										.addJob(fileParams);
								if (!CSProcessRootActivity.isRunning) {
									Intent intent1 = new Intent(
											this,
											CSProcessRootActivity.class);
									startActivity(intent1);
								} else {
									Toast toast = Toast
											.makeText(
													getBaseContext(),
													getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
													Toast.LENGTH_SHORT);
									toast.show();

								}
								finish();
							}
						} else {
							// Process job directly
							CSProcessRootActivity
									.addJob(fileParams);
							if (!CSProcessRootActivity.isRunning) {
								Intent intent1 = new Intent(this,
										CSProcessRootActivity.class);
								startActivity(intent1);
							} else {
								Toast toast = Toast
										.makeText(
												getBaseContext(),
												getText(R.string.CS_STRING_PRINTJINNI_STATUS_MESSAGE_TOAST),
												Toast.LENGTH_SHORT);
								toast.show();

							}
							finish();
						}
					} else if (actionValidity.detailedStatus == 1) {
						showConfirmationDialog(actionValidity.detailedStatus);
					} else if (actionValidity.detailedStatus == 2) {
						showConfirmationDialog(actionValidity.detailedStatus);
					} else {
							Toast toast = Toast.makeText(
									getBaseContext(),
									getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE),
									Toast.LENGTH_SHORT);
							toast.show();
							finish();
					}
				}
			} else {
				Toast toast = Toast.makeText(
						getBaseContext(),
						getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE),
						Toast.LENGTH_SHORT);
				toast.show();
				finish();
			}
		}
	}

	/**
	 * Builds the terms dialog anchored to the bottom with no dimming. Continue stays disabled
	 * until the checkbox is ticked, and Continue then runs finishEULA, which processes the job.
	 */
	private void eulaDialog() {

		LayoutInflater inflater2 = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View generalAlertdialog = inflater2.inflate(
				R.layout.pi_turms_and_condition_dialog, null);

		AlertDialog.Builder alertdailogbuilder = new AlertDialog.Builder(this).setView(generalAlertdialog);

		final AlertDialog alertdailog = alertdailogbuilder.create();

		// A null background lets the inflated layout supply the whole look.
		alertdailog.getWindow().setBackgroundDrawable(null);

		// Setting dialogs
		alertdailog.setCanceledOnTouchOutside(false);

		alertdailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Checking ACTION_UP makes finish run once per press rather than on both down and
				// up. Returning false leaves the key for default dialog handling as well.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					finish();
				}

				return false;
			}
		});

		TextView eula_link = (TextView) generalAlertdialog
				.findViewById(R.id.TextView5);
		TextView privacy_policy_link = (TextView) generalAlertdialog
				.findViewById(R.id.TextView5P);
		TextView data_collection__link = (TextView) generalAlertdialog
				.findViewById(R.id.TextView5D);
		eula_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Tracking for License agreement link click event...
				Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				// Set screen name.
				t.setScreenName("TestPageEulaLink");
				// Send a screen view.
				t.send(new HitBuilders.ScreenViewBuilder().build());
				Intent intent = new Intent(CSAppLauncher.this,CSViewEulaScreen.class);
				// The link screens are started with EULA_RETURN, so on return onActivityResult
				// re-checks the registration status.
				startActivityForResult(intent, EULA_RETURN);
				

			}
		});

		privacy_policy_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Tracking for Privacy link click event...
				Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				// Set screen name.
				t.setScreenName("TestPagePrivacyLink");
				// Send a screen view.
				t.send(new HitBuilders.ScreenViewBuilder().build());
				Intent helpintent = new Intent(Intent.ACTION_VIEW);
				helpintent
						.setData(Uri.parse("http://www.printvendor.example/privacy-policy.html"));
				// The privacy page opens in whichever app handles ACTION_VIEW for that address;
				// its return is handled like the other terms links.
				startActivityForResult(helpintent, EULA_RETURN);
			}
		});

		data_collection__link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Tracking for information collection link click event...
				Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				// Set screen name.
				t.setScreenName("TestPageDataCollectionLink");
				// Send a screen view.
				t.send(new HitBuilders.ScreenViewBuilder().build());
				Intent helpintent = new Intent(Intent.ACTION_VIEW);
				helpintent
						.setData(Uri.parse("http://www.printvendor.example/privacy-policy.html#C1"));
				startActivityForResult(helpintent, EULA_RETURN);

			}
		});
		
		final Button continue_btn =  (Button) generalAlertdialog.findViewById(R.id.continue_btn);
		 
		// Continue starts disabled, and only the checkbox handler enables it.
		continue_btn.setEnabled(false);
		 
		final CheckBox TurmsCheck = (CheckBox)generalAlertdialog.findViewById(R.id.duplexcheckBox);
		 	
		TurmsCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The CheckBox has already toggled itself before onClick runs; the handler mirrors
				// that state to Continue and stores it as "Checked".
				if(TurmsCheck.isChecked())
				{
					TurmsCheck.setChecked(true);
					continue_btn.setEnabled(true);
					_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
					_printJinniSharedPreferences.edit()
					.putBoolean("Checked", true).commit();
					
				}else{
					
					TurmsCheck.setChecked(false);
					continue_btn.setEnabled(false);
					_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
					_printJinniSharedPreferences.edit().putBoolean("Checked", false).commit();
					
				}
		}
		});
		 
		 continue_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//Tracking for continue button..
					Tracker t = ((CSAnalyticsCall)getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
					// Set screen name.
					t.setScreenName("TestPrintSkipButton");
					// Send a screen view.
					t.send(new HitBuilders.ScreenViewBuilder().build());
					// Perform action on click
					finishEULA();
					// finishEULA, and with it processIntent, runs before the dialog is cancelled,
					// so a job can be queued and the activity finished while the dialog is still
					// up.
					alertdailog.cancel();
				}
			});
		 

		Window window = alertdailog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Pins the dialog to the bottom of the screen and clears the dim flag, so the splash
		// layout stays fully visible above it.
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		alertdailog.show();

		
	}

	/**
	 * Records acceptance both in the subscriptions manager and in EULA_ACCEPTED, which the splash
	 * and onboarding results read before deciding to show the terms.
	 */
	private void finishEULA() {
		// Set isEULAAccepted and registration status
		subscriptionsManager.setEULAAccepted();
		CSMediator.getSharedPreferences().edit().putBoolean("EULA_ACCEPTED", true).commit();

		processIntent();
	}

	/**
	 * Function to show warning message for services that are about to end.
	 */
	private void showSubscriptionWarningMessageDialog() {
		// The dialog is kept in a field so its visibility can be saved. Both OK and cancel go to
		// the listener, which calls processIntent.
		subscriptionWarningMessageDialog = new CSAlertDialog(this)
				.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setMessage(
						getText(R.string.CS_STRING_PRINTJINNI_SERVICE_SUBSCRIPTION_WARNING_MESSAGE))
				.setPositiveButton(
						(String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT),
						subscriptionWarningMessageListener)
				.setOnCancelListener(subscriptionWarningMessageListener)
				.show();
	}

	/**
	 * Status 1 shows the limited-use dialog. Status 2 shows nothing: it sets FREE_SERVICES and
	 * processes again. Any other value does nothing.
	 */
	private void showConfirmationDialog(int detailedStatus) {
		if (detailedStatus == 1) {
			alertDialog = new CSAlertDialog(this)
					.setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
					.setMessage(
							getText(R.string.CS_STRING_LIMITED_USE_WARNING_MESSAGE))
					.setPositiveButton(
							(String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT),
							registerFromLimitedUserListener)
					.setNegativeButton(
							(String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT),
							registerFromLimitedUserListener)
					.setOnCancelListener(registerFromLimitedUserListener)
					.show();
		} else if (detailedStatus == 2) {
			_printJinniSharedPreferences = this.getSharedPreferences("0x2d84b47281c0ef9bL", 0);
			_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", true).commit();
			processIntent();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// fileParams is saved every time. actionValidity is saved only with the open confirmation
		// dialog, and restoreState reads these same keys.
		savedInstanceState.putBundle("fileParams", fileParams);
		if (alertDialog != null && alertDialog.isShowing()) {
			savedInstanceState.putBoolean("isAlertDialogShowing", true);
			savedInstanceState.putSerializable("actionValidity", actionValidity);
		}
		if (subscriptionWarningMessageDialog != null
				&& subscriptionWarningMessageDialog.isShowing()) {
			savedInstanceState.putBoolean(
					"isSubscriptionWarningMessageDialog", true);
		}
	}

	/**
	 * Restore the state and show the dialog if required
	 * 
	 * @param savedInstanceState
	 */
	private void restoreState(Bundle savedInstanceState) {
		CSUIUtils.log("Launcher restoreState, task id:" + getTaskId());
		// Re-shows whichever dialogs were open. No splash or processIntent runs here, so
		// processing resumes only through those dialogs.
		if (savedInstanceState != null) {
			fileParams = savedInstanceState.getBundle("fileParams");
			if (savedInstanceState.getBoolean("isAlertDialogShowing")) {
				actionValidity = (CSActionValidityInfo) savedInstanceState
						.getSerializable("actionValidity");
				showConfirmationDialog(actionValidity.detailedStatus);
			}
			if (savedInstanceState
					.getBoolean("isSubscriptionWarningMessageDialog")) {
				showSubscriptionWarningMessageDialog();
			}
		}
	}

	/**
	 * This Function populates the required file params from the incoming
	 * intents
	 * 
	 * @param intent
	 * @return the file params
	 */
	Bundle gatherFileParams(Intent intent) {

		// This local bundle shadows the field. All seven keys are always written: filePath and
		// fileName default to null, the strings to "", and numberOfPages to 0.
		Bundle fileParams = new Bundle();
		String filePath = null;
		String fileName = null;
		String fileSource = "";
		String mimeType = "";
		String fileExtnType = "";
		int numberOfPages = 0;
		String gcpJobID = "";

		try {
	
			if (intent.getAction().equals(Intent.ACTION_SEND)) {

				// Bundles are a key-value store.

				Bundle bundle = getIntent().getExtras();

				String webURL = (String) bundle
						.getString(Intent.EXTRA_TEXT);
				/*
				 * Web urls shared will be created to a file on the fly and
				 * stored at a known location.
				 */
				if (webURL != null && webURL.startsWith("http")) {
					// Shared web text starting with "http" is written to a fixed temporary file in
					// the three-line internet shortcut format, and that file becomes the job.
					filePath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_URL_FILENAME;
					fileSource = "android_URL";
					File file = new File(filePath);
					try {
						BufferedWriter bufferedWriter = new BufferedWriter(
								new FileWriter(file));
						bufferedWriter.write("[InternetShortcut]\n");
						bufferedWriter.write("URL=" + webURL + "\n");
						bufferedWriter.write("BACKGROUND=ON");
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The URL itself serves as the file name; the extension "url" then fails the
					// jpeg-only rule for users who are not registered.
					fileName = webURL;
					mimeType = "text/url";
					fileExtnType = "url";
				} else {
					fileSource = "android_FileExplorer";
					Uri streamUri = intent
							.getParcelableExtra(Intent.EXTRA_STREAM);
					filePath = streamUri.toString();
					if (!filePath.startsWith("file:///")) {
						filePath = (String) getImagePath(streamUri);
						
						if (!(filePath.startsWith("file:///")))
							filePath = "file://" + filePath;
					}
					// Takes the text after the last dot in lower case; a path with no dot gives
					// index 0, so the whole path becomes the extension.
					fileExtnType = filePath.substring(
							filePath.lastIndexOf('.') + 1).toLowerCase();
					mimeType = subscriptionsManager.fileExtensionToMimeType
							.get(fileExtnType);
				}
			} else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
				// This will setup the reading permission for the uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				filePath = intent.getDataString();
				if (filePath.startsWith("file:///"))
					fileSource = "android_FileExplorer";
				else {
					fileSource = "android_Email";
					Uri emailUri = Uri.parse(filePath);
					fileName = (String) getContentName(
							getContentResolver(), emailUri);
				}
				if (intent.resolveType(this) != null)
					fileExtnType = subscriptionsManager.fileExtensionToFileExtension
							.get((String) intent.resolveType(this));
				if (intent.resolveType(this) != null)
					mimeType = subscriptionsManager.androidMimeTypeToMimeType
							.get((String) intent.resolveType(this));
				if (intent.resolveType(this) != null) {
					if (intent.resolveType(this).equalsIgnoreCase("image/*")
							|| intent.resolveType(this).equalsIgnoreCase("*/*")) {
						fileExtnType = filePath.substring(
								filePath.lastIndexOf('.') + 1).toLowerCase();
						mimeType = subscriptionsManager.fileExtensionToMimeType
								.get(fileExtnType);
					}
				}
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {

				// Push-delivered jobs carry a serialized CSGCPJobData, which supplies the URL,
				// name, content type, page count and job ID.
				fileSource = "android_GCP";
				Bundle bundle = getIntent().getExtras();
				CSGCPJobData csGCPJobData = (CSGCPJobData) bundle
						.getSerializable("CSGCPJobData");
				filePath = csGCPJobData.getFileURL();
				fileName = csGCPJobData.getFileName();
				mimeType = subscriptionsManager.androidMimeTypeToMimeType
						.get(csGCPJobData.getContentType());
				numberOfPages = csGCPJobData.getNumberOfPages();
				gcpJobID = csGCPJobData.getFileJobID();
			}
		} catch (Exception e) {

			// The exception is swallowed, so values assigned before the failure are kept and the
			// bundle is still filled and returned.
			e.getStackTrace();
		}
		fileParams.putString("filePath", filePath);
		fileParams.putString("fileName", fileName);
		fileParams.putString("fileSource", fileSource);
		fileParams.putString("mimeType", mimeType);
		fileParams.putString("fileExtnType", fileExtnType);
		fileParams.putInt("numberOfPages", numberOfPages);
		fileParams.putString("gcpJobID", gcpJobID);

		return fileParams;
	}

	/**
	 * This Function is to retrieve the content name from the content resolver,
	 * obtains it from the cursor and returns the name.
	 * 
	 * @param resolver
	 * @param uri
	 * @return string
	 */
	public static String getContentName(ContentResolver resolver, Uri uri) {
		// Returns the DISPLAY_NAME of the first row, or null when the provider offers no such
		// column.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		cursor.moveToFirst();
		int nameIndex = cursor
				.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		if (nameIndex >= 0) {
			return cursor.getString(nameIndex);
		} else {
			return null;
		}
	}

	/**
	 * This function returns the image path
	 * 
	 * @param contentUri
	 * @return
	 */
	public String getImagePath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity. getColumnIndexOrThrow throws
		// IllegalArgumentException if the DATA column is missing.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public static Document getContentXML() {
		return _contentXML;
	}

	/**
	 * Positive opens the subscription screen (SUBSCRIPTION_RETURN re-runs processIntent); any
	 * other button finishes. Negative also sets FREE_SERVICES and calls processIntent.
	 */
	private class BuyServicesListener implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Call the subscription page
				Intent intent =  new Intent(CSAppLauncher.this,CSSubscriptionScreen.class);
				startActivityForResult(intent, SUBSCRIPTION_RETURN);
			} else {
				finish();
			}
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				_printJinniSharedPreferences = getSharedPreferences("0x2d84b47281c0ef9bL", 0);
				_printJinniSharedPreferences.edit().putBoolean("FREE_SERVICES", true).commit();
				processIntent();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	/**
	 * Yes opens registration with REGISTRATION_RETURN, whose result decides between processIntent
	 * and finish; No and cancel finish the launcher.
	 */
	private class RegisterFromLimitedUserListener implements
			DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Call the registration screen
				Intent intent = new Intent(CSAppLauncher.this,CSMainRegistrationScreen.class); 
				startActivityForResult(intent, REGISTRATION_RETURN);
			} else {
				finish();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	/**
	 * Both the button and cancel call processIntent, so dismissing the warning in any way
	 * continues with the job.
	 */
	private class SubscriptionWarningMessageListener implements
			DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			processIntent();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			processIntent();
		}
	}
}
