/*
 * Holds app-wide constants: a log tag, storage paths and file names, screen request codes, long
 * state values, opaque key strings, device and language codes, and page addresses. Nothing here
 * computes anything. Other code compares against or concatenates these values, so a changed value
 * no longer matches what that code expects.
 */
package com.pi.core;

import java.io.File;

public final class CSAppStrings {

	public final static String TAG = "AlveVio";

	public final static String CSPRINTIJINNI_RATING_INFO = "0xa3960f50f754f9f7L";

	/**
	 * Both paths end with a separator so that a file name can be appended directly. On Android,
	 * where the separator is a slash, the temp image name below becomes
	 * /sdcard/PiFiles/PiImageFile.jpg.
	 */
	public final static String CSPRINTIJINNI_APP_TEMP_FILE_PATH = "/sdcard" + File.separator + "PiFiles" + File.separator;
	public final static String CSPRINTIJINNI_APP_SAVED_FILE_PATH = "/sdcard" + File.separator + "PiSavedFiles" + File.separator;

	public final static String CSPRINTIJINNI_APP_MANNUALY_ADDED_PRINTER_FILENAME = "CSManualPrintersInfo.xml";
	public final static String CSPRINTIJINNI_APP_SUBSCRIPTIONS_FILENAME = "CSSubscriptions.xml";
	public final static String CSPRINTIJINNI_APP_JOBSTATISTICS_FILENAME = "CSJobStatistics.xml";
	public final static String CSPRINTIJINNI_APP_DMS_JOBACCOUNTING_DATA_FILENAME = "CSJobAccountingData.xml";
	public final static String CSPRINTIJINNI_APP_TRANSACTIONRECEIPT_FILENAME = "CSTransactionReceipt.xml";
	public final static String CSPRINTIJINNI_APP_PRODUCTS_FILEPREFIX = "CSProducts_";

	/**
	 * Consecutive codes 100 to 106; each value is distinct.
	 */
	public final static int CSAPPPROGRESSSCREENTOIMAGEPREVIEWSCREEN = 100;
	public final static int CSAPIMAGEPREVIEWSCREENTOPRINTSETTINGSCREEN = 101;
	public final static int CSAPPMANAGEPRINTERSCREEN = 102;
	public final static int CSAPPPROGRESSSCREENTOHTMLPREVIEWSCREEN = 103;
	public final static int CSAPPHOMESCREEN = 104;
	public final static int CSAPPABOUTSCREEN = 105;
	public final static int CSAPPVIEWEULASCREEN = 106;

	public final static String CSAPPREGISTERSTR = "MSATAPSVSASHTRBH";
	public final static String CSPRINTIJINNI_APP_TEMP_IMAGE_FILENAME = CSPRINTIJINNI_APP_TEMP_FILE_PATH + "PiImageFile.jpg";
	public final static String CSPRINTIJINNI_APP_TEMP_URL_FILENAME = CSPRINTIJINNI_APP_TEMP_FILE_PATH + "PiURLfile.url";

	/**
	 * The unregistered and limited-use values equal CSBaseRegistrationInfo's
	 * BASE_APP_STATE_NOT_REGISTERED and BASE_APP_STATE_LIMITED_USE. The registered value differs
	 * from BASE_APP_STATE_REGISTERED.
	 */
	public final static long CSPRINTIJINNI_APP_REGISTERED = 726482426164787687L;
	public final static long CSPRINTJINNI_APP_UNREGISTERED = 1960812379981113265L;

	public final static long CSPRINTJINNI_APP_LIMITED_USE_VERSION = -1010255080887149767L;
	public final static long CSPRINTJINNI_APP_ACCEPTED = 4223213988589343847L;

	public final static long CSPRINTJINNI_APP_REGISTERED_BUT_KEY_NOT_ENTERED = -944617754883269358L;

	public final static String CSBINARYCOMMONCONTENT = "BINARYCOMMON";

	/**
	 * The status and registration PIN keys repeat the text of CSBaseRegistrationInfo's two key
	 * constants, so the two classes must change together.
	 */
	public final static String CSPRINTJINNI_APP_INFORMATION_FILE = "0x2d84b47281c0ef9bL";
	public final static String CSPRINTJINNI_APP_REGISTRATION_PIN = "0x91d377eb31447a3bL";
	public final static String CSPRINTJINNI_APP_STATUS = "0x5de16e1911d91ed6L";
	public final static String CSPRINTJINNI_APP_NO_OF_PAGES_SUBSCRIBED = "0x1ef2cccb8f0d4dcaL";
	public final static String CSPRINTJINNI_APP_EXPIRY_DATE = "0x7275689ec540b97L";
	public final static String CSPRINTJINNI_APP_WARNING_DATE = "0xe5eb7bfa19523b6aL";
	public final static String CSPRINTJINNI_APP_NOT_UPDATED_PAGES_PRINTED_COUNT = "0x35de6882634eeb88L";
	public final static String CSPRINTIJINNI_SUBSCRIPTION_EMAIL_ADDRESS = "0x1544eb3e2f018773L";
	public final static String CSPRINTJINNI_JOB_ACCOUNTING_DATA_ENDPOINT = "0xc61e29c5a5dc9a92L";
	public final static String CSPRINTJINNI_SEND_TRANSACTION_RECEIPT_DATA = "0x2d52b6586bdde3e2L";

	// Content type
	public final static int CSANDROIDAPPLICATIONTYPE = 0x0a;

	// Call version
	public final static int CSANDROIDCALLVERSION = 0x01;

	/**
	 * The phone and tablet codes share values with the Spanish and Japanese localisation codes
	 * below, so a value alone does not say which group it belongs to.
	 */
	public final static int CSANDROIDPHONE = 0x05;
	public final static int CSANDROIDTABLET = 0x06;

	/**
	 * The localisation codes are not contiguous: English is 0, the next five run from 2 to 6, and
	 * French Canada is 9.
	 */
	public final static int CSANDROIDLOCALISATIONENGLISHCODE = 0x0;
	public final static int CSANDROIDLOCALISATIONFRENCHCODE = 0x02;
	public final static int CSANDROIDLOCALISATIONITALIANCODE = 0x03;
	public final static int CSANDROIDLOCALISATIONGERMANCODE = 0x04;
	public final static int CSANDROIDLOCALISATIONSPANISHCODE = 0x05;
	public final static int CSANDROIDLOCALISATIONJAPANESECODE = 0x06;
	public final static int CSANDROIDLOCALISATIONFRENCHCANADACODE = 0x09;

	// Support and privacy pages
	public final static String CSPRINTJINNI_SUPPORT_URL = "http://www.productsite.example/resources.html";
	
	public final static String CSPRINTJINNI_PRIVACY_URL = "http://www.appmaker.example/privacy-policy.html";
	
	public final static String CSPRINTJINNI_DATACOLLECTION_URL = "http://www.appmaker.example/privacy-policy.html#C1";
}
