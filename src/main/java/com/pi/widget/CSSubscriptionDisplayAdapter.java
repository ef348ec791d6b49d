/*
 * Adapts a Vector of subscriptions for a list view, using the same gcp_validitylist_item row
 * layout as the in-app purchase list. Each row shows the subscription's description and its expiry
 * date string as given. The row is painted blue when the subscription is flagged as selected, and
 * transparent otherwise so a recycled row drops an old highlight.
 */
package com.pi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pi.app.print.R;
import com.pi.core.CSSubscriptionInfo;

import java.util.Vector;

/**
 * 
 * 
 * A subscription list adapter
 * 
 *
 */

public class CSSubscriptionDisplayAdapter extends BaseAdapter 
{
	Vector<CSSubscriptionInfo> DisplayList;
	
	public CSSubscriptionDisplayAdapter(Vector<CSSubscriptionInfo> pdl)
	{
		super();
		
		this.DisplayList = pdl;
	}

	// This method is a override method of super class it provide
	// the each cell view of list
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if(vi == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.gcp_validitylist_item, null);
		}
		
		TextView serviceDescription = (TextView) vi.findViewById(R.id.service_name);
		TextView serviceExpiry = (TextView) vi.findViewById(R.id.service_validity);
		
		String ServiceName = DisplayList.get(position).getServiceDescription();
		
		serviceDescription.setText(ServiceName);
		
		// The expiry text is shown exactly as the subscription formats it; no date parsing happens
		// here.
		String expDate = DisplayList.get(position).getExpiryDisplayDate();
		
		serviceExpiry.setText(expDate);
		
		CSSubscriptionInfo subsInfo = DisplayList.get(position);
		
		if(subsInfo.getIsSelected())
			 vi.setBackgroundColor(Color.rgb(2, 107, 234));
		else 
			vi.setBackgroundColor(0);
		
		serviceExpiry.setText(expDate);
		
		return vi;
	}
	
	@Override
	public int getCount()
	{
		
		return DisplayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		return DisplayList.get(position);
	}

	/**
	 * Row ids are just positions, so a given id does not follow a subscription when the list
	 * changes.
	 */
	@Override
	public long getItemId(int position)
	{
		
		return position;
	}

}
