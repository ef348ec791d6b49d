/*
 * Adapts a list of printers for the printers screen, one row per printer with its name and IP
 * address. getView reuses or inflates printerlist_adapterview_screen and colours the two texts
 * from the printer's type. It shows a white or transparent checkmark for the default printer and
 * paints the row blue when the printer is selected. Every styled property is set in both branches
 * on each call, so a recycled row carries nothing over from the printer it showed before.
 */
package com.pi.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pi.app.print.R;
import com.pi.core.CSPrinterInfo;

import java.util.List;

/**
 * 
 * 
 * A printer list adapter, used to display printer names in printers screen.
 * 
 *
 */

public class CSPrinterDisplayAdapter extends BaseAdapter 
{
	List<CSPrinterInfo> printerDisplayList;
	
	public CSPrinterDisplayAdapter(List<CSPrinterInfo> pdl)
	{
		super();
		this.printerDisplayList = pdl;
	}
	@Override
	public int getCount()
	{
		return printerDisplayList.size();
	}

	/**
	 * Returns the printer itself, typed as CSPrinterInfo rather than Object, so callers need no
	 * cast.
	 */
	@Override
	public CSPrinterInfo getItem(int position)
	{
		
		return printerDisplayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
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
			vi = inflater.inflate(R.layout.printerlist_adapterview_screen,null);
		}
		
		TextView printerName = (TextView) vi.findViewById(R.id.printername);
		TextView printerIP  = (TextView) vi.findViewById(R.id.printerip);
		ImageView defaultPrinterImg  = (ImageView) vi.findViewById(R.id.checkview);
		CSPrinterInfo printerInfo = printerDisplayList.get(position);
		
		printerName.setText(printerInfo.getName());
		printerIP.setText(printerInfo.getIP());
		
		int printerType = printerInfo.getType();
		
		
		// Type -1 gives opaque red, 0 gives yellow, and any other value gives opaque green,
		// applied to both the name and the IP text.
		if(printerType == -1)
		{
			printerName.setTextColor(0xffff0000);
    		printerIP.setTextColor(0xffff0000);
		}
		else if(printerType == 0)
		{
			int yellow = Color.rgb(255, 255, 0);
    		printerName.setTextColor(yellow);
    		printerIP.setTextColor(yellow);
		}
		else
		{
			printerName.setTextColor(0xff00ff00);
    		printerIP.setTextColor(0xff00ff00);
		}
		
		if(printerInfo.getIsDefault())
		{
			defaultPrinterImg.setImageResource(R.drawable.ic_checkmark_white);
		}
		else
		{
			defaultPrinterImg.setImageResource(R.drawable.ic_transparent_checkmark);
		}
		
		if(printerInfo.getIsSelected())
			 vi.setBackgroundColor(Color.rgb(2, 107, 234));
		else 
			vi.setBackgroundColor(0);

		return vi;
	}

}
