/*
 * Keeps the app's subscription state in one lazily created instance: the subscription list, a
 * product list per service, a product error message per service, the transaction receipts and the
 * base registration record, all loaded from the shared storage manager when the instance is built.
 * Each method that changes state updates memory and writes the change back through the storage
 * manager; subscription and product changes also send an update broadcast. Selection is held as
 * two indexes, and the product index is relative to the selected subscription's product list, so
 * setSelectedSubscription must come before setSelectedProduct. isValidAction combines registration
 * status, subscription status and file type into a CSActionValidityInfo for each feature.
 */
package com.pi.core;

import android.content.Context;
import android.content.Intent;

import com.pi.app.common.CSUIUtils;
import com.pi.sdk.subscription.CSSubscriptionService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class CSSubscriptionsManager {

	//Types of features.
	public final static int FEATURE_FILE_PRINT       = 0;
	public final static int FEATURE_COPY_PASTE       = 1;
	public final static int FEATURE_GCP              = 2;
	public final static int FEATURE_SUBSCRIBE        = 3;
	public final static int FEATURE_HELP             = 4;
	public final static int FEATURE_SOCIALNETWORK    = 5;
	public final static int FEATURE_SCAN             = 6;
	public final static int FEATURE_SAVED_DOCUMENTS  = 7;
	//Types of subscriptions.
	private final static int SUBSCRIPTION_MSOFFICE   = 1;
	/**
	 * Picks the entry getSubscriptionInfo looks for: this one matches the "Google Cloud Print"
	 * service, the MS Office constant matches "MS Office".
	 */
	private final static int SUBSCRIPTION_GCP        = 2;
	
	
    /**
     * The single instance, created on the first getInstance call while holding LOCK.
     */
    private static CSSubscriptionsManager subscriptionManager = null;
    private static final Object LOCK = new Object();
	private CSMediator  mediator;
	/**
	 * Static, but only the constructor sets it, so the static setBaseRegistrationComplete needs
	 * getInstance to have run first.
	 */
	private static CSSharedStorageManager sharedStorageManager;
	private static CSBaseRegistrationInfo baseRegistration;
	/**
	 * Position matters: the selected index and the comparison in subscriptionsChanged both work by
	 * position.
	 */
	private Vector<CSSubscriptionInfo> subscriptionsDisplayList;
	private Vector<CSTransactionReceiptInfo> tranctionReceiptsList;
	/**
	 * Product lists keyed by service name; initializeProductsInfoLists adds an empty list for each
	 * listed service that has none.
	 */
	private Hashtable<String, Vector<CSInAppPurchaseProductInfo>> inAppPurchaseProductsTable;
	/**
	 * Last error message per service name, returned by getProductErrorDisplayMessage.
	 */
	private Hashtable<String, String> errorMessageHashTable ;
	public HashMap<String, String> fileExtensionToMimeType;
	public HashMap<String, String> androidMimeTypeToMimeType;
	/**
	 * Keyed by MIME type and giving a file extension, e.g. the PPTX MIME type gives "pptx" and
	 * "image/jpeg" gives "jpeg".
	 */
	public HashMap<String, String> fileExtensionToFileExtension;
    public static final String MIMETYPE_JPG        = "image/jpg";
    public static final String MIMETYPE_SN         = "image/snjpg";
    public static final String MIMETYPE_PDF        = "application/pdf";
    public static final String MIMETYPE_MSOFFICE   = "application/msoffice";
    public static final String MIMETYPE_GCP        = "application/gcp";
    public static final String MIMETYPE_URL        = "text/url";
    public static final String MIMETYPE_HTML       = "text/html";
    
    public static final String MIMETYPE_DOC = "application/msword";
    public static final String MIMETYPE_PPT = "application/vnd.ms-powerpoint";
    public static final String MIMETYPE_XLS = "application/vnd.ms-excel";
    public static final String MIMETYPE_DOCX ="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIMETYPE_PPTX ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MIMETYPE_XLSX ="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    
    public static final String MIMETYPE_DOC_FORMAT ="doc";
    public static final String MIMETYPE_PPT_FORMAT ="ppt";
    public static final String MIMETYPE_XLS_FORMAT ="xls";
    public static final String MIMETYPE_DOCX_FORMAT ="docx";
    public static final String MIMETYPE_PPTX_FORMAT ="pptx";
    public static final String MIMETYPE_XLSX_FORMAT ="xlsx";
    public static final String MIMETYPE_PDF_FORMAT ="pdf";
    public static final String MIMETYPE_URL_FORMAT ="url";

	/**
	 * -1 means nothing is selected; otherwise a position in subscriptionsDisplayList.
	 */
	int subscriptionsSelectedIndex = -1;	
	/**
	 * -1 means none; otherwise a position in the product list of the selected subscription, so it
	 * has to be reset whenever that subscription changes.
	 */
	int productsSelectedIndex      = -1;
	
	/**
	 * Returned by getProductErrorDisplayMessage when no message is stored for a service.
	 */
	private String defaultErrorMessage = "No Products Found. Please try later";
	
	private CSSubscriptionsManager(Context context)
	{
		mediator                  = CSMediator.getInstance(context);
		sharedStorageManager      = mediator.getSharedStorageManager();
		subscriptionsDisplayList  = new Vector<CSSubscriptionInfo>();
		inAppPurchaseProductsTable   = new Hashtable<String, Vector<CSInAppPurchaseProductInfo>> ();
		errorMessageHashTable   = new Hashtable<String, String> ();
	    tranctionReceiptsList     = new Vector<CSTransactionReceiptInfo>();
		baseRegistration          = sharedStorageManager.loadStoredBaseRegistrationInfo(context);
		// The stored list replaces the empty one just created, and the product lists below are
		// built from it, so this load must come first.
		subscriptionsDisplayList  = sharedStorageManager.loadStoredSubscriptions(context);
		// Gives each service an empty list; loadSubscriptionProducts then overwrites each entry
		// with the stored list for that name.
		initializeProductsInfoLists();
		loadSubscriptionProducts(context);
		errorMessageHashTable    = sharedStorageManager.loadStoredProductsErrorMessages(context);
		tranctionReceiptsList     = sharedStorageManager.loadStoredTransactionReceipts(context);
		  initializeMimeTypeMaps();
	}
	
	
	/**
	 * Builds three lookups: file extension to internal type, platform MIME type to internal type,
	 * and MIME type to file extension. Every office format collapses to MIMETYPE_MSOFFICE, so both
	 * "xlsx" and the XLS MIME type map there.
	 */
	public void initializeMimeTypeMaps()
	{
		
		fileExtensionToMimeType = new HashMap<String, String>();
		fileExtensionToMimeType.put("jpg",  MIMETYPE_JPG);
		fileExtensionToMimeType.put("jpeg", MIMETYPE_JPG);
		fileExtensionToMimeType.put("doc",  MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("docx", MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("ppt",  MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("pptx", MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("xls",  MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("xlsx", MIMETYPE_MSOFFICE);
		fileExtensionToMimeType.put("pdf",  MIMETYPE_PDF);
		
		androidMimeTypeToMimeType  = new HashMap<String, String>();
		androidMimeTypeToMimeType.put(MIMETYPE_DOCX, MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_XLSX, MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_PPTX, MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_DOC,  MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_XLS,  MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_PPT,  MIMETYPE_MSOFFICE);
		androidMimeTypeToMimeType.put(MIMETYPE_PDF,  MIMETYPE_PDF);
		// Both JPEG spellings map to the single internal JPG type.
		androidMimeTypeToMimeType.put("image/jpg",MIMETYPE_JPG);
		androidMimeTypeToMimeType.put("image/jpeg",MIMETYPE_JPG);
		
		
		fileExtensionToFileExtension  = new HashMap<String, String>();
		fileExtensionToFileExtension.put(MIMETYPE_DOCX, MIMETYPE_DOCX_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_XLSX, MIMETYPE_XLSX_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_PPTX, MIMETYPE_PPTX_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_DOC,  MIMETYPE_DOC_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_XLS,  MIMETYPE_XLS_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_PPT,  MIMETYPE_PPT_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_PDF,  MIMETYPE_PDF_FORMAT);
		fileExtensionToFileExtension.put(MIMETYPE_JPG, "jpg");
		fileExtensionToFileExtension.put("image/jpeg","jpeg");
		
	}

	/**
	 * Only the first caller's Context is used to build the instance; later calls return the
	 * existing one and ignore theirs.
	 */
	static CSSubscriptionsManager getInstance(Context context) {
        synchronized (LOCK) {
            if (subscriptionManager == null) {
            	subscriptionManager = new CSSubscriptionsManager(context); 
            }
        }
        return subscriptionManager;
    }	
	
	
	/**
	 * Returns the field itself, so callers see later changes to the list.
	 */
	public Vector<CSSubscriptionInfo> getSubscriptionDisplayList()
	{
		return subscriptionsDisplayList;
	}
	
	private void removeAllSubscriptions()
	{
		// Removing the list from itself empties it in place. The old selected indexes no longer
		// point at anything, so they are reset.
		subscriptionsDisplayList.removeAll(subscriptionsDisplayList);
		subscriptionsSelectedIndex = -1;
		productsSelectedIndex = -1;
	}

	/**
	 * Replaces the whole list only when subscriptionsChanged reports a difference, so an identical
	 * refresh saves and broadcasts nothing. Replacing clears both selections through
	 * removeAllSubscriptions. initializeProductsInfoLists then adds empty product lists for new
	 * services and keeps the existing ones.
	 */
	public void addSubscriptions(Context context, Vector<CSSubscriptionInfo> subscrInfoList)
	{		
		if(subscriptionsChanged(subscrInfoList))
		{
			removeAllSubscriptions();			
			subscriptionsDisplayList.addAll(subscrInfoList);
			initializeProductsInfoLists();
			sharedStorageManager.saveSubscriptions(context, subscriptionsDisplayList);
			context.sendBroadcast(new Intent("SUBSCRIPTION UPDATE"));
		}	
		
	}

	public void updateSubscription(Context context, CSSubscriptionInfo csSubscriptionInfo)
	{		
		// Replace the entry with the same service name in place, or append if none matches
		int i;
		for(i=0; i < subscriptionsDisplayList.size(); i++)
		{
			if(subscriptionsDisplayList.elementAt(i).getServiceName().equals(csSubscriptionInfo.getServiceName()))
			{
			   subscriptionsDisplayList.remove(i);
			   break;
			}
		}
		// If no entry matched, i equals the size here and the add appends; otherwise the new entry
		// takes the freed slot. The selection indexes are left unchanged.
		subscriptionsDisplayList.add(i, csSubscriptionInfo);
		initializeProductsInfoLists();
		sharedStorageManager.saveSubscriptions(context, subscriptionsDisplayList);
		context.sendBroadcast(new Intent("SUBSCRIPTION UPDATE"));
		
	}

	/**
	 * Compares by position: any difference in size, or any position where equalTo fails, counts as
	 * a change. For example, the same two services in swapped order count as changed.
	 */
	private boolean subscriptionsChanged(Vector<CSSubscriptionInfo> subscrInfoList)
	{
		if(subscriptionsDisplayList.size() == subscrInfoList.size())
		{
			for(int i=0;i<subscriptionsDisplayList.size();i++)
			{
				if(!subscrInfoList.elementAt(i).equalTo(subscriptionsDisplayList.elementAt(i)))
					return true;
			}
			return false;
		}
		return true;
	}
	
	
	/**
	 * Ignores a subscription that indexOf cannot find in the list. Before the index moves, it
	 * clears the selected flag on the previous product and the previous subscription, so the flags
	 * follow the indexes. Selecting the same subscription again still drops its product selection.
	 */
	public void setSelectedSubscription(CSSubscriptionInfo subscriptionInfo)
	{
		int index = subscriptionsDisplayList.indexOf(subscriptionInfo);
		if(index >= 0)
		{
			if(subscriptionsSelectedIndex >= 0)
			{
				CSSubscriptionInfo currentSubscription = subscriptionsDisplayList.get(subscriptionsSelectedIndex);
				if(productsSelectedIndex >= 0 && currentSubscription.getServiceName() != null)
				{
				  // The product index belongs to the previous subscription's list, so it is
				  // cleared here, before the subscription index moves.
				  Vector<CSInAppPurchaseProductInfo> currentProductsList = inAppPurchaseProductsTable.get(currentSubscription.getServiceName());
				  CSInAppPurchaseProductInfo currentProduct = currentProductsList.get(productsSelectedIndex);
				  currentProduct.setIsSelected(false);
				  productsSelectedIndex = -1; 
				}
				subscriptionsDisplayList.get(subscriptionsSelectedIndex).setIsSelected(false);
			}
			subscriptionsSelectedIndex = index;
			subscriptionInfo.setIsSelected(true);
		}
	}
	

	
	/**
	 * Adds an empty list only for listed services that lack one; existing lists are kept,
	 * including lists for services no longer listed.
	 */
	private void initializeProductsInfoLists()
	{
		Enumeration<CSSubscriptionInfo> subscriptions = this.subscriptionsDisplayList.elements();
		while (subscriptions.hasMoreElements()) {
			CSSubscriptionInfo subscriptionInfo = subscriptions.nextElement();
			String subscriptionName = subscriptionInfo.getServiceName();
			Vector<CSInAppPurchaseProductInfo> productInfoList = inAppPurchaseProductsTable.get(subscriptionName);
			if(productInfoList == null)
			{
				productInfoList = new Vector<CSInAppPurchaseProductInfo>();
				inAppPurchaseProductsTable.put(subscriptionName,productInfoList);				
			}
		}
	}	
	
	
	/**
	 * Overwrites each listed service's entry with whatever the storage manager returns for that
	 * name.
	 */
	private void loadSubscriptionProducts(Context context)
	{
		Enumeration<CSSubscriptionInfo> subscriptions = this.subscriptionsDisplayList.elements();
		while (subscriptions.hasMoreElements()) {
			CSSubscriptionInfo subscriptionInfo = subscriptions.nextElement();
			String subscriptionName = subscriptionInfo.getServiceName();
			Vector<CSInAppPurchaseProductInfo> productInfoList = sharedStorageManager.loadStoredSubscriptionProducts(context,subscriptionName);
			inAppPurchaseProductsTable.put(subscriptionName,productInfoList);
		}
	}	
	
	/**
	 * Needs a selected subscription: with subscriptionsSelectedIndex at -1 the get throws. Looks
	 * for the product only in that subscription's list and ignores products not found there.
	 */
	public void setSelectedProduct(CSInAppPurchaseProductInfo productInfo)
	{
		CSSubscriptionInfo subscriptionInfo = subscriptionsDisplayList.get(subscriptionsSelectedIndex);
		Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductInfoList = inAppPurchaseProductsTable.get(subscriptionInfo.getServiceName());
		
		int index = inAppPurchaseProductInfoList.indexOf(productInfo);
		if(index >= 0)
		{
			if(productsSelectedIndex >= 0)
			{			
				CSInAppPurchaseProductInfo currentProduct = inAppPurchaseProductInfoList.get(productsSelectedIndex);
				currentProduct.setIsSelected(false);
			}
			productsSelectedIndex = index;
			productInfo.setIsSelected(true);
		}

	}	
	
	/**
	 * Empties the list in place, so lists already returned by getInAppPurchaseProductsList see the
	 * change. The product selection is cleared even when the name has no list.
	 */
	private void removeAllProducts(String subscriptionName)
	{
		Vector<CSInAppPurchaseProductInfo> productInfoList = inAppPurchaseProductsTable.get(subscriptionName);
		if(productInfoList != null)
		  productInfoList.removeAll(productInfoList);
		productsSelectedIndex = -1;
	}
	

	/**
	 * Skips the save and the broadcast when productsChanged finds the same products in the same
	 * order. Memory keeps the existing list object and refills it, while storage receives the
	 * argument list.
	 */
	public void addProducts(Context context, String subscriptionName, Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductsList)
	{		
		
		if(productsChanged(subscriptionName, inAppPurchaseProductsList))
		{
		  removeAllProducts(subscriptionName);		
		  Vector<CSInAppPurchaseProductInfo> productInfoList = inAppPurchaseProductsTable.get(subscriptionName);
		  if(productInfoList == null)
		  {
		    productInfoList = new Vector<CSInAppPurchaseProductInfo>();
		    inAppPurchaseProductsTable.put(subscriptionName, productInfoList);
		  }
		  productInfoList.addAll(inAppPurchaseProductsList);
		  sharedStorageManager.saveSubscriptionProducts(context, subscriptionName, inAppPurchaseProductsList);
		  context.sendBroadcast(new Intent("INAPPPRODUCT UPDATE"));
		}	
		
	}

	/**
	 * Expects a list under subscriptionName, since size() is called on the lookup result.
	 * Comparison is by position with equalTo, as in subscriptionsChanged.
	 */
	private boolean productsChanged(String subscriptionName, Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductsList)
	{
		Vector<CSInAppPurchaseProductInfo> productInfoList = inAppPurchaseProductsTable.get(subscriptionName);
		if(productInfoList.size() == inAppPurchaseProductsList.size())
		{
			for(int i=0;i<inAppPurchaseProductsList.size();i++)
			{
				if(!productInfoList.elementAt(i).equalTo(inAppPurchaseProductsList.elementAt(i)))
					return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the list held in the table, or null for a name with no entry.
	 */
	public Vector<CSInAppPurchaseProductInfo> getInAppPurchaseProductsList(String subscriptionName)
	{
		Vector<CSInAppPurchaseProductInfo> productInfoList = inAppPurchaseProductsTable.get(subscriptionName);
		return productInfoList;
	}	
	
	/**
	 * Stores the message when the service has none or when it differs from the stored one. In
	 * either case the service's products are cleared, the table is saved and an update is
	 * broadcast; an equal message changes nothing.
	 */
	public void setErrorMessage(Context context, String subscriptionName, String errorMessage)
	{
		
		String existingErrorMessage = errorMessageHashTable.get(subscriptionName);
		if(existingErrorMessage != null)
		{
		  if(!existingErrorMessage.equals(errorMessage))
		  {
			 errorMessageHashTable.put(subscriptionName, errorMessage);
			 removeAllProducts(subscriptionName);
			 sharedStorageManager.saveProductsErrorMessages(context, errorMessageHashTable);
			 context.sendBroadcast(new Intent("INAPPPRODUCT UPDATE"));
		  }  
		}	
		else
		{
			errorMessageHashTable.put(subscriptionName, errorMessage);
			removeAllProducts(subscriptionName);
			sharedStorageManager.saveProductsErrorMessages(context, errorMessageHashTable);
			context.sendBroadcast(new Intent("INAPPPRODUCT UPDATE"));
		}
		
		
	}	
	
	public String getProductErrorDisplayMessage(String subscriptionName)
	{
		return (errorMessageHashTable.get(subscriptionName) != null ? errorMessageHashTable.get(subscriptionName) : defaultErrorMessage);
	}
	
	/**
	 * Null when no subscription is selected.
	 */
	public CSSubscriptionInfo getSelectedSubscription()
	{
		CSSubscriptionInfo subscriptionInfo = null;
		if(subscriptionsSelectedIndex >= 0)
		{
			subscriptionInfo = subscriptionsDisplayList.elementAt(subscriptionsSelectedIndex);
		}	
		return subscriptionInfo;
	}	
	
	/**
	 * Takes the product from the selected subscription's list; returns null when no product is
	 * selected.
	 */
	public CSInAppPurchaseProductInfo getSelectedProduct()
	{
		CSInAppPurchaseProductInfo productInfo = null;
		if(productsSelectedIndex >= 0)
		{
			CSSubscriptionInfo subscriptionInfo = subscriptionsDisplayList.get(subscriptionsSelectedIndex);
			Vector<CSInAppPurchaseProductInfo> inAppPurchaseProductInfoList = inAppPurchaseProductsTable.get(subscriptionInfo.getServiceName());
		    productInfo = inAppPurchaseProductInfoList.get(productsSelectedIndex);
		}
		return productInfo;
	}

	/**
	 * Reads the registration record the constructor loaded; each setter below saves its change
	 * through the storage manager.
	 */
	public  String getBaseRegistrationEmail()
	{
		return baseRegistration.getEmailAddress();
	}

	public String getBaseRegistrationPIN()
	{
		return baseRegistration.getPIN();
	}

	public  long getBaseRegistrationStatus()
	{		
		return baseRegistration.getStatus();
	}

	/**
	 * Changes the status in memory only, and keeps a registered status; unlike the other setters,
	 * nothing is saved here.
	 */
	public void setEULAAccepted()
	{
		if(baseRegistration.getStatus() != -6823025255072948623L)
			baseRegistration.setStatus(-6823025279465265231L);

	}	
	
	public void setBaseRegistrationEmail(Context context, String emailAddress)
	{
		baseRegistration.setEmailAddress(emailAddress);
		sharedStorageManager.saveBaseRegistrationInfo(context, baseRegistration);
	}
	
	public void setBaseRegistrationPIN(Context context, String PIN)
	{
		baseRegistration.setPIN(PIN);
		sharedStorageManager.saveBaseRegistrationInfo(context, baseRegistration);
	}
	
	
	/**
	 * Static, yet it uses the static fields the constructor fills. The status written here is the
	 * value isValidAction treats as registered.
	 */
	public static void setBaseRegistrationComplete(Context context)
	{
		baseRegistration.setStatus(-6823025255072948623L);
		sharedStorageManager.saveBaseRegistrationInfo(context, baseRegistration);
	}


	/**
	 * Leaves the CSActionValidityInfo fields as constructed when the action is allowed. A denial
	 * sets status to 1 and, except for unknown features, also sets detailedStatus. Where a
	 * subscription decides the result, its info is attached whether or not it is valid.
	 */
	public CSActionValidityInfo isValidAction(int feature, String mimeType, String fileSource)
	{
		
		CSUIUtils.log(" isValidAction mimeType "+ mimeType);
		CSActionValidityInfo validity = new CSActionValidityInfo();
		
		// status 1 = invalid; detailedStatus 1 = registration, 2 = subscription, 3 = unsupported file type
		if(feature == FEATURE_FILE_PRINT && mimeType==null)
		{
			// Handled first so that the later FILE_PRINT branch can call equals on mimeType
			// without a null check.
			validity.status = 1;
			validity.detailedStatus = 3;
	         
			
		}
			
		else if(feature == FEATURE_HELP)
		{
			//Always allow HELP
		}
		else if(feature == FEATURE_SUBSCRIBE || feature == FEATURE_GCP)
		{
			// Subscribing and GCP need only the registration; no subscription is checked.
			if(baseRegistration.getStatus() != -6823025255072948623L)
			{
				validity.status = 1;
				validity.detailedStatus = 1;
			}	
		}
		else if(feature == FEATURE_COPY_PASTE || feature == FEATURE_SOCIALNETWORK)
		{
			//All these features require a base registration and a subscription
			//First capture the registration check
			if(baseRegistration.getStatus() != -6823025255072948623L)
			{
				validity.status = 1;
				validity.detailedStatus = 1;
			}			
			else if(isValidSubscription(SUBSCRIPTION_MSOFFICE))
			{
				// Allowed, and the MS Office entry is attached as the subscription that permits
				// it.
				validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_MSOFFICE);
			}
			else
			{
				validity.status = 1;
				validity.detailedStatus = 2;
				validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_MSOFFICE);
			}
				
		}
		else if(feature == FEATURE_FILE_PRINT)
		{
			//Printing needs a supported file type. Without a completed base registration only JPG is allowed;
			//otherwise GCP sources need the GCP subscription and everything else the MS Office subscription.
			if( !(mimeType.equals(MIMETYPE_JPG) || mimeType.equals(MIMETYPE_MSOFFICE) || mimeType.equals(MIMETYPE_PDF) || mimeType.equals(MIMETYPE_GCP) || (fileSource.length() > 0 && fileSource.equals("android_GCP")) || mimeType.equals(MIMETYPE_URL)))
			{
				// Example: mimeType "text/plain" with fileSource "" fails every test and is
				// rejected as unsupported, while the same type with fileSource "android_GCP"
				// passes. fileSource is read here unless mimeType is one of the first four types,
				// so it must be non-null.
				validity.status = 1;
				validity.detailedStatus = 3;
			}
			else if(baseRegistration.getStatus() != -6823025255072948623L)
			{	
				// Without registration, only JPG may be printed; every other supported type needs
				// registration.
				if(!mimeType.equals(MIMETYPE_JPG))
				{
			      validity.status = 1;
			      validity.detailedStatus = 1;
				}	
			}	
			else if(!fileSource.equals("android_GCP") && !mimeType.equals(MIMETYPE_GCP))
			{		
		      // Example: a registered user printing a PDF from a local source needs the "MS
		      // Office" entry with status 0 or 1; otherwise the result is status 1 with
		      // detailedStatus 2.
		      if(isValidSubscription(SUBSCRIPTION_MSOFFICE))
			  {
				 validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_MSOFFICE);
			  }
			  else
			  {
				validity.status = 1;
				validity.detailedStatus = 2;
				validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_MSOFFICE);
			  }
		     }	
		    else
		    {
			 // Here the source is "android_GCP" or the type is GCP, so the Google Cloud Print
			 // entry decides.
			 if(isValidSubscription(SUBSCRIPTION_GCP))
			 {
				 validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_GCP);
			 }
			 else
			 {
				validity.status = 1;
				validity.detailedStatus = 2;
				validity.subscriptionInfo = getSubscriptionInfo(SUBSCRIPTION_GCP);
			 }
		    }	
		}

		//Features not listed above are reported as invalid
		else
		{
		  // detailedStatus is not set for unknown features.
		  validity.status = 1;
		}
		
		
		return validity;

	}
	
	/**
	 * True only when an entry exists for the service and its status is 0 or 1; any other status,
	 * or no entry, gives false.
	 */
	private boolean isValidSubscription(int subscription)
	{
		boolean returnValue = false;
		CSSubscriptionInfo subscriptionInfo = getSubscriptionInfo(subscription);
		if(subscriptionInfo != null )
		{
		  if(subscriptionInfo.getStatus() == 0 
				  || subscriptionInfo.getStatus() == 1)
					returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * Returns the first entry named "Google Cloud Print" for the GCP constant or "MS Office" for
	 * the MS Office constant. Each non-match resets the variable, so null comes back when nothing
	 * matches, and also for any other constant.
	 */
	private CSSubscriptionInfo getSubscriptionInfo(int subscription)
	{
		Enumeration<CSSubscriptionInfo> subscriptions = this.subscriptionsDisplayList.elements();
		CSSubscriptionInfo subscriptionInfo = null;
		while (subscriptions.hasMoreElements()) {
			subscriptionInfo = subscriptions.nextElement();
			if((subscription == SUBSCRIPTION_GCP) && subscriptionInfo.getServiceName() != null 
					&& subscriptionInfo.getServiceName().equals("Google Cloud Print") )
			  break;
			else if((subscription == SUBSCRIPTION_MSOFFICE) && subscriptionInfo.getServiceName() != null 
			  		&& subscriptionInfo.getServiceName().equals("MS Office")) 
				  break;
			else
				subscriptionInfo = null;
		}
		return subscriptionInfo;
	}
	

	
	/**
	 * Appends the receipt, saves the whole list, then starts CSSubscriptionService with the full
	 * list. Receipts still held from earlier calls are therefore sent again with the new one;
	 * entries leave the list only through removeTransactionReceipt.
	 */
	public  void processTranasctionReceipt(Context context, String transactionReceipt)
	{
		CSTransactionReceiptInfo csTransactionReceiptInfo  = new CSTransactionReceiptInfo();
		csTransactionReceiptInfo.setTransactionReceipt(transactionReceipt);
		tranctionReceiptsList.add(csTransactionReceiptInfo);
		sharedStorageManager.saveTranctionReciepts(context, tranctionReceiptsList);
		
		  Intent subscriptionServiceIntent = new Intent(context, CSSubscriptionService.class);
		  subscriptionServiceIntent.putExtra("TranctionReceiptsList",tranctionReceiptsList);
		  subscriptionServiceIntent.setAction("SEND TRANSACTION RECEIPT");
		  context.startService(subscriptionServiceIntent);		
	}
	

	/**
	 * Removes every entry with the same receipt text, not just the first, then saves even when
	 * nothing matched.
	 */
	public  void removeTransactionReceipt(Context context, CSTransactionReceiptInfo csTransactionReceiptInfo)
	{
		for(int i=0; i< tranctionReceiptsList.size(); i++)
		{
			if(tranctionReceiptsList.get(i).getTransactionReceipt().equals(csTransactionReceiptInfo.getTransactionReceipt()))
			{
			  tranctionReceiptsList.remove(i);
			  // Steps back so the element that shifted into slot i is checked too; e.g. removing A
			  // from [A, A, B] checks index 0 twice and leaves [B].
			  i--;
			}
		}
		sharedStorageManager.saveTranctionReciepts(context, tranctionReceiptsList);		
	}	

}
