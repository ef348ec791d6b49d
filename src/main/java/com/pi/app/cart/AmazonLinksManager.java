package com.pi.app.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores one row per printer model in AmazonLinksTable. Each row holds a direct link for each of
 * the four toner colours and a search link for each of them and the tri-colour cartridge. The
 * SQLite helper is static and shared by every instance, so it is built from the first Context
 * passed in.
 */
public class AmazonLinksManager {
	private static CSSQLiteHelper _dbInstance			= null;
	private Context _context							= null;
	
	public AmazonLinksManager(Context context)
	{
		_context = context;
		if (_dbInstance == null)
		{
			_dbInstance = new CSSQLiteHelper(context);
		}	
	}
	
	/**
	 * Writes the model's Model column, its four links and its five search links. The row is
	 * replaced when it collides with a unique key. Returns false for null input or when the insert
	 * reports -1.
	 */
	public Boolean addObject(AmazonLinksModel amazonLinksModel)
	{
		Boolean returnValue = false;
		
		if(amazonLinksModel == null)
		{
			returnValue = false;
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("Model",amazonLinksModel.getModel());
			values.put("CyanLink",amazonLinksModel.getCyanLink());
			values.put("MagentaLink",amazonLinksModel.getMagentaLink());
			values.put("YellowLink",amazonLinksModel.getYellowLink());
			values.put("BlackLink",amazonLinksModel.getBlackLink());
			values.put("CyanSearchLink",amazonLinksModel.getCyanSearchLink());
			values.put("MagentaSearchLink",amazonLinksModel.getMagentaSearchLink());
			values.put("YellowSearchLink",amazonLinksModel.getYellowSearchLink());
			values.put("BlackSearchLink",amazonLinksModel.getBlackSearchLink());
			values.put("TricolorSearchLink",amazonLinksModel.getTricolorSearchLink());
			
			SQLiteDatabase db = _dbInstance.getWritableDatabase();
			long row = db.insertWithOnConflict("AmazonLinksTable", null, values,SQLiteDatabase.CONFLICT_REPLACE);
			if(row == -1)
			{
				returnValue = false;
			}
			else
			{
				returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * SQLite column names are case-insensitive, so "model" matches the Model column. Returns true
	 * only when at least one row was deleted; a null model deletes nothing.
	 */
	public boolean removeObjectWithModel(String model)
	{
		boolean returnValue = false;
		
		if (model != null)
		{
			String where = "model = ?";
			String[] whereArg = new String[] {model };
			SQLiteDatabase db = _dbInstance.getWritableDatabase();
			int rowsDeleted = db.delete("AmazonLinksTable", where, whereArg);
			returnValue = (rowsDeleted <= 0 ) ? false:true;	
		}
		
		return returnValue;
	}
	
	/**
	 * Reads the first matching row. Only the four direct links are filled, so the search-link
	 * fields keep their "" defaults. Model is copied from the argument, not from the row. Returns
	 * null when no row matches or a column is absent.
	 */
	public AmazonLinksModel getAmazonLinksForModel(String model)
	{
		String[] resultColumns	= { "CyanLink","MagentaLink","YellowLink", "BlackLink" };
		String where			= "Model = ?";
		String[] whereArgs 		= { model };
		
		SQLiteDatabase db = _dbInstance.getReadableDatabase();
		AmazonLinksModel  amazonLinks = null;
		
		Cursor cursor = db.query("AmazonLinksTable", resultColumns, where, whereArgs, null, null, null);
		
		try
		{
			if (cursor.moveToNext())
			{
				amazonLinks = new AmazonLinksModel();
				amazonLinks.setModel(model);
				amazonLinks.setCyanLink(cursor.getString(cursor.getColumnIndexOrThrow("CyanLink")));
				amazonLinks.setMagentaLink(cursor.getString(cursor.getColumnIndexOrThrow("MagentaLink")));
				amazonLinks.setYellowLink(cursor.getString(cursor.getColumnIndexOrThrow("YellowLink")));
				amazonLinks.setBlackLink(cursor.getString(cursor.getColumnIndexOrThrow("BlackLink")));
			}
		}
		catch (IllegalArgumentException e)
		{
			amazonLinks = null;
		}
		finally
		{
			cursor.close();
		}
		
		return amazonLinks;
	}
	
	/**
	 * The counterpart of getAmazonLinksForModel for search links. Here the direct-link fields stay
	 * "".
	 */
	public AmazonLinksModel getAmazonSearchLinksForModel(String model)
	{
		String[] resultColumns	= { "CyanSearchLink","MagentaSearchLink","YellowSearchLink", "BlackSearchLink", "TricolorSearchLink" };
		String where			= "Model = ?";
		String[] whereArgs 		= { model };
		
		SQLiteDatabase db = _dbInstance.getReadableDatabase();
		AmazonLinksModel  amazonLinks = null;
		
		Cursor cursor = db.query("AmazonLinksTable", resultColumns, where, whereArgs, null, null, null);
		
		try
		{
			if (cursor.moveToNext())
			{
				amazonLinks = new AmazonLinksModel();
				amazonLinks.setModel(model);
				amazonLinks.setCyanSearchLink(cursor.getString(cursor.getColumnIndexOrThrow("CyanSearchLink")));
				amazonLinks.setMagentaSearchLink(cursor.getString(cursor.getColumnIndexOrThrow("MagentaSearchLink")));
				amazonLinks.setYellowSearchLink(cursor.getString(cursor.getColumnIndexOrThrow("YellowSearchLink")));
				amazonLinks.setBlackSearchLink(cursor.getString(cursor.getColumnIndexOrThrow("BlackSearchLink")));
				amazonLinks.setTricolorSearchLink(cursor.getString(cursor.getColumnIndexOrThrow("TricolorSearchLink")));
			}
		}
		catch (IllegalArgumentException e)
		{
			amazonLinks = null;
		}
		finally
		{
			cursor.close();
		}
		
		return amazonLinks;
	}
	
	/**
	 * The colour keys are the XML attribute prefixes used in BackGroundActivationTrigger. Only
	 * these five keys are matched, and any other key yields null.
	 */
	public String getAmazonSearchLinkForModel(String model,String tonerColor)
	{
		AmazonLinksModel amazonLinks =  getAmazonSearchLinksForModel(model);
		String amazonLinkValue=null;
		if(amazonLinks == null)
		{
			return amazonLinkValue;
		}
		if(tonerColor.equals("LevelC") )
		{
			amazonLinkValue=amazonLinks.getCyanSearchLink();
		}
		else if(tonerColor.equals("LevelM"))
		{
			amazonLinkValue=amazonLinks.getMagentaSearchLink();
		}
		else if(tonerColor.equals("LevelY"))
		{
			amazonLinkValue=amazonLinks.getYellowSearchLink();
		}
		else if(tonerColor.equals("LevelK"))
		{
			amazonLinkValue=amazonLinks.getBlackSearchLink();
		}
		else if(tonerColor.equals("LevelTricolor"))
		{
			amazonLinkValue=amazonLinks.getTricolorSearchLink();
		}
		return amazonLinkValue;
	}

		
}
