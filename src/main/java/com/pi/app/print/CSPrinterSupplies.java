/*
 * Shows the printer-supplies shop screen. onCreate takes the printer list from
 * PrinterTonerLevelsManager and reorders it with sortPrinterList so printers sharing the phone's
 * WiFi address prefix come first. It then gives the list to a RecyclerView adapter. Both the cart
 * image button and the buy button open the cart activity for a result. getCartItemCount reads the
 * cart count and also enables or disables both buttons, so it must run after they are looked up;
 * onResume repeats it. A scroll listener sizes the list to whole rows and, once, sets the buy
 * button's margins.
 */
package com.pi.app.print;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.cart.CartManager;
import com.pi.app.cart.PrinterTonerLevelsManager;
import com.pi.app.cart.PrinterTonerLevelsModel;
import com.pi.core.CSMediator;
import com.pi.widget.CSPrinterSuppliesAdopter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CSPrinterSupplies extends Activity {

	
	/**
	 * Holds the printer list; sortPrinterList also overwrites it with its input before returning
	 * the sorted copy.
	 */
	private ArrayList<PrinterTonerLevelsModel> printerList = new ArrayList<PrinterTonerLevelsModel>(); 
	/**
	 * Request code passed to startActivityForResult by both buttons; onActivityResult compares
	 * against it.
	 */
	private static int CART_RETURN = 100;
	 private RecyclerView recyclerView;
	  /**
	   * Static, so onDestroy clears it only when it still belongs to the activity being destroyed.
	   */
	  public static Button btnBuy;
	  private TextView cartItemCount;
	  int lastVisible;
	  int recycleViewHeight;
	  /**
	   * Set on the first layout pass that sees at least one item, so the buy button's margins are
	   * adjusted only once.
	   */
	  Boolean fixedHeight = false;
	
	private CSPrinterSuppliesAdopter displayAdapter;
	private int ItemCount;
	private ImageButton cartButton;
	int totalItemCount;
	int Fullheight;
	int fullWidth;
	int headerHeight;
	int footerHeight;
	float px; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pi_printer_supplies_screen);
		
		Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t4.setScreenName("Shop Printer Supplies");
		t4.send(new HitBuilders.ScreenViewBuilder().build());
		
		
		
		cartButton = (ImageButton) findViewById(R.id.cart_button);
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				t4.setScreenName("BuyFromAmazonButton");
				t4.send(new HitBuilders.ScreenViewBuilder().build());
				Intent suppliesIntent = new Intent(getApplicationContext(), CSPrinterSuppliesCartView.class);
				startActivityForResult(suppliesIntent, CART_RETURN);
			}
		});
		
		
		
		
		
		// The constructed instance is not kept; the static getPrinterList is read right after it.
		new PrinterTonerLevelsManager(this);
		printerList= PrinterTonerLevelsManager.getPrinterList();
		
		 recyclerView = (RecyclerView) findViewById(R.id.printerlistview);
		 // Sorting happens before the adapter is built so the adapter receives the final order.
		 printerList = sortPrinterList(printerList);
		 displayAdapter = new CSPrinterSuppliesAdopter(printerList, CSPrinterSupplies.this);
		
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(displayAdapter);
		// Only registers a scroll listener; nothing is resized until the list first scrolls.
		setRecycleViewHeight();
		
		
		btnBuy = (Button) findViewById(R.id.Buy);
		btnBuy.setEnabled(true);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				// The hit and the activity launch run on a new thread; any exception is only
				// printed.
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
							t4.setScreenName("BuyFromAmazonButton");
							t4.send(new HitBuilders.ScreenViewBuilder().build());
							Intent cartContents = new Intent(getApplicationContext(),CSPrinterSuppliesCartView.class);
							startActivityForResult(cartContents, CART_RETURN);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				t.start();
			}
		});
		
		cartItemCount = (TextView) findViewById(R.id.cartItemCount);
		// getCartItemCount changes btnBuy, cartButton and the badge, so all three must already be
		// looked up here.
		ItemCount = getCartItemCount();
		cartItemCount.setText(Integer.toString(ItemCount));
		
		
		
	}

	/**
	 * Once the list is scrolled, sizes the list to a whole number of rows
	 * and centres the buy button in the space left below it.
	 */
	private  void setRecycleViewHeight() {
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = LinearLayoutManager
	                        .class.cast(recyclerView.getLayoutManager());
	                totalItemCount = layoutManager.getItemCount();
	                // This value is replaced below by the number of whole rows that fit.
	                lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
	                final LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
	         		ViewTreeObserver vo2 = title_bar.getViewTreeObserver();
	        		// Each scroll event adds a new layout listener; each one removes itself after
	        		// its first run.
	        		vo2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        			@Override
	        			public void onGlobalLayout() {
	        				title_bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        				headerHeight = title_bar.getMeasuredHeight();
	        				final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
	        				footerHeight = relativeLayout2.getHeight();
	        				DisplayMetrics displayMetrics = new DisplayMetrics();
	        		        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        		        // Twenty density-independent pixels in pixels, e.g. densityDpi 480
	        		        // gives 20 * 3 = 60.
	        		        px = (float)(20 * (displayMetrics.densityDpi / 160f));
	        		        Fullheight = displayMetrics.heightPixels;
	        		        fullWidth = displayMetrics.widthPixels;
	        		        // Row height comes from shared preferences, 161 when the key is
	        		        // absent.
	        		        int SuppliesAdopterHeight = CSMediator.getSharedPreferences().getInt("SuppliesAdopterHeight", 161);
	        		        // Space left after header, footer and margin, cut down to a whole
	        		        // number of rows: with height 1920, header 150, footer 200, px 60 the
	        		        // space is 1510, 1510 % 161 = 61, so the list gets 1449 (nine rows).
	        		        recycleViewHeight = (int) (Fullheight - headerHeight - footerHeight - px - ((Fullheight - headerHeight - footerHeight - px) % SuppliesAdopterHeight));	        			    			       
	       		        	RelativeLayout.LayoutParams layoutparams= (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
	       		        	// The new height is written into the list's existing layout params
	       		        	// object.
	       		        	layoutparams.height= recycleViewHeight;
	       		        	// Number of rows that fit, e.g. 1449 / 161 = 9.
	       		        	lastVisible = (int) (recycleViewHeight / SuppliesAdopterHeight);	       		        		
	       		        	if (fixedHeight == false && totalItemCount > 0) {
	       		        		fixedHeight = true;
	       		        		// Margins change only when the items fill at least the fitted row
	       		        		// count.
	       		        		if (totalItemCount >= lastVisible) {
	       		        			// Half of the leftover space, e.g. (1920 - 150 - 1449 - 200 -
	       		        			// 60) / 2 = 30; the bottom margin then gets 20 raw pixels
	       		        			// more, 50.
	       		        			int topMargin = (int) ((Fullheight - headerHeight -recycleViewHeight- footerHeight-px)/2);
	       		        			RelativeLayout.LayoutParams layoutparamsBottom = (RelativeLayout.LayoutParams)btnBuy.getLayoutParams();
	       		        			layoutparamsBottom.topMargin = topMargin;
	       		        			layoutparamsBottom.bottomMargin = topMargin + 20 ;		        		
	       		        			btnBuy.setLayoutParams(layoutparamsBottom);
	       		        		}
	       		        	}
	        			}
	                 		});
				}
			});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Sorts the printers: printers on the same subnet as the phone's WiFi address come first,
	 * the rest after them; each group is ordered by low toner count, highest first.
	 */
	
	private ArrayList<PrinterTonerLevelsModel> sortPrinterList(ArrayList<PrinterTonerLevelsModel> printerList) {
		
		// Replaces the field before sorting, so it briefly holds the unsorted input.
		this.printerList = printerList;
		
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo( );
	    // The address arrives as an int with the first octet in the lowest byte.
	    int wiipaddress = wifiInfo.getIpAddress();
	    String ipAddress = String.format("%d.%d.%d.%d", (wiipaddress & 0xff), ( wiipaddress >> 8 & 0xff), (wiipaddress >> 16 & 0xff), (wiipaddress >> 24 & 0xff));
	    Log.d("Discovery", ipAddress);
		
		String MobileIPAddress = ipAddress.substring(0,ipAddress.lastIndexOf(".") + 1);//192.168.0.
		ArrayList<PrinterTonerLevelsModel> sortedPrinterList = new ArrayList<PrinterTonerLevelsModel>();
		ArrayList<PrinterTonerLevelsModel> unsortedPrinterList = new ArrayList<PrinterTonerLevelsModel>();
		ArrayList<PrinterTonerLevelsModel> finalPrinterList = new ArrayList<PrinterTonerLevelsModel>();
		
		for (int i=0; i< printerList.size(); i++){
			// A substring match: any printer address containing the prefix goes in the first
			// group.
			if (printerList.get(i).getIPAddress().contains(MobileIPAddress)){
				sortedPrinterList.add(printerList.get(i));
			}else {
				unsortedPrinterList.add(printerList.get(i));
			}
		}
		
		
		// Both groups are sorted ascending by low toner count.
		Collections.sort(sortedPrinterList, new Comparator<PrinterTonerLevelsModel>() {
	        @Override
	        public int compare(PrinterTonerLevelsModel M1, PrinterTonerLevelsModel M2)
	        {
	            return M1.getLowTonerCount().compareTo(M2.getLowTonerCount());
	        }
	    });
		
		Collections.sort(unsortedPrinterList, new Comparator<PrinterTonerLevelsModel>() {
	        @Override
	        public int compare(PrinterTonerLevelsModel M1, PrinterTonerLevelsModel M2)
	        {
	            return M1.getLowTonerCount().compareTo(M2.getLowTonerCount());
	        }
	    });
		
		
		// Reversing makes each group descending; as the sort is stable, printers with equal counts
		// end up in reverse of their input order.
		Collections.reverse(sortedPrinterList);
		Collections.reverse(unsortedPrinterList);
		// Same-subnet printers are placed ahead of all others.
		finalPrinterList.addAll(sortedPrinterList);
		finalPrinterList.addAll(unsortedPrinterList);
		
		
		
		return finalPrinterList;
	}
	@Override
	protected void onResume() {
       
        super.onResume();
        
       refreshPrinterSuppliesView();
    }
	
	
	private void refreshPrinterSuppliesView()
	{
		// Re-read on every resume so the badge and buttons follow changes made in the cart screen.
		ItemCount = getCartItemCount();
		cartItemCount.setText(Integer.toString(ItemCount));
		
	}
	
	private int getCartItemCount()
	{
		// A new CartManager is built on each call.
		CartManager cartManager= new CartManager(this);
		int count= cartManager.getCountOfCartItems();
		// With items, the badge shows and both buttons are enabled with their enabled images.
		if ( count>0){
		
			cartItemCount.setVisibility(View.VISIBLE);

			btnBuy.setEnabled(true);
			btnBuy.setBackgroundResource(R.drawable.ic_buy_from_amazon_enabled);
			cartButton.setEnabled(true);
			cartButton.setImageResource(R.drawable.ic_cart_enabled);
			
		}
		else
		{
			
			// With an empty cart, the badge is hidden and both buttons are disabled with their
			// disabled images.
			cartItemCount.setVisibility(View.GONE);

			btnBuy.setEnabled(false);
			btnBuy.setBackgroundResource(R.drawable.ic_buy_from_amazon_disabled);
			cartButton.setEnabled(false);
			cartButton.setImageResource(R.drawable.ic_cart_disabled);
		}
		
		return count;
		
	}
	
	@Override
	protected void onDestroy() {
		// The static button is cleared only if it belongs to this activity, so a newer instance's
		// button stays set.
		if (btnBuy != null && btnBuy.getContext() == this) {
			btnBuy = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		if(requestCode == CART_RETURN)
		{

		}
		
		
	}

	
}
