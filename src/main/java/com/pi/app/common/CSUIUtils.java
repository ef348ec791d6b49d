package com.pi.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pi.app.print.CSAppLauncher;
import com.pi.app.print.CSProcessInputAndProgressScreen;
import com.pi.app.print.R;
import com.pi.app.screens.CSManagePrintersScreen;
import com.pi.core.CSAppStrings;
import com.pi.core.CSMediator;
import com.pi.sdk.cloud.CSPooledResources;
import com.pi.sdk.cloud.common.CSSubscriptionInfoResponse;
import com.pi.sdk.discovery.CSPrinterDetails;
import com.pi.sdk.print.renderer.epsonsdk.CSEpsonNativeWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*****************************************************************************
 * This class is used to perform various user interface related functions. 
 * 
 ***************************************************************************** 
 *****************************************************************************/

public class CSUIUtils 
{
	


	public static StringBuffer LIMITEDUSERSUPPORTEDFILEFORMATS=new StringBuffer("jpg,jpeg");
	/**
	 * This is set to true by the first button of any two-button dialog from showDialog. Nothing in
	 * this class sets it back to false.
	 */
	public static Boolean CloseAd=false;

	/**
	 * 
	 * Displays a Yes/No dialog asking the user to confirm cancelling the print job.
	 * 
	 * @param activity host activity.
	 * 
	 **/
	public static void showCancelPrintConfirmDialog(final Activity activity)
	{
		// isNeedToClose is true, so Yes runs the full cancel and teardown path. A null handler is
		// fine because the two-button branch never reads it.
		showDialog(activity, (String)activity.getText(R.string.CS_STRING_CANCEL_PRINTING_DIALOG_MESSAGE) ,
				(String)activity.getText(R.string.CS_STRING_DIALOG_YES_BUTTON_TEXT), null , (String)activity.getText(R.string.CS_STRING_DIALOG_NO_BUTTON_TEXT), true);
	}



	/**
	 * 
	 * Displays a dialog box with a message string and a single OK button.
	 * Clicking OK releases the resources and either notifies the handler
	 * (when an exit is pending) or finishes the activity.
	 * 
	 * @param displayMessage message to be displayed.
	 * @param exiteventhandler the handler notified when an exit is pending.
	 * 
	 **/
	public static void showExitDialog(Activity activity, String displayMessage, Handler exiteventhandler)
	{
		// The handler is only used if CSProcessInputAndProgressScreen.show_exit is set when OK is
		// pressed.
		showDialog(activity, displayMessage ,
				(String)activity.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT), exiteventhandler , null, true);
	}

	public static void showSubscriptionStatusDialog(final Activity activity, CSSubscriptionInfoResponse csSubscriptionInfoResponse, final Intent intent)
	{
		// No dialog is shown here. The intent is started only when there is no response or its
		// error code is 0. Any other error code leaves the activity as it is.
		if(csSubscriptionInfoResponse == null)
		{
			if(intent != null)
			{
				activity.startActivity(intent);
				activity.finish();
			}
		}
		else if(csSubscriptionInfoResponse.getErrorCode() == 0)
		{
			if(intent != null)
			{
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	public static void showSubscriptionStatusDialog(final Activity activity,final String message, final Intent intent)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog,
				null);
		final AlertDialog alertdailog = new AlertDialog.Builder(activity).setTitle(
				activity.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setView(generalAlertdialog).create();
		View _singleButtonView;
		View _twoButtonView;

		_singleButtonView = generalAlertdialog
				.findViewById(R.id.singleButtonLayout);
		_twoButtonView = generalAlertdialog
				.findViewById(R.id.twoButtonLayout);

		_singleButtonView.setVisibility(View.GONE);
		_twoButtonView.setVisibility(View.GONE);
		if(intent!=null)
		{
			// With an intent, the dialog cannot be cancelled. OK is then the only way out, and it
			// always starts the intent.
			alertdailog.setCancelable(false);
		}

		_singleButtonView.setVisibility(View.VISIBLE);
		Button singlebuttonButton = (Button) generalAlertdialog
				.findViewById(R.id.singlebuttonok);
		singlebuttonButton.setText((String) activity
				.getText(R.string.CS_STRING_DIALOG_OK_BUTTON_TEXT));
		singlebuttonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(intent!=null)
				{
					activity.startActivity(intent);
					activity.finish();
					alertdailog.dismiss();
				}else{
					alertdailog.cancel();
				}
			}
		});
		TextView v1 = (TextView)generalAlertdialog.findViewById(R.id.textview1);
		v1.setText(message);
		v1.setGravity(Gravity.CENTER);
		alertdailog.show();

	}

	/**
	 * 
	 * Displays a dialog box with a message string and one or two buttons. 
	 * The message string & the button captions are provided by the caller.
	 * If a single button is to be displayed, only pass the name of 
	 * the caption of that button in buttonCaption1 & pass null as buttonCaption2.
	 * Note: When the pop up is not going to be closed, the below event handler
	 * is not used so can be passed as empty/dummy. 
	 * 
	 * @param displayMessage message to be displayed.
	 * @param buttonCaption1 caption of the 1st button.
	 * @param eventhandler the handler to be passed to the parent activity
	 * so that it can take actions after closing the pop up.
	 * If the pop up is anyway closing which means the parent also has to close with it
	 * (such as when the user quits the application e.g.), this handler is not used.
	 * @param buttonCaption2 caption of the 2nd button. 
	 * 
	 **/
	public static void showDialog(final Activity activity,
			String displayMessage, final String buttonCaption1,
			final Handler eventhandler,
			final String buttonCaption2, final boolean isNeedToClose) 
	{
		final Handler _eventhandler = eventhandler;
		final boolean _isNeedToClose = isNeedToClose;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View generalAlertdialog = inflater.inflate(R.layout.general_alert_dialog,
				null);
		final AlertDialog alertdailog = new AlertDialog.Builder(activity).setTitle(
				activity.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setView(generalAlertdialog).create();
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
		alertdailog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
		alertdailog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		View _singleButtonView;
		View _twoButtonView;

		_singleButtonView = generalAlertdialog
				.findViewById(R.id.singleButtonLayout);
		_twoButtonView = generalAlertdialog
				.findViewById(R.id.twoButtonLayout);

		// Both layouts start hidden, and exactly one is shown below depending on buttonCaption2.
		_singleButtonView.setVisibility(View.GONE);
		_twoButtonView.setVisibility(View.GONE);


		// A non-null second caption selects the two-button layout. The handler is never used in
		// this branch.
		if (buttonCaption2 != null) 
		{
			_twoButtonView.setVisibility(View.VISIBLE);
			Button yesButton = (Button) generalAlertdialog
					.findViewById(R.id.btnOk);
			yesButton.setText(buttonCaption1);
			yesButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					CloseAd = true;
					if(_isNeedToClose)
					{
						// The job is cancelled before the library is uninitialized. The flag is
						// then cleared so the next print sees the library as not initialized.
						if(CSPrinterDetails._csEpsonNativeWrapper != null)
						{
							CSPrinterDetails._csEpsonNativeWrapper.cancelJobWrapper();
							CSPrinterDetails._csEpsonNativeWrapper.unInitializeEPSONLibraryWrapper();
							CSEpsonNativeWrapper.isInitializedLibrary = false;
						}

						CSAppLauncher._contentXML = null;
						deletePrintJinniTempFiles(new File(CSAppStrings.CSPRINTIJINNI_APP_TEMP_FILE_PATH));

						alertdailog.dismiss();

						// The job is marked as cancelled before the pooled resources are released.
						CSProcessInputAndProgressScreen._isBackPressed = true;	
						if(CSProcessInputAndProgressScreen._csJobStatus != null){
							CSProcessInputAndProgressScreen._csJobStatus.setCancelled(true);
						}
						CSPooledResources.releaseResources();
						if (CSProcessInputAndProgressScreen._progressDialog != null && CSProcessInputAndProgressScreen._progressDialog.isShowing()) 
							CSProcessInputAndProgressScreen._progressDialog.dismiss();

						// The "reason" extra lets the caller tell a user cancel from the
						// single-button close path, which sets RESULT_CANCELED with no extras.
						activity.setResult(Activity.RESULT_CANCELED,
								new Intent().putExtra("reason", "userAction"));
						activity.finish();
					}else{
						alertdailog.dismiss();
					}
					// On CSManagePrintersScreen the first button of a dialog that does not close
					// the screen is the delete confirmation.
					if (!_isNeedToClose && activity instanceof CSManagePrintersScreen)
					{

						((CSManagePrintersScreen) activity).deleteSelectedPrinter();
					}
				}
			});
			Button noButton = (Button) generalAlertdialog
					.findViewById(R.id.btnNo);
			noButton.setText(buttonCaption2);
			noButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					alertdailog.dismiss();
				}
			});
		}
		else 
		{
			// This is made non-cancelable so Back cannot close the dialog without running the
			// cleanup below.
			if(isNeedToClose)
				alertdailog.setCancelable(false);
			_singleButtonView.setVisibility(View.VISIBLE);
			Button singlebuttonButton = (Button) generalAlertdialog
					.findViewById(R.id.singlebuttonok);
			singlebuttonButton.setText(buttonCaption1);
			singlebuttonButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(isNeedToClose)
					{
						CSAppLauncher._contentXML = null;
						CSPooledResources.releaseResources();
						if (CSProcessInputAndProgressScreen._progressDialog != null && CSProcessInputAndProgressScreen._progressDialog.isShowing()) 
							CSProcessInputAndProgressScreen._progressDialog.dismiss();
						alertdailog.dismiss();

						activity.setResult(Activity.RESULT_CANCELED);
						// When an exit is pending, the handler receives message 0 and the activity
						// is not finished here. The flag is reset so the exit is signalled once.
						// eventhandler must be non-null whenever show_exit can be true.
						if (CSProcessInputAndProgressScreen.show_exit) {
							_eventhandler.sendEmptyMessage(0);
							CSProcessInputAndProgressScreen.show_exit=false;
							alertdailog.cancel();
						} else
							activity.finish();						
					}else{
						alertdailog.dismiss();
					}
				}
			});
		}
		TextView v1 = (TextView)generalAlertdialog.findViewById(R.id.textview1);
		v1.setText(displayMessage);
		v1.setGravity(Gravity.CENTER);

		alertdailog.show();
	}

	/**
	 * isFileSupported matches by substring of this comma-separated list, not by whole entries. So
	 * "pdf", "jpg" and "text/html" all match, and an empty string matches too. A null extension
	 * returns false.
	 */
	private static StringBuffer SUPPORTEDFILEFORMATS=new StringBuffer("image/jpg,application/msoffice,application/pdf,application/gcp,text/url,text/html"); 

	/**
	 * 
	 * Returns whether a file type passed to it as a parameter is supported or not.
	 * 
	 * @param extension extension of the file
	 * 
	 * @return whether the file is supported.
	 * 
	 **/
	public static boolean isFileSupported( String extension) 
	{
		//Match the extension of the file with the list of supported formats.
		return (extension == null ) ? false :  (SUPPORTEDFILEFORMATS.indexOf(extension.toLowerCase())>= 0 ) ;
	}

	/**
	 * get the dom document Object
	 * @param filePath
	 * @param fileName
	 * @param mimeType
	 * @param fileSource
	 * @param isAppLaunchedFromAppLauncher
	 * @return Document
	 */
	public static Document getXMLData(final String filePath,final String fileName, final String mimeType,
			final String fileSource, final boolean isAppLaunchedFromAppLauncher)
	{
		// Null is returned if the builder cannot be created. An exception after newDocument
		// returns the document with whatever was appended so far, possibly without a root.
		Document doc=null;
		DocumentBuilderFactory fact;
		try
		{
			fact = DocumentBuilderFactory.newInstance();
			DocumentBuilder bd = fact.newDocumentBuilder();
			doc = bd.newDocument();
			// The resulting shape is CSPrintingSDKContentInfo, then CSCONTENT with
			// Type="BINARYCOMMON", holding CSFILEPATH, CSFILENAME, CSMIMETYPE, CSFILESOURCE and
			// ISAPPLAUNCHEDFROMAPPLAUNCHER. Each child carries a Value attribute, and
			// getAttributeValue reads these back by tag name.
			Node rootNode = doc.createElement("CSPrintingSDKContentInfo");
			Element csContentNode = doc.createElement("CSCONTENT");
			Attr ContentAttr = doc.createAttribute("Type");
			ContentAttr.setValue("BINARYCOMMON");
			csContentNode.setAttributeNode(ContentAttr);

			Element csFilePathNode = doc.createElement("CSFILEPATH");
			Attr csFilePathAttr = doc.createAttribute("Value");
			csFilePathAttr.setValue(filePath);
			csFilePathNode.setAttributeNode(csFilePathAttr);

			Element csFileNameNode = doc.createElement("CSFILENAME");
			Attr csFileNameAttr = doc.createAttribute("Value");
			csFileNameAttr.setValue(fileName);
			csFileNameNode.setAttributeNode(csFileNameAttr);

			Element csMimeTypeNode = doc.createElement("CSMIMETYPE");
			Attr csMimeTypeAttr = doc.createAttribute("Value");
			csMimeTypeAttr.setValue(mimeType);
			csMimeTypeNode.setAttributeNode(csMimeTypeAttr);

			Element csFileSourceNode = doc.createElement("CSFILESOURCE");
			Attr csFileSourcAttr = doc.createAttribute("Value");
			csFileSourcAttr.setValue(fileSource);
			csFileSourceNode.setAttributeNode(csFileSourcAttr);

			Element isAppLaunchedFromAppLauncherNode = doc.createElement("ISAPPLAUNCHEDFROMAPPLAUNCHER");
			Attr isAppLaunchedFromAppLauncherNodeAttr = doc.createAttribute("Value");
			// The value is stored as "true" or "false" and read back with Boolean.parseBoolean in
			// isAppLaunchedFromAppLauncher.
			isAppLaunchedFromAppLauncherNodeAttr.setValue(Boolean.toString(isAppLaunchedFromAppLauncher));
			isAppLaunchedFromAppLauncherNode.setAttributeNode(isAppLaunchedFromAppLauncherNodeAttr);

			csContentNode.appendChild(csFilePathNode);
			csContentNode.appendChild(csFileNameNode);
			csContentNode.appendChild(csMimeTypeNode);
			csContentNode.appendChild(csFileSourceNode);
			csContentNode.appendChild(isAppLaunchedFromAppLauncherNode);
			rootNode.appendChild(csContentNode);
			doc.appendChild(rootNode);
		}
		catch (DOMException e)
		{

			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Method used to get the Content Type Value
	 * 
	 * @return String Value
	 */
	public static String getContentType()
	{
		// For documents built by getXMLData, this is always "BINARYCOMMON".
		return getAttributeValue("CSCONTENT", "Type");
	}

	/**
	 * public boolean isAppLaunchedFromAppLauncher().
	 * 
	 *  Method used to know if the application launched from application launcher.
	 * 
	 * @return boolean Value
	 */
	public static boolean isAppLaunchedFromAppLauncher()
	{
		boolean isAppLaunchedFromAppLauncher = false;
		try
		{
			// A missing element gives null, which yields false. parseBoolean ignores case and
			// treats anything other than "true" as false.
			String tempStr = getAttributeValue("ISAPPLAUNCHEDFROMAPPLAUNCHER","Value");
			if (tempStr != null) 
			{
				isAppLaunchedFromAppLauncher = Boolean.parseBoolean(tempStr);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return isAppLaunchedFromAppLauncher;
	}

	/**
	 * getAttributeValue() 
	 * Method used to get DOM Doc Value.
	 * 
	 * @param nodeName  Name of the Node
	 * @param attributeName Name of the Attribute
	 * 
	 * @return String Value
	 */
	public static String getAttributeValue(final String nodeName,final String attributeName)
	{
		Document document = CSAppLauncher.getContentXML();
		String contentType = null;
		// If several elements share the tag, the last one's attribute is returned. When no element
		// matches, the result is null. Per DOM, getAttribute gives an empty string when the
		// element exists but lacks the attribute.
		NodeList nodeList = document.getElementsByTagName(nodeName);
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			Element link = (Element) nodeList.item(index);
			contentType = link.getAttribute(attributeName);
		}
		return contentType;
	}

	/**
	 * 
	 * Displays a Toast Message
	 * @param activity :Host Activity
	 * @param message : message String to be displayed
	 * **/
	public static void showToastMessage(final Activity activity,final String message)
	{
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
		toast.show();
	}


	/**
	 * 
	 * Display a Toast Message
	 * @param activity : Host activity
	 * @param message : Message string
	 * @param freeze : Toast duration
	 */
	public static void showToastMessage(final Activity activity 
			,final String message ,final int freeze )
	{
		Toast toast = Toast.makeText(activity, message, freeze);
		toast.show();
	}




	/**
	 * 
	 * Display a Toast Msg at the top of the screen.
	 * 
	 * @param activity : Host activity
	 * @param currentpage : Current Page
	 * @param count : Total page count
	 */
	public static void showTopToastMessage(final Activity activity 
			,final int currentpage ,final int count )
	{
		// For currentpage 3 and count 10, this shows "3 <of-text> 10".
		Toast toast = Toast.makeText(activity, 
				currentpage 
				+ " "
				+ (String)activity.getText(R.string.CS_STRING_PRINTJINNI_OF_TEXT)
				+ " " 
				+ count ,
				200);

		// The offsets are 20 pixels from the left and 30 from the top.
		toast.setGravity(Gravity.TOP | Gravity.LEFT , 20 , 30);

		toast.show();
	}





	/**
	 *  getDocTitle(String filepath).
	 * 
	 * Returns Document Title
	 * @param filepath : File path of document
	 * 
	 * @return String
	 */
	public static String getDocTitle(String filepath) 
	{
		/**
		 * If wrong file path
		 * , assign a null value
		 */
		String doctitle;
		if ( filepath != null && filepath.length() != 0 )
		{
			// Content URIs give an empty title, and a null or empty path gives null. Otherwise the
			// last path segment is URL-decoded. For example, "/x/My%20File+1.pdf" becomes "My File
			// 1.pdf", since '+' decodes to a space. If decoding fails, the undecoded name is kept.
			if(filepath.startsWith("content://"))
			{
				doctitle = "";
			}
			else
			{
				int slashIndex = filepath.lastIndexOf('/');
				doctitle = filepath.substring(slashIndex + 1, filepath.length());
				try {
					doctitle =URLDecoder.decode(doctitle.replace("+", "%2B"),"utf-8");
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			doctitle=null;
		}
		return doctitle;
	}


	/**
	 * public static InputStream getDatabasefile(String filePath)
	 * function Return the InputStream for the given filepath from the content provider
	 * 
	 * @param filePath
	 * @return InputStream
	 */
	public static InputStream getDatabasefile(final Activity activity ,String filePath)
	{
		String emailpath=filePath;
		InputStream inputfileStream = null;
		Uri emailUri = Uri.parse(emailpath);
		try 
		{
			ContentResolver contentresolver = activity.getContentResolver();
			// Null is returned on any failure. The caller must close a returned stream.
			inputfileStream = contentresolver.openInputStream(emailUri);
		} 
		catch (Exception e) 
		{
			inputfileStream=null;
			e.printStackTrace();
		}
		return inputfileStream;
	}

	/**
	 * public static FileDescriptor getDatabasefileDescriptor(String filePath)
	 * function Return the FileDescriptor for the given filepath from the content provider
	 * 
	 * @param filePath
	 * @return FileDescriptor
	 */
	public static FileDescriptor getDatabasefileDescriptor(final Activity activity ,String filePath)
	{
		String emailpath=filePath;
		FileDescriptor attachmentFileDescriptor = null;
		Uri emailUri = Uri.parse(emailpath);
		try 
		{
			ContentResolver contentresolver = activity.getContentResolver();
			ParcelFileDescriptor attachmentPfd = contentresolver.openFileDescriptor(emailUri, "r");
			attachmentFileDescriptor = attachmentPfd.getFileDescriptor();
		} 
		catch (Exception e) 
		{
			// Null is returned if the URI cannot be opened or parsed.
			attachmentFileDescriptor=null;
			e.printStackTrace();
		}
		return attachmentFileDescriptor;
	}

	/**
	 * public static void copyFile(FileDescriptor sourceFile, File destFile)
	 * function copies the Source File to file to the destination file
	 * 
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException 
	 */
	public static void copyFile(final FileDescriptor sourceFile,final File destFile) throws IOException 
	{
		FileChannel source = null;
		FileChannel destination = null;
		try
		{
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// Up to source.size() bytes are copied to the start of the destination.
			// FileOutputStream truncates the destination first, so no old bytes remain.
			destination.transferFrom(source, 0, source.size());
		} 
		catch(Exception e)
		{ 
			if(e instanceof IOException) throw (IOException) e;
			throw new IOException(e);
		}
		finally 
		{
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * public static void copyFile(File sourceFile, File destFile)
	 * function copies the Source File to file to the destination file
	 * 
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException 
	 */
	public static void copyFile(final File sourceFile,final File destFile) throws IOException 
	{
		FileChannel source = null;
		FileChannel destination = null;
		try 
		{
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// Exceptions from this overload propagate to the caller after both channels are
			// closed.
			destination.transferFrom(source, 0, source.size());
		}
		finally 
		{
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * public static boolean checkFileExists(Context context))
	 * 
	 * function returns true if the manually added printers file is created & found.
	 * function returns false if the manually added printers file is not created or found.
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean checkFileExists(final Context context)
	{
		// This searches only the app's private files directory, by exact file name.
		String[] manualFiles = context.fileList();
		for(int i=0 ; i<manualFiles.length;i++)
		{
			if(manualFiles[i].equals("CSManualPrintersInfo.xml"))
			{
				return true;
			}
		}
		return false;
	}



	/**
	 * 
	 * getSubscriptionValidity - checks the network connection; no subscription
	 * information is retrieved, so null is returned.
	 * @param context
	 * @return null
	 */
	public static CSSubscriptionInfoResponse getSubscriptionValidity(final Context context)
	{
		CSWiFiUtils csWiFiUtils = new CSWiFiUtils();
		// The connectivity result is ignored and null is always returned. Callers of
		// showSubscriptionStatusDialog therefore take the null branch and start the intent
		// directly.
		csWiFiUtils.isNetworkConnectionAvaliable(context);
		return null;
	}


	/**
	 * 
	 * isSubscriptionExpired - returns the user's subscription information.
	 * @param context 
	 * @return the subscription information returned by getSubscriptionValidity
	 */
	public static CSSubscriptionInfoResponse isSubscriptionExpired(final Context context)
	{
		CSSubscriptionInfoResponse csSubscriptionInfoResponse = getSubscriptionValidity(context);
		return csSubscriptionInfoResponse;
	}



	/**
	 * public static void deletePrintJinniTempFiles(String file)
	 * 
	 * Function to delete all the files under the given folder.
	 * 
	 * @param printJinniTempFile
	 */
	public static void deletePrintJinniTempFiles(File printJinniTempFile) 
	{
		// Only files are deleted. Subdirectories are emptied but kept, as is the given folder
		// itself. A missing folder does nothing.
		try
		{
			if (printJinniTempFile.exists()) 
			{
				File[] fileArray = printJinniTempFile.listFiles();
				if(fileArray != null)
				{
					for (int index = 0; index < fileArray.length; index++) 
					{
						if (fileArray[index].isDirectory())
						{
							deletePrintJinniTempFiles(fileArray[index]);
						}
						else 
						{
							fileArray[index].delete();
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * delete all the files under the given folder.
	 * @param piSavedFile
	 */
	public static void deletePiSavedFiles(File piSavedFile) 
	{
		try
		{
			if (piSavedFile.exists()) 
			{
				File[] fileArray = piSavedFile.listFiles();
				if(fileArray != null)
				{
					for (int index = 0; index < fileArray.length; index++) 
					{
						if (fileArray[index].isDirectory())
						{
							deletePiSavedFiles(fileArray[index]);
						}
						else 
						{
							fileArray[index].delete();
						}
					}
					// The flag is cleared whenever a listing succeeds, even for an empty folder,
					// and again in each recursive call.
					CSMediator.getSharedPreferences().edit().putBoolean("SAVED_DOCUMENT_EXIST", false).commit();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * function verify the text format and add the necessary formation
	 * @param clipboardData
	 * @return String
	 */
	public static String verifyStringformatting(final String clipboardData)
	{
		final StringBuilder htmlStringBuilder ;

		if(clipboardData == null)
			return null ;

		htmlStringBuilder = new StringBuilder("<html> <head> "
				+"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />"
				+"</head> <body style=\"font-size:25px\">  <p> ");
		try 
		{
			// The text is handled as UTF-8 bytes. '\n' and '\r' are single bytes that never occur
			// inside a multibyte sequence, so replacing them cannot split a character. A "\r\n"
			// pair counts as two line ends and produces an empty paragraph between them. Null
			// input returns null.
			byte[] clipboardDataByteArray = clipboardData.getBytes("UTF-8");
			byte[] paragraphByteArray = "</p> <p> ".getBytes("UTF-8");

			//Calculate the new size of byte array to be used.
			int paragraphByteArrayLength = paragraphByteArray.length;
			int clipboardDataByteArrayLength = clipboardDataByteArray.length;
			int end_line_count = 0;
			int bytecount = 0;
			int index = 0;

			for(index=0;index < clipboardDataByteArrayLength; index++)
			{
				switch(clipboardDataByteArray[index])
				{
				//	Check \n for EOL in Unix and \r in Older Macintosh systems
				case '\n' :
				case '\r' : end_line_count++ ;
				break;
				}
			}

			// The first pass counts line ends so this array can be sized before the second pass
			// fills it.
			byte[] formattedByteArray = new byte[clipboardDataByteArrayLength+(end_line_count*paragraphByteArrayLength)];

			for(index=0;index < clipboardDataByteArrayLength; index++)
			{
				switch(clipboardDataByteArray[index])
				{
				//	Check \n for EOL in Unix and \r in Older Macintosh systems
				case '\n' :
				case '\r' : 
					//replace EOL with "</p> <p>"
					for(int paragraphByteIndex=0;paragraphByteIndex<paragraphByteArrayLength;paragraphByteIndex++)
					{
						formattedByteArray[bytecount]=paragraphByteArray[paragraphByteIndex];
						bytecount++;
					}
					break;
				default :
				{
					formattedByteArray[bytecount]=clipboardDataByteArray[index];
					bytecount++;
					break;
				}
				}
			}

			String formattedContent = new String(formattedByteArray,"UTF-8");
			htmlStringBuilder.append(formattedContent);
			htmlStringBuilder.append("</p> </body></html>");

		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		return htmlStringBuilder.toString();

	}

	/**
	 * Check whether the external storage [SDCard] is available.
	 * @return
	 */
	public static boolean isSDCardAvailable()
	{
		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)){
			// Card now exists
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Get user language
	 * @return language code
	 */
	public static int getLocalisationCode()
	{
		// Only en, fr, de, es and ja are recognised, mapping to 0, 2, 4, 5 and 6. Codes 1 and 3
		// are never returned. Any other language, and any exception, falls back to 0.
		int language = 0;
		try 
		{
			Locale locale = Locale.getDefault();
			if(locale != null)
			{
				String deviceLanguage = locale.getLanguage();
				if(deviceLanguage != null)
				{
					if(deviceLanguage.equalsIgnoreCase("en"))
					{
						//English
						language = 0;
					}
					else if(deviceLanguage.equalsIgnoreCase("fr"))
					{
						// French
						language = 2;
					}
					else if(deviceLanguage.equalsIgnoreCase("de"))
					{
						//German
						language = 4;
					}
					else if(deviceLanguage.equalsIgnoreCase("es"))
					{
						//Spanish
						language = 5;
					}
					else if(deviceLanguage.equalsIgnoreCase("ja"))
					{
						//Japanese
						language = 6;
					}
					else
					{
						//Default
						language = 0;
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		return language;
	}

	/**
	 * show Rating Dialog.
	 * @param activity
	 */
	public static void showRatingDialog(final Activity activity) 
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View ratingAlertdialog = inflater.inflate(R.layout.rating_dialog,
				null);
		final AlertDialog alertdailog = new AlertDialog.Builder(activity).setTitle(
				activity.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setView(ratingAlertdialog).create();
		alertdailog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		Button ratenow_btn = (Button)ratingAlertdialog.findViewById(R.id.ratenow_btn);
		Button remindlater_btn = (Button)ratingAlertdialog.findViewById(R.id.remindlater_btn);
		Button nothanks_btn = (Button)ratingAlertdialog.findViewById(R.id.nothanks_btn);
		ratenow_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				alertdailog.dismiss();

				// Rate now and No thanks both set this preference. Remind later leaves it unset.
				CSMediator.getSharedPreferences().edit().putBoolean("0xa3960f50f754f9f7L", true).commit();
				String rateString = "market://details?id=com.pi.app.print";
				Intent rateintent = new Intent(Intent.ACTION_VIEW);
				rateintent.setData(Uri.parse(rateString));
				activity.startActivity(rateintent);
				// The activity finishes right after the rating intent is started.
				closeApp(activity);
			}
		});
		remindlater_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				alertdailog.dismiss();
				closeApp(activity);
			}
		});
		nothanks_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				alertdailog.dismiss();
				CSMediator.getSharedPreferences().edit().putBoolean("0xa3960f50f754f9f7L", true).commit();
				closeApp(activity);
			}
		});
		alertdailog.setCancelable(false);
		alertdailog.show();
	}


	/**
	 * show Ad dialog.
	 * @param activity
	 */
	public static void showadDialog(final Activity activity,Handler eventhandler) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService("layout_inflater");
		View ratingAlertdialog = inflater.inflate(R.layout.ad_dialogscreen,
				null);
		final AlertDialog alertdailog = new AlertDialog.Builder(activity)
		.setTitle(
				activity.getText(R.string.CS_STRING_PRINTJINNI_TITLE))
				.setView(ratingAlertdialog).create();

		alertdailog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		final Button buy_btn = (Button) ratingAlertdialog
				.findViewById(R.id.buy_btn);
		Button remindlater_btn = (Button) ratingAlertdialog
				.findViewById(R.id.remindlater_adbtn);
		Button nothanks_btn = (Button) ratingAlertdialog
				.findViewById(R.id.nothanks_adbtn);
		final Handler _eventhandler=eventhandler;

		buy_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdailog.dismiss();
				// The handler receives 0 for buy, 1 for remind later and 2 for no thanks. Only buy
				// leaves the activity running. eventhandler must be non-null.
				_eventhandler.sendEmptyMessage(0);
				alertdailog.cancel();
			}
		});
		remindlater_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdailog.dismiss();
				_eventhandler.sendEmptyMessage(1);
				alertdailog.cancel();
				activity.finish();
			}
		});
		nothanks_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdailog.dismiss();
				_eventhandler.sendEmptyMessage(2);
				alertdailog.cancel();
				activity.finish();
			}
		});
		alertdailog.setCancelable(false);
		alertdailog.show();
	}

	/**
	 * GenerateRandomNumber 
	 * 
	 * @return random number from 0 to 99
	 */
	public static int getRandomNumber()
	{
		//generate random number
		Random rand = new Random();
		// The result is in 0 to 99 inclusive, from a new Random on each call.
		int ranNumber = rand.nextInt(100);
		return ranNumber;
	}


	/**
	 * The content document is cleared and the activity finishes with RESULT_CANCELED and no
	 * extras.
	 */
	public static void closeApp(Activity activity)
	{
		CSAppLauncher._contentXML = null;
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

	public static void log(String msg)
	{
		// All messages use the tag "AppDebug" at debug level.
		Log.d("AppDebug", msg);
	}
	
}
