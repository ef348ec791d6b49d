/*
 * Adapts a Vector of in-app purchase products for a list view, one row per product showing its
 * duration and price. getView reuses a recycled row or inflates gcp_validitylist_item. It then
 * turns the product's day count into years and days and paints the row blue when the product is
 * flagged as selected. The Vector is kept by reference, so the adapter shows whatever the caller's
 * Vector holds at each call to getCount or getView.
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
import com.pi.core.CSInAppPurchaseProductInfo;

import java.util.Vector;

/**
 * 
 * 
 * An in-app purchase product list adapter
 * 
 *
 */

public class CSInAppPurchaseProductInfoDisplayAdapter extends BaseAdapter 
{
	Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductsDisplayList;
	
	public CSInAppPurchaseProductInfoDisplayAdapter(Vector<CSInAppPurchaseProductInfo> pdl)
	{
		super();
		
		this.inAppPurchaseProductsDisplayList = pdl;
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
		
		TextView day = (TextView) vi.findViewById(R.id.service_name);
		TextView price = (TextView) vi.findViewById(R.id.service_validity);
		
		String days = inAppPurchaseProductsDisplayList.get(position).getDays();
		
		String daysDisplayString = days + " " + parent.getContext().getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_DAYS_TEXT);
		day.setText(daysDisplayString);
		
		// getDays must hold a plain integer string, or parseInt throws NumberFormatException.
		int daysInt = Integer.parseInt(days);
		daysDisplayString = "";;
		
		// Splits the count into whole 365-day years and leftover days. For example, 400 gives 1
		// year and 35 days, shown as "1 <year text>, 35 <days text>", while 365 gives only "1
		// <year text>" with no comma. A count of zero or below leaves the text empty.
		if ( daysInt >= 365)
		{
			int remainder = daysInt % 365;
			int dividend = daysInt / 365;
			
			daysDisplayString +=  Integer.toString(dividend) +" "+parent.getContext().getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_YEAR_TEXT);
			
			if ( remainder > 0)
				daysDisplayString += ", " ;
				
			if ( remainder > 0)
			{
				daysDisplayString+= Integer.toString(remainder) + " " + parent.getContext().getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_DAYS_TEXT);
			}
		}
		else if ( daysInt > 0)
			daysDisplayString = Integer.toString(daysInt) + " " + parent.getContext().getText(R.string.CS_STRING_BUY_SERVICES_SCREEN_DAYS_TEXT);
		day.setText(daysDisplayString);
		
		
		String priceString = inAppPurchaseProductsDisplayList.get(position).getPrice();
		
		price.setText(priceString);
		
		CSInAppPurchaseProductInfo subsInfo = inAppPurchaseProductsDisplayList.get(position);
		
		// Selection is read from the product itself. Setting 0 makes the background transparent,
		// so a reused row does not keep another product's highlight.
		if(subsInfo.getIsSelected())
			 vi.setBackgroundColor(Color.rgb(2, 107, 234));
		else 
			vi.setBackgroundColor(0);
		
		return vi;
	}
	
	@Override
	public int getCount()
	{
		
		return inAppPurchaseProductsDisplayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		return inAppPurchaseProductsDisplayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}

}
