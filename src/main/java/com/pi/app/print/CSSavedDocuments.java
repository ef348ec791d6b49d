/*
 * Shows the files of the saved-file directory in a searchable list, each row with its name and a
 * size string. Tapping a PDF or JPG opens it through CSAppLauncher, and long-pressing a file
 * deletes it after a yes/no dialog. GetFiles reads the directory into the static FilesInFolder
 * list. onCreate, the search watcher and the delete handler each wrap that list in a fresh adapter
 * kept in the static adapterlist. When the directory has no files, the list and search box are
 * hidden and a no-files text is shown instead.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.core.CSAppStrings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class CSSavedDocuments extends Activity {
     /**
      * Holds bare file names with no directory part, or null when the directory had none. It is
      * static, so every listener and any instance of this screen share the same list.
      */
     public static ArrayList<String> FilesInFolder = null;
   /**
    * The adapter currently feeding the list view. It is replaced whenever the list is reloaded or
    * the search text changes, and it is set to null once no files remain.
    */
   public  static ArrayAdapter  adapterlist;
    private ListView lv;
    EditText    inputSearch;
    private Bundle  fileParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_documents_screen);

        // The cast needs the application object to be a CSAnalyticsCall; any other application
        // class makes it throw ClassCastException.
        CSAnalyticsCall analyticsObject = (CSAnalyticsCall) this.getApplication();
        Tracker t = analyticsObject.getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        t.setScreenName("Saved Documents Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FilesInFolder = GetFiles(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);
        this.lv = (ListView)findViewById(R.id.imagelistview);
        this.inputSearch = (EditText)findViewById(R.id.inputSearch);
        this.inputSearch.clearFocus();

         TextView nofiles =(TextView) this.findViewById(R.id.TextView1);

        // GetFiles returns null rather than an empty list, so this null check is the real
        // empty-folder test and the isEmpty check below always passes when it is reached.
        if (FilesInFolder != null)
        {
            if(!FilesInFolder.isEmpty())
            {

                nofiles.setVisibility(View.GONE);

          this.lv.setVisibility(View.VISIBLE);
          // Rows use the two-line system layout: the file name goes in text1 and the size string
          // in text2. The size is read from disk each time a row is drawn.
          adapterlist= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, FilesInFolder) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);

                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    TextView text1 = (TextView) view.findViewById(android.R.id.text2);

                    text.setText(FilesInFolder.get(position));

                    // second line shows the file size
                    File file = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH+FilesInFolder.get(position));

                    text1.setText(getStringSizeLengthFile(file.length()));

                    return view;
                }
            };

            // The adapter keeps a reference to this same list, so reversing it after the adapter
            // is built still changes the shown order to the opposite of listFiles.
            Collections.reverse(FilesInFolder);
            this.lv.setAdapter(adapterlist);
                adapterlist.notifyDataSetChanged();

            this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){


                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id)
                {
                    String extension ="";
                    String fileName=parent.getItemAtPosition(position).toString();
                   // The check i>0 skips a dot at index 0, so a name like ".pdf" gets no
                   // extension. The compare below is case-sensitive, so "PDF" or "jpeg" files open
                   // nothing on tap.
                   int i = fileName.lastIndexOf('.');
                   if (i>0) {
                       extension = fileName.substring(i + 1);
                    }

                    if(extension.equals("pdf")) {

                        Intent converterIntent = new Intent(CSSavedDocuments.this, CSAppLauncher.class);

                        fileParams = new Bundle();
                        fileParams.putString("filePath", "file://" + CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH + fileName);
                        fileParams.putString("fileName", null);
                        fileParams.putString("fileSource", "android_FileExplorer");
                        fileParams.putString("mimeType", "application/pdf");
                        fileParams.putString("fileExtnType", "pdf");
                        fileParams.putInt("numberOfPages", 0);
                        fileParams.putString("gcpJobID", "");
                        converterIntent.putExtra("fileParams", fileParams);
                        converterIntent.setAction("savedDocument");
                        startActivity(converterIntent);
                    }

                    else if(extension.equals("jpg")) {
                        Intent converterIntent = new Intent(CSSavedDocuments.this, CSAppLauncher.class);

                        fileParams = new Bundle();
                        fileParams.putString("filePath", "file://" + CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH + fileName);
                        fileParams.putString("fileName", null);
                        fileParams.putString("fileSource", "android_FileExplorer");
                        fileParams.putString("mimeType", "image/jpg");
                        fileParams.putString("fileExtnType", "jpg");
                        fileParams.putInt("numberOfPages", 0);
                        fileParams.putString("gcpJobID", "");
                        converterIntent.putExtra("fileParams", fileParams);
                        converterIntent.setAction("savedDocument");
                        startActivity(converterIntent);

                    }
                }
            });
            this.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Returning true marks the long press as consumed, so the normal click
                    // listener does not also fire and open the file.
                    Object listItem = CSSavedDocuments.this.lv.getItemAtPosition(position);
                    String filename = listItem.toString();
                    showConfirmationDialog(position, filename);
                    return true;

                }
            });

      }
        }
            else {

            nofiles.setVisibility(View.VISIBLE);
            this.lv.setVisibility(View.GONE);
            this.inputSearch.setVisibility(View.GONE);


        }

        // An empty query restores the two-line adapter with sizes. Any other text switches to a
        // one-line adapter and runs ArrayAdapter's built-in filter. That filter keeps names that
        // start with the text, or that contain a space-separated word starting with it, ignoring
        // case.
        this.inputSearch.addTextChangedListener(new TextWatcher(){

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
            {
// When user changed the Text



                if(cs.length() == 0)
                {
                    adapterlist =  new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, FilesInFolder) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            View view = super.getView(position, convertView, parent);

                            TextView text = (TextView) view.findViewById(android.R.id.text1);
                            TextView text1 = (TextView) view.findViewById(android.R.id.text2);

                            text.setText(FilesInFolder.get(position));

                            File file = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH+FilesInFolder.get(position));

                            text1.setText(getStringSizeLengthFile(file.length()));

                            return view;
                        }
                    };
                    lv.setAdapter(adapterlist);
                    adapterlist.notifyDataSetChanged();

                }
                else
                {
                    // This one-line adapter shows names only, so size strings disappear while a
                    // search is active. The filter runs asynchronously on the adapter's own copy
                    // of the list.
                    adapterlist = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, FilesInFolder);
                    lv.setAdapter(adapterlist);
                    adapterlist.getFilter().filter(cs);
                    // Filter the listview
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void afterTextChanged(Editable s){}
        });


    }


    @Override
    protected void onResume() {

        super.onResume();


    }

    @Override
    protected void onDestroy() {
        // Only the static adapter that is still attached to this screen's list view is dropped, so
        // the static field does not keep this activity's adapter alive after it is destroyed.
        if (adapterlist != null && lv != null && adapterlist == lv.getAdapter()) {
            adapterlist = null;
        }
        super.onDestroy();
    }

    /**
     * Divides by powers of 1024 and formats with two decimals. For example, 1536 bytes gives 1.50
     * KB, 512 bytes gives 0.50 KB, and 5242880 bytes gives 5.00 MB.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMo = sizeKb * sizeKb;
        float sizeGo = sizeMo * sizeKb;
        float sizeTerra = sizeGo * sizeKb;


        if(size < sizeMo)
            return df.format(size / sizeKb)+ " KB";
        else if(size < sizeGo)
            return df.format(size / sizeMo) + " MB";
        else if(size < sizeTerra)
            return df.format(size / sizeGo) + " GB";

        // Sizes of 1024^4 bytes or more match none of the branches and yield an empty string.
        return "";
    }


//dialog shown when delete is requested
private void showConfirmationDialog(final int position, String filename) {

    LayoutInflater inflater = (LayoutInflater) this
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog,
            null);
    // One shared layout is used for the dialog content. The single-button section is hidden and
    // the two-button section shown, giving the yes and no buttons.
    final AlertDialog alertdailog = new AlertDialog.Builder(this).setTitle(getText(R.string.CS_STRING_PRINTJINNI_TITLE))
            .setView(generalAlertdialog).create();

    View _singleButtonView = (View) generalAlertdialog.findViewById(R.id.singleButtonLayout);
    View _twoButtonView = (View) generalAlertdialog.findViewById(R.id.twoButtonLayout);
    _singleButtonView.setVisibility(View.GONE);
    _twoButtonView.setVisibility(View.VISIBLE);
    Button yesButton = (Button) generalAlertdialog.findViewById(R.id.btnOk);
    yesButton.setText((String) getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT));
    yesButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v)
        {
            // The file name is looked up from the list at the moment Yes is pressed, using the
            // position captured by the long press.
            alertdailog.cancel();

            //delete file from the folder

            String FileName=lv.getItemAtPosition(position).toString();

            String filePath=CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH+FileName;
            File file = new File(filePath);
            // The boolean result of delete is ignored; the directory is simply re-read afterwards,
            // so the list shows whatever is actually left.
            file.delete();

            // After a reload the list is reversed again, the same way onCreate does it, so row
            // order stays consistent with the first display.
            CSSavedDocuments.FilesInFolder = GetFiles(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH);
            if (FilesInFolder != null) {
                if (!FilesInFolder.isEmpty()){
                    adapterlist = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, FilesInFolder) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent)
                        {
                            View view = super.getView(position, convertView, parent);

                            TextView text = (TextView) view.findViewById(android.R.id.text1);
                            TextView text1 = (TextView) view.findViewById(android.R.id.text2);

                            text.setText(FilesInFolder.get(position));

                            File file = new File(CSAppStrings.CSPRINTIJINNI_APP_SAVED_FILE_PATH+FilesInFolder.get(position));

                            text1.setText(getStringSizeLengthFile(file.length()));

                            return view;
                        }
                    };
                    Collections.reverse(FilesInFolder);

                    adapterlist.notifyDataSetChanged();
                    lv.setAdapter(adapterlist);

                }
            }
                else
            {
                // A null reload means the last file was just deleted, so the list is cleared and the
                // screen shows the "no files" text without the search box, as onCreate does.
                lv.setAdapter(null);
                adapterlist = null;
                findViewById(R.id.TextView1).setVisibility(View.VISIBLE);
                inputSearch.setVisibility(View.GONE);
            }
        }
    });

    Button noButton = (Button) generalAlertdialog.findViewById(R.id.btnNo);
    noButton.setText((String) getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT));
    noButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // Cancelling only closes the dialog; the file and the list are left unchanged.
            alertdailog.cancel();
        }
    });

    //message shown in the dialog

    TextView messageView = (TextView) generalAlertdialog
            .findViewById(R.id.textview1);

    // The message is the delete label followed by a space and the file name passed in from the
    // long press.
    messageView.setText((String) getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_DELETE_MENU_LABEL) + " "+filename);
    alertdailog.show();

}

/**
 * Returns names only, including names of subdirectories. The order is whatever File.listFiles
 * gives.
 */
public static ArrayList<String> GetFiles(String DirectoryPath) {
	  ArrayList<String> MyFiles = new ArrayList<String>();
	    File f = new File(DirectoryPath);

		    // mkdirs creates the directory if it is missing, so a first run lists an empty folder
		    // instead of failing.
		    f.mkdirs();
		    File[] files = f.listFiles();
		    // listFiles returns null for a path it cannot read as a directory; that case and an
		    // empty directory both give null to the caller.
		    if (files == null || files.length == 0)
		        return null;
		    else {

		        for (int i=0; i< files.length; i++)
		            {	MyFiles.add(files[i].getName());}

		    }


		    return MyFiles;
	}
}
