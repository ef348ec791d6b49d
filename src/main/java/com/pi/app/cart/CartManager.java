/*
 * Stores cart entries in CartTable through a shared CSSQLiteHelper and turns the cart into a
 * single outgoing link. Entries are keyed by device identifier plus toner color and are grouped by
 * their IsAsinAvailable text, "true" or "false". The URL method near the end reads those two
 * groups, removes the entries it turned into a link, and returns the link together with the
 * removed entries.
 */
package com.pi.app.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CartManager
{
    /**
     * Static and set only while null, so the first CartManager's context opens the database and
     * every later instance reuses that helper.
     */
    private static CSSQLiteHelper _dbInstance = null;
    private Context _context = null;
    
    public CartManager(Context context)
    {
        _context = context;
        
        if(_dbInstance == null)
            _dbInstance = new CSSQLiteHelper(context);
    }
    
    /**
     * Inserts the entry, or replaces a row with the same device identifier and toner color through
     * CONFLICT_REPLACE. Returns false for a null model, an empty model name, or an insert that
     * reports row id -1.
     */
    public boolean addObject(CartModel model)
    {
        boolean result = false;
        
        if(model == null || model.getModel().isEmpty())
            return result;
        
        ContentValues values = new ContentValues();
        
        values.put("Model", model.getModel());
        values.put("DeviceUniqueIdentifier", model.getDeviceUniqueIdentifier());
        values.put("TonerColor", model.getTonerColor());
        values.put("IsAsinAvailable", model.getIsASINAvailable());
        
        long object_id = _dbInstance.getWritableDatabase().insertWithOnConflict("CartTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        
        if(object_id != -1)
            result = true;
        
        return result;
    }
    
    /**
     * Deletes by the key pair and returns true only when at least one row was deleted; a null key
     * part gives false. The model itself must not be null.
     */
    public Boolean removeObject(CartModel model)
    {
        boolean result = false;
        
        if(model.getDeviceUniqueIdentifier() == null || model.getTonerColor() == null)
            result = false;
        else
        {
            String selection = "DeviceUniqueIdentifier = ? AND TonerColor = ?";
            String[] selectionArgs = { model.getDeviceUniqueIdentifier(), model.getTonerColor() };
            
            int  deletedRows = _dbInstance.getWritableDatabase().delete("CartTable", selection, selectionArgs);
            if(deletedRows <= 0)
                result = false;
            else
                result = true;
        }
        return result;
    }
    
    /**
     * Collects entries whose IsAsinAvailable is exactly the text "true". A missing column stops
     * the read and returns the rows collected so far, and the cursor is closed either way.
     */
    public ArrayList getCartItemsListWithASIN()
    {
        ArrayList<CartModel> result = new ArrayList<CartModel>();
        
        String[] projection =
            {
                "Model",
                "DeviceUniqueIdentifier",
                "TonerColor",
                "IsAsinAvailable"
            };
            String selection = "IsAsinAvailable= ?";
            String[] selectionArgs = { "true" };
            String sortOrder = null;
            
            Cursor c = _dbInstance.getReadableDatabase().query("CartTable", projection, selection, selectionArgs, null, null, sortOrder);
            
            try
            {
                while (c.moveToNext())
                {
                    CartModel model = new CartModel();
                    model.setModel(c.getString(c.getColumnIndexOrThrow("Model")));
                    model.setDeviceUniqueIdentifier(c.getString(c.getColumnIndexOrThrow("DeviceUniqueIdentifier")));
                    model.setIsASINAvailable(c.getString(c.getColumnIndexOrThrow("IsAsinAvailable")));
                    model.setTonerColor(c.getString(c.getColumnIndexOrThrow("TonerColor")));
                    result.add(model);
                }
            }
            catch(IllegalArgumentException excep)
            {
                return result;
            }
            finally
            {
                c.close();
            }
            return result;
    }
    
    /**
     * Same read for the text "false"; values such as "TRUE" or an empty string land in neither
     * list, because SQLite compares text case-sensitively here.
     */
    public ArrayList<CartModel> getCartItemsListWithoutASIN()
    {
        ArrayList<CartModel> result = new ArrayList<CartModel>();
        
        String[] projection =
            {
                "Model",
                "DeviceUniqueIdentifier",
                "TonerColor",
                "IsAsinAvailable"
            };
            String selection = "IsAsinAvailable= ?";
            String[] selectionArgs = { "false" };
            String sortOrder = null;
            
            Cursor c = _dbInstance.getReadableDatabase().query("CartTable", projection, selection, selectionArgs, null, null, sortOrder);
            
            try
            {
                while (c.moveToNext())
                {
                    CartModel model = new CartModel();
                    model.setModel(c.getString(c.getColumnIndexOrThrow("Model")));
                    model.setDeviceUniqueIdentifier(c.getString(c.getColumnIndexOrThrow("DeviceUniqueIdentifier")));
                    model.setIsASINAvailable(c.getString(c.getColumnIndexOrThrow("IsAsinAvailable")));
                    model.setTonerColor(c.getString(c.getColumnIndexOrThrow("TonerColor")));
                    result.add(model);
                }
            }
            catch(IllegalArgumentException excep)
            {
                return result;
            }
            finally
            {
                c.close();
            }
            return result;
    }
    
    public int getCountOfCartItems()
    {
        long i = DatabaseUtils.queryNumEntries(_dbInstance.getReadableDatabase(), "CartTable");
        
        int assignedInt = (int)i;
        
        return assignedInt;
    }
    
    /**
     * Returns null for an empty cart. Entries marked "true" take priority, and all of them become
     * one add-to-cart link. Only when none exist does the first "false" entry become a search
     * link, one entry per call. Example: two "true" rows and one "false" row give a cart link for
     * the two, and the "false" row stays for a later call.
     */
    public AmazonSearchReturnModel getAmazonURLByDeletingCartArray(Context context)
    {
        AmazonSearchReturnModel retObject = null;
        
        if(getCountOfCartItems() == 0)
            return retObject;
        
        ArrayList<CartModel> deletedCarrArray = new ArrayList<CartModel>();
        
        retObject = new AmazonSearchReturnModel();
        
        ArrayList<CartModel> cartArrayAsin = getCartItemsListWithASIN();
        
        if(cartArrayAsin.size() == 0)
        {
            ArrayList<CartModel> cartArrayNoAsin = getCartItemsListWithoutASIN();
            
            if(cartArrayNoAsin.size() != 0)
            {
                AmazonLinksManager mgr = new AmazonLinksManager(context);
                
                CartModel model = cartArrayNoAsin.get(0);
                
                if(deletedCarrArray != null)
                    deletedCarrArray.add(model);
                
                String url = mgr.getAmazonSearchLinkForModel(model.getModel(), model.getTonerColor());
                
                // The entry leaves the cart whatever URL the lookup returned, including null.
                removeObject(model);
                
                retObject.setSearchURL(url);
                retObject.setDeletedCartArray(deletedCarrArray);
                
                return retObject;
            }
        }
        else
        {
            // Each map holds only the two keys that getAddToCartURL reads to build its
            // comma-separated toner list, kept in insertion order.
            ArrayList<LinkedHashMap> array = new ArrayList<LinkedHashMap>();
            
            for(CartModel cartModel: cartArrayAsin)
            {
                LinkedHashMap<String,String>  dict = new LinkedHashMap<String,String>();
                
                dict.put("DeviceUniqueIdentifier", cartModel.getDeviceUniqueIdentifier());
                dict.put("TonerColor", cartModel.getTonerColor());
                
                array.add(dict);
                
                if(deletedCarrArray != null)
                    deletedCarrArray.add(cartModel);
            }
            
            // Blocks on an HTTP login, so callers must run off the main thread, where Android
            // rejects network access.
            String sessionId = GetServerData.getSessionId();
            
            // The items leave the cart only when a session can build their add-to-cart URL
            if(sessionId != null)
            {
                for(CartModel modelItem: cartArrayAsin)
                {
                    removeObject(modelItem);
                }
                
                // The items were removed above before this request runs, so a failed request gives
                // a null URL while the items stay removed and still appear in the returned list.
                retObject.setSearchURL(GetServerData.getAddToCartURL(array, sessionId));
                retObject.setDeletedCartArray(deletedCarrArray);
                
                return retObject;
            }
        }
        
        // Reached when the cart has rows but neither path returned, for example rows with other
        // IsAsinAvailable text, or no session id.
        return null;
    }
    
    /**
     * Deletes every cart row with raw SQL and, unlike removeObject, reports no count.
     */
    public void emptyMyCart()
    {
        _dbInstance.getWritableDatabase().execSQL("DELETE FROM CartTable");
    }
}
