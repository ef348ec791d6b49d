/*
 * Shows the shopping cart. Cart items come from CartManager as two lists, with and without an
 * ASIN, and both go to one adapter. The continue button starts a worker thread that gets a search
 * URL and a deleted-items array from CartManager, opens the URL, and sends the array to the server
 * on another thread. When the worker finds the cart empty it finishes the activity. onResume and
 * every regained window focus call refreshCart, which rebuilds the lists, the adapter and the
 * badge. A scroll listener sizes the list to whole rows and, once, sets the button's margins.
 */
package com.pi.app.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pi.app.cart.AmazonSearchReturnModel;
import com.pi.app.cart.CartManager;
import com.pi.app.cart.CartModel;
import com.pi.app.cart.GetServerData;
import com.pi.core.CSMediator;
import com.pi.widget.CSPrinterSuppliesCartAdopter;

import java.util.ArrayList;
import java.util.List;

public class CSPrinterSuppliesCartView extends Activity {

	private static int CART_RETURN = 100;
	private CartManager cartManager;
	/**
	 * Both lists are replaced by onCreate, refreshCart and the purchase thread.
	 */
	private List<CartModel> withASINPrinterList = new ArrayList<CartModel> ();
	private List<CartModel> withOutASINPrinterList = new ArrayList<CartModel> ();
	private RecyclerView recyclerView;
	private TextView cartItemCount;
	private CSPrinterSuppliesCartAdopter displayAdapter;
	
	int lastVisible;
	int totalItemCount;
	int Fullheight;
	int fullWidth;
	int headerHeight;
	int footerHeight;
	float px; 
	int recycleViewHeight;
	Boolean fixedHeight = false;
	/**
	 * Static, so onDestroy clears it only when it still belongs to this activity.
	 */
	public static Button continueShopping ;
	
	
	 private int ItemCount= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pi_printer_supplies_cart_view);
		
		Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
		t4.setScreenName("Shopping Cart");
		t4.send(new HitBuilders.ScreenViewBuilder().build());
		
		
		cartManager = new CartManager(this);
		
		withASINPrinterList = cartManager.getCartItemsListWithASIN();
		withOutASINPrinterList = cartManager.getCartItemsListWithoutASIN();	
		
		
		recyclerView = (RecyclerView) findViewById(R.id.printerlistview);		
		// The adapter gets both lists and this activity as its context.
		displayAdapter = new CSPrinterSuppliesCartAdopter(withASINPrinterList,withOutASINPrinterList, CSPrinterSuppliesCartView.this);
		
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(displayAdapter);
		
		
		
		cartItemCount = (TextView) findViewById(R.id.cartItemCount);
		ItemCount = getCartItemCount();
		cartItemCount.setText(Integer.toString(ItemCount));
		
		
		
		// Only registers a scroll listener; sizing waits for the first scroll.
		setRecycleViewHeight();
		
		
		continueShopping = (Button) findViewById(R.id.continueShopping);	
		
		
		// The button is enabled when at least one of the two lists has an item.
		if (withASINPrinterList.size() == 0 && withOutASINPrinterList.size() == 0) {
			continueShopping.setEnabled(false);
		}else{
			continueShopping.setEnabled(true);
		}

		
		
		
		
		continueShopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Tracker t4 = ((CSAnalyticsCall) getApplication()).getTracker(CSAnalyticsCall.TrackerName.APP_TRACKER);
				t4.setScreenName("AmazonLaunchedButton");
				t4.send(new HitBuilders.ScreenViewBuilder().build());
				
				// Shown while the worker thread fetches the URL; the user can cancel it.
				final ProgressDialog _progressDialog = new ProgressDialog(CSPrinterSuppliesCartView.this);
				_progressDialog.setTitle((String) getText(R.string.CS_STRING_PRINTJINNI_TITLE));
				_progressDialog.setMessage((String) getText(R.string.CS_STRING_CONNECTING_TO_AMAZON));
				_progressDialog.setCancelable(true);
				_progressDialog.show();
				
				
				// CartManager's URL call and the browser launch run on a new thread; any exception
				// is only printed.
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							AmazonSearchReturnModel amazonSearchReturnModel = cartManager.getAmazonURLByDeletingCartArray(getApplicationContext());
							Uri uri = Uri.parse(amazonSearchReturnModel.getSearchURL());

							Intent goToWeb = new Intent(Intent.ACTION_VIEW, uri);
							goToWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(goToWeb);
							// The dialog is dismissed after the browser is started.
							_progressDialog.dismiss();
							// The deleted items are sent on yet another thread, so this one does
							// not wait for the server.
							sendCartItemsDetailsToServer(amazonSearchReturnModel.getDeletedCartArray());
							
							// The lists are re-read after the purchase; if both are empty the cart
							// screen closes.
							withASINPrinterList = cartManager.getCartItemsListWithASIN();
							withOutASINPrinterList = cartManager.getCartItemsListWithoutASIN();
							if (withASINPrinterList.size() == 0 && withOutASINPrinterList.size() == 0) {
									finish();
							}
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Runs before the thread starts, so the badge shows the count from before the
				// purchase call.
				cartItemCount.setText(Integer.toString(getCartItemCount()));
				t.start();

			}
		});
		
		
		
	
		
		
	}
	@Override
	protected void onResume() {
        
        super.onResume();
		
		refreshCart();
    }
	
	private void refreshCart(){
		// A fresh CartManager replaces the field on every refresh.
		cartManager = new CartManager(this);
		
		withASINPrinterList = cartManager.getCartItemsListWithASIN();
		withOutASINPrinterList = cartManager.getCartItemsListWithoutASIN();	
		
		
		
		// A new adapter is set instead of updating the old one, so the list always matches the
		// re-read data.
		displayAdapter = new CSPrinterSuppliesCartAdopter(withASINPrinterList,withOutASINPrinterList, CSPrinterSuppliesCartView.this);
		recyclerView.setAdapter(displayAdapter);
		
		ItemCount = getCartItemCount();
		
		// The badge is hidden when the cart is empty.
		if (ItemCount>0) {
			cartItemCount.setVisibility(View.VISIBLE);
			cartItemCount.setText(Integer.toString(ItemCount));
		}else{
			cartItemCount.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshing on focus gain also covers returning from the browser without a new resume.
        if(hasFocus){
        	refreshCart();
        }
	}
	
	/**
	 * Once the list is scrolled, sizes the list to a whole number of rows
	 * and centres the continue button in the space left below it.
	 */
	private  void setRecycleViewHeight() {
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
	        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = LinearLayoutManager
	                        .class.cast(recyclerView.getLayoutManager());
	                totalItemCount = layoutManager.getItemCount();
	                lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
	                final LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
	         		ViewTreeObserver vo2 = title_bar.getViewTreeObserver();
	        		vo2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        			@Override
	        			public void onGlobalLayout() {
	        				title_bar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        				headerHeight = title_bar.getMeasuredHeight();
	        				final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
	        				footerHeight = relativeLayout2.getHeight();
	        				DisplayMetrics displayMetrics = new DisplayMetrics();
	        		        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        		        px = (float)(20 * (displayMetrics.densityDpi / 160f));
	        		        Fullheight = displayMetrics.heightPixels;
	        		        fullWidth = displayMetrics.widthPixels;
	        		        // The cart rows use their own preference key, also 161 when absent.
	        		        int SuppliesAdopterHeight = CSMediator.getSharedPreferences().getInt("SuppliesAdopterCartHeight", 161);
	        		        // Same arithmetic as the shop screen, e.g. 1510 of free space with
	        		        // 161-pixel rows gives 1449.
	        		        recycleViewHeight = (int) (Fullheight - headerHeight - footerHeight - px - ((Fullheight - headerHeight - footerHeight - px) % SuppliesAdopterHeight));	        			    			       
	       		        	RelativeLayout.LayoutParams layoutparams= (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
	       		        	layoutparams.height= recycleViewHeight;
	       		        	lastVisible = (int) (recycleViewHeight / SuppliesAdopterHeight);	       		        		
	       		        	if (fixedHeight == false && totalItemCount > 0) {
	       		        		fixedHeight = true;
	       		        		if (totalItemCount >= lastVisible) {
	       		        			int topMargin = (int) ((Fullheight - headerHeight -recycleViewHeight- footerHeight-px)/2);
	       		        			RelativeLayout.LayoutParams layoutparamsBottom = (RelativeLayout.LayoutParams)continueShopping.getLayoutParams();
	       		        			layoutparamsBottom.topMargin = topMargin;
	       		        			layoutparamsBottom.bottomMargin = topMargin + 20 ;		        		
	       		        			continueShopping.setLayoutParams(layoutparamsBottom);
	       		        		}
	       		        	}
	        			}
	                 		});
				}
		});
	}
	/**
	 * The server call runs on its own thread; any exception is only printed.
	 */
	private void sendCartItemsDetailsToServer(final ArrayList<CartModel> deletedCartArray) {
		
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					GetServerData.sendCartItemsDetails(deletedCartArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	/**
	 * Unlike the shop screen's version, this only returns the count and changes no views.
	 */
	private int getCartItemCount()
	{
		CartManager cartManager= new CartManager(this);
		int count= cartManager.getCountOfCartItems();
		
		return count;
		
	}
	@Override
	protected void onDestroy() {
		// Clears the static button only if it is this activity's, so a newer instance keeps its
		// reference.
		if (continueShopping != null && continueShopping.getContext() == this) {
			continueShopping = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// A matching result code reaches this empty branch, so nothing is done with the result.
		if(requestCode == CART_RETURN)
		{

		}
		
		
	}


}
