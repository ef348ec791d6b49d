/*
 * Shows the scanned pages passed in the launching intent as a vertical list of images, then offers
 * four actions: quick print to a stored default printer, print after printer discovery, share, and
 * save. Saving runs in the SaveScannedFiles service, which reports back through
 * SaveResultReceiver; code 200 opens the saved-documents screen and code 400 asks whether to
 * overwrite the existing file. Printing collects a fixed parameter Bundle with gatherFileParams
 * and hands it to CSProcessInputAndProgressScreen. The fields inputText and fileType carry the
 * chosen name and extension from the save dialog to the overwrite prompt, and fileSaved decides
 * whether Back exits directly or first asks about the unsaved scans.
 */
package com.pi.app.print;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selveren.documentscanlib.FileUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pi.app.common.CSWiFiUtils;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.cloud.CSPooledResources;
import com.pi.sdk.discovery.CSDiscoveryService;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity for the scanned-preview page; every button press also records a named screen view
 * through the application's analytics tracker before doing its work.
 */
public class SaveImageActivity extends AppCompatActivity {
    private ProgressBar bar;
    private GoogleApiClient client;
    /**
     * Kept as fields so the save result receiver and the overwrite prompt can dismiss the save
     * dialog after the dialog method has returned.
     */
    private AlertDialog alertDialogSavFiles, alertdailogSaveTo, alertdailogShareTo;
    private Bundle fileParams;
    /**
     * Uris of the scanned image files read from the "FileList" extra; the same list is displayed,
     * printed, shared, saved and deleted on exit.
     */
    private ArrayList<Uri> mScanUris = null;
    /**
     * Filename typed in the save dialog; reused by the overwrite prompt and the file-exists
     * message.
     */
    private String inputText = null;
    /**
     * Extension with a leading dot, ".pdf" or ".jpg", set when Save is pressed; the overwrite
     * prompt strips the dot before resending it.
     */
    private String fileType = null;
    /**
     * Becomes true only after the save service reports code 200; onBackPressed uses it to choose
     * between the exit prompt and deleting the scans directly.
     */
    private Boolean fileSaved = false;
    /**
     * Request code for the quick-print launch; onActivityResult does nothing with it.
     */
    private static int RETURN_DEFAULT_PRINTER = 100;

    /**
     * Default printer read from the printer display list manager in onCreate; null means no
     * default is stored and the quick-print button stays disabled.
     */
    private CSPrinterInfo _defaultCSPrinterInfo;


    /**
     * The handler is bound to the main thread's looper because it is created during construction
     * on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler eventhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        startDiscoveryPrinter();
                        processJobQueue();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pi_save_image);
        setTitle(R.string.CS_STRING_PREVIEW_TITLE);

        Tracker mTracker = ((CSAnalyticsCall) SaveImageActivity.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Scanned Preview Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        bar = (ProgressBar) findViewById(R.id.progressBar);
        bar.setVisibility(ProgressBar.GONE);
        fileSaved = false;
        LinearLayout layout = (LinearLayout) findViewById(R.id.images);

        // Without the extra, mScanUris keeps its null initial value.
        if (getIntent().hasExtra("FileList")) {
            mScanUris = getIntent().getParcelableArrayListExtra("FileList");
        }

        // Counter used both as the view id of each image and to tell the first image from the rest
        // for its margins.
        int i = 0;
        Bitmap mScanImage;
        ImageView imageView;

        // Each Uri's path is decoded into a full-size bitmap and added as one ImageView, so pages
        // appear in list order.
        for (Uri uri_value : mScanUris) {
            File tempFile = new File(uri_value.getPath());
            mScanImage = BitmapFactory.decodeFile(tempFile.getAbsolutePath());

            imageView = new ImageView(this);

            imageView.setId(i);

            // Display metrics are read again for every page, although the result is the same for
            // each.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int screen_height = outMetrics.heightPixels;
            // Each image's height is the screen height capped at 1300 pixels; a 1920-pixel screen
            // gives 1300, a 1280-pixel screen keeps 1280.
            if (screen_height >= 1300)
                screen_height = 1300;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    screen_height);
            params.weight = 1.0f;

            // Only the first image has a zero bottom margin; every later image has 50 pixels below
            // it.
            if (i == 0)
                params.setMargins(20, 20, 20, 0);
            else
                params.setMargins(20, 20, 20, 50);
            params.gravity = Gravity.CENTER;

            imageView.setLayoutParams(params);

            imageView.setPadding(2, 2, 2, 2);
            imageView.setImageBitmap(mScanImage);

            layout.addView(imageView);

            i++;

        }
        final ImageButton btnShareTo = (ImageButton) findViewById(R.id.share_to_button);
        ImageButton btnSaveImage = (ImageButton) findViewById(R.id.save_image_button);
        ImageButton btnPrintImage = (ImageButton) findViewById(R.id.print_button);
        ImageButton btnQuickPrintImage = (ImageButton) findViewById(R.id.print_btn);

        // Quick print starts disabled and is enabled below only if a default printer is stored.
        btnQuickPrintImage.setImageResource(R.drawable.ic_default_printer_disabled);
        btnQuickPrintImage.setEnabled(false);

        CSMediator mediator = CSMediator.getInstance(this);
        //init printer information manager
        CSPrinterDisplayListManager mPrinterManager = mediator.getPrinterDisplayListManager(this);

        //If a default printer has been set - enable the printer button
        _defaultCSPrinterInfo = mPrinterManager.getStoredDefaultPrinter(this);
        if (_defaultCSPrinterInfo != null) {
            btnQuickPrintImage.setEnabled(true);
            btnQuickPrintImage.setImageResource(R.drawable.ic_default_printer_enabled);
        } else {
            btnQuickPrintImage.setEnabled(false);
            btnQuickPrintImage.setImageResource(R.drawable.ic_default_printer_disabled);
        }

        // Quick print sends the scans straight to the stored default printer, skipping the printer
        // choice that processJobQueue leads to.
        btnQuickPrintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tracker mTracker = ((CSAnalyticsCall) SaveImageActivity.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                mTracker.setScreenName("ScannedPreviewPagePrintButton");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                // Parameters are rebuilt on every press and also stored in the fileParams field.
                ArrayList<Uri> filepath = mScanUris;
                fileParams = gatherFileParams(filepath);

                // The progress screen is started here only when CSProcessRootActivity is not
                // already running.
                if (!CSProcessRootActivity.isRunning) {
                    // The progress screen receives the default printer and the file parameters;
                    // request code 100 identifies this launch.
                    Intent i = new Intent(SaveImageActivity.this, CSProcessInputAndProgressScreen.class);
                    i.putExtra("ScannerActivity", 0);
                    i.putExtra("skipDiscovery", 0);
                    i.putExtra("CSPRINTERINFO", _defaultCSPrinterInfo);
                    i.putExtra("fileParams", fileParams);

                    startActivityForResult(i, RETURN_DEFAULT_PRINTER);
                }
            }
        });

        // Print starts discovery and the job queue only when Wi-Fi is available; otherwise the
        // alert dialog gets eventhandler so the same steps can run later through message 1.
        btnPrintImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Tracker mTracker = ((CSAnalyticsCall) SaveImageActivity.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                mTracker.setScreenName("ScannedPreviewPageFindPrinterButton");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                ArrayList<Uri> filepath = mScanUris;

                fileParams = gatherFileParams(filepath);

                CSWiFiUtils wifiutils = new CSWiFiUtils();
                if (wifiutils.isNetworkAvailable(getApplicationContext(), "wifi")) {
                    startDiscoveryPrinter();
                    processJobQueue();

                } else {
                    wifiutils.showNetworkAlertDialog(SaveImageActivity.this, (String) SaveImageActivity.this.getApplicationContext().getText(R.string.CS_STRING_PRINTJINNI_WIFI_CHECK_DIALOG3), eventhandler);

                }

            }
        });

        // Share opens a two-button dialog to send either one PDF or the separate JPEG images.
        btnShareTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker mTracker = ((CSAnalyticsCall) SaveImageActivity.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                mTracker.setScreenName("ScannedPreviewPageShareBtn");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                launchShareToActivity();
            }
        });

        //EVENT LISTENERS
        btnSaveImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker mTracker = ((CSAnalyticsCall) SaveImageActivity.this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
                mTracker.setScreenName("ScannedPreviewPageSaveBtn");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                showSaveAsDialog();
            }
        });

        // Client for the App Indexing API; connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds the Bundle the print progress screen reads; only filePaths depends on the argument,
     * every other value is fixed.
     */
    Bundle gatherFileParams(ArrayList<Uri> myFilepaths) {

        Bundle fileParams = new Bundle();

        // Page count is set to 1 whatever the list size, so three scans still report 1.
        int numberOfPages = 1;

        ArrayList<Uri> filePaths = myFilepaths;

        String fileName = "test.jpg";

        String fileSource = "android_FileExplorer";

        String mimeType = "image/jpg";

        String fileExtnType = "jpg";

        // A null gcpJobID is stored explicitly, so the key is present in the Bundle with no value.
        String gcpJobID = null;

        fileParams.putInt("numberOfPages", numberOfPages);
        fileParams.putParcelableArrayList("filePaths", filePaths);
        fileParams.putString("fileName", fileName);
        fileParams.putString("fileSource", fileSource);
        fileParams.putString("mimeType", mimeType);
        fileParams.putString("fileExtnType", fileExtnType);
        fileParams.putString("gcpJobID", gcpJobID);

        return fileParams;
    }

    /**
     * Starts CSDiscoveryService only when the shared printer manager reports no discovery in
     * progress, so repeated presses do not start the service again.
     */
    private void startDiscoveryPrinter() {
        //Get the Discovery Manager and start discovery
        CSMediator mediator = CSMediator.getInstance(this);
        //init printer information manager and start discovery
        CSPrinterDisplayListManager mPrinterManager = mediator.getPrinterDisplayListManager(this);
        //Start Discovery process
        if (!mPrinterManager.getDiscoveryInProgress()) {
            Intent intent = new Intent(this, CSDiscoveryService.class);
            startService(intent);
        }
    }

    /**
     * Show Save As format Dialog
     */
    private void showSaveAsDialog() {
        // Format chooser built from the shared two-button layout: the OK button means PDF and the
        // No button means JPEG.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = li.inflate(R.layout.pi_share_image_dialog, null);
        alertdailogSaveTo = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailogSaveTo.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        View twoButtonsView = generalAlertdialog.findViewById(R.id.twoButtonLayout);
        // The layout's two-button row is made visible here.
        twoButtonsView.setVisibility(generalAlertdialog.VISIBLE);
        Button btnOk = (Button) generalAlertdialog.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser is dismissed before the filename dialog opens, so only one dialog
                // shows at a time.
                alertdailogSaveTo.dismiss();
                showFileSaveDialog("pdf");
            }
        });

        Button btnNo = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertdailogSaveTo.dismiss();
                showFileSaveDialog("jpeg");
            }
        });

        TextView textView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        textView.setText(getText(R.string.CS_STRING_SAVE_AS));
        textView.setGravity(Gravity.CENTER);

        alertdailogSaveTo.show();

    }

    /**
     * Show File Save Dialog
     */
    private void showFileSaveDialog(final String type) {
        // Filename dialog; its Save button sends the scans to the SaveScannedFiles service with
        // the chosen name and type.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = li.inflate(R.layout.pi_save_file, null);
        alertDialogSavFiles = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        // Touching outside does not close this dialog, so it stays open while the save runs and is
        // closed by the result receiver or Cancel.
        alertDialogSavFiles.setCanceledOnTouchOutside(false);
        alertDialogSavFiles.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        final Button yesButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
        // Save starts grey and disabled because the name field starts empty.
        yesButton.setTextColor(Color.parseColor("#808080"));
        yesButton.setEnabled(false);
        yesButton.setText((String) getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_SAVE_BUTTON_TEXT));

        final EditText editText = (EditText) generalAlertdialog.findViewById(R.id.FileNameText);

        editText.addTextChangedListener(new TextWatcher() {

            // Keeps Save enabled only while the name has at least one character: typing "a"
            // enables it and white text, clearing the field disables it and restores grey.
            public void afterTextChanged(Editable s) {
                int change = s.length();
                if (0 < change) {
                    yesButton.setEnabled(true);
                    yesButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    yesButton.setEnabled(false);
                    yesButton.setTextColor(Color.parseColor("#808080"));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // PDF saving shows the progress bar; the result receiver hides it again
                    // whichever code comes back.
                    if (type.equals("pdf")) {
                        fileType = ".pdf";
                        bar.setVisibility(ProgressBar.VISIBLE);
                        inputText = editText.getText().toString();

                        // Each save request carries a new SaveResultReceiver whose Handler,
                        // created here on the main thread, delivers the result on that thread.
                        Intent mServiceIntent = new Intent(ApplicationInfo.getApplicationContext(), SaveScannedFiles.class);
                        mServiceIntent.putExtra("Result", new SaveResultReceiver(new Handler()));
                        mServiceIntent.putParcelableArrayListExtra("filePaths", mScanUris);
                        mServiceIntent.putExtra("fileName", inputText);
                        mServiceIntent.putExtra("fileType", "pdf");
                        startService(mServiceIntent);
                    } else {
                        // JPEG saving does not show the progress bar, unlike the PDF branch.
                        fileType = ".jpg";

                        inputText = editText.getText().toString();

                        //saving scanned files as jpeg
                        Intent mServiceIntent = new Intent(ApplicationInfo.getApplicationContext(), SaveScannedFiles.class);
                        mServiceIntent.putExtra("Result", new SaveResultReceiver(new Handler()));
                        // Only the JPEG request sets this action on the service intent.
                        mServiceIntent.setAction("android.intent.action.SEND_MULTIPLE");
                        mServiceIntent.putParcelableArrayListExtra("filePaths", mScanUris);
                        mServiceIntent.putExtra("fileName", inputText);
                        // The service is told "jpeg" here, while fileType keeps ".jpg" for
                        // messages and the overwrite resend.
                        mServiceIntent.putExtra("fileType", "jpeg");
                        startService(mServiceIntent);

                    }

                } catch (Exception e) {
                }

            }
        });

        Button NoButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        NoButton.setText((String) getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_CANCEL_BUTTON_TEXT));
        NoButton.setTextColor(Color.parseColor("#ffffff"));
        NoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the filename dialog without starting a save.
                alertDialogSavFiles.cancel();
            }
        });

        TextView textView = (TextView) generalAlertdialog.findViewById(R.id.TextHeading);
        textView.setText(getText(R.string.CS_STRING_SAVE_FILE_AS));

        alertDialogSavFiles.show();
    }

    /**
     * Receives the SaveScannedFiles result: 200 means saved, 400 means a file with that name
     * already exists; other codes only hide the progress bar.
     */
    private class SaveResultReceiver extends ResultReceiver {

        public SaveResultReceiver(Handler h) {
            super(h);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultDate) {
            // Hidden first so the bar goes away for every result code.
            bar.setVisibility(ProgressBar.GONE);
            if (resultCode == 200) {
                cleanup();

                // Marks the scans as saved, closes the filename dialog and opens the
                // saved-documents list.
                SaveImageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        fileSaved = true;
                        alertDialogSavFiles.dismiss();

                        Intent intent = new Intent(SaveImageActivity.this, CSSavedDocuments.class);
                        startActivity(intent);
                    }
                });
            } else if (resultCode == 400) {
                // Message is resource text, the quoted name plus extension, then more resource
                // text; name "scan" with ".pdf" shows "scan.pdf" in quotes.
                showFileExistDialog(SaveImageActivity.this, getText(R.string.CS_STRING_FILE).toString() + " \"" + inputText + "" + fileType + "\" " + getText(R.string.CS_STRING_ALREADY_EXIST).toString());
            }
        }
    }

    /**
     * Activity results from other Activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Process Job Queue
     *
     */
    private void processJobQueue() {
        //init pooled resources if they are not initialized
        if (!CSPooledResources.isInitialized())
            CSPooledResources.initialize(4);
        // Unlike quick print, no printer is passed, only the file parameters; request code 3 is
        // used and its result is ignored by onActivityResult.
        Intent i = new Intent(this, CSProcessInputAndProgressScreen.class);
        i.putExtra("ScannerActivity", 0);
        i.putExtra("fileParams", fileParams);
        startActivityForResult(i, 3);
        return;
    }

    @Override
    public void onBackPressed() {
        // Unsaved scans trigger the exit prompt instead of leaving at once.
        if (!fileSaved)
            showExitDialog(this, getText(R.string.CS_STRING_DELETE_SCANED_FILES).toString());
        else {
            // After a successful save the scan files are deleted before leaving.
            for (Uri i : mScanUris)
                FileUtils.delete(i);
            cleanup();
            super.onBackPressed();
            // finish is called after super.onBackPressed, which also finishes the activity.
            finish();
        }
    }


    /**
     * Share chooser: OK sends one PDF built from all scans, No sends the individual images.
     */
    private void launchShareToActivity() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View generalAlertdialog = li.inflate(R.layout.pi_share_image_dialog, null);
        alertdailogShareTo = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailogShareTo.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        View twoButtonsView = generalAlertdialog.findViewById(R.id.twoButtonLayout);
        twoButtonsView.setVisibility(generalAlertdialog.VISIBLE);
        Button btnOk = (Button) generalAlertdialog.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertdailogShareTo.dismiss();
                try {
                    // The PDF is built and copied synchronously on the main thread between showing
                    // and hiding the progress bar.
                    bar.setVisibility(ProgressBar.VISIBLE);
                    Uri fileUri = FileUtils.createPDF(mScanUris, getApplicationContext());
                    // The externally saved copy, not the first PDF, is the file attached to the
                    // share intent.
                    Uri recipeCardFile = FileUtils.saveExternal(fileUri);

                    bar.setVisibility(ProgressBar.GONE);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, recipeCardFile);
                    startActivity(Intent.createChooser(shareIntent, "share via"));
                } catch (Exception e) {
                    // On failure the bar is hidden and no share chooser opens.
                    bar.setVisibility(ProgressBar.GONE);
                    e.printStackTrace();
                }
            }
        });


        Button btnNo = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertdailogShareTo.dismiss();
                try {
                    Intent shareIntent = new Intent();
                    // Sends every scan Uri in one multiple-item intent typed image/jpeg.
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mScanUris);
                    shareIntent.setType("image/jpeg");
                    String title = "Share via";
                    // Create and start the chooser
                    Intent chooser = Intent.createChooser(shareIntent, title);
                    startActivity(chooser);

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });
        TextView textView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        textView.setText(getString(R.string.CS_STRING_SHARE_AS));
        textView.setGravity(Gravity.CENTER);
        alertdailogShareTo.show();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Activity cleaner after job is done
     */
    private void cleanup() {
        // Only requests a garbage collection; it releases nothing itself.
        System.gc();
    }

    /**
     * Builds the view action that onStart reports to App Indexing and onStop ends.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("SaveImage Page") // TODO: Define a title for the content shown.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing session starts.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The indexing session is ended before the client disconnects.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * User to give a prompt when file exist
     *
     * @param context
     * @param message message to be dispalyed in alert dialog
     */
    public void showFileExistDialog(Context context, String message) {
        // Asks whether to overwrite an existing file; Yes resends the last save request with the
        // overwrite flag.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog alertdailog;
        View generalAlertdialog = li.inflate(R.layout.general_alert_dialog, null);
        alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        alertdailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Back closes the prompt only on key release of an uncanceled press; returning
                // true consumes that event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
        //set visibility of view elements on its active state
        View singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View twoButtonsView = generalAlertdialog.findViewById(R.id.twoButtonLayout);
        // Shows the Yes/No row and hides the single-button row of the shared layout.
        singleButtonView.setVisibility(singleButtonView.GONE);
        twoButtonsView.setVisibility(twoButtonsView.VISIBLE);

        Button okButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
        okButton.setText(getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertdailog.dismiss();
                // Both the prompt and the filename dialog are closed before the save is resent.
                alertDialogSavFiles.dismiss();
                Intent mServiceIntent = new Intent(ApplicationInfo.getApplicationContext(), SaveScannedFiles.class);
                mServiceIntent.putExtra("Result", new SaveResultReceiver(new Handler()));
                mServiceIntent.putParcelableArrayListExtra("filePaths", mScanUris);
                mServiceIntent.putExtra("fileName", inputText);
                // The leading dot is removed: ".pdf" becomes "pdf" and ".jpg" becomes "jpg".
                mServiceIntent.putExtra("fileType", fileType.substring(1));
                // Tells the service to replace the existing file; the result arrives at a new
                // SaveResultReceiver just like a first save.
                mServiceIntent.putExtra("overWrite", true);
                startService(mServiceIntent);
            }
        });

        Button cancelButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        cancelButton.setText(getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No only closes this prompt; the filename dialog stays open for a different name.
                alertdailog.dismiss();
            }
        });

        TextView textView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        alertdailog.show();
        return;
    }

    /**
     * Exit prompt for unsaved scans: Yes returns to the format chooser to save, No deletes the
     * scans and leaves.
     */
    public void showExitDialog(Context context, String message) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog alertdailog;
        View generalAlertdialog = li.inflate(R.layout.general_alert_dialog, null);
        alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE)).setView(generalAlertdialog).create();
        alertdailog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        alertdailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Back on key release closes only this prompt and keeps the activity open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        //set visibility of view elements on its active state
        View singleButtonView = generalAlertdialog.findViewById(R.id.singleButtonLayout);
        View twoButtonsView = generalAlertdialog.findViewById(R.id.twoButtonLayout);
        singleButtonView.setVisibility(singleButtonView.GONE);
        twoButtonsView.setVisibility(twoButtonsView.VISIBLE);

        Button okButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);

        okButton.setText(getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertdailog.dismiss();
                // Saving from here follows the same format-then-filename flow as the Save button.
                showSaveAsDialog();
            }
        });

        Button cancelButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
        cancelButton.setText(getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdailog.dismiss();
                // Every scan file is deleted before the activity closes.
                for (Uri i : mScanUris)
                    FileUtils.delete(i);
                cleanup();
                // Calls the parent's onBackPressed directly, since this class's override would
                // only show this prompt again.
                SaveImageActivity.super.onBackPressed();
                finish();
            }
        });

        TextView textView = (TextView) generalAlertdialog.findViewById(R.id.textview1);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        alertdailog.show();
        return;
    }

}
