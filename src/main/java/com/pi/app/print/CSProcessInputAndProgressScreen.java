/*
 * Takes a file handed over in intent extras, checks that its type can be handled, turns it into
 * page images, opens a preview or print-settings screen, and then drives the print job while a
 * progress dialog shows how far it has got. onCreate reads the file parameters and calls
 * isSupportedFileFormat, then processDocument. For a local JPEG, processDocument adds the path
 * straight to _downloadImagesPathVector and calls showPreview. For any other file, it checks the
 * network and calls startCloudConversion, which runs a CSCloudAsyncTask or starts the PWG
 * conversion service with gcpReceiver listening. Progress comes from the counters in the static
 * _csJobStatus: incrementProgress turns them into a percentage and posts messages to
 * CSMessageHandler, which updates the dialog text and, on completion, records accounting data and
 * shows the exit or rating dialog. The preview screen returns CSJobDetails through
 * onActivityResult, and onPostResume then starts CSPrintAsyncTask.
 */
package com.pi.app.print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvevio.photoshare.activities.CSAlveVioPhotoShareActivity;
import com.alvevio.photoshare.utils.CSLogger;
import com.pi.app.CSCloudAsyncTask;
import com.pi.app.CSPrintAsyncTask;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;
import com.pi.app.print.gcp.common.CSGCPCommonFunctions;
import com.pi.app.print.gcp.common.CSGCPJobData;
import com.pi.app.print.gcp.services.CSPWGToJPEGConversionService;
import com.pi.app.screens.CSInAppPurchaseProductScreen;
import com.pi.core.CSAppStrings;
import com.pi.core.CSDMSJobAccountingManager;
import com.pi.core.CSJobStatisticsManager;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterInfo;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;
import com.pi.sdk.cloud.CSJobStatus;
import com.pi.sdk.print.common.CSJobDetails;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

/**
 * Several fields are static, so their values outlive any one instance and are shared by all
 * instances; a new job started in onCreate resets _csJobStatus, _downloadImagesPathVector and the
 * preview and back flags before any processing.
 */
public class CSProcessInputAndProgressScreen extends Activity {

	/* Message codes */
	/** Download progress Message Code. */
	protected static final int CSDOWNLOADPROGRESSMESSAGE = 300;

	/** Print progress Message Code. */
	protected static final int CSPRINTPROGRESSMESSAGE = 301;

	/** Print completed Message Code. */
	protected static final int CSPRINTCOMPLETEDSMESSAGE = 302;

	/**
	 * Created by startCloudConversion for non-cloud-print sources. It is cancelled and cleared by
	 * cancelPrinting, and cleared by incrementProgress once every page has been downloaded.
	 */
	private CSCloudAsyncTask _csCloudAsyncTask = null;

	/**
	 * Created lazily by startPrinting only while _csJobDetails is set. The null check means the
	 * task runs at most once until cancelPrinting clears the reference.
	 */
	private CSPrintAsyncTask _csPrintAsyncTask = null;

	/** Vector of type String to store downloaded images path. */
	public static Vector<String> _downloadImagesPathVector;

	/** Variable of type CSJobDetails to store job details. */
	public CSJobDetails _csJobDetails;

	/** Variable of type CSJobStatus to store job status information. */
	public static CSJobStatus _csJobStatus;

	/**
	 * The launching intent's extras; onCreate dereferences it without a null check, so this screen
	 * expects extras to be present.
	 */
	Bundle bundle = null;

	/** String which stores file path received from android intent. */
	private String filePath = "";

	/**
	 * Filled only when the extras contain ScannerActivity; each Uri is one scanned page.
	 */
	ArrayList<Uri> filePaths = null;

	/** String which stores file name received from android intent. */
	private String fileName = "";

	/** String which stores file source received from android intent. */
	private String fileSource = "";

	/** String which stores file mime type received from android intent. */
	private String mimeType = "";

	/** String which stores file extension type. */
	private String fileExtnType = "";

	private int numberOfPages = 0;

	/**
	 * Boolean variable which indicates whether print has been completed or
	 * failed.
	 */
	private boolean _isPrintCompleted;

	/** SharedPreference which stores Printjinni details */
	private static SharedPreferences _printJinniSharedPreferences;

	/** Boolean variable to indicate preview mode. */
	public static boolean _isBackPressed;

	/** gcpJobID variable used to save the print job ID for GCP print Status */
	private String gcpJobID = "";
	/**
	 * Static and replaced on each showProgressDialog call; the back-key listener and
	 * cancelPrinting both act on whichever dialog was created last.
	 */
	public static AlertDialog _progressDialog;

	public static String errorMessage;
	/**
	 * free_services, limited_use and ad_return are refreshed from preferences in onResume;
	 * Print_completed is read in onActivityResult, and show_exit is set to true just before each
	 * exit dialog is shown.
	 */
	public static boolean free_services = false;
	public static boolean Print_completed = false;
	public static boolean limited_use = false;
	public static boolean show_exit = false;
	public static boolean ad_return = false;

	/**
	 * Request code matched in onActivityResult; the other requests this screen starts use 100 and
	 * 103.
	 */
	private static final int REGISTRATION_RETURN = 3;
	/**
	 * _progressBar and the two text views are looked up again each time showProgressDialog
	 * inflates a new dialog; setProgressUnits relies on a dialog having been shown first.
	 */
	private ProgressBar _progressBar;
	private View _progressDialogView;
	private TextView _progressMessageView;
	private TextView _progressUnitView;
	public static int x = 0;

	private CSSubscriptionsManager subscriptionsManager;
	CSMediator mediator;
	CSDMSJobAccountingManager DMSJobAccountingManager;
	CSJobStatisticsManager jobStatisticsManager;
	Vector<CSSubscriptionInfo> _subscriptionsDisplayList;
	private CSWiFiUtils csWiFiUtils;

	/**
	 * Sets the layout again on every start before calling through to the superclass.
	 */
	@Override
	protected void onStart() {
		setContentView(R.layout.main);
		super.onStart();
	}

	/**
	 * A job that is still active is cancelled here, which also records its accounting data.
	 */
	@Override
	protected void onDestroy() {

		if (_csJobStatus != null && !_csJobStatus.isCancelled())
			cancelPrinting();
		try {
			// Throws IllegalArgumentException when the receiver was never registered or has
			// already unregistered itself after its final broadcast; that case is ignored.
			unregisterReceiver(gcpReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Reloads the flags on every resume, then redraws the progress so counters that changed
		// while the screen was hidden show up; incrementProgress catches its own exceptions, so a
		// missing dialog or status does not stop resuming.
		_printJinniSharedPreferences = getSharedPreferences(
				"0x2d84b47281c0ef9bL", MODE_PRIVATE);
		free_services = _printJinniSharedPreferences.getBoolean(
				"FREE_SERVICES", false);
		limited_use = _printJinniSharedPreferences.getBoolean("LIMITED_USE",
				false);
		ad_return = _printJinniSharedPreferences.getBoolean("AD_RETURN", false);
		incrementProgress();
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		// Android delivers onActivityResult before the activity resumes, so job details returned
		// by the preview screen are already set when this runs and printing can start.
		startPrinting();
		super.onPostResume();
	}

	/**
	 * Does nothing until job details exist, and starts the print task only once per instance.
	 */
	private void startPrinting() {
		if (_csJobDetails != null) {
			if (null == _csPrintAsyncTask) {
				_csPrintAsyncTask = new CSPrintAsyncTask(this);
				Thread.yield();
				_csPrintAsyncTask.execute();
			}
		}
	}

	/*
	 * This function is invoked each time the activity is created.
	 * 
	 * Variable holds a saved instance state bundle.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		/** Start of Analytical call */
		CSAnalyticsCall application = (CSAnalyticsCall) getApplication();
		// A screen-view hit is sent each time the activity is created.
		Tracker t = application
				.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t.setScreenName("ProcessInputAndProgress Page");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// End

		setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE));
		// getInt returns 0 for a missing SNCode, so any launch without it takes the
		// file-processing branch.
		bundle = getIntent().getExtras();
		mediator = CSMediator.getInstance(this);
        subscriptionsManager = mediator.getSubscriptionsManager(this);

		/* Returning from a previous page with the job details already prepared */
		if (bundle.getInt("SNCode") == 555) {
			// Here the job details arrive ready-made, so no file is processed. The dialog is shown
			// and onPostResume starts printing. _csJobStatus is not reset on this path and keeps
			// its current static value.
			_csJobDetails = (CSJobDetails) bundle.getSerializable("CSJobDetails");
			mediator = CSMediator.getInstance(this);
			jobStatisticsManager = mediator
					.getCSJobStatisticsManager(this);
			DMSJobAccountingManager = mediator
					.getDMSJobAccountingManager(this);
			if (bundle.containsKey("ScannerActivity")) {
				showProgressDialog(this,
						(String) getText(R.string.CS_STRING_PRINTJINNI_PRINTING_PAGE_TEXT));
			} else {
				showProgressDialog(this,
						(String) getText(R.string.CS_STRING_PRINTJINNI_GENERATING_PREVIEW_TEXT));
			}
		} else {
			/* Initializing the variables with file info */
			if (bundle.containsKey("ScannerActivity")) {
				// Scanner launches pass a list of Uris; every other source passes a single path
				// string.
				filePaths = bundle
						.getBundle("fileParams").getParcelableArrayList(
								"filePaths");
			} else {
				filePath = bundle.getBundle("fileParams").getString("filePath");
			}
			fileName = bundle.getBundle("fileParams").getString("fileName");
			fileSource = bundle.getBundle("fileParams")
					.getString("fileSource");
			mimeType = bundle.getBundle("fileParams").getString("mimeType");
			fileExtnType = bundle.getBundle("fileParams").getString(
					"fileExtnType");
			// Stored in the mediator's preferences because updateJobAccountingData reads the job
			// type from there, not from this field.
			CSMediator.getSharedPreferences().edit().putString("FILEEXTNTYPE", fileExtnType).commit();
			gcpJobID = bundle.getBundle("fileParams").getString("gcpJobID");

			// A fresh vector for each new job, so paths from an earlier job are not previewed
			// again.
			_downloadImagesPathVector = new Vector<String>();
			jobStatisticsManager = mediator.getCSJobStatisticsManager(this);
			DMSJobAccountingManager = mediator.getDMSJobAccountingManager(this);
			boolean isFileSupported = isSupportedFileFormat();
			if (isFileSupported) {
				// Resets the shared job state before processing, so flags from a previous job
				// cannot block the preview or mark this job completed.
				_csJobDetails = null;
				_csJobStatus = new CSJobStatus();
				_isPreviewInitiated = false;
				_isPrintCompleted = false;
				_isBackPressed = false;

				if ("android_SN"
						.equalsIgnoreCase(fileSource)) {
					// This source is handed to the photo-share activity under request 100; its
					// result arrives in onActivityResult like the preview screens' results.
					Intent intent = new Intent(this,
							CSAlveVioPhotoShareActivity.class);
					startActivityForResult(intent, 100);
				}

				else if ((mimeType.equalsIgnoreCase("text/html"))) {
					// HTML content skips the download phase: progress is set straight to 85,
					// setAll marks the status complete, and the HTML preview screen renders it
					// under request 103.
					showProgressDialog(
							this,
							(String) getText(
									R.string.CS_STRING_PRINTJINNI_GENERATING_PREVIEW_TEXT));
					String doctitle = (String) getText(R.string.CS_STRING_PASTE_BOARD_TITLE);
					setTitle(doctitle);
					setProgressUnits(85);
					_csJobStatus.setAll();
					_isPreviewInitiated = true;
					Intent intent = new Intent(this,
							CSHTMLPreviewAndRenderScreen.class);
					intent.putExtra("mimeType", mimeType);
					/* added to show error message in case of subscription error */
					intent.putExtra("CSSubscriptionStatusCode", 0);
					startActivityForResult(intent, 103);

				} else if (bundle.containsKey("ScannerActivity")) {
					// The second argument 1 marks a scanner job; it shows the printing message and
					// skips the 80% preset.
					processDocument(0, 1);
				} else {
					processDocument(0, 0);
				}
			} else {
				// An unsupported type ends the flow with an exit dialog and starts no processing.
				String msg = (String) getText(R.string.CS_STRING_PRINTJINNI_FILE_NOT_SUPPORTED_MESSAGE);
				CSUIUtils.showExitDialog(this, msg, null);
			}
		}
	}

	/**
	 * Builds and shows a new modal progress dialog at 0%. The key listener returns true for every
	 * key, so no key can dismiss it. Back pressed while the dialog is showing asks the user to
	 * confirm cancelling the print. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the
	 * window behind it, while setCanceledOnTouchOutside(false) keeps those touches from closing
	 * it.
	 */
	public void showProgressDialog(final Activity activity, String message) {
		/* This has been added to get access of Layout Inflator. */
		LayoutInflater _layoutInflator = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		/* This has been added to inflate the progress dialog. */
		_progressDialogView = _layoutInflator.inflate(
				R.layout.progress_dialog, null);

		_progressDialog = new AlertDialog.Builder(activity)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

							if (_progressDialog.isShowing()) {
								CSUIUtils
										.showCancelPrintConfirmDialog(CSProcessInputAndProgressScreen.this);
								return true;
							}
							return true;
						}
						return true;
					}
				})
				.setTitle(
						(String) getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setView(_progressDialogView).create();

		/* ProgressBar */
		_progressBar = (ProgressBar) _progressDialogView
				.findViewById(R.id.progressBar1);
		_progressBar.setProgress(0);

		/* TextView - Message, Progress Unit */
		_progressMessageView = (TextView) _progressDialogView.findViewById(R.id.msg_textView);
		_progressMessageView.setText(message);
		_progressMessageView.setGravity(Gravity.LEFT);

		_progressUnitView = (TextView) _progressDialogView.findViewById(R.id.progress_textView);
		_progressUnitView.setText("0%");
		_progressUnitView.setGravity(Gravity.LEFT);

		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		_progressDialog.show();
	}

	/**
	 * Ignores a null message and calls made before any dialog view exists.
	 */
	private void setProgressMessage(String message) {
		if (message != null && _progressMessageView != null) {
			_progressMessageView.setText(message);
		}
	}

	/**
	 * Writes the value to the bar and the label as given, with no clamping; for example, 42 shows
	 * "42%".
	 */
	private void setProgressUnits(int value) {
		int progressUnit = value;
		_progressBar.setProgress(progressUnit);
		_progressUnitView.setText(progressUnit + "%");
	}

	/**
	 * Splits into two paths. Local JPEGs that did not come from cloud print are previewed at once.
	 * Everything else goes through a network check and then cloud conversion. TestPrint 0 shows
	 * the preview message and 1 shows the printing message.
	 */
	private void processDocument(int csSubscriptionStatusCode, int TestPrint) {
		if (TestPrint == 0) {
			showProgressDialog(
					this,
					(String) getText(R.string.CS_STRING_PRINTJINNI_GENERATING_PREVIEW_TEXT));
		} else {
			showProgressDialog(this, (String) getText(R.string.CS_STRING_PRINTJINNI_PRINTING_PAGE_TEXT));
		}
		String doctitle;
		// The title is taken from the path before it is rewritten below.
		doctitle = CSUIUtils.getDocTitle(filePath);
		if ("image/jpg".equalsIgnoreCase(mimeType)
				&& !fileSource.equalsIgnoreCase("android_GCP")) {
			if (bundle.containsKey("ScannerActivity")) {
				// For a scanner job the first page's path is used for the title and decoding;
				// every page is added to the vector further down.
				filePath = filePaths.get(0).getPath();
			}
			if (filePath.startsWith("file:///")) {
				filePath = filePath.substring(7, filePath.length());
			}

			setTitle(doctitle);

			try {
				// Decoding turns "%20" into a space, while a literal "+" is kept.
				filePath = URLDecoder.decode(filePath.replace("+", "%2B"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A content URI is copied to a fixed temporary file and the path switched to it. If
			// the copy fails, the exception is ignored and the path stays the content URI.
			if (filePath.startsWith("content://")) {
				FileDescriptor fileDescriptor = CSUIUtils.getDatabasefileDescriptor(this,
						filePath);
				File f = new File(
						CSAppStrings.CSPRINTIJINNI_APP_TEMP_IMAGE_FILENAME);
				try {
					CSUIUtils.copyFile(fileDescriptor, f);
					filePath = CSAppStrings.CSPRINTIJINNI_APP_TEMP_IMAGE_FILENAME;
				} catch (IOException e) {

				} catch (Exception ex) {

				}
			}
			if (TestPrint == 0) {
				setProgressUnits(80);
			}
			if (bundle.containsKey("ScannerActivity")) {
				// Each scanned page is added and the counters updated page by page, so after the
				// loop the downloaded count equals the total and incrementProgress sees the
				// download as finished.
				for (int i = 0; i < filePaths.size(); i++) {
					_downloadImagesPathVector.addElement(filePaths.get(i)
							.getPath());
					_csJobStatus.setNumPagesDownloaded();
					_csJobStatus.setTotalDownloadPages(_downloadImagesPathVector
							.size());
				}
			} else {
				// A single image is one page; setAll marks the whole download as done.
				_downloadImagesPathVector.addElement(filePath);

				_csJobStatus.setAll();
			}
			showPreview();

		} else {
			// Mobile and Wi-Fi, or Wi-Fi alone, converts at once. Mobile alone shows the first
			// network dialog, and no network shows the second. Both dialogs report back through
			// eventhandler.
			csWiFiUtils = new CSWiFiUtils();
			if (csWiFiUtils.isNetworkAvailable(this, "Mobile")) {
				if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
					startCloudConversion();
				} else {
					csWiFiUtils
							.showNetworkAlertDialog(
									this,
									(String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG1),
									eventhandler);
				}
			} else if (csWiFiUtils.isNetworkAvailable(this, "wifi")) {
				startCloudConversion();
			} else {
				csWiFiUtils
						.showNetworkAlertDialog(
								this,
								(String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2),
								eventhandler);
			
            }
		}
	}

	/**
	 * The title falls back to the file name for URL input or when no title can be taken from the
	 * path. Cloud print sources return early after starting the service, so _csCloudAsyncTask
	 * stays null for them.
	 */
	public void startCloudConversion() {
		String doctitle = CSUIUtils.getDocTitle(filePath);
		if (mimeType.equals("text/url"))
			doctitle = fileName;
		if (doctitle.equals(""))
			doctitle = fileName;

		setTitle(doctitle);
		// Cloud print jobs come as PWG raster, which the service downloads and turns into pages
		if (fileSource.equalsIgnoreCase("android_GCP")) {
			// The receiver hears download updates, print updates and the end broadcast from the
			// conversion service.
			IntentFilter gcpFilter = new IntentFilter("GCP DOWNLOAD UPDATE");
			gcpFilter.addAction("GCP PRINT UPDATE");
			gcpFilter.addAction("GCP END");
			registerReceiver(gcpReceiver, gcpFilter);
			// The job data is handed to the service through a static setter before it starts, so
			// it must be set first.
			CSPWGToJPEGConversionService.setServiceArgs(new CSGCPJobData(filePath, gcpJobID));
			startService(new Intent(this, CSPWGToJPEGConversionService.class));
			return;
		}
		_csCloudAsyncTask = new CSCloudAsyncTask(this, filePath,fileExtnType,
													fileSource);
		_csCloudAsyncTask.execute();
	}

	/** Counts a cloud print job's pages once the service has made them all, or shows its failure. */
	private BroadcastReceiver gcpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Once the total page count is known, it calls setNumPagesDownloaded repeatedly until
			// the downloaded count matches the number of paths in the vector; for example, with 3
			// paths and a count of 0 it runs three times.
			if (intent.hasExtra("TOTALNOOFPAGES")) {
				_csJobStatus.setTotalDownloadPages(intent.getIntExtra("TOTALNOOFPAGES", 0));
				while (_csJobStatus.getNumPagesDownloaded() < _downloadImagesPathVector.size())
					_csJobStatus.setNumPagesDownloaded();
			}
			// The end broadcast shows the job's error, though displayCloudErrorDialog stays silent
			// for codes 0 and 2.
			if (intent.getAction().equals("GCP END"))
				displayCloudErrorDialog();
			// The receiver stops listening after the page total or the end broadcast. A later
			// unregister in onDestroy then throws and is caught there.
			if (intent.hasExtra("TOTALNOOFPAGES") || intent.getAction().equals("GCP END"))
				unregisterReceiver(this);
			// Each broadcast refreshes the progress, which can also launch the preview once a page
			// is counted.
			incrementProgress();
		}
	};

	/**
	 * Accounting runs first because it needs _csJobDetails, which it then clears. After that the
	 * status is flagged cancelled, both tasks are cancelled and dropped, and the dialog is closed.
	 */
	private void cancelPrinting() {
		updateJobAccountingData();
		if (null != _csJobStatus)
			_csJobStatus.setCancelled(true);

		if (null != _csCloudAsyncTask) {
			_csCloudAsyncTask.cancel(true);
			_csCloudAsyncTask = null;
		}

		if (null != _csPrintAsyncTask) {
			_csPrintAsyncTask.cancel(true);
			_csPrintAsyncTask = null;
		}
		if (_progressDialog != null) {
			_progressDialog.dismiss();
		}

	}

	/**
	 * Records one accounting entry per known printer serial number, or one marked "unknown", plus
	 * one statistics entry. These are written only when pages printed times copies is above zero;
	 * for example, 3 pages and 2 copies record 6. The details are cleared afterwards, so a second
	 * call, such as completion followed by onDestroy, records nothing.
	 */
	private void updateJobAccountingData() {
		/* update accounting data here */
		if (_csJobDetails != null) {
			String JobIDDMS;
			// "2" is used as the job ID when the status has none.
			String JobID = "2";
			if (null != _csJobStatus) {
				if (_csJobStatus.getJobID() != null)
					JobID = _csJobStatus.getJobID();
			}
			String JobType;
			// Read from the value onCreate stored; it is null if none was ever stored.
			JobType = CSMediator.getSharedPreferences().getString("FILEEXTNTYPE", null);
			String PageColour = "BlackAndWhite";
			// A component count of exactly 255 keeps the label "BlackAndWhite"; any other count
			// records "Color".
			if (_csJobDetails.getJpegNumComponents() != 255) {
				PageColour = "Color";
			}
			int noOfCopies = _csJobStatus.getNumPagesPrinted()
					* _csJobDetails.getCopies();
			String PrinterModel = _csJobDetails.getPrinterModel();
			if (PrinterModel == null) {
				PrinterModel = "FromAndroidPhone_ModelUnknown";
			}
			String PrinterType = String.valueOf(10);
			// Serial numbers are looked up by the printer's IP address.
			Set<String> DeviceSerialNumber = getSerialNumber(_csJobDetails
					.getIpAddress());
			JobIDDMS = JobID;
			if (noOfCopies > 0) {
				/* Adding accounting data to database */
				if (DeviceSerialNumber == null) {
					DMSJobAccountingManager.addDMSJobAccountingData(
							getApplicationContext(), subscriptionsManager.getBaseRegistrationEmail(),
							JobType, PageColour, PrinterModel, noOfCopies,
							"unknown", PrinterType, CSMediator.getDeviceId(),
							JobIDDMS);
				} else {
					for (String str : DeviceSerialNumber) {
						DMSJobAccountingManager.addDMSJobAccountingData(
								getApplicationContext(), subscriptionsManager.getBaseRegistrationEmail(),
								JobType, PageColour, PrinterModel, noOfCopies,
								str, PrinterType, CSMediator.getDeviceId(), JobIDDMS);
					}
				}
				/* Adding statistics data to database */
				jobStatisticsManager.addJobStatisticsData(
						getApplicationContext(),
						JobID, PrinterModel,
						_csJobStatus.getNumPagesPrinted());
			}
			_csJobDetails = null;
		}
	}

	/**
	 * Returns null when no entry exists for the key or when reading it throws, for example a
	 * ClassCastException if the stored value is not a string set.
	 */
	public Set<String> getSerialNumber(String DeviceId) {
		Set<String> Dev_Serno_List = null;
		_printJinniSharedPreferences = getSharedPreferences(
				"0x2d84b47281c0ef9bL", MODE_PRIVATE);
		/*
		 * Method to get Device Serail number from Local Shared Preferences.
		 */
		if (_printJinniSharedPreferences.contains(DeviceId)) {
            try {
                Dev_Serno_List = _printJinniSharedPreferences.getStringSet(DeviceId, null);
            }
            catch (Exception e) {
                e.getStackTrace();
            }
        }
		return Dev_Serno_List;
	}

	/**
	 * Private method which validates input file mime type.
	 * 
	 * @return boolean which indicates whether input file mime type what CS
	 *         supports or not.
	 */
	private boolean isSupportedFileFormat() {
		boolean isFileSupported = false;
		/* JPEG content URIs are validated by their header bytes. */
		if ("jpeg".equalsIgnoreCase(mimeType)
				|| "jpg".equalsIgnoreCase(mimeType)) {
			// Only JPEG content URIs are opened and checked by their header bytes; plain JPEG
			// paths and other types are judged by mime type alone.
			if (filePath.startsWith("content://")) {
				InputStream inputStream = null;
				try {
					/* Added to open content for reading */
					inputStream = CSUIUtils.getDatabasefile(this, filePath);
					// A null or empty stream leaves the result false.
					if (inputStream != null && inputStream.available() > 0) {
						/* Read first 10 bytes from the image file. */
						byte[] imageBytes = new byte[10];
						try {
							// A short read leaves the rest of the array zero, which then fails the
							// marker test.
							inputStream.read(imageBytes, 0, 10);
						} catch (IOException e) {
							e.printStackTrace();

						}
						/*
						 * Evaluate whether the header has the JPEG signature
						 * and a "JFIF" or "EXIF" marker.
						 */
						isFileSupported = isImageJPEGFormat(imageBytes);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
			} else {
				isFileSupported = CSUIUtils.isFileSupported(mimeType);
			}
		} else {
			isFileSupported = CSUIUtils.isFileSupported(mimeType);
		}
		return isFileSupported;
	}

	/**
	 * Private method is used to check whether given byte array has JFIF string
	 * or not to determine the passed image is of type JPEG or not.
	 * 
	 * @param imageBytes
	 *            type of byte[] variable.
	 * @return boolean which indicates whether given byte array is of type JPEG
	 *         or not.
	 */
	private boolean isImageJPEGFormat(byte[] imageBytes) {
		if (imageBytes != null) {
			// 0xFF 0xD8 is the JPEG start-of-image marker; anything shorter than 10 bytes or
			// without it is rejected.
			if (imageBytes.length < 10 || imageBytes[0] != (byte) 0xff
					|| imageBytes[1] != (byte) 0xd8) {
				return false;
			}

			/*
			 * Prepare a string from 6th to 10th(which is actually 6th to 9th)
			 * index of byte array.
			 */
			String jfifString = new String(imageBytes, 6, 4);
			/*
			 * Check whether above string is equal to "JFIF" or "EXIF".<br/> If
			 * either of the condition satisfies, then return true.
			 */
			if (jfifString.equalsIgnoreCase("JFIF")
					|| jfifString.equalsIgnoreCase("EXIF")) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler eventhandler = new Handler() {

		/** Handles the result of the network check dialog. */
		@Override
		public void handleMessage(Message _message) {

			if (_message != null) {

				switch (_message.what) {

				case 0:
					if (csWiFiUtils == null) {
						csWiFiUtils = new CSWiFiUtils();
					}
					if (csWiFiUtils.isNetworkAvailable(
							CSProcessInputAndProgressScreen.this, "Mobile")) {
						startCloudConversion();
					} else {
						CSUIUtils.closeApp(CSProcessInputAndProgressScreen.this);
					}
					break;

				case 1:
					startCloudConversion();
					break;

				}
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler exiteventhandler = new Handler() {

		/** Handles the result of the exit dialog. */
		@Override
		public void handleMessage(Message _message) {

			if (_message != null) {

				switch (_message.what) {
				case 0:
					finish();
					break;
				}
			}

		}
	};

	/**
	 * Returning from registration selects the base subscription, opens the purchase screen and
	 * finishes, and the checks below still run. A cancelled result cancels the job and finishes.
	 * Any other result takes job details from the extras, or finishes if there are none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		CSLogger.log("onActivityResult CSProcessInput and progress screen "+resultCode);
		if(requestCode == REGISTRATION_RETURN){
			subscriptionInfoFetch();

			Intent buyintent = new Intent(this, CSInAppPurchaseProductScreen.class);
			startActivity(buyintent);
			finish(); 

		}

		if (resultCode == Activity.RESULT_CANCELED) {
			cancelPrinting();
			finish();
		} else {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				_csJobDetails = (CSJobDetails) bundle
						.getSerializable("CSJobDetails");
			} else {
				finish();

			}
		}

		/*
		 * Fetch "Print_completed" variable from shared preference. If false
		 * and free services or limited use is enabled, then update shared
		 * preference with "AD_RETURN" having true.
		 */

		if (resultCode == Activity.RESULT_OK) {

			_printJinniSharedPreferences = getSharedPreferences(
					"0x2d84b47281c0ef9bL", MODE_PRIVATE);
			Print_completed = _printJinniSharedPreferences.getBoolean(
					"PRINT_COMPLETED", false);
			free_services = _printJinniSharedPreferences.getBoolean(
					"FREE_SERVICES", false);
			limited_use = _printJinniSharedPreferences.getBoolean("LIMITED_USE",
					false);
			// && binds tighter than ||, so AD_RETURN is set when the print is not completed and
			// either free services or limited use is on.
			if (!Print_completed && free_services || !Print_completed
					&& limited_use) {
				_printJinniSharedPreferences = getSharedPreferences(
						"0x2d84b47281c0ef9bL", MODE_PRIVATE);
				_printJinniSharedPreferences.edit()
						.putBoolean("AD_RETURN", true).commit();
			}
		}

	}

	/**
	 * The first entry of the display list is taken as the base subscription; firstElement throws
	 * NoSuchElementException if the list is empty.
	 */
	private void subscriptionInfoFetch(){
		_subscriptionsDisplayList = subscriptionsManager.getSubscriptionDisplayList();

		/*
		 * Select the base subscription.
		 */
		CSSubscriptionInfo subsInfo = _subscriptionsDisplayList.firstElement();
		subscriptionsManager.setSelectedSubscription(subsInfo);	
	}


	/**
	 * Public method which shows the cloud error of the current job.
	 */
	public void displayCloudErrorDialog() {
		if (null != this) {
			// Codes 0 and 2 show nothing; every other code shows an exit dialog with the mapped
			// message.
			int errorCode = _csJobStatus.getErrorCode();

			/*
			 * Check for NO Error and subscription warning cases
			 */

			if ((errorCode != 0)
					&& (errorCode != 2)) {
				CSUIUtils.showExitDialog(this, getCloudErrorMessage(errorCode), null);
			} 
		}
	}

	/**
	 * Private method which returns error message corresponding to received
	 * error code.
	 * 
	 * @param _errorCode
	 *            type of int variable.
	 * @return String variable indicating corresponding display error message.
	 */
	private String getCloudErrorMessage(int _errorCode) {
		// Maps an error code to a message. For code 102, the status's error message is parsed as a
		// byte count and formatted into the size-limit text. A parse failure falls into the catch
		// and gives the service error. Except for codes 102 and 103, a try-again line is added
		// after a blank line.
		String msg = null;

		try {
			if (_errorCode == -3)

			{
				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_UNABLE_READ_FILE_MESSAGE);
			}

			else if (_errorCode == -2)

			{
				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SDCARD_LOW_MEMORY_MESSAGE);
			} else if (_errorCode == 1)

			{
				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
			}
			else if (_errorCode == 2)

			{
				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SERVICE_SUBSCRIPTION_WARNING_MESSAGE);
			}
			else if (_errorCode == 101) {
				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_LOW_MEMORY_WARNING_MESSAGE);

			}
			/*
			 * This has been added to display cloud conversion errors
			 */
			else if (_errorCode == 100) {
				if ((_csJobStatus.getErrorMessage()) != null) {
					msg = (_csJobStatus.getErrorMessage());
				} else {
					msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
				}

			} else if (_errorCode == 102) {

				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_FILE_SIZE_EXCEEDS_LIMIT_MESSAGE);
				// For example, an error message of "2500000" becomes "2.38".
				Object[] data = { getFileSizeInMBFromBytes(Long
						.parseLong(_csJobStatus.getErrorMessage())) };
				msg = String.format(msg, data);
			} else if (_errorCode == 103) {

				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SELECT_FILE_CORRUPT);
			}

			else {

				msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
			}
		} catch (Exception e) {
			msg = (String) getText(R.string.CS_STRING_PRINTJINNI_SERVICE_ERROR_MESSAGE);
		}

		if (null != msg) {
			if (_errorCode != 103
					&& _errorCode != 102)
				msg = msg
						+ "\n\n"
						+ (String) getText(R.string.CS_STRING_PRINTJINNI_TRY_AGAIN_TEXT);
		}

		return msg;
	}

	/**
	 * Private method which calculates the file size from bytes in MB with
	 * decimal formant.
	 * 
	 * @param _sizeInBytes
	 *            type of long variable.
	 * @return String variable indicating size in MB.
	 */
	private String getFileSizeInMBFromBytes(long _sizeInBytes) {
		// Scales the size by the largest whole power of 1024 not above it. 2500000 gives log10
		// 6.40 over log10 1024 3.01, so 2 groups, and 2500000 / 1048576 = 2.38; 1536 gives 1 group
		// and "1.5". Zero or negative sizes give "0".
		String fileSize = "";
		if (_sizeInBytes <= 0) {
			fileSize = "0";
		} else {
			int digitGroups = (int) (Math.log10(_sizeInBytes) / Math
					.log10(1024));
			DecimalFormat decimalFormat = new DecimalFormat("#,##0.##");
			fileSize = decimalFormat.format(_sizeInBytes
					/ Math.pow(1024, digitGroups));
		}
		return fileSize;
	}

	/**
	 * Public method which increments cloud conversion and print progress based
	 * on job status and job details. It also displays print completed message.
	 */

	public void incrementProgress() {
		try {
			// Weights are 25 for upload, 10 for conversion (counter out of 30), 50 for download
			// and 15 for printing. For example, 2 of 4 chunks uploaded, counter 15 and 1 of 2
			// chunks downloaded give 12.5 + 5 + 25, cast to 42.
			int totalProgress = (int) ((25.0f * _csJobStatus
					.getNumChunksUploaded() / _csJobStatus
					.getTotalUploadChunks())
					+ (10.0f * _csJobStatus.getConvertCounter() / 30.0f) + (50.0f
					* _csJobStatus.getNumChunksDownloaded() / _csJobStatus
					.getTotalDownloadChunks()));
			if (_isPrintCompleted) {

				CSUIUtils.log(" IF");
				totalProgress = 100;
				setProgressUnits(totalProgress);
			} else {
				if (null != _csJobDetails) {
					if (_csJobDetails.getTotalNoPages() != 0) {
						if (_csJobDetails.getPrinterType() != 5 && _csJobDetails.getPrinterType() != 6 )
							totalProgress = totalProgress
									+ (int) (15.0f * ((float) _csJobStatus
											.getCurrentPagePrinting() / _csJobDetails
											.getTotalNoPages()));
						else if (_csJobDetails.getPrinterType() == 5 || _csJobDetails.getPrinterType() == 6){
							// For printer types 5 and 6 the printing share is divided by the copy
							// count. Page 2 of 4 with 2 copies gives (int)7.5 = 7, then 7 / 2 = 3.
							totalProgress = totalProgress
									+ (int) (15.0f * ((float) _csJobStatus
											.getCurrentPagePrinting() / _csJobDetails
											.getTotalNoPages()))/_csJobDetails.getCopies();
						}
					} else {
						// With no page total known, the current page number is added as raw
						// percent.
						totalProgress = totalProgress
								+ _csJobStatus.getCurrentPagePrinting();
					}
				}

				// While nothing prints and the download is only partly done, the download message
				// is posted.
				if (_csJobStatus.getCurrentPagePrinting() <= 0
						&& _csJobStatus.getNumChunksDownloaded() > 0
						&& _csJobStatus.getNumChunksDownloaded() < _csJobStatus
								.getTotalDownloadChunks()) {
					Message msg = CSMessageHandler
							.obtainMessage(CSDOWNLOADPROGRESSMESSAGE);
					CSMessageHandler.sendMessage(msg);
				} else if (null != _csJobDetails
						&& _csJobStatus.getCurrentPagePrinting() > 0) {

					int noOfCopies = 1;
					/*To consider number of copies in case of Cloud Print.*/
					if ( _csJobDetails.getPrinterType() == 5 || _csJobDetails.getPrinterType() == 6) {
						noOfCopies = _csJobDetails.getCopies();
					}

					// Completion is posted only once, guarded by _isPrintCompleted, when pages
					// printed reach total pages times copies (copies count only for types 5 and
					// 6). Before that, each call posts a progress message, or a completion message
					// if the status carries an error.
					if (_csJobStatus.getNumPagesPrinted() >= _csJobDetails
							.getTotalNoPages() * noOfCopies) {
						CSUIUtils.log(" IF 1");
						if (!_isPrintCompleted) {
							CSUIUtils.log(" IF 2");
							_isPrintCompleted = true;
							totalProgress = 100;
							setProgressUnits(totalProgress);
							Message msg = CSMessageHandler
									.obtainMessage(CSPRINTCOMPLETEDSMESSAGE);
							CSMessageHandler.sendMessage(msg);
						}
					} else {
						CSUIUtils.log(" ELSE");

						Message msg = null;
						if (_csJobStatus.getErrorCode() == 0) {

							msg = CSMessageHandler
									.obtainMessage(CSPRINTPROGRESSMESSAGE);
						} else {
							msg = CSMessageHandler
									.obtainMessage(CSPRINTCOMPLETEDSMESSAGE);
						}
						CSMessageHandler.sendMessage(msg);
					}
				}

				setProgressUnits(totalProgress);

				// The preview is launched once, when the first page is counted, unless back was
				// pressed or a preview is already running. When all pages are downloaded, the
				// cloud task reference is dropped.
				synchronized (_downloadImagesPathVector) {
					if (!_isBackPressed && !_isPreviewInitiated
							&& _csJobStatus.getNumPagesDownloaded() >= 1) {
						/*
						 * Show Preview if downloaded first page of the job.
						 */
						showPreview();
					}
					if (_csJobStatus.getNumPagesDownloaded() > 0
							&& _csJobStatus.getTotalDownloadPages() == _csJobStatus
									.getNumPagesDownloaded()) {
						_csCloudAsyncTask = null;
					}
				}

			}
		} catch (Exception ex) {
			// Any exception leaves the progress as it was, so callers such as onResume and the
			// receiver carry on.
			ex.printStackTrace();
		}
	}

	/* Handler for progress and completion messages */
	@SuppressLint("HandlerLeak")
	public final Handler CSMessageHandler = new Handler() {

		/** Called when receiving progress messages. */
		@Override
		public void handleMessage(Message _message) {

			synchronized (this) {

				switch (_message.what) {
				case CSDOWNLOADPROGRESSMESSAGE:

					int pg_value = 0;
					String progressmsg;

					pg_value = _csJobStatus.getNumPagesDownloaded();

					progressmsg = (String) getText(R.string.CS_STRING_PRINTJINNI_GENERATING_PAGE_TEXT);

					// Cloud print jobs show no "page x of y" text, only the base message.
					if (!fileSource.equalsIgnoreCase("android_GCP")) {
						/* Never show "Generating Page 0" */
						if (pg_value == 0)
							pg_value = pg_value + 1;
						progressmsg += " "
								+ pg_value
								+ " "
								+ (String) getText(R.string.CS_STRING_PRINTJINNI_OF_TEXT)
								+ " " + _csJobStatus.getTotalDownloadPages();
					}

					progressmsg += "...";
					setProgressMessage(progressmsg);

					break;

				case CSPRINTPROGRESSMESSAGE:

					if (null != _csJobDetails) {
						String printmsg = (String) getText(R.string.CS_STRING_PRINTJINNI_PRINTING_PAGE_TEXT);

						// The page shown is capped at the total; page 5 of 4 shows as "4".
						if (_csJobStatus.getCurrentPagePrinting() >= _csJobDetails
								.getTotalNoPages()) {
							printmsg += " "
									+ _csJobDetails.getTotalNoPages();
						} else {
							printmsg += " "
									+ _csJobStatus.getCurrentPagePrinting();
						}

						// A total of Integer.MAX_VALUE leaves out the "of N" part.
						if (_csJobStatus.getTotalDownloadPages() != Integer.MAX_VALUE)
							printmsg += " "
									+ (String) getText(R.string.CS_STRING_PRINTJINNI_OF_TEXT)
									+ " " + _csJobDetails.getTotalNoPages();

						printmsg += "...";
						setProgressMessage(printmsg);
					}

					break;

				case CSPRINTCOMPLETEDSMESSAGE:
					System.out
							.println(fileExtnType);
					// Accounting is recorded before the dialog so the job's pages are counted even
					// if the user leaves at once.
					updateJobAccountingData();
					if (fileSource.equalsIgnoreCase("android_GCP")) {
						// The cloud print service is told "DONE" or "ERROR" from a separate
						// thread, so the handler's thread does not wait on it.
						final String gcpStatus = _csJobStatus.getErrorCode() == 0 ? "DONE" : "ERROR";
						new Thread() {
							public void run() {
								CSGCPCommonFunctions.updateJobStatus(gcpStatus, gcpJobID);
							}
						}.start();
					}
					if (this != null) {
						_printJinniSharedPreferences = getSharedPreferences(
								"0x2d84b47281c0ef9bL", MODE_PRIVATE);
						_printJinniSharedPreferences.edit()
								.putBoolean("PRINT_COMPLETED", true).commit();

						String msg = (String) getText(R.string.CS_STRING_PRINTJINNI_PRINT_SUCCESSFUL_MESSAGE);

						/*
						 * Check for print failed case, display error message
						 * box
						 */
						if (_csJobStatus.getErrorCode() == 1) {
							msg = (String) getText(R.string.CS_STRING_PRINTJINNI_PRINT_FAILED_MESSAGE);
						} else if (_csJobStatus.getErrorCode() == 101) {
							msg = (String) getText(R.string.CS_STRING_PRINTJINNI_LOW_MEMORY_WARNING_MESSAGE);
						}

						if (_csJobStatus.getErrorCode() == 0) {

							try {
								setProgressUnits(100);
							} catch (Exception ex) {

							}
							/* Added to regulate Rating screen display */
							boolean isRated = CSMediator.getSharedPreferences()
									.getBoolean("0xa3960f50f754f9f7L", false);
							/*
							 * Once the app has been rated, the rating popup
							 * is not shown again.
							 */
							if (isRated) {
								show_exit = true;
								CSUIUtils.showExitDialog(
										CSProcessInputAndProgressScreen.this, msg,
										exiteventhandler);

							} else {
								if (CSUIUtils.getRandomNumber() < 10) {
									if (null != _progressDialog) {
										_progressDialog.dismiss();
									}
									CSUIUtils
											.showRatingDialog(CSProcessInputAndProgressScreen.this);
								} else {
									/* have exit alert dialog box */
									show_exit = true;
									CSUIUtils
											.showExitDialog(
													CSProcessInputAndProgressScreen.this,
													msg, exiteventhandler);
								}

							}

						} else {
							show_exit = true;
							CSUIUtils.showExitDialog(
									CSProcessInputAndProgressScreen.this, msg,
									exiteventhandler);
						}
					}
					break;
				}
			}
		}

	};

	/**
	 * Set when a preview screen is started; incrementProgress checks it so a second preview is not
	 * launched for the same job.
	 */
	public static boolean _isPreviewInitiated;

	/**
	 * Needs at least one page path. A scanner job with skipDiscovery goes straight to print
	 * settings with the passed printer info. Other scanner jobs go to the image preview screen,
	 * and all other sources go to quick print. Each is started under request 100, and its result
	 * carries the job details back.
	 */
	private void showPreview() {
		Bundle bundle = this.getIntent().getExtras();
		if (_downloadImagesPathVector.size() >= 1) {
			if (bundle.containsKey("ScannerActivity")) {
				_isPreviewInitiated = true;
				if (bundle.containsKey("skipDiscovery")) {
					CSPrinterInfo _csPrinterInfo = (CSPrinterInfo) bundle
							.getSerializable("CSPRINTERINFO");
					Intent in = new Intent(this,
							CSNavigateToPrintSettingsScreen.class);
					in.putExtra("CSPRINTERINFO", _csPrinterInfo);
					in.putExtra("mimeType", "image/jpg");
					startActivityForResult(in, 100);
				} else {
					Intent intent = new Intent(this,
							CSSkipImagePreviewScreen.class);
					intent.putExtra("fileParams", this.getFileParams());
					startActivityForResult(intent, 100);
				}
			}
			else {
				_isPreviewInitiated = true;
				Intent intent = new Intent(this, CSQuickPrint.class);
				intent.putExtra("fileParams", this.getFileParams());
				startActivityForResult(intent, 100);
			}
		}
	}

	/**
	 * Passes only path, name, mime type and source on; the extension type and cloud job ID are not
	 * included.
	 */
	private Bundle getFileParams() {
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		bundle.putString("mimeType", mimeType);
		bundle.putString("fileSource", fileSource);
		return bundle;
	}
}
