/*
 * Refreshes the local toner and Amazon link tables from the server and turns low-toner flags into
 * cart entries. updateLocalDB gets a session id and a device id, lists the printers for them,
 * fetches each printer's detail XML, and stores one PrinterTonerLevelsModel and one
 * AmazonLinksModel per printer through their managers. isAppAlreadyLaunchedOnce and addToCart read
 * those stored printer rows back and add a CartModel for each low colour. getTotalActiveLeadCount
 * sums the stored low-toner counts, so the read methods reflect whatever the last updateLocalDB
 * run stored.
 */
package com.pi.app.cart;

import android.content.Context;
import android.content.SharedPreferences;

import com.pi.core.CSMediator;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds no state; every method builds its own managers from the Context it is given, so instances
 * can be created freely.
 */
public class BackGroundActivationTrigger {

	/**
	 * Walks every printer serial the server lists for this device and session. For each non-empty
	 * detail response it parses the attributes, counts the low colours, saves the toner row, then
	 * saves the link row keyed by model. A failure for one printer is caught inside the loop, so
	 * later printers are still processed and the failing printer's rows are left as they were.
	 */
	public void updateLocalDB(Context context) {
		
		String sessionId=GetServerData.getSessionId();
		String mobileDeviceId=CSMediator.getDeviceId();
		ArrayList<String> printerArray=GetServerData.getPrinterList(mobileDeviceId,sessionId);
	    int activeLeadCountCurrent=0;
		for(String serialNumber:printerArray)
		{
			// The managers and models are created fresh for each serial, so attributes missing
			// from this response keep their defaults instead of the previous printer's values.
			PrinterTonerLevelsManager printerTonerLevelsManager=new PrinterTonerLevelsManager(context);
			PrinterTonerLevelsModel printerTonerLevelsModel=new PrinterTonerLevelsModel();
			AmazonLinksManager amazonLinksManager=new AmazonLinksManager(context);
			AmazonLinksModel amazonLinksModel=new AmazonLinksModel();
		
			String response=GetServerData.getPrinterDetailsForSerialNumber(serialNumber,sessionId);
			
			
       
			// A null or empty response skips the printer entirely; nothing is written or removed
			// for it.
			if(response!=null && !response.isEmpty())
			{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations where the parser supports it
			try {
				// Parsers that don't know this feature throw ParserConfigurationException, which
				// is ignored, so parsing still goes ahead with the parser's defaults.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}

		    DocumentBuilder db=null;


			        try {
			            db = dbf.newDocumentBuilder();
			            InputSource is = new InputSource();
			            is.setCharacterStream(new StringReader(response));
			            Document parentDoc = db.parse(is);
			            Element parentElement = parentDoc.getDocumentElement();
			            // Only the first Name element is used, and its first child must be an
			            // element. For a text node getAttributes returns null, and the
			            // NullPointerException that follows lands in the catch below, as does a
			            // missing Name.
			            NodeList ln = parentElement.getElementsByTagName("Name");
			            Element e=(Element) ln.item(0);
			            NamedNodeMap namedNodeMap=e.getFirstChild().getAttributes();
			         	
				    	// Every value read below comes from attributes of that one child element;
				    	// an absent attribute leaves the model's field at its default.
				    	printerTonerLevelsModel.setSerialNumber(serialNumber);
			            if(namedNodeMap.getNamedItem("DeviceModelIdentifier")!=null){
			            printerTonerLevelsModel.setModel(namedNodeMap.getNamedItem("DeviceModelIdentifier").getNodeValue());
				    	}
				    	if(namedNodeMap.getNamedItem("LevelC")!=null){
				    	printerTonerLevelsModel.setCyanLevel(namedNodeMap.getNamedItem("LevelC").getNodeValue());
				    	}
				    	if(namedNodeMap.getNamedItem("LevelM")!=null){
				    	printerTonerLevelsModel.setMagentaLevel(namedNodeMap.getNamedItem("LevelM").getNodeValue());
				    	}
				    	if(namedNodeMap.getNamedItem("LevelY")!=null){
				    	printerTonerLevelsModel.setYellowLevel(namedNodeMap.getNamedItem("LevelY").getNodeValue());
				    	}
				    	if(namedNodeMap.getNamedItem("LevelK")!=null){
				    	printerTonerLevelsModel.setBlackLevel(namedNodeMap.getNamedItem("LevelK").getNodeValue());
				    	}
				    	
				    	if(namedNodeMap.getNamedItem("ColorType")!=null){
					    printerTonerLevelsModel.setColorType(namedNodeMap.getNamedItem("ColorType").getNodeValue());
					    }
				    	
				    	// Counts the colours whose IsLowToner attribute equals "true", ignoring
				    	// case, so it ranges from 0 to 5 once the tri-colour cartridge is
				    	// included.
				    	Integer lowTonerCount=0;
				    	
				    	
				    	// ColorType must hold an int here. If it is absent or not numeric the
				    	// parse throws, the catch below takes it, and neither row is saved for
				    	// this printer. Only type 2 reads the tri-colour level and low flag.
				    	if(Integer.parseInt(printerTonerLevelsModel.getColorType())==2)
				    	{
				    		// Without a LevelTricolor attribute, the tri-colour low flag is not
				    		// set at all for this printer.
				    		if(namedNodeMap.getNamedItem("LevelTricolor")!=null){
						    	printerTonerLevelsModel.setTricolorLevel(namedNodeMap.getNamedItem("LevelTricolor").getNodeValue());
						    
						    	String tricolorLow=null;
						    	if(namedNodeMap.getNamedItem("LevelTricolor.IsLowToner")!=null){
						    		tricolorLow=namedNodeMap.getNamedItem("LevelTricolor.IsLowToner").getNodeValue();
						    	    }
						    	if(tricolorLow!=null){
						    	if(tricolorLow.equalsIgnoreCase("true"))
						    	{
						    		printerTonerLevelsModel.setTricolorLow("true");
								    lowTonerCount++;
						    	}
					    		else
					    	    {
							    	printerTonerLevelsModel.setTricolorLow("false");
							    }
					        }
					    	else
					    	{
							    // A missing flag is stored here as a real null, whereas the four
							    // colours below store the string "null". addToCart tests this flag
							    // with "true".equalsIgnoreCase, which accepts null.
							    printerTonerLevelsModel.setTricolorLow(null);
						    }
					    	
					    	if(namedNodeMap.getNamedItem("LevelTricolor.IsAsinAvailable")!=null){
							    // Stores the raw attribute. The tri-colour block after the link
							    // section rewrites it as "true" or "false" when it is either word,
							    // ignoring case.
							    printerTonerLevelsModel.setTricolorAsinAvailable(namedNodeMap.getNamedItem("LevelTricolor.IsAsinAvailable").getNodeValue());
							}

				    	}
				    	}

				    	

			            
						if(namedNodeMap.getNamedItem("LastUpdatedTime")!=null){
				    	printerTonerLevelsModel.setLastUpdatedTime(namedNodeMap.getNamedItem("LastUpdatedTime").getNodeValue());
                        }
				    	
						if(namedNodeMap.getNamedItem("IPAddress")!=null){
					    	printerTonerLevelsModel.setIPAddress(namedNodeMap.getNamedItem("IPAddress").getNodeValue());
					    
                         }
						
						// Each colour flag becomes "true", "false" for any other value, or the
						// string "null" when the attribute is missing, so these four are never
						// left null for addToCart's equalsIgnoreCase calls.
						String cyanLow=null;
				    	if(namedNodeMap.getNamedItem("LevelC.IsLowToner")!=null){
				    	cyanLow=namedNodeMap.getNamedItem("LevelC.IsLowToner").getNodeValue();
				    	}
				    	if(cyanLow!=null){
				    	if(cyanLow.equalsIgnoreCase("true"))
				    	{
				    		printerTonerLevelsModel.setCyanLow("true");
						    lowTonerCount++;
				    	}
			    		else
			    	    {
					    	printerTonerLevelsModel.setCyanLow("false");
					    }
						}
				    	else
				    	{
						    printerTonerLevelsModel.setCyanLow("null");
				    	}
				    	
				    	String magentaLow=null;
				    	if(namedNodeMap.getNamedItem("LevelM.IsLowToner")!=null){
				    		magentaLow=namedNodeMap.getNamedItem("LevelM.IsLowToner").getNodeValue();
				    	}
				    	if(magentaLow!=null){
				    	if(magentaLow.equalsIgnoreCase("true"))
				    	{
				    		printerTonerLevelsModel.setMagentaLow("true");
				    		lowTonerCount++;
				    	}
			    		else
			    	    {
					    	printerTonerLevelsModel.setMagentaLow("false");
					    }
				    	}
				    	else
				    	{
						    printerTonerLevelsModel.setMagentaLow("null");
					    }
				    	
				    	String yellowLow=null;
				    	if(namedNodeMap.getNamedItem("LevelY.IsLowToner")!=null){
				    		yellowLow=namedNodeMap.getNamedItem("LevelY.IsLowToner").getNodeValue();
				    	}
				    	if(yellowLow!=null){
				    	if(yellowLow.equalsIgnoreCase("true"))
				    	{
						    printerTonerLevelsModel.setYellowLow("true");
						    lowTonerCount++;
				    	}
			    		else
			    	    {
					    	printerTonerLevelsModel.setYellowLow("false");
					    }
				    	}
				    	else
				    	{
						    printerTonerLevelsModel.setYellowLow("null");
				    	}
				    	
				    	String blackLow=null;
				    	if(namedNodeMap.getNamedItem("LevelK.IsLowToner")!=null){
				    	blackLow=namedNodeMap.getNamedItem("LevelK.IsLowToner").getNodeValue();
				    	}
				    	if(blackLow!=null){
				    	if(blackLow.equalsIgnoreCase("true"))
				    	{
						    printerTonerLevelsModel.setBlackLow("true");
						    lowTonerCount++;
				    	}
			    		else
			    	    {
					    	printerTonerLevelsModel.setBlackLow("false");
					    }
				    	}
				    	else
				    	{
					    	printerTonerLevelsModel.setBlackLow("null");
				    	}
                      
				    	
				    	// Stored as a decimal string. Example: LevelC.IsLowToner="TRUE" and
				    	// LevelK.IsLowToner="true", with the rest "false", give "2".
				    	printerTonerLevelsModel.setLowTonerCount(lowTonerCount.toString());
				    	
						// For each colour, IsAsinAvailable "true" keeps the decoded direct Link
						// and "false" keeps the decoded SearchLink. Any other value sets neither
						// the flag nor a link. URLDecoder turns %xx escapes into UTF-8 characters
						// and '+' into a space.
						if(namedNodeMap.getNamedItem("LevelC.IsAsinAvailable")!=null){
							if(namedNodeMap.getNamedItem("LevelC.IsAsinAvailable").getNodeValue().equalsIgnoreCase("true"))
							{
								printerTonerLevelsModel.setCyanAsinAvailable("true");
								if(namedNodeMap.getNamedItem("LevelC.Link")!=null)
								{
							    // An invalid escape sequence makes decode throw
							    // IllegalArgumentException, which aborts this printer through the
							    // catch below.
							    amazonLinksModel.setCyanLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelC.Link").getNodeValue(),"utf-8"));
								}
							}
							else if(namedNodeMap.getNamedItem("LevelC.IsAsinAvailable").getNodeValue().equalsIgnoreCase("false"))
							{
								printerTonerLevelsModel.setCyanAsinAvailable("false");
								if(namedNodeMap.getNamedItem("LevelC.SearchLink")!=null)
								{
							    amazonLinksModel.setCyanSearchLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelC.SearchLink").getNodeValue(),"utf-8"));
								}
							}	
						    
						}
						if(namedNodeMap.getNamedItem("LevelM.IsAsinAvailable")!=null){
							if(namedNodeMap.getNamedItem("LevelM.IsAsinAvailable").getNodeValue().equalsIgnoreCase("true"))
							{
								printerTonerLevelsModel.setMagentaAsinAvailable("true");
								if(namedNodeMap.getNamedItem("LevelM.Link")!=null)
								{
								amazonLinksModel.setMagentaLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelM.Link").getNodeValue(),"utf-8"));
								}
							}
							else if(namedNodeMap.getNamedItem("LevelM.IsAsinAvailable").getNodeValue().equalsIgnoreCase("false"))
							{
								printerTonerLevelsModel.setMagentaAsinAvailable("false");
								if(namedNodeMap.getNamedItem("LevelM.SearchLink")!=null)
								{
								amazonLinksModel.setMagentaSearchLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelM.SearchLink").getNodeValue(),"utf-8"));
								}
							}
							
						}
						if(namedNodeMap.getNamedItem("LevelY.IsAsinAvailable")!=null){
							if(namedNodeMap.getNamedItem("LevelY.IsAsinAvailable").getNodeValue().equalsIgnoreCase("true"))
							{
								printerTonerLevelsModel.setYellowAsinAvailable("true");
								if(namedNodeMap.getNamedItem("LevelY.Link")!=null)
								{
								amazonLinksModel.setYellowLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelY.Link").getNodeValue(),"utf-8"));
								}
							}
							else if(namedNodeMap.getNamedItem("LevelY.IsAsinAvailable").getNodeValue().equalsIgnoreCase("false"))
							{
								printerTonerLevelsModel.setYellowAsinAvailable("false");
								if(namedNodeMap.getNamedItem("LevelY.SearchLink")!=null)
								{
								amazonLinksModel.setYellowSearchLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelY.SearchLink").getNodeValue(),"utf-8"));
								}
							}

						}
						if(namedNodeMap.getNamedItem("LevelK.IsAsinAvailable")!=null){
							if(namedNodeMap.getNamedItem("LevelK.IsAsinAvailable").getNodeValue().equalsIgnoreCase("true"))
							{
								printerTonerLevelsModel.setBlackAsinAvailable("true");
								if(namedNodeMap.getNamedItem("LevelK.Link")!=null)
								{
								amazonLinksModel.setBlackLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelK.Link").getNodeValue(),"utf-8"));
								}
							}
							else if(namedNodeMap.getNamedItem("LevelK.IsAsinAvailable").getNodeValue().equalsIgnoreCase("false"))
							{
								printerTonerLevelsModel.setBlackAsinAvailable("false");
								if(namedNodeMap.getNamedItem("LevelK.SearchLink")!=null)
								{
								amazonLinksModel.setBlackSearchLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelK.SearchLink").getNodeValue(),"utf-8"));
								}
							}
						}
						
						// Unlike the tri-colour level and low flag, this block runs for any
						// ColorType, so a tri-colour ASIN flag and link are taken whenever the
						// attributes exist.
						if(namedNodeMap.getNamedItem("LevelTricolor.IsAsinAvailable")!=null){
							if(namedNodeMap.getNamedItem("LevelTricolor.IsAsinAvailable").getNodeValue().equalsIgnoreCase("true"))
							{
								printerTonerLevelsModel.setTricolorAsinAvailable("true");
								if(namedNodeMap.getNamedItem("LevelTricolor.Link")!=null)
								{
								amazonLinksModel.setTricolorLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelTricolor.Link").getNodeValue(),"utf-8"));
								}
							}
							else if(namedNodeMap.getNamedItem("LevelTricolor.IsAsinAvailable").getNodeValue().equalsIgnoreCase("false"))
							{
								printerTonerLevelsModel.setTricolorAsinAvailable("false");
								if(namedNodeMap.getNamedItem("LevelTricolor.SearchLink")!=null)
								{
								amazonLinksModel.setTricolorSearchLink(URLDecoder.decode(namedNodeMap.getNamedItem("LevelTricolor.SearchLink").getNodeValue(),"utf-8"));
								}
							}
						}
						
						// The link row is keyed by model rather than serial, so printers of the
						// same model write to the same model's links, and the later
						// conflict-replace insert replaces the earlier row. Without
						// DeviceModelIdentifier the model stays "".
						if(namedNodeMap.getNamedItem("DeviceModelIdentifier")!=null){
							amazonLinksModel.setModel(namedNodeMap.getNamedItem("DeviceModelIdentifier").getNodeValue());
						}
						// The toner row is saved before the link row, so if anything throws after
						// this call the toner row is kept but the link row is not written.
						printerTonerLevelsManager.addObject(printerTonerLevelsModel);
				    	// activeLeadCountCurrent sums the low counts over the printers processed
				    	// in this run.
				    	if(printerTonerLevelsModel.getLowTonerCount()!=null){
				    		activeLeadCountCurrent +=Integer.parseInt(printerTonerLevelsModel.getLowTonerCount());
					    }
						amazonLinksManager.addObject(amazonLinksModel);
			        } catch (Exception es) {
			            // Any failure for this printer is only printed, and the loop moves on to
			            // the next serial.
			            es.printStackTrace();
			        }

			     

		}
		}


	}

	/**
	 * Reads PI_ONCREATE_FIRST with a default of true, so where the flag was never stored every
	 * printer row is pushed into the cart. This method does not write the flag itself.
	 */
	public void isAppAlreadyLaunchedOnce(Context context) {
		
		SharedPreferences myPrefs = CSMediator.getSharedPreferences();
		boolean firstStart = myPrefs.getBoolean("PI_ONCREATE_FIRST", true);
		if(firstStart)
		{
			PrinterTonerLevelsManager printerTonerLevelsManager = new PrinterTonerLevelsManager(context);
			ArrayList<PrinterTonerLevelsModel> printerArray = printerTonerLevelsManager.getPrinterList();
			for(PrinterTonerLevelsModel printerModel : printerArray)
			{ 
				addToCart(context,printerModel);
			}
		}
		
	}
	
	/**
	 * Adds one cart entry per colour whose low flag is "true", ignoring case. The C, M, Y and K low
	 * flags must be non-null, because equalsIgnoreCase is called on them.
	 */
	public void addToCart(Context context,PrinterTonerLevelsModel printerInfo)
	{
		// One CartModel is reused for every colour: model and serial stay fixed, while toner
		// colour and ASIN flag are overwritten before each addObject. Example: cyan and black both
		// low give two addObject calls, first with LevelC and then with LevelK.
		CartModel cartModel = new CartModel();
		CartManager cartManager = new CartManager(context);
		cartModel.setModel(printerInfo.getModel());
		cartModel.setDeviceUniqueIdentifier(printerInfo.getSerialNumber());
		if(printerInfo.getCyanLow().equalsIgnoreCase("true")) {
			// These colour keys are the same ones getAmazonSearchLinkForModel matches to pick a
			// search link.
			cartModel.setTonerColor("LevelC");
			cartModel.setIsASINAvailable(printerInfo.getCyanAsinAvailable());
			cartManager.addObject(cartModel);
		}
		
		if(printerInfo.getMagentaLow().equalsIgnoreCase("true")) {
			cartModel.setTonerColor("LevelM");
			cartModel.setIsASINAvailable(printerInfo.getMagentaAsinAvailable());
			cartManager.addObject(cartModel);
		}
		
		if(printerInfo.getYellowLow().equalsIgnoreCase("true")) {
			cartModel.setTonerColor("LevelY");
			cartModel.setIsASINAvailable(printerInfo.getYellowAsinAvailable());
			cartManager.addObject(cartModel);
		}
		
		if(printerInfo.getBlackLow().equalsIgnoreCase("true")) {
			cartModel.setTonerColor("LevelK");
			cartModel.setIsASINAvailable(printerInfo.getBlackAsinAvailable());
			cartManager.addObject(cartModel);
		}
		
		// Written as "true".equalsIgnoreCase so that a null tri-colour flag, as stored for
		// printers without one, reads as not low.
		if("true".equalsIgnoreCase(printerInfo.getTricolorLow())) {
			cartModel.setTonerColor("LevelTricolor");
			cartModel.setIsASINAvailable(printerInfo.getTricolorAsinAvailable());
			cartManager.addObject(cartModel);
		}
	}
	
	/**
	 * Re-sums the counts stored in each printer row. Each row's count must parse as an int, or
	 * parseInt throws. Example: rows holding "2", "0" and "1" give 3.
	 */
	public int getTotalActiveLeadCount(Context context)
	{
		int activeLeadCount=0;
		PrinterTonerLevelsManager printerTonerLevelsManager = new PrinterTonerLevelsManager(context);
		ArrayList<PrinterTonerLevelsModel> printerArray = printerTonerLevelsManager.getPrinterList();
		for(PrinterTonerLevelsModel printerModel : printerArray)
		{
			activeLeadCount += (Integer.parseInt(printerModel.getLowTonerCount()));
		}
		return activeLeadCount;
	}


	
}
