/*
 * Runs one of three camera scanning modes, chosen from the "DocumentScan" and "QRScan" intent
 * extras: multi-page document capture, QR code scanning or barcode scanning. In document mode the
 * capture button calls scan(), and the scan callback shows the image in a full-screen crop popup.
 * Saving deskews and crops the image into a page list, and closing the popup goes through
 * updateScannerUI to resume the preview. The done button or the limit dialog hands the list to
 * SaveImageActivity, and its result clears the list, wipes the temp directory and resets the
 * counters. In the code modes, each detection checks the network and opens CSCodeView or shows a
 * network alert. The static context, activity and handler are shared state, set in onCreate and
 * cleared in onDestroy.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selveren.documentscanlib.Barcode;
import com.selveren.documentscanlib.BarcodeScanner;
import com.selveren.documentscanlib.BarcodeScannerCallback;
import com.selveren.documentscanlib.CropImageView;
import com.selveren.documentscanlib.Document;
import com.selveren.documentscanlib.DocumentScanner;
import com.selveren.documentscanlib.DocumentScannerCallback;
import com.selveren.documentscanlib.FlashMode;
import com.selveren.documentscanlib.ImageUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.common.CSUIUtils;
import com.pi.app.common.CSWiFiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSScannerActivity extends Activity {

    /**
     * Request code used by both the done button and the limit dialog to launch SaveImageActivity;
     * onActivityResult resets the capture state only for this code.
     */
    private static final int REQUEST_CODE_SHOW_PREVIEW = 1;

    /**
     * Static so the static mEventHandler can reach the live instance; set in every onCreate branch
     * and cleared in onDestroy only while it still points to that instance.
     */
    private static Context mContext         = null;
    private static Activity mThisActivity   = null;

    private ImageButton mCaptureButton          = null;
    private ImageButton mDoneButton             = null;
    private ImageButton mFlashButton            = null;
    private TextView mCaptureCountView          = null;
    /**
     * Only one scanner is set per mode: mDocumentScanner in document mode, mBarcodeScanner
     * otherwise. The other stays null, which is why onWindowFocusChanged checks mDocumentScanner
     * for null.
     */
    private DocumentScanner mDocumentScanner    = null;
    private BarcodeScanner mBarcodeScanner      = null;

    // Flag denoting whether is safe to take new picture - used to avoid taking multiple photos in short succession
    private boolean isSafeToTakePicture = true;

    /**
     * Pages saved from the crop window; emptied after SaveImageActivity returns and when the user
     * confirms leaving.
     */
    private ScanImageArrayList mScanImagesArrayList = null;

    /**
     * Both come from intent extras that default to true, so a plain intent opens document mode,
     * and document mode wins when both are set.
     */
    private boolean isDocumentScan;
    private boolean isQRCodeScan;

    /**
     * Count of pages saved since the last reset; shown in mCaptureCountView and set back to 0 in
     * onActivityResult.
     */
    private int captureCount = 0;
    /**
     * The capture button is disabled when captureCount reaches this value, e.g. on the 50th saved
     * page.
     */
    private int captureLimit = 50;
    private boolean isFlashOn = false;
    private ProgressBar bar;
    /**
     * True from loadCropWindowUI until the popup's dismiss listener runs, so a resume can keep the
     * preview paused behind an open crop window.
     */
    private boolean isCropWindowActive  = false;
    /**
     * Two-step flag: onPause sets activityPaused, onResume turns it into activityResumed, and the
     * next focus gain consumes it, so the flash is restored only after a real pause.
     */
    private boolean activityResumed     = false;
    private boolean activityPaused     = false;

    /**
     * Activity-owned copy of the last scanned image shown in the crop window; recycled on the next
     * scan, when the popup closes and in onDestroy.
     */
    private Bitmap mBitmap = null;
    private PopupWindow mCropWindow = null;

    /**
     * Receives messages through the handler passed to showNetworkAlertDialog. what == 0 rechecks
     * only the mobile network and closes the app if it is still down; what == 1 resumes the
     * barcode scanner of the current instance.
     */
    private static Handler mEventHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Created lazily because no detection callback may have assigned the shared helper
            // yet.
            if (csWiFiUtils == null) {
                csWiFiUtils = new CSWiFiUtils();
            }

            if (msg != null) {
                switch(msg.what) {

                    case 0:
                        if (!csWiFiUtils.isNetworkAvailable(mContext, "Mobile")) {
                            CSUIUtils.closeApp(mThisActivity);
                        }
                        break;

                    // Casts the static activity, so this case relies on the live instance being in
                    // a code-scanning mode where mBarcodeScanner is set.
                    case 1:
                        ((CSScannerActivity) mThisActivity).mBarcodeScanner.resume();
                        break;

                }
            }
        }
    };

    /**
     * Shared by the handler and both code callbacks; each detection replaces it with a fresh
     * instance.
     */
    private static CSWiFiUtils csWiFiUtils                   = null;

    /**
     * Barcode detections try mobile data first, then Wi-Fi. Either one leads to CSCodeView with
     * the value stored under the "Barcode" key; with neither, a network alert is shown and
     * mEventHandler handles its outcome.
     */
    private BarcodeScannerCallback mBarcodeScannerCallback = new BarcodeScannerCallback() {
        @Override
        public void onBarcodeDetected(Barcode data) {

            String scanType = "Barcode";
            csWiFiUtils = new CSWiFiUtils();

            if (csWiFiUtils.isNetworkAvailable(CSScannerActivity.this, "Mobile")) {
                callCodeView(data, scanType);

            } else if (csWiFiUtils.isNetworkAvailable(CSScannerActivity.this, "wifi")) {
                callCodeView(data, scanType);

            } else {
                csWiFiUtils.showNetworkAlertDialog(CSScannerActivity.this, (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), mEventHandler);
            }
        }
    } ;

    /**
     * Same network flow as the barcode callback, but the value goes under the "QRcode" key;
     * onCreate installs this callback only in QR mode.
     */
    private BarcodeScannerCallback mQRcodeScannerCallback = new BarcodeScannerCallback() {
        @Override
        public void onBarcodeDetected(Barcode data) {

            String scanType = "QRcode";
            csWiFiUtils = new CSWiFiUtils();

            if (csWiFiUtils.isNetworkAvailable(CSScannerActivity.this, "Mobile")) {
                callCodeView(data, scanType);

            } else if (csWiFiUtils.isNetworkAvailable(CSScannerActivity.this, "wifi")) {
                callCodeView(data, scanType);

            } else {
                csWiFiUtils.showNetworkAlertDialog(CSScannerActivity.this, (String) getText(R.string.CS_STRING_PRINTJINNI_INTERNET_WIFI_CHECK_DIALOG2), mEventHandler);
            }
        }
    } ;

    /**
     * Runs after the capture button's scan() call. The preview is paused first so the camera stays
     * still while the crop popup is open; updateScannerUI resumes it.
     */
    private DocumentScannerCallback mDocumentScannerCallback = new DocumentScannerCallback() {
        @Override
        public void onDocumentScanned(Document data) {
            //Stop the camera preview.
            mDocumentScanner.pause();

            //Get the scanned image.
            Bitmap img = data.getImage();

            //Get the detected document vertices.
            List<Point> points = data.getPoints();
            // When no document edges are found, a default rectangle inset by a quarter on each
            // side is used, in the order top-left, bottom-left, bottom-right, top-right. For a
            // 1000x800 image this gives (250,200), (250,600), (750,600) and (750,200).
            if(null == points) {
                points = new ArrayList<>();
                points.add(new Point(img.getWidth()/4, img.getHeight()/4));
                points.add(new Point(img.getWidth()/4, img.getHeight()*3/4));
                points.add(new Point(img.getWidth() * 3/4, img.getHeight()*3/4));
                points.add(new Point(img.getWidth() * 3/4, img.getHeight()/4));
            }

            // Recycle old temp bitmap
            if(mBitmap != null){
                mBitmap.recycle();
                mBitmap = null;
            }
            // The copy is taken before data.release(), so the crop window works on a bitmap this
            // activity owns and recycles itself.
            mBitmap = img.copy(img.getConfig(), img.isMutable());

            // Release the Document object
            data.release();

            //Display image in custom UI.
            loadCropWindowUI(mBitmap, points);
            // Hides the spinner that the capture click showed.
            bar.setVisibility(View.GONE);
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing extras default to true, so document mode is the fallback.
        isDocumentScan = this.getIntent().getBooleanExtra("DocumentScan", true);
        isQRCodeScan = this.getIntent().getBooleanExtra("QRScan", true);

        if(isDocumentScan) {

            // Layouts and ids in this branch are looked up by name at runtime through
            // getIdentifier rather than through R constants.
            setContentView(getResources().getIdentifier("activity_document_scanner", "layout", getPackageName()));
            bar=(ProgressBar)findViewById(R.id.progressBar);
            bar.setVisibility(View.GONE);
            mContext    = this;
            mThisActivity = this;
            // Starts an asynchronous wipe of leftover pages from an earlier session; it does not
            // wait for the deletion to finish.
            cleanup();  // Cleanup temp directory at start
            mScanImagesArrayList = new ScanImageArrayList(this);

            String docTitle = (String) getText(R.string.CS_STRING_CAPTURE_TITLE);
            setTitle(docTitle);

            //Setup the DocumentScanner object attributes.
            mDocumentScanner = (DocumentScanner) findViewById(getResources().getIdentifier("document_scanner", "id", getPackageName()));
            mDocumentScanner.setCallback(mDocumentScannerCallback);

            mCaptureButton = (ImageButton) findViewById(getResources().getIdentifier("camera_button","id",getPackageName()));
            // While the click runs, the flash button is made unclickable. isSafeToTakePicture
            // blocks further scans until updateScannerUI re-arms it after the crop popup closes,
            // so repeated taps start only one scan.
            mCaptureButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFlashButton.setClickable(false);
                            if (isSafeToTakePicture) {
                                bar.setVisibility(View.VISIBLE);
                                mDocumentScanner.scan();
                                isSafeToTakePicture = false;
                            }
                            mFlashButton.setClickable(true);
                        }
                    });

            mDoneButton = (ImageButton) findViewById(getResources().getIdentifier("done_button","id",getPackageName()));
            // Sends the collected pages to SaveImageActivity; the result comes back through
            // onActivityResult with REQUEST_CODE_SHOW_PREVIEW.
            mDoneButton.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent startIntent = new Intent (CSScannerActivity.this, SaveImageActivity.class);
                            startIntent.putExtra("DocumentScan", true);
                            startIntent.putParcelableArrayListExtra("FileList", mScanImagesArrayList.getList());
                            startActivityForResult(startIntent,REQUEST_CODE_SHOW_PREVIEW);
                        }
                    });
            // Starts disabled and grey; updateScannerUI enables it once at least one page is
            // saved.
            mDoneButton.setClickable(false);
            mDoneButton.setImageResource(R.drawable.ic_done_grey);

            mCaptureCountView = (TextView) findViewById(getResources().getIdentifier("capture_count_tv","id",getPackageName()));
            mCaptureCountView.setText(Integer.toString(captureCount));

            //Setup the ImageView for flash
            mFlashButton = (ImageButton)findViewById(getResources().getIdentifier("flash_button","id",getPackageName()));
            // Check if the device supports flash
            if(!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                // Gone
                mFlashButton.setVisibility(View.GONE);
            }
            // Logs an analytics screen view, then toggles the flash from isFlashOn. The capture
            // button is made unclickable around the toggle.
            mFlashButton.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {

                            CSAnalyticsCall analyticsCall = (CSAnalyticsCall) CSScannerActivity.this.getApplication();
                            Tracker t = analyticsCall.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                            t.setScreenName("ScanPageFlashToggle");
                            t.send(new HitBuilders.ScreenViewBuilder().build());

                            mCaptureButton.setClickable(false);
                            if(isFlashOn){
                                disableFlash();
                            }else{
                                enableFlash();
                            }
                            mCaptureButton.setClickable(true);
                        }
                    });

        } else if(isQRCodeScan) {

            mContext      = this;
            mThisActivity = this;

            CSAnalyticsCall analyticsCall = (CSAnalyticsCall) CSScannerActivity.this.getApplication();
            Tracker t = analyticsCall.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
            t.setScreenName("QRcode Scan Page");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            setContentView(R.layout.pi_barcode_scanner);
            String docTitle = (String) getText(R.string.CS_STRING_QRCODE_TITLE2);
            setTitle(docTitle);

            mBarcodeScanner = (BarcodeScanner) findViewById(R.id.barcode_scanner);
            mBarcodeScanner.setCallback(mQRcodeScannerCallback);
            // Only the QR branch calls scanQRCode(true), and it does so before init(); the barcode
            // branch calls init() directly.
            mBarcodeScanner.scanQRCode(true);
            mBarcodeScanner.init();

        } else {

            mContext      = this;
            mThisActivity = this;

            CSAnalyticsCall analyticsCall = (CSAnalyticsCall) CSScannerActivity.this.getApplication();
            Tracker t = analyticsCall.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
            t.setScreenName("Barcode Scan Page");
            t.send(new HitBuilders.ScreenViewBuilder().build());

            setContentView(R.layout.pi_barcode_scanner);
            String docTitle = (String) getText(R.string.CS_STRING_SCAN_BARCODE_TITLE2);
            setTitle(docTitle);

            mBarcodeScanner = (BarcodeScanner) findViewById(R.id.barcode_scanner);
            // Barcode mode uses the same layout and view as QR mode and differs only in title,
            // analytics screen name and callback.
            mBarcodeScanner.setCallback(mBarcodeScannerCallback);
            mBarcodeScanner.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for any result code, so both finishing and cancelling in SaveImageActivity discard
        // the session's pages.
        if(requestCode == REQUEST_CODE_SHOW_PREVIEW)
        {
            // Deleted if complete or cancel
            mScanImagesArrayList.clearAll();

            cleanup(); // Cleanup temp directory

            captureCount = 0;
            bar.setVisibility(View.GONE);
            mCaptureCountView.setText(Integer.toString(captureCount));
            mDoneButton.setClickable(false);
            mDoneButton.setImageResource(R.drawable.ic_done_grey);
            // Capturing may have been disabled when the limit was reached
            mCaptureButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // Remember that the activity came back from a pause, handled once the window regains focus
        if(activityPaused){
            // Only a resume that follows a pause is marked; the first resume after onCreate leaves
            // activityResumed false.
            activityResumed = true;
            activityPaused = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityPaused = true;
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // After resuming, restore the flash state once the window has focus again
        if(activityResumed && hasFocus && mDocumentScanner != null){

            // Reapplies the remembered flash state to the scanner and refreshes the flash icon to
            // match.
            if(isFlashOn){
                enableFlash();
            }else{
                disableFlash();
            }

            //Pause the camera preview while when the crop window is shown.
            if(isCropWindowActive)
                mDocumentScanner.pause();

            // Cleared so later focus changes, such as dialogs opening and closing, do not repeat
            // the restore.
            activityResumed = false;
        }
    }

    /**
     * Cleanup on destroy
     */
    @Override
    protected void onDestroy() {

        // The dismiss listener is removed first so dismissing here does not run updateScannerUI,
        // which would resume the scanner and update views while the activity is being destroyed.
        if(mCropWindow != null && mCropWindow.isShowing()){
            mCropWindow.setOnDismissListener(null);
            mCropWindow.dismiss();
        }
        mCropWindow = null;

        // A newer instance may already have replaced the statics in its onCreate; only the owner
        // clears them. Pending handler messages are dropped so none of them casts a null activity.
        if(mThisActivity == this){
            mEventHandler.removeCallbacksAndMessages(null);
            mContext = null;
            mThisActivity = null;
        }

        // Recycle bitmap
        if(mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * Cleans up temp directory asynchronously.
     */
    private void cleanup()
    {
        // Delete temp directory in background
        new Thread(new Runnable()
        {
            // Deletes under filesDir/DocumentScan/ on a separate thread, so cleanup() returns
            // before any files are removed.
            @Override
            public void run()
            {
                // Delete temp directory
                deleteAllTempFiles(new File(CSScannerActivity.this.getFilesDir().getAbsolutePath() + "/DocumentScan/"));
            }
        }).start();
    }

    /**
     * Saves the code's image with Utils.saveImage and passes its Uri together with the decoded
     * displayValue under the key named by _scanType. Both values are read before _data.release().
     */
    private void callCodeView(Barcode _data, String _scanType) {

        Intent startIntent = new Intent(this, CSCodeView.class);
        Uri uri = Utils.saveImage(_data.getImage());
        startIntent.putExtra(ApplicationInfo.EXTRA_SCAN_URI, uri);
        startIntent.putExtra(_scanType, _data.getCode().displayValue);
        _data.release();
        startActivity(startIntent);
    }


    /**
     * Shows the scanned bitmap in a full-screen popup with adjustable crop corners. Every way the
     * popup closes, whether by the save button or by back, goes through the dismiss listener to
     * updateScannerUI.
     */
    private void loadCropWindowUI(final Bitmap bmp, List<Point> cropPoints) {

        LayoutInflater layoutinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View cropWindowLayout = layoutinflater.inflate(getResources().getIdentifier("pi_scan_image_view", "layout", getPackageName()),null);
        final CropImageView imageView = (CropImageView) cropWindowLayout.findViewById(getResources().getIdentifier("scan_view", "id", getPackageName()));
        final ImageButton saveButton  = (ImageButton) cropWindowLayout.findViewById(getResources().getIdentifier("save_button","id",getPackageName()));

        imageView.setImageBitmap(bmp);
        imageView.setCropWindow(cropPoints);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final PopupWindow cropWindow = new PopupWindow(cropWindowLayout, params.width, params.height);
        mCropWindow = cropWindow;
        // Focusable so the popup takes key input and back closes it, which also runs the dismiss
        // listener.
        cropWindow.setFocusable(true);
        cropWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateScannerUI();
            }
        });

        saveButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Deskew and crop the image
                        Bitmap croppedImg = ImageUtils.deskewAndCrop(bmp, imageView.getCropPoints());
                        // If deskewing returns null, nothing is added or counted, but the popup is
                        // still dismissed below.
                        if(null != croppedImg)
                        {
                            // Add scan image a list to be saved later
                            mScanImagesArrayList.add(croppedImg);
                            // Clean up bitmap
                            croppedImg.recycle();

                            // increment capture count
                            captureCount++;
                            // Equality check: after the 50th save the capture button is disabled
                            // and the limit dialog offers to go straight to saving.
                            if(captureCount == captureLimit)
                            {
                                mCaptureButton.setEnabled(false);
                                showLimitReachedDialog(getApplicationContext(), getText(R.string.CS_STRING_SCAN_LIMIT_REACHED).toString());
                            }
                        }

                        // Dismissing runs updateScannerUI through the listener, which shows the
                        // new count and resumes scanning.
                        cropWindow.dismiss();
                    }
                });

        RelativeLayout parentView = (RelativeLayout)findViewById(getResources().getIdentifier("layout_scanner", "id", getPackageName()));
        // Centered over the scanner's root layout.
        cropWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

        isCropWindowActive = true;
    }

    // Assumes this method is called on UI (main) thread
    private void updateScannerUI()
    {
        // Ends the crop step: frees the scanned copy, refreshes the count and enables done once a
        // page exists. It then re-arms capture and resumes the preview, in that order, so the next
        // tap can scan.
        isCropWindowActive = false;
        if(mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
        mCaptureCountView.setText(Integer.toString(captureCount));
        if(captureCount > 0) {
            mDoneButton.setClickable(true);
            mDoneButton.setImageResource(R.drawable.ic_done);
        }
        isSafeToTakePicture = true;
        mDocumentScanner.resume();
    }

    /**
     * Single-button variant of the general alert layout. OK goes straight to SaveImageActivity
     * with the current pages, as the done button does. Back only cancels the dialog, and capture
     * stays disabled until onActivityResult re-enables it. The mContext parameter hides the static
     * field and is used only for the inflater.
     */
    private void showLimitReachedDialog(Context mContext, String msg) {

        LayoutInflater layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = layoutinflater.inflate(R.layout.general_alert_dialog, null);

        final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        alertdailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed;
                // Back is handled on key-up and ignored for canceled events, so one press closes
                // the dialog once.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)
                        && !event.isCanceled()) {
                    dialog.cancel();
                    consumed = true;
                } else {
                    consumed = false;
                }
                return consumed;
            }
        });

        View singleButtonView = (View) generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View twoButtonsView = (View) generalAlertdialog.findViewById(R.id.twoButtonLayout);

        singleButtonView.setVisibility(View.VISIBLE);
        twoButtonsView.setVisibility(View.GONE);

        Button yesBtn = (Button) generalAlertdialog.findViewById(R.id.singlebuttonok);
        yesBtn.setText(getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertdailog.dismiss();
                Intent startIntent = new Intent (CSScannerActivity.this, SaveImageActivity.class);
                startIntent.putExtra("DocumentScan", true);
                startIntent.putParcelableArrayListExtra("FileList", mScanImagesArrayList.getList());
                startActivityForResult(startIntent,REQUEST_CODE_SHOW_PREVIEW);
            }
        });

        TextView msgTv = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        msgTv.setText(msg);
        msgTv.setGravity(Gravity.CENTER);

        alertdailog.show();
    }

    //Enables flash mode.
    private void enableFlash(){
        // The flag is set first so onWindowFocusChanged can restore this state after a pause.
        isFlashOn = true;
        mDocumentScanner.enableFlash(FlashMode.FLASH_MODE_ON);
        mFlashButton.setImageResource(getResources().getIdentifier("ic_flash_on", "drawable", getPackageName()));
    }

    //Disables flash mode.
    private void disableFlash(){
        // Clears the flag that onWindowFocusChanged reads, then turns the flash off and shows the
        // off icon.
        isFlashOn = false;
        mDocumentScanner.disableFlash();
        mFlashButton.setImageResource(getResources().getIdentifier("ic_flash_off", "drawable", getPackageName()));
    }

    /**
     * Deletes existing temp files and directory from system
     *
     */
    private void deleteAllTempFiles(File tempDirFile)
    {
        try
        {
            // Walks the tree depth-first, recursing into subdirectories and deleting each plain
            // file. Exceptions are caught and dropped, so the background thread ends quietly.
            if (tempDirFile.exists())
            {
                File[] fileArray = tempDirFile.listFiles();
                // listFiles returns null when the path is not a directory
                if(fileArray != null)
                {
                    for (int i=0; i<fileArray.length; i++)
                    {
                        if(fileArray[i].isDirectory())
                        {
                            deleteAllTempFiles(fileArray[i]);
                        }
                        else
                        {
                            fileArray[i].delete();
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }
    }


    @Override
    public void onBackPressed()
    {
        // Document mode asks before leaving because leaving discards captured pages; the
        // code-scanning modes leave at once.
        if(isDocumentScan)
        {
            showExitDialog(this, getText(R.string.CS_STRING_CANCEL_SCANNING).toString());
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Two-button confirmation. Yes clears the page list, starts the temp wipe and leaves; No only
     * closes the dialog and keeps the session.
     */
    public void showExitDialog(Context mContext, String msg)
    {
        LayoutInflater layoutinflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = layoutinflater.inflate(
                R.layout.general_alert_dialog, null);

        final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        alertdailog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean consumed;
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && (event.getAction() == KeyEvent.ACTION_UP)
                                && !event.isCanceled()) {
                            dialog.cancel();
                            consumed = true;
                        } else {
                            consumed = false;
                        }
                        return consumed;
                    }
                });

        View singleButtonView;
        View twoButtonsView ;
        singleButtonView = (View) generalAlertdialog
                .findViewById(R.id.singleButtonLayout);
        twoButtonsView = (View) generalAlertdialog
                .findViewById(R.id.twoButtonLayout);
        singleButtonView.setVisibility(View.GONE);
        twoButtonsView.setVisibility(View.VISIBLE);

        Button okBtn = (Button) generalAlertdialog.findViewById(R.id.btnOk);
        okBtn.setText(getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                alertdailog.dismiss();
                mScanImagesArrayList.clearAll();
                cleanup();
                // Calls Activity's onBackPressed rather than this class's override, which would
                // show this dialog again.
                CSScannerActivity.super.onBackPressed();
                finish();
            }
        });

        Button cancelBtn = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        cancelBtn.setText(getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertdailog.dismiss();
            }
        });

        TextView msgTv = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        msgTv.setText(msg);
        msgTv.setGravity(Gravity.CENTER);

        alertdailog.show();
    }
}
