/*
 * Names the local SQLite file and, when that file is first created, runs four CREATE TABLE IF NOT
 * EXISTS statements: printer toner details, printer toner levels, per-model link columns and the
 * cart. The columns declare no types, so SQLite keeps each value in the type it was written with.
 * The cart's composite primary key on device identifier plus toner color is what lets CartManager
 * replace an entry rather than add a second one.
 */
package com.pi.app.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CSSQLiteHelper extends SQLiteOpenHelper
{
	private static final String _dbName = "TxSQLDatabase.db";
	/**
	 * The framework calls onCreate only when the database file does not yet exist, so changes to
	 * these statements do not reach databases already created at this version.
	 */
	private static final int _dbVersion = 1;
	
	public CSSQLiteHelper(Context context)
	{
		super(context, _dbName, null, _dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
	    {
			//CREATING PRINTER TABLE
			String sql = "CREATE TABLE IF NOT EXISTS PrinterTonerDetails ( LeadId, Model, PrinterName, Message, Title, Link, LevelC, LevelY, LevelM, LevelK, LowToner, Processed, LastAlertTime, DeviceUniqueIdentifier, PRIMARY KEY(LeadId));";
			sqLiteDatabase.execSQL(sql);
		}
	    
	    {
            //CREATING PRINTER LEVEL TABLE
            String sql = "CREATE TABLE IF NOT EXISTS PrinterTonerLevels ( SerialNumber, Model, CyanLevel, CyanLow, MagentaLevel, MagentaLow, YellowLevel, YellowLow, BlackLevel, BlackLow, LastUpdatedTime, LowTonerCount, CyanAsinAvailable, MagentaAsinAvailable, YellowAsinAvailable, BlackAsinAvailable, IPAddress, TricolorLevel, TricolorAsinAvailable, TricolorLow, ColorType, PRIMARY KEY(SerialNumber));";
            sqLiteDatabase.execSQL(sql);
        }
	    {
	           //CREATING Amazon link TABLE
            String sql = "CREATE TABLE IF NOT EXISTS AmazonLinksTable ( Model, CyanLink, MagentaLink, YellowLink, BlackLink, TricolorLink, CyanSearchLink, MagentaSearchLink, YellowSearchLink, BlackSearchLink, TricolorSearchLink, PRIMARY KEY(Model));";
            sqLiteDatabase.execSQL(sql);
        }
	    
	    {
	           //CREATING Cart TABLE
            String sql = "CREATE TABLE IF NOT EXISTS CartTable ( Model, DeviceUniqueIdentifier, TonerColor, IsAsinAvailable, PRIMARY KEY(DeviceUniqueIdentifier, TonerColor));";
            sqLiteDatabase.execSQL(sql);
        }
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) 
	{
		
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
}
