/*
 * Lists the subscriptions supplied by the subscriptions manager, lets the user pick one, and opens
 * the in-app purchase screen from the subscribe button. A tap records the chosen entry in the
 * manager. setScreenState then enables the button only when the manager holds a selection, and
 * shows the message only when the list is empty. While the screen is in the foreground, a receiver
 * listens for SUBSCRIPTION_UPDATE broadcasts and repeats the same refresh, so the list and
 * controls follow changes made elsewhere.
 */
package com.pi.app.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pi.app.print.R;
import com.pi.content.CSIntent;
import com.pi.core.CSMediator;
import com.pi.core.CSSubscriptionInfo;
import com.pi.core.CSSubscriptionsManager;
import com.pi.widget.CSSubscriptionDisplayAdapter;

import java.util.Vector;

public class CSSubscriptionScreen extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {
	
	private CSMediator _mediator;
	private CSSubscriptionsManager _subscriptionsManager;
	/**
	 * This list is passed to the adapter and also indexed by click position, so both must keep the
	 * same order.
	 */
	Vector<CSSubscriptionInfo> _subscriptionsDisplayList;
	private CSSubscriptionsDataUpdateReceiver subscriptionsDataUpdateReceiver;

	private CSSubscriptionDisplayAdapter _subscriptionListAdapter;
	TextView txtDate;
	private TextView subscriptionMessage;
	private	Button subscribeButton;
	ListView list_view;
	String selected_item;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriptions_screen);
		setTitle(R.string.CS_STRING_BUY_SERVICES_SCREEN_TITLE);
		
		 subscribeButton = (Button)findViewById(R.id.subscribe_btn);
		 subscribeButton.setOnClickListener(this);
		 
		 subscriptionMessage = (TextView)findViewById(R.id.txt_subscription_msg);

		_mediator = CSMediator.getInstance(this);
		_subscriptionsManager = _mediator.getSubscriptionsManager(this);
		_subscriptionsDisplayList = _subscriptionsManager.getSubscriptionDisplayList();
		
		setSubscriptionsAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so updates arrive only
		// while the screen is visible. A fresh receiver is made each time to pair with that
		// unregister.
		subscriptionsDataUpdateReceiver = new CSSubscriptionsDataUpdateReceiver();
		registerReceiver(subscriptionsDataUpdateReceiver, new IntentFilter(CSIntent.SUBSCRIPTION_UPDATE));
	}

	@Override
	public void onPause() {
        unregisterReceiver(subscriptionsDataUpdateReceiver);
        super.onPause();

	}
	
	private void setSubscriptionsAdapter(){
		list_view = (ListView)findViewById(R.id.subscriptions_list);

		
		_subscriptionListAdapter = new CSSubscriptionDisplayAdapter(_subscriptionsDisplayList);
		
		list_view.setAdapter(_subscriptionListAdapter);
		list_view.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,  int position,  long id) {
		if(view != null) {
			// The position comes from the adapter built on this same list, so it indexes the
			// tapped entry. A click with a null view is ignored.
			selected_item = _subscriptionsDisplayList.get(position).getServiceName().toString();
			CSSubscriptionInfo subsInfo = _subscriptionsDisplayList.get(position);
			_subscriptionsManager.setSelectedSubscription(subsInfo);
			// Redraws the rows after the selection changes.
			_subscriptionListAdapter.notifyDataSetChanged();
			setScreenState();
		}
	}
	

	/**
	 * Required by OnItemSelectedListener; selection is handled through item clicks instead.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.subscribe_btn) {
			Intent buyIntent = new Intent(CSSubscriptionScreen.this, CSInAppPurchaseProductScreen.class);
			startActivity(buyIntent);
		}
	}



	private class CSSubscriptionsDataUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter only admits this one.
			if(intent.getAction().equals(CSIntent.SUBSCRIPTION_UPDATE)) {
				_subscriptionListAdapter.notifyDataSetChanged();
				setScreenState();
			}			
		}
	}
	
	/**
	 * Not called from onCreate, so until the first click or broadcast the message and button keep
	 * their layout defaults.
	 */
	private void setScreenState() {
		if(_subscriptionsDisplayList.isEmpty()) {
			subscriptionMessage.setVisibility(View.VISIBLE);
		} else {
			subscriptionMessage.setVisibility(View.GONE);
		}
		
		if(_subscriptionsManager.getSelectedSubscription() == null) {
			subscribeButton.setEnabled(false);
		} else {
			subscribeButton.setEnabled(true);
		}
	}
}
