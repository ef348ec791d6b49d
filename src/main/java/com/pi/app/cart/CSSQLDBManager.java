/*
 * Keeps one process-wide CSSQLDBManager and, on the first recorded launch, creates a
 * CSSQLiteHelper and opens its writable database on a background thread so the helper's tables get
 * created early. Because isAppAlreadyLaunchedOnce sets the launch flag as it reads it, any earlier
 * call to that method makes sharedInstance skip this step.
 */
package com.pi.app.cart;

import android.content.Context;

import com.pi.core.CSMediator;

public class CSSQLDBManager
{
	private static CSSQLDBManager instance = null;
	private static final Object LOCK = new Object();
	private static CSSQLiteHelper _dbInstance = null;
	
	/**
	 * Only the first call per install returns false; that call also stores true with a synchronous
	 * commit, so every later call returns true.
	 */
	public static boolean isAppAlreadyLaunchedOnce()
	{
	     boolean isAppAlreadyLaunchedOnce = CSMediator.getSharedPreferences().getBoolean("isAppAlreadyLaunchedOnce", false);
	     
	     if(isAppAlreadyLaunchedOnce)
	    	 return true;
	     else
	     {
	    	 CSMediator.getSharedPreferences().edit().putBoolean("isAppAlreadyLaunchedOnce", true).commit();
	    	 return false;
	     }
	}
	
	public static CSSQLDBManager sharedInstance(Context context)
	{
		synchronized(LOCK)
		{
			if (instance == null) 
			{
				instance = new CSSQLDBManager();
				
				if(!CSSQLDBManager.isAppAlreadyLaunchedOnce())
				{
					if(_dbInstance == null)
					{
						_dbInstance = new CSSQLiteHelper(context);
						
						// Open the database in the background so the tables get created on first launch
						Thread thr = new Thread(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                         {
	             	    	    _dbInstance.getWritableDatabase();
	                         }
	                    });
	                    thr.start();
					}
				}
			}
		}
		
		return instance;
	}

	public static void printDBData(Context context)
	{
	}
}
