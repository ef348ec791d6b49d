/*
 * Keeps printer, print-setting, subscription, product, registration, job-statistics,
 * job-accounting and receipt data in the app's private storage on an Android device. Single values
 * go into one private SharedPreferences file through matching set, get and delete methods. Lists
 * are written as XML documents with XmlSerializer, one private file per kind, and read back with
 * the DOM parser through parseAndClose. Each save replaces the whole file, so callers must pass
 * the complete list every time, and most savers delete the file instead when given a null or empty
 * list. Loaders return an empty collection when the file is missing or fails to parse, and
 * file-save failures are caught inside each method, so they never reach the caller.
 */
package com.pi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.pi.sdk.print.common.CSJobDetails;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * @description : This class is responsible for handling storage and
 * retrieval of the printer settings, default print settings, 
 * printers list, subscription plans, products list and subscriber
 * information to the local storage on the device.
 */
public class CSSharedStorageManager {

	/**
	 * The one shared instance, created on first use by getInstance.
	 */
	private static CSSharedStorageManager sharedStorageManager = null;
	private static final Object LOCK = new Object();
	public static boolean RememberEU = false; 

	private CSSharedStorageManager() {
		// do nothing
	}

	/**
	 * Creates the instance lazily on the first call. The check and the creation both run while
	 * holding LOCK, so two threads calling at once cannot each create an instance. The method is
	 * package-private, so only code in com.pi.core can obtain it.
	 */
	static CSSharedStorageManager getInstance() {

		synchronized(LOCK) {
			if(sharedStorageManager == null) {
				sharedStorageManager = new CSSharedStorageManager();
			}
		}

		return sharedStorageManager;
	}

	/**
	 * Returns null when no printer name is stored, which is the state before any setDefaultPrinter
	 * call and after deleteDefaultPrinter. Only the presence of PrinterName decides this, so any
	 * other field that is missing falls back to null or 0.
	 */
	public CSPrinterInfo getDefaultPrinter(Context context) {

		CSPrinterInfo defaultPrinterInfo = null;

		// All preference data in this class shares this one private preferences file, so key names
		// must stay distinct across printer, print-setting and registration values.
		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		String name = sharedPrefs.getString("PrinterName", null);

		if(name != null) {

			String IP = sharedPrefs.getString("PrinterIP", null);
			int type = sharedPrefs.getInt("PrinterType", 0);
			int paperSize = sharedPrefs.getInt("PrinterPaperSize", 0);
			String ieeeDeviceId = sharedPrefs.getString("PrinterDeviceId", null);

			defaultPrinterInfo = new CSPrinterInfo(name, IP, type, paperSize, ieeeDeviceId);
		}

		return defaultPrinterInfo;
	}
	/**
	 * Stores the colour components, duplex mode and media type taken from the job details. A null
	 * argument instead clears all four print-setting keys, including the PaperSizeJPG key that
	 * setDefaultPrintSettings_JPG writes.
	 */
	public void setDefaultPrintSettings(Context context, CSJobDetails settings) {
		if(settings == null)
			deleteDefaultPrintSettings(context);
		else {
			SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
			// getDefaultPrintSettings reads these keys back exactly as spelled, so renaming one
			// here without changing the reader loses the stored value.
			editor.putInt("PaperColor", settings.getJpegNumComponents());
			editor.putInt("Dupex", settings.getDuplex());
			editor.putInt("PaperSize", settings.getMediaType());
			editor.commit();
		}
	}
	/**
	 * Same as setDefaultPrintSettings except that the media type goes to PaperSizeJPG. The two
	 * media types are therefore kept apart, while the colour and duplex keys are shared and hold
	 * whatever the last of the two methods wrote.
	 */
	public void setDefaultPrintSettings_JPG(Context context, CSJobDetails settings) {
		if(settings == null)
			deleteDefaultPrintSettings(context);
		else {
			SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("PaperColor", settings.getJpegNumComponents());
			editor.putInt("Dupex", settings.getDuplex());
			editor.putInt("PaperSizeJPG", settings.getMediaType());
			editor.commit();
		}
	}
	/**
	 * Always returns a new object. Keys that were never written fall back to 0 for duplex and for
	 * both media types, and to 3 for the colour value, so a fresh install yields duplex 0, media
	 * 0, colour 3 and JPG media 0.
	 */
	public CSJobDetails getDefaultPrintSettings(Context context) {

		
		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		int duplexModeSelection = sharedPrefs.getInt("Dupex", 0);
		int mediatype;
		mediatype = sharedPrefs.getInt("PaperSize", 0);
		int colorModeSelection = sharedPrefs.getInt("PaperColor", 3);
		
		
		int mediatype_notphoto = sharedPrefs.getInt("PaperSizeJPG", 0);
		// Arguments are passed as duplex, the PaperSize media type, colour and then the
		// PaperSizeJPG media type, in that order.
		CSJobDetails settings = new CSJobDetails(duplexModeSelection, mediatype, colorModeSelection,mediatype_notphoto);
		return settings;
	}

	/**
	 * A null printer removes the stored default instead of writing one. Otherwise all five fields
	 * go into one editor and one commit, so they are applied together.
	 */
	public void setDefaultPrinter(Context context, CSPrinterInfo printerInfo) {

		if(printerInfo == null) 
			deleteDefaultPrinter(context);
		else {

			SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("PrinterName", printerInfo.getName());
			editor.putString("PrinterIP", printerInfo.getIP());
			editor.putInt("PrinterType", printerInfo.getType());
			editor.putInt("PrinterPaperSize", printerInfo.getPaperSize());
			editor.putString("PrinterDeviceId", printerInfo.getIEEE1248DeviceId());
			editor.commit();
		}

	}

	/**
	 * Removes the same five keys that setDefaultPrinter writes. Removing PrinterName is what makes
	 * getDefaultPrinter return null afterwards.
	 */
	public void deleteDefaultPrinter(Context context) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("PrinterName");
		editor.remove("PrinterIP");
		editor.remove("PrinterType");
		editor.remove("PrinterPaperSize");
		editor.remove("PrinterDeviceId");
		editor.commit();

	}
	/**
	 * Clears both media-type keys as well as the colour and duplex keys, so a following
	 * getDefaultPrintSettings returns the default values.
	 */
	public void deleteDefaultPrintSettings(Context context) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("PaperColor");
		editor.remove("Dupex");
		editor.remove("PaperSize");
		editor.remove("PaperSizeJPG");
		editor.commit();
	}
	
	/**
	 * Replaces CSManualPrintersInfo.xml with one CSPRINTER element for each non-null entry,
	 * holding only its name and IP. Null or empty input deletes the file. Any exception is
	 * swallowed without a trace, so the caller cannot tell whether the write succeeded.
	 */
	public void setManuallyAddedPrinters(Context context, Vector<CSPrinterInfo> printerInfoList) {

		try {

			if(printerInfoList == null || printerInfoList.size() == 0) 
				deleteAllManuallyAddedPrinters(context);
			else {

				// openFileOutput in MODE_PRIVATE truncates an existing file, so the list passed in
				// becomes the whole stored set.
				OutputStream outputStream = context.openFileOutput("CSManualPrintersInfo.xml", Context.MODE_PRIVATE);
				try {
				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(outputStream, "UTF-8");
				// standalone=true is written into the XML declaration. The indent feature only
				// adds whitespace between elements, which the loaders never look at because they
				// read attributes.
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				xmlSerializer.startTag(null, "CSPRINTERSETTINGSINFO");

				for(int index = 0; index < printerInfoList.size(); index++) {

					CSPrinterInfo printerInfo = printerInfoList.elementAt(index);
					// Null entries are skipped rather than written as empty elements.
					if(printerInfo != null) {

						xmlSerializer.startTag(null, "CSPRINTER");

						xmlSerializer.attribute(null, "PRINTERNAME", printerInfo.getName());

						xmlSerializer.attribute(null, "PRINTERIP", printerInfo.getIP());

						xmlSerializer.endTag(null, "CSPRINTER");
					}
				}

				xmlSerializer.endTag(null, "CSPRINTERSETTINGSINFO");

				xmlSerializer.endDocument();
				xmlSerializer.flush();
				} finally {
					// Closing in finally releases the file handle even when serialization throws;
					// the exception then reaches the outer catch.
					outputStream.close();
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
	}


	/**
	 * Builds a table of manually added printers keyed by IP address. The type and the manual flag
	 * are not stored in the file, so every loaded printer gets type 0 and isManual true. Because
	 * the key is the IP, two stored entries with the same IP collapse into one, and the later
	 * element replaces the earlier one.
	 */
	public Hashtable<String, CSPrinterInfo> getManuallyAddedPrinters(Context context) {

		Hashtable<String, CSPrinterInfo> printerInfoList = new Hashtable<String, CSPrinterInfo>();

		// Checking for the file first avoids the FileNotFoundException path when nothing has been
		// saved yet; the result is then an empty table.
		if(checkFileExists(context) == true) {

			try {

				FileInputStream inputStream = context.openFileInput("CSManualPrintersInfo.xml");

				Document document = parseAndClose(inputStream);
				document.getDocumentElement().normalize();

				String tmp;

				if(document != null) {

					NodeList nodeList = document.getElementsByTagName("CSPRINTER");

					for(int index = 0; index < nodeList.getLength(); index++) {

						// data retrieval.
						Node node = nodeList.item(index);
						Element element = (Element)node;

						tmp = element.getAttribute("PRINTERNAME");
						// DOM getAttribute returns empty text for a missing attribute, so elements
						// without a name are skipped. An element that has a name is kept and keyed
						// by whatever text its PRINTERIP attribute holds.
						if(tmp != null && tmp.length() > 0) {

							CSPrinterInfo printerInfo = new CSPrinterInfo();
							printerInfo.setName(tmp);

							tmp = element.getAttribute("PRINTERIP");
							printerInfo.setIP(tmp);

							printerInfo.setType(0);
							printerInfo.setIsManual(true);
							printerInfoList.put(printerInfo.getIP(), printerInfo);
						}					
					}
				}
			} catch (Exception e) {
				// Parse or read errors are printed, and the entries added before the failure are
				// returned.
				e.printStackTrace();
			}
		}

		return printerInfoList;
	}


	/**
	 * Deleting a file that does not exist just makes deleteFile return false, and that result is
	 * ignored.
	 */
	public void deleteAllManuallyAddedPrinters(Context context) {

		context.deleteFile("CSManualPrintersInfo.xml");
	}

	/**
	 * Scans the names in the app's private files directory for the manual printers file only; the
	 * other XML files are not checked this way.
	 */
	public boolean checkFileExists(Context context) {

		boolean isFilePresent = false;
		String[] fileList = context.fileList();
		for(int index = 0; index < fileList.length; index++) {

			if(fileList[index].equals("CSManualPrintersInfo.xml")) {

				isFilePresent = true;
				break;
			}
		}

		return isFilePresent;
	}

	/**
	 * Writes each entry of the table as a SUBSCRIPTION element with NAME and ERRORMESSAGE
	 * attributes. Unlike the list savers, an empty table still writes a file that holds only the
	 * root element. The table must be non-null, because keys() is called on it directly. Failures
	 * are printed and swallowed.
	 */
	public void saveProductsErrorMessages(Context context, Hashtable<String, String> errorMessages) {

		try {

			OutputStream outputStream = context.openFileOutput("CSProducts_errors.xml", Context.MODE_PRIVATE);
			try {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(outputStream, "UTF-8");
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			xmlSerializer.startTag(null, "CSPRODUCTSERRORMESSAGES");

			// Hashtable enumeration order is unspecified, so the order of elements in the file can
			// differ between saves. The loader puts the entries back into a table, so the order
			// does not matter.
			Enumeration<String> subscriptionNames = errorMessages.keys();
			while(subscriptionNames.hasMoreElements() == true) {

				String subscriptionName = subscriptionNames.nextElement();
				String errorMessage = errorMessages.get(subscriptionName);

				xmlSerializer.startTag(null, "SUBSCRIPTION");
				xmlSerializer.attribute(null, "NAME", subscriptionName);
				xmlSerializer.attribute(null, "ERRORMESSAGE", errorMessage);
				xmlSerializer.endTag(null, "SUBSCRIPTION");
			}

			xmlSerializer.endTag(null, "CSPRODUCTSERRORMESSAGES");

			xmlSerializer.endDocument();
			xmlSerializer.flush();
			} finally {
				outputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty table when the file is missing or fails to parse. Elements that share a
	 * NAME value collapse into one entry, and the last one read wins.
	 */
	public Hashtable<String, String> loadStoredProductsErrorMessages(Context context) {

		Hashtable<String, String> errorMessages = new Hashtable<String, String>();

		try {

			FileInputStream inputStream = context.openFileInput("CSProducts_errors.xml");

			Document document = parseAndClose(inputStream);
			document.getDocumentElement().normalize();

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("SUBSCRIPTION");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					String subscriptionName = element.getAttribute("NAME");

					String errorMessage = element.getAttribute("ERRORMESSAGE");
					errorMessages.put(subscriptionName, errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorMessages;
	}

	/**
	 * After this, loadStoredSubscriptions returns an empty list.
	 */
	public void deleteAllStoredSubscriptions(Context context) {

		context.deleteFile("CSSubscriptions.xml");
	}

	/**
	 * Replaces CSSubscriptions.xml with one SUBSCRIPTIONS element for each non-null entry, holding
	 * the name, description, expiry date and warning date as strings. The status is not saved,
	 * because loadStoredSubscriptions recomputes it from the dates.
	 */
	public void saveSubscriptions(Context context, Vector<CSSubscriptionInfo> subsriptionsDisplayList) {

		try {

			if(subsriptionsDisplayList == null || subsriptionsDisplayList.size() == 0) 
				deleteAllStoredSubscriptions(context);
			else {

				OutputStream outputStream = context.openFileOutput("CSSubscriptions.xml", Context.MODE_PRIVATE);
				try {
				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(outputStream, "UTF-8");
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				xmlSerializer.startTag(null, "CSSUBSCRIPTIONSINFO");

				for(int index = 0; index < subsriptionsDisplayList.size(); index++) {

					CSSubscriptionInfo subscriptionInfo = subsriptionsDisplayList.elementAt(index);
					if(subscriptionInfo != null) {

						xmlSerializer.startTag(null, "SUBSCRIPTIONS");

						xmlSerializer.attribute(null, "SERVICENAME", subscriptionInfo.getServiceName());

						xmlSerializer.attribute(null, "SERVICEDESCRIPTION", subscriptionInfo.getServiceDescription());

						xmlSerializer.attribute(null, "EXPIRYDATE", subscriptionInfo.getExpiryDate());

						xmlSerializer.attribute(null, "WARNINGDATE", subscriptionInfo.getWarningDate());

						xmlSerializer.endTag(null, "SUBSCRIPTIONS");
					}
				}

				xmlSerializer.endTag(null, "CSSUBSCRIPTIONSINFO");

				xmlSerializer.endDocument();
				xmlSerializer.flush();
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * Rebuilds each subscription from its attributes and then sets its status from the current
	 * clock. The status is 0 by default, 1 once the warning date is now or earlier, and 2 once now
	 * is past the expiry date. The expiry test runs second, so an expired subscription reports 2
	 * even when its warning date has also passed. With the warning date passed but expiry still
	 * ahead, the result is 1.
	 */
	public Vector<CSSubscriptionInfo> loadStoredSubscriptions(Context context) {

		Vector<CSSubscriptionInfo> subsriptionsDisplayList = new Vector<CSSubscriptionInfo>();

		try {

			FileInputStream inputSteam = context.openFileInput("CSSubscriptions.xml");

			Document document = parseAndClose(inputSteam);
			document.getDocumentElement().normalize();

			String tmp;

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("SUBSCRIPTIONS");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					tmp = element.getAttribute("SERVICENAME");

					CSSubscriptionInfo subscriptionInfo = new CSSubscriptionInfo();
					subscriptionInfo.setServiceName(tmp);

					tmp = element.getAttribute("SERVICEDESCRIPTION");
					subscriptionInfo.setServiceDescription(tmp);

					tmp = element.getAttribute("EXPIRYDATE");
					subscriptionInfo.setExpiryDate(tmp);
					
					tmp = element.getAttribute("WARNINGDATE");
					subscriptionInfo.setWarningDate(tmp);

					subscriptionInfo.setStatus(0);
					// The entry is added before the date checks, so it stays in the list with its
					// status so far even if a date fails to parse.
					subsriptionsDisplayList.add(subscriptionInfo);

					// check for the warning and expiration dates of the subscription.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					// The formatter above and today's time are created again for each element, so
					// each subscription is compared against its own reading of the clock. The
					// pattern has no time zone, so stored dates are read in the device's default
					// zone.
					Date todayDate = Calendar.getInstance().getTime();

					try {

						// For a missing date, getAttribute yields empty text rather than null, so
						// this check passes. parse then throws ParseException, which the inner
						// catch absorbs without stopping the loop.
						if (subscriptionInfo.getWarningDate() != null) {
							Date subscriptionWarningDate = dateFormat.parse(subscriptionInfo.getWarningDate());

							// A result of 0 or less means the warning instant is now or earlier.
							if(subscriptionWarningDate.compareTo(todayDate) <= 0)
								subscriptionInfo.setStatus(1);
						}

						if(subscriptionInfo.getExpiryDate() != null) {
							Date subscriptionExpiryDate = dateFormat.parse(subscriptionInfo.getExpiryDate());

							// A result greater than 0 means now is strictly after expiry, so at
							// the exact expiry instant the status does not become 2.
							if(todayDate.compareTo(subscriptionExpiryDate) > 0)
								subscriptionInfo.setStatus(2);
						 
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return subsriptionsDisplayList;
	}

	/**
	 * The file name embeds serviceName, so each service has its own products file. The name is
	 * used as given, with no escaping.
	 */
	public void deleteAllStoredProducts(Context context, String serviceName) {

		context.deleteFile("CSProducts_" + serviceName + ".xml");
	}

	/**
	 * Replaces one service's products file with a PRODUCT element for each non-null entry, holding
	 * the ID, description, days and price as strings. Null or empty input deletes only that
	 * service's file.
	 */
	public void saveSubscriptionProducts(Context context, String serviceName, Vector<CSInAppPurchaseProductInfo> products) {

		try {

			if(products == null || products.size() == 0) 
				deleteAllStoredProducts(context, serviceName);
			else {

				OutputStream outputStream = context.openFileOutput("CSProducts_" + serviceName + ".xml", Context.MODE_PRIVATE);
				try {

				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(outputStream, "UTF-8");
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				xmlSerializer.startTag(null, "CSPRODUCTSINFO");

				for(int index = 0; index < products.size(); index++) {

					CSInAppPurchaseProductInfo inAppPurchaseProductInfo = products.elementAt(index);
					if(inAppPurchaseProductInfo != null) {

						xmlSerializer.startTag(null, "PRODUCT");

						xmlSerializer.attribute(null, "ID", inAppPurchaseProductInfo.getProductID());

						xmlSerializer.attribute(null, "DESCRIPTION", inAppPurchaseProductInfo.getProductDescription());

						xmlSerializer.attribute(null, "DAYS", inAppPurchaseProductInfo.getDays());

						xmlSerializer.attribute(null, "PRICE", inAppPurchaseProductInfo.getPrice());

						xmlSerializer.endTag(null, "PRODUCT");
					}
				}

				xmlSerializer.endTag(null, "CSPRODUCTSINFO");

				xmlSerializer.endDocument();
				xmlSerializer.flush();
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * Reads the products file for the named service. A service that was never saved, or was saved
	 * with an empty list, yields an empty vector. Missing attributes read back as empty text, not
	 * null.
	 */
	public Vector<CSInAppPurchaseProductInfo> loadStoredSubscriptionProducts(Context context, String serviceName) {

		Vector<CSInAppPurchaseProductInfo> subscriptionProductsList = new Vector<CSInAppPurchaseProductInfo>();


		try {

			FileInputStream inputSteam = context.openFileInput("CSProducts_" + serviceName + ".xml");

			Document document = parseAndClose(inputSteam);
			document.getDocumentElement().normalize();

			String tmp;

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("PRODUCT");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					CSInAppPurchaseProductInfo inAppPurchaseProductInfo = new CSInAppPurchaseProductInfo();

					tmp = element.getAttribute("ID");
					inAppPurchaseProductInfo.setProductID(tmp);

					tmp = element.getAttribute("DESCRIPTION");
					inAppPurchaseProductInfo.setProductDescription(tmp);					

					tmp = element.getAttribute("DAYS");
					inAppPurchaseProductInfo.setDays(tmp);					

					tmp = element.getAttribute("PRICE");
					inAppPurchaseProductInfo.setPrice(tmp);					

					subscriptionProductsList.add(inAppPurchaseProductInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return subscriptionProductsList;
	}

	/**
	 * Always returns a new object. The status, email and PIN come from the shared preferences
	 * file. When the status key is absent, the long literal here is used as the default; an absent
	 * email or PIN stays null. The user id that saveBaseRegistrationInfo writes is not set on the
	 * result.
	 */
	public CSBaseRegistrationInfo loadStoredBaseRegistrationInfo(Context context) {

		CSBaseRegistrationInfo baseRegistrationInfo = new CSBaseRegistrationInfo();

		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		long registrationStatus = sharedPrefs.getLong("0x5de16e1911d91ed6L", 1960812379981113265L);
		String email = sharedPrefs.getString("BaseRegistrationEmail", null);
		String PIN = sharedPrefs.getString("0x91d377eb31447a3bL", null);

		baseRegistrationInfo.setStatus(registrationStatus);
		baseRegistrationInfo.setEmailAddress(email);
		baseRegistrationInfo.setPIN(PIN);

		return baseRegistrationInfo;
	}
	
	

	/**
	 * Writes the status unconditionally. For each of the email, user id and PIN, it either stores
	 * the value or removes its key when the value is null, so a later load sees null rather than
	 * an old value. All changes go out in one commit.
	 */
	public void saveBaseRegistrationInfo(Context context, CSBaseRegistrationInfo baseRegistrationInfo) {

		SharedPreferences sharedPrefs = context.getSharedPreferences("0x2d84b47281c0ef9bL", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putLong("0x5de16e1911d91ed6L", baseRegistrationInfo.getStatus());
		
		if(baseRegistrationInfo.getEmailAddress() != null)
			editor.putString("BaseRegistrationEmail", baseRegistrationInfo.getEmailAddress());
		else
			editor.remove("BaseRegistrationEmail");
		
		if(baseRegistrationInfo.getUserId() != null)
			editor.putString("BaseRegistrationUserId", baseRegistrationInfo.getUserId());
		else
			editor.remove("BaseRegistrationUserId");

		if(baseRegistrationInfo.getPIN() != null)
			editor.putString("0x91d377eb31447a3bL", baseRegistrationInfo.getPIN());
		else
			editor.remove("0x91d377eb31447a3bL");

		editor.commit();		
	}



	/**
	 * Reached only from saveJobStatistics, with a null or empty list.
	 */
	private void deleteAllStoredJobStatistics(Context context) {

		context.deleteFile("CSJobStatistics.xml");
	}

	/**
	 * Replaces CSJobStatistics.xml with a JOBSTATISTICSDATA element for each non-null entry. The
	 * page count is an int stored as its decimal text, so 12 becomes "12", which
	 * loadStoredJobStatistics parses back.
	 */
	public void saveJobStatistics(Context context, Vector<CSJobStatisticsInfo> jobStatisticsDatalist) {

		try {

			if(jobStatisticsDatalist == null || jobStatisticsDatalist.size() == 0) 
				deleteAllStoredJobStatistics(context);
			else {

				OutputStream outputStream = context.openFileOutput("CSJobStatistics.xml", Context.MODE_PRIVATE);
				try {
				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(outputStream, "UTF-8");
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				xmlSerializer.startTag(null, "JOBSTATISTICSINFO");

				for(int index = 0; index < jobStatisticsDatalist.size(); index++) {

					CSJobStatisticsInfo printJobstatistics = jobStatisticsDatalist.elementAt(index);
					if(printJobstatistics != null) {

						xmlSerializer.startTag(null, "JOBSTATISTICSDATA");

						xmlSerializer.attribute(null, "JOBID", printJobstatistics.jobId);
						xmlSerializer.attribute(null, "PRINTERMODEL", printJobstatistics.printerModel);
						String numOfPagesprintedString = String.valueOf(printJobstatistics.numOfPagesprinted);
						xmlSerializer.attribute(null, "NUMBEROFPAGES", numOfPagesprintedString);

						xmlSerializer.endTag(null, "JOBSTATISTICSDATA");
					}
				}

				xmlSerializer.endTag(null, "JOBSTATISTICSINFO");

				xmlSerializer.endDocument();
				xmlSerializer.flush();
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			// do nothing.
		}
	}
	
	
	/**
	 * Writes CSJobAccountingData.xml with one DMSJOBACCOUNTINGDATA element for each non-null
	 * entry. There is no empty-list branch, so an empty vector produces a file that holds only the
	 * root element. The vector must be non-null, because size() is called on it directly. Any
	 * failure is printed and swallowed.
	 */
	public void saveJobAccountingData(Context context, Vector<CSDMSJobAccountingInfo> jobAccountingDatalist) {

		try {

			OutputStream outputStream = context.openFileOutput("CSJobAccountingData.xml", Context.MODE_PRIVATE);
			try {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(outputStream, "UTF-8");
			xmlSerializer.startDocument(null, Boolean.valueOf(true));
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			xmlSerializer.startTag(null, "JOBACCOUNTINGINFO");

			for(int index = 0; index < jobAccountingDatalist.size(); index++) {

				CSDMSJobAccountingInfo printJobstatistics = jobAccountingDatalist.elementAt(index);
				if(printJobstatistics != null) {

					xmlSerializer.startTag(null, "DMSJOBACCOUNTINGDATA");

					xmlSerializer.attribute(null, "EMAILID", printJobstatistics.emailId);
					xmlSerializer.attribute(null, "JOBTYPE", printJobstatistics.jobType);
					xmlSerializer.attribute(null, "PAGECOLOR", printJobstatistics.pageColor);
					// NumPages is written as decimal text, and loadStoredDMSJobAccounting parses
					// it back with Integer.parseInt.
					String numOfPagesprintedString = String.valueOf(printJobstatistics.NumPages);
					xmlSerializer.attribute(null, "NOPAGESPRINTED", numOfPagesprintedString);
					xmlSerializer.attribute(null, "PRINTERMODEL", printJobstatistics.PrinterModel);
					xmlSerializer.attribute(null, "PRINTERSERIALNUMBER", printJobstatistics.PrinterDeviceSerialNumber);
					xmlSerializer.attribute(null, "DEVICETYPE", printJobstatistics.deviceType);
					xmlSerializer.attribute(null, "DEVICEID", printJobstatistics.deviceId);
					// The job id is stored under JOBIDDMS, the same attribute name the loader
					// reads.
					xmlSerializer.attribute(null, "JOBIDDMS", printJobstatistics.jobId);
					xmlSerializer.endTag(null, "DMSJOBACCOUNTINGDATA");
				}
			}

			xmlSerializer.endTag(null, "JOBACCOUNTINGINFO");

			xmlSerializer.endDocument();
			xmlSerializer.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the job statistics in file order. Integer.parseInt throws on a missing or
	 * non-numeric NUMBEROFPAGES value. The outer catch then ends the loop, so the returned list
	 * holds only the entries before that element.
	 */
	public Vector<CSJobStatisticsInfo> loadStoredJobStatistics(Context context) {

		Vector<CSJobStatisticsInfo> jobStatisticsDisplayList = new Vector<CSJobStatisticsInfo>();

		try {

			FileInputStream inputSteam = context.openFileInput("CSJobStatistics.xml");

			Document document = parseAndClose(inputSteam);
			document.getDocumentElement().normalize();

			String tmp;

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("JOBSTATISTICSDATA");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					tmp = element.getAttribute("JOBID");

					CSJobStatisticsInfo jobstatisticsData = new CSJobStatisticsInfo();
					jobstatisticsData.jobId = tmp;

					tmp = element.getAttribute("PRINTERMODEL");
					jobstatisticsData.printerModel = tmp;
					
					int num_of_pageprinted =Integer.parseInt(element.getAttribute("NUMBEROFPAGES"));
					jobstatisticsData.numOfPagesprinted = num_of_pageprinted;
					jobStatisticsDisplayList.add(jobstatisticsData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jobStatisticsDisplayList;
	}
	
	
	/**
	 * Rebuilds the accounting entries in file order from the attributes that saveJobAccountingData
	 * writes. As in loadStoredJobStatistics, a bad NOPAGESPRINTED value ends reading, and the
	 * entries parsed so far are returned.
	 */
	public Vector<CSDMSJobAccountingInfo> loadStoredDMSJobAccounting(Context context) {

		Vector<CSDMSJobAccountingInfo> jobStatisticsDisplayList = new Vector<CSDMSJobAccountingInfo>();

		try {

			FileInputStream inputSteam = context.openFileInput("CSJobAccountingData.xml");

			Document document = parseAndClose(inputSteam);
			document.getDocumentElement().normalize();

			String tmp;

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("DMSJOBACCOUNTINGDATA");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					tmp = element.getAttribute("EMAILID");

					CSDMSJobAccountingInfo jobstatisticsData = new CSDMSJobAccountingInfo();
					jobstatisticsData.emailId = tmp;

					tmp = element.getAttribute("JOBTYPE");
					jobstatisticsData.jobType = tmp;
					
					
					tmp = element.getAttribute("PAGECOLOR");
					jobstatisticsData.pageColor = tmp;
					
					int num_of_pageprinted =Integer.parseInt(element.getAttribute("NOPAGESPRINTED"));
					jobstatisticsData.NumPages = num_of_pageprinted;
					
					
					tmp = element.getAttribute("PRINTERMODEL");
					jobstatisticsData.PrinterModel = tmp;
					
					tmp = element.getAttribute("PRINTERSERIALNUMBER");
					jobstatisticsData.PrinterDeviceSerialNumber = tmp;
					
					tmp = element.getAttribute("DEVICETYPE");
					jobstatisticsData.deviceType = tmp;
					
					tmp = element.getAttribute("JOBIDDMS");
					jobstatisticsData.jobId = tmp;
					
					tmp = element.getAttribute("DEVICEID");
					jobstatisticsData.deviceId = tmp;
					
					jobStatisticsDisplayList.add(jobstatisticsData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jobStatisticsDisplayList;
	}
	
	

	/**
	 * Replaces CSTransactionReceipt.xml with one TRANSACTIONRECEIPT element per entry, and deletes
	 * the file on null or empty input. There is no per-entry null check here, so every element
	 * must be non-null; otherwise the write stops and the exception is swallowed.
	 */
	public void saveTranctionReciepts(Context context, Vector<CSTransactionReceiptInfo> tranctionReceipts) {

		try {

			if(tranctionReceipts == null || tranctionReceipts.size() == 0) 
				deleteAllStoredTranctionReciepts(context);
			else {

				OutputStream outputStream = context.openFileOutput("CSTransactionReceipt.xml", Context.MODE_PRIVATE);
				try {
				XmlSerializer xmlSerializer = Xml.newSerializer();
				xmlSerializer.setOutput(outputStream, "UTF-8");
				xmlSerializer.startDocument(null, Boolean.valueOf(true));
				xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				xmlSerializer.startTag(null, "TRANSACTIONRECEIPTS");

				for(int index = 0; index < tranctionReceipts.size(); index++) {
					xmlSerializer.startTag(null, "TRANSACTIONRECEIPT");
					xmlSerializer.attribute(null, "RECEIPT", tranctionReceipts.elementAt(index).getTransactionReceipt());
					xmlSerializer.endTag(null, "TRANSACTIONRECEIPT");
				}

				xmlSerializer.endTag(null, "TRANSACTIONRECEIPTS");

				xmlSerializer.endDocument();
				xmlSerializer.flush();
				} finally {
					outputStream.close();
				}
			}
		}catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * Reached only from saveTranctionReciepts, with a null or empty vector.
	 */
	private void deleteAllStoredTranctionReciepts(Context context) {

		context.deleteFile("CSTransactionReceipt.xml");
		
	}

	/**
	 * Returns the receipts in file order, each built from its RECEIPT attribute. A missing or
	 * unparsable file gives an empty vector.
	 */
	public Vector<CSTransactionReceiptInfo> loadStoredTransactionReceipts(
			Context context) {

		Vector<CSTransactionReceiptInfo> transactionreceiptList = new Vector<CSTransactionReceiptInfo>();

		try {

			FileInputStream inputSteam = context.openFileInput("CSTransactionReceipt.xml");

			Document document = parseAndClose(inputSteam);
			document.getDocumentElement().normalize();

			String tmp;

			if(document != null) {

				NodeList nodeList = document.getElementsByTagName("TRANSACTIONRECEIPT");

				for(int index = 0; index < nodeList.getLength(); index++) {

					// data retrieval.
					Node node = nodeList.item(index);
					Element element = (Element)node;

					CSTransactionReceiptInfo receiptList = new CSTransactionReceiptInfo();

					tmp = element.getAttribute("RECEIPT");
					receiptList.setTransactionReceipt(tmp);

					transactionreceiptList.add(receiptList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return transactionreceiptList;
	}

	/**
	 * Parses the stream as an XML document and closes it, also when parsing fails.
	 */
	private static Document parseAndClose(InputStream inputStream) throws Exception {
		try {
			// A new factory and builder are made on each call, so separate loads share no parser
			// state.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(inputStream));
		} finally {
			inputStream.close();
		}
	}
}
