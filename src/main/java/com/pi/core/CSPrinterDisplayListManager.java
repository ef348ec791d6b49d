package com.pi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvevio.photoshare.utils.CSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Manages the CSPrinterInfo which need to be displayed on the UI.
 */
public class CSPrinterDisplayListManager
{
	/**
	 * The list is kept as six contiguous blocks in this order: manual supported, network
	 * supported, manual unknown, network unknown, manual unsupported, network unsupported. The six
	 * counters are the block lengths and must always match the list.
	 */
	private  static CSPrinterDisplayListManager printerDisplayListManager = null;
	private CSMediator mediator = null;
	private CSSharedStorageManager sharedStorageManager = null;
	private int networkSupportedPrintersSize = 0;
	private int networkUnsupportedPrintersSize = 0;
	private int networkUnknownPrintersSize = 0;
	private int manualSupportedPrintersSize = 0;
	private int manualUnsupportedPrintersSize = 0;
	private int manualUnknownPrintersSize = 0;
	/**
	 * -1 means nothing is selected. Any other value is an index into printerDisplayList.
	 */
	private int selectedIndex = -1;
	private CSPrinterInfo storedDefaultPrinter = null;
	private CSPrinterInfo displayListDefaultPrinter = null;
	private boolean defaultPrinterLoaded = false;
	private boolean discoveryInProgress = false;

	private ArrayList<CSPrinterInfo> printerDisplayList;	
	private static final Object LOCK = new Object();
	
	/**
	 * Private constructor.
	 * @param context 
	 */
	private CSPrinterDisplayListManager(Context context)
	{
		// Initialize the member variables
		printerDisplayList = new ArrayList<CSPrinterInfo>();
		
		// Keep reference to mediator
		mediator = CSMediator.getInstance(context);
		sharedStorageManager = mediator.getSharedStorageManager();
	}
	
	/**
	 * Get the required instance required to create the singleton object.
	 * @param context
	 * @return CSPrinterDisplayListManager instance.
	 */
	static CSPrinterDisplayListManager getInstance(Context context)
	{
		synchronized(LOCK)
		{
			if(printerDisplayListManager == null) 
			{
				printerDisplayListManager = new CSPrinterDisplayListManager(context);
			}
		}

		return printerDisplayListManager;
	}
	
	/**
	 * Get the printer display list
	 * @return printer displaylist.
	 */
	public List<CSPrinterInfo> getPrinterDisplayList()
	{
		return printerDisplayList;
	}
	
	/**
	 * Remove all the printers from display list.
	 * @param context 
	 */
	public void removeAllPrinters(Context context)
	{
		// The counters are reset with the list so the block offsets start again at zero.
		// storedDefaultPrinter and defaultPrinterLoaded are kept, so the stored default is not
		// re-read.
		printerDisplayList.removeAll(printerDisplayList);
		networkSupportedPrintersSize = 0;
		networkUnsupportedPrintersSize = 0;
		networkUnknownPrintersSize = 0;
		manualSupportedPrintersSize = 0;
		manualUnsupportedPrintersSize = 0;
		manualUnknownPrintersSize = 0;
		selectedIndex = -1;
		displayListDefaultPrinter = null;
		context.sendBroadcast(new Intent("DISCOVERY UPDATE"));
	}
	
	/**
	 * Helper method to find if the printer already exists.
	 * @param csPrinterInfo
	 * @return CSPrinterInfo
	 */
	public CSPrinterInfo findPrinter( CSPrinterInfo csPrinterInfo )
	{
		// Matches on IP only and returns the first hit.
		for (CSPrinterInfo printer : printerDisplayList)
		{
			if(printer.getIP().equals(csPrinterInfo.getIP()))
			{
				return printer;
			}
		}

		return null;
	}

	/**
	 * Add the printer to displaylist.
	 * @param context
	 * @param csPrinterInfo
	 */
	public void addPrinter(Context context, CSPrinterInfo csPrinterInfo )
	{
		int insertedIndex;
		if(csPrinterInfo.getIsManual())
		{
			CSPrinterInfo existingPrinter = findPrinter(csPrinterInfo);
			// A manual printer whose IP is already listed as manual is only renamed, with no new
			// entry. If the existing entry is a network printer, a second entry is inserted.
			if(existingPrinter != null && existingPrinter.getIsManual())
			{
				existingPrinter.setName(csPrinterInfo.getName());
				existingPrinter.setIsManual(true);
				context.sendBroadcast(new Intent("DISCOVERY UPDATE"));
				return;
			}
			
			insertedIndex = addManualPrinter(context,csPrinterInfo);
		}
		else
		{
			insertedIndex = addNetworkPrinter(context, csPrinterInfo);
		}
		
		// An insert at or before the selection pushes the selected printer one place right. For
		// example, with selection 3, an insert at 2 moves it to 4.
		if(selectedIndex >= 0)
		{
			if(insertedIndex <= selectedIndex)
				selectedIndex ++;
		}
		// The stored default is read once, on the first add.
		if(!defaultPrinterLoaded)
		{
			storedDefaultPrinter = sharedStorageManager.getDefaultPrinter(context);
			defaultPrinterLoaded = true;
		}
		// A default match needs both IP and name to agree. It takes the selection even if another
		// printer is already selected.
		if((storedDefaultPrinter != null) && 
			(storedDefaultPrinter.getIP().equals(csPrinterInfo.getIP())) &&
				(storedDefaultPrinter.getName().equals(csPrinterInfo.getName())))
		{
			Log.d("Discovery","Default Match!");
			csPrinterInfo.setIsDefault(true);
			displayListDefaultPrinter = csPrinterInfo;
			setSelected(csPrinterInfo);
		}
		
		// Unsupported printers (type -1) are not selected automatically
		if((selectedIndex < 0) && (csPrinterInfo.getType() != -1))
		{
			setSelected(csPrinterInfo);
		}
		context.sendBroadcast(new Intent("DISCOVERY UPDATE"));
	}

	/**
	 * Private helper method to add the network printer.
	 * @param context
	 * @param csPrinterInfo
	 * @return index 
	 */
	private int addNetworkPrinter(Context context, CSPrinterInfo csPrinterInfo )
	{
		int printerType = csPrinterInfo.getType();
		int index;
		if(printerType == 0)
		{
			// Inserts at the end of the network-unknown block. With 2 manual supported, 3 network
			// supported, 1 manual unknown and 0 network unknown, the index is 6.
			index = manualSupportedPrintersSize + networkSupportedPrintersSize + manualUnknownPrintersSize + networkUnknownPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			networkUnknownPrintersSize++;
		}
		else if(printerType == -1)
		{
			// Inserts at the end of the whole list.
			index = manualSupportedPrintersSize + networkSupportedPrintersSize + manualUnknownPrintersSize + networkUnknownPrintersSize + manualUnsupportedPrintersSize + networkUnsupportedPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			networkUnsupportedPrintersSize++;
		}
		else
		{
			// Inserts at the end of the network-supported block.
			index = manualSupportedPrintersSize + networkSupportedPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			networkSupportedPrintersSize ++;
		}
		return index;
	}

	/**
	 * Private helper method to add the manual printer.
	 * @param context
	 * @param csPrinterInfo
	 * @return index
	 */
	private int addManualPrinter(Context context, CSPrinterInfo csPrinterInfo) 
	{
		int printerType = csPrinterInfo.getType();
		int index;
		if(printerType == 0)
		{
			// Inserts at the end of the manual-unknown block.
			index = manualSupportedPrintersSize + networkSupportedPrintersSize + manualUnknownPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			manualUnknownPrintersSize ++;
		}
		else if(printerType == -1)
		{
			// Inserts at the end of the manual-unsupported block, just before network unsupported
			// ones.
			index= manualSupportedPrintersSize + networkSupportedPrintersSize + manualUnknownPrintersSize + networkUnknownPrintersSize + manualUnsupportedPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			manualUnsupportedPrintersSize++;
		}
		else
		{
			// Inserts at the end of the manual-supported block, which is always at the front.
			index = manualSupportedPrintersSize;
			printerDisplayList.add(index, csPrinterInfo);
			manualSupportedPrintersSize ++;
		}	
		return index;
	}
	
	/**
	 * Remove the selected printer.
	 * @param context
	 */
	public void removeSelectedPrinter(Context context)
	{
		try 
		{
			// With no selection (-1) this throws and the catch returns, so nothing changes.
			CSPrinterInfo printerInfo = printerDisplayList.get(selectedIndex);
			// Only manual printers can be removed. A selected network printer is left in place.
			if(printerInfo.getIsManual())
			{				
				printerDisplayList.remove(selectedIndex);
				// The counter decremented must be the block the printer sat in, or later offsets
				// shift.
				if(printerInfo.getType() == -1)
				{
					manualUnsupportedPrintersSize--;
				}
				else if(printerInfo.getType() == 0)
				{
					manualUnknownPrintersSize --;
				}
				else
				{
					manualSupportedPrintersSize --;
				}

				selectedIndex = -1;
				context.sendBroadcast(new Intent("DISCOVERY UPDATE"));
				
				CSPrinterInfo _defaultCSPrinterInfo = printerDisplayListManager.getDefaultPrinter();
				CSLogger.log(" _defaultCSPrinterInfo.getName() "+_defaultCSPrinterInfo.getName());
				CSLogger.log(" printerInfo.getName() "+ printerInfo.getName());

				if(_defaultCSPrinterInfo.getName() == printerInfo.getName()){
					sharedStorageManager.deleteDefaultPrinter(context);
					displayListDefaultPrinter = null;	
				}				
			}
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	/**
	 * Get the selected index.
	 * @return selected index.
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Get the selected printer.
	 * @return CSPrinterInfo
	 */
	public CSPrinterInfo getSelected()
	{
		CSPrinterInfo selectedPrinterInfo = null;
		if(selectedIndex >= 0)
		{
			selectedPrinterInfo = printerDisplayList.get(selectedIndex);
		}
		return selectedPrinterInfo;
	}

	/**
	 * Set the selected printer.
	 * @param csPrinterInfo
	 */
	public void setSelected(CSPrinterInfo csPrinterInfo )
	{
		// indexOf uses equals, which CSPrinterInfo does not override, so only the same object is
		// found. A printer not in the list changes nothing.
		int index = printerDisplayList.indexOf(csPrinterInfo);
		if(index >= 0)
		{
			if(selectedIndex >= 0)
			{
				printerDisplayList.get(selectedIndex).setIsSelected(false);
			}
			selectedIndex = index;
			csPrinterInfo.setIsSelected(true);
		}
	}
	
	/**
	 * Set the selected printer as default printer.
	 * @param context
	 */
	public void setAsDefaultSelectedPrinter(Context context)
	{
		try 
		{		
			// With no selection, get(-1) throws and the catch leaves the default unchanged.
			CSPrinterInfo printerInfo = printerDisplayList.get(selectedIndex);
			printerInfo.setIsDefault(true);
			sharedStorageManager.setDefaultPrinter(context,printerInfo);
			storedDefaultPrinter = printerInfo;		
			if(displayListDefaultPrinter != null && displayListDefaultPrinter != printerInfo)
			{
				displayListDefaultPrinter.setIsDefault(false);
			}
			displayListDefaultPrinter = printerInfo;
			context.sendBroadcast(new Intent("DISCOVERY UPDATE"));
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	/**
	 * Set the discovery as in progress.
	 * @param dip, discovery in progress.
	 */
	public void setDiscoveryInProgress(boolean dip)
	{
		discoveryInProgress = dip;
	}

	/**
	 * To get the discovery progress.
	 * @return discoveryInProgress
	 */
	public boolean getDiscoveryInProgress()
	{
		return discoveryInProgress;
	}
	
	/**
	 * Get the default printer.
	 * @return displayListDefaultPrinter
	 */
	public CSPrinterInfo getDefaultPrinter()
	{
		return displayListDefaultPrinter;
	}

	/**
	 * Get the stored default printer.
	 * @param context
	 * @return CSPrinterInfo
	 */
	public CSPrinterInfo getStoredDefaultPrinter(Context context)
	{
		return sharedStorageManager.getDefaultPrinter(context);
	}

	/**
	 * Save the manually added printer to shared storage.
	 * @param context
	 */
	public void saveManuallyAddedPrinters(Context context)
	{
		// Collects the three manual blocks by their offsets. This relies on the counters matching
		// the list.
		Vector<CSPrinterInfo> manuallyAddedPrintersList = new Vector<CSPrinterInfo>();
		int index = 0;
		for(int i=0; i<manualSupportedPrintersSize; i++)
		{
			manuallyAddedPrintersList.add(printerDisplayList.get(index+i));
		}
		index = manualSupportedPrintersSize + networkSupportedPrintersSize;
		
		for(int i=0; i<manualUnknownPrintersSize; i++)
		{
			manuallyAddedPrintersList.add(printerDisplayList.get(index+i));
		}
		index = manualSupportedPrintersSize + networkSupportedPrintersSize + manualUnknownPrintersSize + networkUnknownPrintersSize;
		
		for(int i=0; i<manualUnsupportedPrintersSize; i++)
		{
			manuallyAddedPrintersList.add(printerDisplayList.get(index+i));
		}
		sharedStorageManager.setManuallyAddedPrinters(context, manuallyAddedPrintersList);
	}
}
