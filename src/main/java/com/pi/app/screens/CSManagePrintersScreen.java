/*
 * Lets the user pick a printer from the list held by CSPrinterDisplayListManager, then passes the
 * chosen printer and the incoming mimeType to CSPrintSettingsScreen. onCreate copies the manager's
 * list into localPrinterDisplayList, which backs the list adapter. Item clicks, onResume and
 * discovery update broadcasts refresh that copy through synchornizeLocalPrinterDisplayList and
 * then call notifyDataSetChanged. Discovery runs in CSDiscoveryService, which is started only when
 * the manager reports none in progress, and it reports back through broadcasts that the inner
 * receiver handles between onResume and onPause. An options menu and a dialog let the user add a
 * printer by IP, probe it, and delete the selected printer or make it the default.
 */
package com.pi.app.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.common.CSUIUtils;
import com.pi.app.print.CSAnalyticsCall;
import com.pi.app.print.CSPrintSettingsScreen;
import com.pi.app.print.R;
import com.pi.core.CSMediator;
import com.pi.core.CSPrinterDisplayListManager;
import com.pi.core.CSPrinterInfo;
import com.pi.sdk.discovery.CSDiscoverDevice;
import com.pi.sdk.discovery.CSDiscoveryService;
import com.pi.sdk.discovery.CSDiscoveryStatus;
import com.pi.sdk.discovery.CSPrinterDetails;
import com.pi.sdk.print.renderer.epsonsdk.CSEpsonNativeWrapper;
import com.pi.widget.CSPrinterDisplayAdapter;

import java.util.ArrayList;

public class CSManagePrintersScreen extends Activity implements AdapterView.OnItemClickListener,
																AdapterView.OnItemSelectedListener,
																View.OnClickListener{
	private CSMediator mediator;
	/**
	 * Holds the printer list, the selection and the discovery state; localPrinterDisplayList is
	 * only a copy of that list.
	 */
	private CSPrinterDisplayListManager printerDisplayListManager;
	private final int ERROR_COLOR_CODE = Color.parseColor("#E87400");
	private ListView _printerslistView;
	private ImageButton _printButton;
	private CSPrinterDisplayAdapter _csPrinterDisplayAdapter;
	/**
	 * The adapter holds this list by reference, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<CSPrinterInfo> localPrinterDisplayList;
	private CSDiscoveryDataUpdateReceiver discoveryDataUpdateReceiver;
	/**
	 * Menu item ids. Each item is added in a group with the same number, and onPrepareOptionsMenu
	 * enables or disables the groups by the literal numbers 1 and 3.
	 */
	private final int SET_DEFAULT_MENU_ITEM = 1;
	private final int ADD_MENU_ITEM = 2;
	private final int DELETE_MENU_ITEM = 3;
	/**
	 * Set once the add-printer dialog has been built; onSaveInstanceState saves the dialog only
	 * while it is showing.
	 */
	private AlertDialog addPrinterAlertDialog = null;
	private String mimeType = "";
	private String fileSource = "";
	/**
	 * Makes onResume start an automatic discovery at most once per activity instance, when the
	 * list is empty and no discovery is running.
	 */
	private Boolean Discovered_once = false;
	/**
	 * Printer built or probed in the add-printer dialog and shared by its listeners; when it is
	 * set, OK adds it without reading the fields again.
	 */
	CSPrinterInfo addedPrinterInfo = null;
	private SwipeRefreshLayout pullToRefresh;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.printerlist_view_screen);

        // Runs before the print button and the list view are looked up, so a saved add-printer
        // dialog is rebuilt at the very start of onCreate.
        restoreState(savedInstanceState);
        Tracker t = ( (CSAnalyticsCall) this.getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
        t.setScreenName("Pi Printer Discovery Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        
        // The launching intent must carry extras. mimeType is forwarded unchanged to the print
        // settings screen, and fileSource decides what Back does.
        Bundle bundle = getIntent().getExtras();
        mimeType = bundle.getString("mimeType");
        if(bundle.containsKey("fileSource"))
        {
        	fileSource = bundle.getString("fileSource");
        }
        
        _printButton = (ImageButton)findViewById(R.id.printbtn);
        _printButton.setOnClickListener(this);
        // Stays disabled until a printer is selected; synchornizeLocalPrinterDisplayList turns it
        // on whenever the manager holds a selection.
        _printButton.setEnabled(false);
                
        _printerslistView = (ListView)findViewById(R.id.printerlistview);
        pullToRefresh = (SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
        pullToRefresh.setDistanceToTriggerSync(100);
        
        // A pull gesture only asks for a new discovery; the spinner is stopped later by the
        // discovery broadcasts.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
			@Override
			public void onRefresh() {
				refreshContent();
			}
	    });
        
        mediator = CSMediator.getInstance(this);
        printerDisplayListManager = mediator.getPrinterDisplayListManager(this);
        localPrinterDisplayList = new ArrayList<CSPrinterInfo>();
        
        // Must run after _printButton is assigned, because it toggles the button, and before the
        // adapter is created around the list.
        synchornizeLocalPrinterDisplayList();
                        
        _csPrinterDisplayAdapter = new CSPrinterDisplayAdapter(localPrinterDisplayList);
        
        _printerslistView.setAdapter(_csPrinterDisplayAdapter);
        _printerslistView.setOnItemClickListener(this);
        _printerslistView.setOnItemSelectedListener(this);
        		
    }
    
    private void refreshContent() {
    	this.startPrinterDiscovery();
    }
    
    /**
     * Refills the shared list in place: calling removeAll with the list itself empties it, and the
     * manager's current entries are then appended. The print button follows the selection: an
     * index below 0 disables it, and 0 or more enables it.
     */
    private void synchornizeLocalPrinterDisplayList(){
    	localPrinterDisplayList.removeAll(localPrinterDisplayList);
    	
    	localPrinterDisplayList.addAll(printerDisplayListManager.getPrinterDisplayList());
        
        if (printerDisplayListManager.getSelectedIndex() >= 0){
        	_printButton.setEnabled(true);
        }
        else{
        	_printButton.setEnabled(false);
        }
    }

    /**
     * Saves the current title. Only while the add-printer dialog is on screen, it also saves the
     * dialog's own state and any probed printer, which restoreState reads back in onCreate.
     */
    @Override 
	protected void onSaveInstanceState(Bundle savedInstanceState){
                      
     super.onSaveInstanceState(savedInstanceState);
     // Save the title, so we still have it if the activity
     // needs to be killed while paused.   
     savedInstanceState.putString("title", getTitle().toString());
     if (addPrinterAlertDialog != null && addPrinterAlertDialog.isShowing())
     {
    	 if (addedPrinterInfo != null)
    		 savedInstanceState.putSerializable("addedPrinterInfo", addedPrinterInfo);
    	 
    	 savedInstanceState.putBoolean("isAddPrinterDialogShowing", true);
    	 Bundle bundle = addPrinterAlertDialog.onSaveInstanceState();
    	 savedInstanceState.putBundle("addPrinterDialogBundle", bundle);
     }
	}
    
    /**
     * Without saved state the title comes from the manage printers string; otherwise the saved
     * title is used, so a discovering or no-printer title survives recreation until something else
     * changes it.
     */
    private void restoreState(Bundle savedInstanceState) {
		
    	CharSequence title = getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_TITLE);
    	
    	if(savedInstanceState != null)
    		title = savedInstanceState.getString("title");
    	    	
    	setTitle(title);
    	
    	if (savedInstanceState != null && savedInstanceState.getBoolean("isAddPrinterDialogShowing"))
    	{
    		Bundle bundle = savedInstanceState.getBundle("addPrinterDialogBundle");
    		showAddPrinterDialog(bundle);
    	}
    	
    	// Read after showAddPrinterDialog because that method resets addedPrinterInfo to null; in
    	// the other order the probed printer would be lost.
    	if (savedInstanceState != null && savedInstanceState.getSerializable("addedPrinterInfo") != null)
    	{
    		addedPrinterInfo = (CSPrinterInfo)savedInstanceState.getSerializable("addedPrinterInfo");
    	}
    	
    }
         
  @Override
  public void onResume(){
      super.onResume();
      // The receiver is created once and reused across pause and resume cycles.
      if(discoveryDataUpdateReceiver == null)
          discoveryDataUpdateReceiver = new CSDiscoveryDataUpdateReceiver();
          
      synchornizeLocalPrinterDisplayList();
           
      // With an empty list, the title shows whether discovery is running. If it is not, the first
      // empty resume starts a discovery, and later empty resumes only show the no-printer title.
      if(localPrinterDisplayList.size()==0){
    	  if(printerDisplayListManager.getDiscoveryInProgress()){
    		  setTitle(getText(R.string.CS_STRING_PRINTJINNI_DISCOVERING_PRINTERS_TEXT));
    	  }
    	  else{
			  setTitle(getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_NO_PRINTER_TEXT));
			  if(!Discovered_once){
				  Discovered_once = true;
				  this.startPrinterDiscovery();
			  }
    	  }
      }
            
      _csPrinterDisplayAdapter.notifyDataSetChanged();
      // Registered after the list has been synced and unregistered in onPause, so broadcasts sent
      // while paused are missed; the resync at the top of onResume picks up any changes made in
      // the meantime.
      IntentFilter intentFilter = new IntentFilter("DISCOVERY UPDATE");
      intentFilter.addAction("DISCOVERY START");
      intentFilter.addAction("DISCOVERY END");
      registerReceiver(discoveryDataUpdateReceiver, intentFilter);
  }
  
  @Override
  public void onPause(){          
      unregisterReceiver(discoveryDataUpdateReceiver);                
      super.onPause();
  }
      
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK from the settings screen is passed on to this screen's caller and this screen
        // closes. RESULT_CANCELED keeps the screen open and starts a discovery if none is running.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, intent);
            finish();
        }
        if(resultCode==Activity.RESULT_CANCELED){
           startPrinterDiscovery();        	
        }
	}
	
	public void onBackPressed(){
        // A fileSource of android_GCP, compared ignoring case, asks the user to confirm cancelling
        // the print; any other source, including the default empty one, simply finishes.
        if (fileSource.equalsIgnoreCase("android_GCP"))
            CSUIUtils.showCancelPrintConfirmDialog(this);
        else
            finish();  
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View selectedView, int position,
			long id) {
		Log.d("Discovery","OnItemClick:"+position);
        
        
        // position indexes localPrinterDisplayList, which is the adapter's own list, so the two
        // always agree.
        CSPrinterInfo printerInfo = (CSPrinterInfo)localPrinterDisplayList.get(position);
        
        // A printer of type -1 is not selected and a short not-supported toast is shown instead.
        // Any other type becomes the manager's selection, and the copy is resynced so the adapter
        // can show the new selection.
        if(printerInfo.getType()!= -1){
	        printerDisplayListManager.setSelected(printerInfo);	        	
	        synchornizeLocalPrinterDisplayList();
	        _csPrinterDisplayAdapter.notifyDataSetChanged();
	        _printButton.setEnabled(true);
	    }
	    else{
	        CharSequence message = getText(R.string.CS_STRING_PRINTJINNI_PRINTER_NOT_SUPPORTED);
	        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
	        toast.show();
	    }	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
			long id) {
		Log.d("Discovery","OnItemSelected:"+position);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
	    	case R.id.printbtn:
	    		// Sends the manager's selected printer and the mimeType to CSPrintSettingsScreen
	    		// with request code 102; the result comes back in onActivityResult.
	    		CSPrinterInfo csPrinterInfo = printerDisplayListManager.getSelected();
	    		Intent intent = new Intent(this, CSPrintSettingsScreen.class);
	    		intent.putExtra("CSPRINTERINFO", csPrinterInfo);
	    		intent.putExtra("mimeType", mimeType);
	    		this.startActivityForResult(intent, 102);
	    		break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	  // The menu is rebuilt each time it opens. Add is always enabled. Set-default and delete
	  // start disabled and are turned on according to the selected printer.
	  menu.clear();    
	  menu.add(1, SET_DEFAULT_MENU_ITEM, 0, (getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_SET_DEFAULT_MENU_LABEL))).setIcon(R.drawable.ic_menu_setdefault);
	  menu.add(2, ADD_MENU_ITEM, 0, (getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_ADD_MENU_LABEL))).setIcon(R.drawable.ic_menu_add);
	  menu.add(3, DELETE_MENU_ITEM, 0, (getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_DELETE_MENU_LABEL))).setIcon(R.drawable.ic_menu_delete);
	  menu.setGroupEnabled(1,false);
	  menu.setGroupEnabled(3,false);

	  // The manager's selected index is used on the local copy, so this depends on both lists
	  // having the same order. Any exception while reading the entry is swallowed and the menu is
	  // still shown.
	  int selectedIndex =  printerDisplayListManager.getSelectedIndex();
	  if(selectedIndex>=0){
		  try      
          {   
		    CSPrinterInfo csPrinterInfo = (CSPrinterInfo)localPrinterDisplayList.get(selectedIndex);          
	    	// Delete is allowed only for a manually added printer. Set-default is allowed only for
	    	// a printer whose type is not -1 and that is not already the default.
	    	if(csPrinterInfo.getIsManual()){
	    		menu.setGroupEnabled(3,true);
	    	}
	    	
	    	if((csPrinterInfo.getType() != -1) && !csPrinterInfo.getIsDefault()){
	    		menu.setGroupEnabled(1,true);
	    	}
          }
          catch(Exception ex){
        	   
          }
	  }
      return true;
	}
	
  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    switch (item.getItemId())
    {
    	case SET_DEFAULT_MENU_ITEM:
    		setAsDefaultSelectedPrinter();
    		break;
    	case ADD_MENU_ITEM:
    		showAddPrinterDialog(null);
    		break;
    	// Delete only shows a yes/no confirmation built by CSUIUtils.showDialog; nothing is
    	// removed in this branch.
    	case DELETE_MENU_ITEM:
    		CSUIUtils.showDialog(this, (String)getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_DELETE_PRINTER_CONFIRMATION_MESSAGE), (String)getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), null, (String)getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), false);
    		break; 
    	default:
    		break;
     }
     return true;
  }
  
  public void setAsDefaultSelectedPrinter(){
	  printerDisplayListManager.setAsDefaultSelectedPrinter(this);
  }
  
  /**
   * Removes the manager's selected printer and then saves the manually added printers, so the
   * saved set reflects the removal.
   */
  public void deleteSelectedPrinter(){
	  printerDisplayListManager.removeSelectedPrinter(this);
	  printerDisplayListManager.saveManuallyAddedPrinters(this);
  }
  
  /**
   * Builds a new dialog on each call and stores it in addPrinterAlertDialog, replacing any earlier
   * one. Validate probes the typed IP and may fill addedPrinterInfo. OK adds addedPrinterInfo if
   * it is set; otherwise it builds a type 0 manual printer from the fields. Editing the IP
   * discards a probe result, and editing the name renames it.
   */
  public void showAddPrinterDialog(Bundle savedInstanceState){

      LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View addprinterDialog = layoutInflater.inflate(R.layout.addprinter_dialog, null);
      addPrinterAlertDialog = new AlertDialog.Builder(this)
              .setTitle(getText(R.string.CS_STRING_ADD_PRINTER_DIALOG_TITLE))
              .setView(addprinterDialog)
              .create();

      final EditText printerNameEditField = (EditText)addprinterDialog.findViewById(R.id.txtprintername);
      final EditText printerIPEditField = (EditText)addprinterDialog.findViewById(R.id.txtprinterip);
      final TextView printerStatusTextView = (TextView)addprinterDialog.findViewById(R.id.txtprinterstatus);
      // Reset before any listener exists, so a new dialog never starts with an older probe result;
      // when restoring, restoreState sets it again afterwards.
      addedPrinterInfo = null;

      // Restores the text fields from the saved bundle. The text watchers are added later, so
      // restored text does not trigger them.
      if (savedInstanceState != null)
    	  addPrinterAlertDialog.onRestoreInstanceState(savedInstanceState);
      
      final Button okButton = (Button)addprinterDialog.findViewById(R.id.btnok);
      okButton.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
          	// A probed printer is added as it is, keeping the type that discovery reported; the
          	// fields are not checked again in this branch.
          	if (addedPrinterInfo != null)
          	{
          		printerDisplayListManager.addPrinter(CSManagePrintersScreen.this, addedPrinterInfo);
          		printerDisplayListManager.saveManuallyAddedPrinters(CSManagePrintersScreen.this);
          		addPrinterAlertDialog.dismiss();
          	}
          	else
          	{
	              String printerName = printerNameEditField.getText().toString();
	              String printerIP = printerIPEditField.getText().toString();                
	              boolean isValidIP = isValidIP(printerIP);
	              
	          	  // Both fields must be non-empty and the IP must pass isValidIP, and errors are
	          	  // shown inside the dialog. On success a manual printer of type 0 is added and
	          	  // saved, and the dialog closes.
	          	  if((printerName.equals("") ||(printerIPEditField.getText().toString()).equals(""))){
	          		printerStatusTextView.setText(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_EMPTY_FIELDS_ERROR_MESSAGE));
	          		printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
	          	  }
	          	  else if(!isValidIP){
	          		printerStatusTextView.setText(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_IVALID_IP_ERROR_MESSAGE));
	          		printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
	          	  }
	          	  else{
	          		addedPrinterInfo = new CSPrinterInfo();
	              	addedPrinterInfo.setName(printerName);
	        		addedPrinterInfo.setIP(printerIP);
	        		addedPrinterInfo.setType(0);
	        		addedPrinterInfo.setIsManual(true);  
	              	          		              	        		                
	                printerDisplayListManager.addPrinter(CSManagePrintersScreen.this, addedPrinterInfo);
	                printerDisplayListManager.saveManuallyAddedPrinters(CSManagePrintersScreen.this);
	                addPrinterAlertDialog.dismiss();
	          	  }
          	}
          }});
      
      Button validateButton = (Button)addprinterDialog.findViewById(R.id.btnValidate);
      validateButton.setOnClickListener(new View.OnClickListener(){
      	@Override
		public void onClick(View v) {
	      	String printerName = printerNameEditField.getText().toString();
	        String printerIP = printerIPEditField.getText().toString();                
	        boolean isValidIP = isValidIP(printerIP);
	       
	      	if((printerNameEditField.getText().toString().equals("") ||(printerIPEditField.getText().toString()).equals(""))){
	      		printerStatusTextView.setText(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_EMPTY_FIELDS_ERROR_MESSAGE));
	      		printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
	      	}
	      	else if(!isValidIP){
	      		printerStatusTextView.setText(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_IVALID_IP_ERROR_MESSAGE));
	      		printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
	      	}
	      	else{
        		CSDiscoveryStatus discoveryStatus = new CSDiscoveryStatus();
        		
        		// Probes only the typed address. CSDiscoverDevice runs on its own thread and fills
        		// discoveryStatus._csPrinterInfoVector, while this listener checks it once per
        		// second and stops at the first result. Only the first entry found is kept.
        		CSDiscoverDevice discoverPrinter = new CSDiscoverDevice(getApplicationContext(), printerIP, discoveryStatus);
        		
        		Thread discoveryThread = new Thread(discoverPrinter);
        		discoveryThread.start();
        		
        		// Wait up to three seconds for the printer to answer
        		for (int i =0; i < 3; i++)
        		{
        			try { Thread.sleep(1000); } catch(Exception e){}
        			if (discoveryStatus._csPrinterInfoVector.size() > 0) break;
        		}
        		
        		addedPrinterInfo = null;
        		if (discoveryStatus._csPrinterInfoVector.size() > 0)
        			addedPrinterInfo = discoveryStatus._csPrinterInfoVector.get(0);
        		
        		// The native library wrapper held in CSPrinterDetails is then released, marked
        		// uninitialized and dropped, so the next use has to initialize it again.
        		if (CSPrinterDetails._csEpsonNativeWrapper != null)
        		{
        			CSPrinterDetails._csEpsonNativeWrapper.unInitializeEPSONLibraryWrapper();
        			CSEpsonNativeWrapper.isInitializedLibrary = false;
        			CSPrinterDetails._csEpsonNativeWrapper = null;
        		}
        		
        		if (addedPrinterInfo != null)
        		{
        			addedPrinterInfo.setName(printerName);
        			addedPrinterInfo.setIsManual(true);
			    	  
        			// A probed printer of type 0 or -1 counts as not supported: it is discarded
        			// and OK is disabled. Any other type shows the available message and enables
        			// OK, and OK then adds the probed printer.
        			if (addedPrinterInfo.getType() != 0 && addedPrinterInfo.getType() != -1)
        			{
        				String text = (String)(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_PRINTER_AVAILABLE_MESSAGE));
        				printerStatusTextView.setTextColor(Color.GREEN);
        				printerStatusTextView.setText(text);
        				okButton.setEnabled(true);        				
        			}
        			else
        			{
        				String text = (String)(getString(R.string.CS_STRING_ADD_PRINTER_DIALOG_PRINTER_NOT_SUPPORTED_MESSAGE));
        				printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
        				printerStatusTextView.setText(text);
        				addedPrinterInfo = null;
        				okButton.setEnabled(false);
        			}
        		}
        		else
        		{
        			// No answer: OK stays enabled, and with addedPrinterInfo null it builds a type
        			// 0 printer from the fields.
        			printerStatusTextView.setTextColor(ERROR_COLOR_CODE);
        			printerStatusTextView.setText(R.string.CS_STRING_ADD_PRINTER_DIALOG_PRINTER_NOT_AVAILABLE_MESSAGE);
        			okButton.setEnabled(true);
        		}
        	  }
		}});
      
      printerNameEditField.addTextChangedListener(new TextWatcher() {

		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		        
		    }

		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		      
		    	// Keeps a probed printer's name in step with the field, so OK adds it under the
		    	// latest name.
		    	if (addedPrinterInfo != null) 
		    		addedPrinterInfo.setName(printerNameEditField.getText().toString());
		    	
		    }
		});
      
      printerIPEditField.addTextChangedListener(new TextWatcher() {

		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		        
		    }

		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		      
		    	// Any IP edit makes a probe result stale, so the status is cleared and OK, if
		    	// enabled, builds a new printer from the fields.
		    	printerStatusTextView.setText("");
		    	addedPrinterInfo = null;
		    }
		});
      
      addPrinterAlertDialog.show();
  }
  
  public boolean isValidIP(String printerIP){
	  // The dot is escaped because String.split takes a regex, and the -1 limit keeps empty parts,
	  // so a trailing dot gives a fifth part.
	  String[] ipNodes = printerIP.split("\\.", -1);
	  
	  if (ipNodes.length != 4)
		  return false;
	  
	  boolean retVal = true;
	  
	  for(int index = 0; index < ipNodes.length; index++)
	  {
		  String ipNode = ipNodes[index];
		  int ipNodeVal;
		  try
		  {
			  ipNodeVal = Integer.parseInt(ipNode);
		  }
		  catch(NumberFormatException nfe)
		  {
			 return false;
		  }
		  
		  // Turning the parsed value back into text and comparing it with the part rejects forms
		  // that parseInt accepts, such as leading zeros, +1, or -0, which parses to 0.
		  String temp = ipNodeVal + "";
		  
		  if(!((ipNodeVal < 256) && (ipNodeVal >= 0)) || !ipNode.equals(temp))
		  {
			  retVal = false;
			  break;
		  }
	  }
	  
	  return retVal;
  }

  /**
   * Starts CSDiscoveryService only when the manager reports no discovery running, so a pull or
   * resume during a run starts nothing new.
   */
  private void startPrinterDiscovery(){
  	if(!printerDisplayListManager.getDiscoveryInProgress()) {
          Intent intent = new Intent(this, CSDiscoveryService.class);
          startService(intent);
      }		
  }
  
  private class CSDiscoveryDataUpdateReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
          // Update resyncs the list and sets the title from it. If printers are present, the
          // refresh spinner stops. If the list is empty, the spinner keeps running while discovery
          // is in progress, and once discovery has stopped the no-printer title is shown.
          if (intent.getAction().equals("DISCOVERY UPDATE")) {
              Log.d("Discovery","Discovery Update!");
              synchornizeLocalPrinterDisplayList();
              if(localPrinterDisplayList.size()>0){
            	pullToRefresh.setRefreshing(false);  
          		setTitle(context.getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_TITLE));
              }
          	  else{
          	  	if(printerDisplayListManager.getDiscoveryInProgress()){
            		setTitle(context.getText(R.string.CS_STRING_PRINTJINNI_DISCOVERING_PRINTERS_TEXT));
          		 }
          	     else{        		
          	     	pullToRefresh.setRefreshing(false);  
            		 	setTitle(context.getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_NO_PRINTER_TEXT));        		
                 }
      	  	  } 
              _csPrinterDisplayAdapter.notifyDataSetChanged();

          }
          if (intent.getAction().equals("DISCOVERY START")) {
              Log.d("Discovery","Discovery Start!");
              setTitle(context.getText(R.string.CS_STRING_PRINTJINNI_DISCOVERING_PRINTERS_TEXT));               
          }
          // End always stops the spinner and chooses the title from the list size without
          // resyncing, so it reflects the list as of the last update.
          if (intent.getAction().equals("DISCOVERY END")) {
        	  pullToRefresh.setRefreshing(false);  
              Log.d("Discovery","Discovery End!");
              if(localPrinterDisplayList.size()>0){
              	setTitle(context.getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_TITLE));
              }
            	else{        		 
              		setTitle(context.getText(R.string.CS_STRING_MANAGE_PRINTERS_SCREEN_NO_PRINTER_TEXT));        		
              }                
          }

      }
  }
}
