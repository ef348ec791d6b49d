/*
 * Persists printer toner records in the PrinterTonerLevels SQLite table and reads them back as
 * PrinterTonerLevelsModel objects. Every instance shares one static database helper, which the
 * first constructor call creates, and all four methods reach the table through it. So
 * getPrinterList, though static, only finds rows after some manager has been constructed.
 * addObject maps each model field onto a same-named column and inserts with replace-on-conflict,
 * while the remove and single-record lookup methods address rows by the SerialNumber column. Both
 * readers copy the columns back into models as strings through the setters.
 */
package com.pi.app.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PrinterTonerLevelsManager {

    // Database Singleton
    private static CSSQLiteHelper _dbInstance = null;

    // Constructor
    public PrinterTonerLevelsManager(Context context){

        // Only the first construction creates the helper, using that call's context; contexts
        // passed to later constructors are ignored, and because the field is static the helper
        // lives as long as the class does.
        if (_dbInstance == null){
            _dbInstance = new CSSQLiteHelper(context);
        }

    }

    // Storing PrinterTonerLevelsModel object
    public Boolean addObject(PrinterTonerLevelsModel printerTonerLevelsModel){

        // A null model stores nothing and reports false, without opening the database.
        if (printerTonerLevelsModel == null)
            return false;

        // Keys must match the table's column names exactly; the same names also appear in both
        // projections below, so a new field has to be added in all three places.
        ContentValues valuesToUpdate = new ContentValues();

        valuesToUpdate.put("SerialNumber", printerTonerLevelsModel.getSerialNumber());
        valuesToUpdate.put("Model", printerTonerLevelsModel.getModel());
        valuesToUpdate.put("CyanLevel", printerTonerLevelsModel.getCyanLevel());
        valuesToUpdate.put("CyanLow", printerTonerLevelsModel.getCyanLow());
        valuesToUpdate.put("MagentaLevel", printerTonerLevelsModel.getMagentaLevel());
        valuesToUpdate.put("MagentaLow", printerTonerLevelsModel.getMagentaLow());
        valuesToUpdate.put("YellowLevel", printerTonerLevelsModel.getYellowLevel());
        valuesToUpdate.put("YellowLow", printerTonerLevelsModel.getYellowLow());
        valuesToUpdate.put("BlackLevel", printerTonerLevelsModel.getBlackLevel());
        valuesToUpdate.put("BlackLow", printerTonerLevelsModel.getBlackLow());
        valuesToUpdate.put("LastUpdatedTime", printerTonerLevelsModel.getLastUpdatedTime());
        valuesToUpdate.put("LowTonerCount", printerTonerLevelsModel.getLowTonerCount());
        valuesToUpdate.put("CyanAsinAvailable", printerTonerLevelsModel.getCyanAsinAvailable());
        valuesToUpdate.put("MagentaAsinAvailable", printerTonerLevelsModel.getMagentaAsinAvailable());
        valuesToUpdate.put("YellowAsinAvailable", printerTonerLevelsModel.getYellowAsinAvailable());
        valuesToUpdate.put("BlackAsinAvailable", printerTonerLevelsModel.getBlackAsinAvailable());
        valuesToUpdate.put("IPAddress",printerTonerLevelsModel.getIPAddress());
        valuesToUpdate.put("TricolorLevel",printerTonerLevelsModel.getTricolorLevel());
        valuesToUpdate.put("TricolorAsinAvailable",printerTonerLevelsModel.getTricolorAsinAvailable());
        valuesToUpdate.put("TricolorLow",printerTonerLevelsModel.getTricolorLow());
        valuesToUpdate.put("ColorType",printerTonerLevelsModel.getColorType());

        SQLiteDatabase db = _dbInstance.getWritableDatabase();
        // With CONFLICT_REPLACE, a new row that clashes with an existing one on a unique or
        // primary-key constraint deletes the old row and takes its place instead of failing; which
        // columns can clash is set by the table's schema.
        long newRowId = db.insertWithOnConflict("PrinterTonerLevels", null, valuesToUpdate, SQLiteDatabase.CONFLICT_REPLACE);
        getPrinterList();

        // insertWithOnConflict returns -1 when an error occurs and the new row id otherwise, so
        // any other value counts as success.
        return (newRowId != -1)?true:false;
    }

    /**
     * Deletes every row whose SerialNumber equals the argument and reports whether at least one
     * was removed; a null argument returns false before the database is opened.
     */
    public Boolean removeObjectWithSerialNumber(String serialNumber){

        if (serialNumber == null)
            return false;

        SQLiteDatabase db = _dbInstance.getWritableDatabase();
        // The serial number is bound to the ? placeholder as an argument instead of being written
        // into the SQL text.
        String selection = "SerialNumber = ?";
        String[] selectionValue = {serialNumber};
        int entryDeleted = db.delete("PrinterTonerLevels", selection, selectionValue);

        // Zero deleted rows, for example an unknown serial number, gives false.
        return (entryDeleted > 0)?true:false;
    }

    // Retrieving PrinterTonerLevelsModel object
    public PrinterTonerLevelsModel getPrinterTonerLevelsForSerialNumber(String serialNumber){

        // SerialNumber is left out of the projection because the caller already supplies it; it is
        // copied into the model from the argument instead.
        String[] projection = {
                "Model",
                "CyanLevel",
                "CyanLow",
                "MagentaLevel",
                "MagentaLow",
                "YellowLevel",
                "YellowLow",
                "BlackLevel",
                "BlackLow",
                "LastUpdatedTime",
                "LowTonerCount",
                "CyanAsinAvailable",
                "MagentaAsinAvailable",
                "YellowAsinAvailable",
                "BlackAsinAvailable",
                "IPAddress",
                "TricolorLevel",
                "TricolorAsinAvailable",
                "TricolorLow",
                "ColorType"
        };

        String selection = "SerialNumber = ?";
        String[] selectionValue = {serialNumber};

        // Created before the query so that when no row matches, this blank model, whose fields
        // keep their empty-string defaults, is returned rather than null.
        PrinterTonerLevelsModel printerTonerLevelsModel = new PrinterTonerLevelsModel();

        SQLiteDatabase db = _dbInstance.getReadableDatabase();
        Cursor cursor = db.query(
                "PrinterTonerLevels",                           // Table to query
                projection,                                     // columns to return
                selection,                                      // columns for the WHERE clause
                selectionValue,                                 // values for the WHERE clause
                null,                                           // don't group the rows
                null,                                           // don't filter by row groups
                null                                            // sort order
        );

        try {

            // Only the first matching row is read: the break leaves the loop after it, so if
            // several rows share the serial number the rest are ignored.
            while (cursor.moveToNext()) {

                // The serial is set only inside the loop, so a blank result for an unknown serial
                // also has an empty serial number.
                printerTonerLevelsModel.setSerialNumber(serialNumber);
                printerTonerLevelsModel.setModel(cursor.getString(cursor.getColumnIndexOrThrow("Model")));
                printerTonerLevelsModel.setCyanLevel(cursor.getString(cursor.getColumnIndexOrThrow("CyanLevel")));
                printerTonerLevelsModel.setCyanLow(cursor.getString(cursor.getColumnIndexOrThrow("CyanLow")));
                printerTonerLevelsModel.setMagentaLevel(cursor.getString(cursor.getColumnIndexOrThrow("MagentaLevel")));
                printerTonerLevelsModel.setMagentaLow(cursor.getString(cursor.getColumnIndexOrThrow("MagentaLow")));
                printerTonerLevelsModel.setYellowLevel(cursor.getString(cursor.getColumnIndexOrThrow("YellowLevel")));
                printerTonerLevelsModel.setYellowLow(cursor.getString(cursor.getColumnIndexOrThrow("YellowLow")));
                printerTonerLevelsModel.setBlackLevel(cursor.getString(cursor.getColumnIndexOrThrow("BlackLevel")));
                printerTonerLevelsModel.setBlackLow(cursor.getString(cursor.getColumnIndexOrThrow("BlackLow")));
                printerTonerLevelsModel.setLastUpdatedTime(cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedTime")));
                printerTonerLevelsModel.setLowTonerCount(cursor.getString(cursor.getColumnIndexOrThrow("LowTonerCount")));
                printerTonerLevelsModel.setCyanAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("CyanAsinAvailable")));
                printerTonerLevelsModel.setMagentaAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("MagentaAsinAvailable")));
                printerTonerLevelsModel.setYellowAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("YellowAsinAvailable")));
                printerTonerLevelsModel.setBlackAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("BlackAsinAvailable")));
                printerTonerLevelsModel.setIPAddress(cursor.getString(cursor.getColumnIndexOrThrow("IPAddress")));
                printerTonerLevelsModel.setTricolorLevel(cursor.getString(cursor.getColumnIndexOrThrow("TricolorLevel")));
                printerTonerLevelsModel.setTricolorAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("TricolorAsinAvailable")));
                printerTonerLevelsModel.setTricolorLow(cursor.getString(cursor.getColumnIndexOrThrow("TricolorLow")));
                printerTonerLevelsModel.setColorType(cursor.getString(cursor.getColumnIndexOrThrow("ColorType")));
                break;
            }

        } catch (IllegalArgumentException e) {
            // Missing column: return the fields read so far
        }
        finally {
            // Closed in finally so the cursor is released on success, on the missing-column path
            // and when any other exception passes through.
            cursor.close();
        }

        return printerTonerLevelsModel;
    }

    /**
     * Static, so it can be called without a manager instance, but it reads the shared helper;
     * before any constructor has run that helper is null, the resulting exception is caught below
     * and an empty list is returned.
     */
    public static ArrayList<PrinterTonerLevelsModel> getPrinterList(){

        ArrayList<PrinterTonerLevelsModel> retArray = new ArrayList<>();

        String[] projection = {
                "SerialNumber",
                "Model",
                "CyanLevel",
                "CyanLow",
                "MagentaLevel",
                "MagentaLow",
                "YellowLevel",
                "YellowLow",
                "BlackLevel",
                "BlackLow",
                "LastUpdatedTime",
                "LowTonerCount",
                "CyanAsinAvailable",
                "MagentaAsinAvailable",
                "YellowAsinAvailable",
                "BlackAsinAvailable",
                "IPAddress",
                "TricolorLevel",
                "TricolorAsinAvailable",
                "TricolorLow",
                "ColorType"
        };

        // Declared outside the try so finally can close it; it stays null when opening the
        // database or running the query throws.
        Cursor cursor = null;

        try {

            SQLiteDatabase db = _dbInstance.getReadableDatabase();
            // No selection, so every row is returned, ordered by LastUpdatedTime descending; the
            // order follows how SQLite compares the stored values, so timestamps stored as text
            // sort as text.
            cursor = db.query(
                    "PrinterTonerLevels",                   // Table to query
                    projection,                             // columns to return
                    null,                                   // columns for the WHERE clause
                    null,                                   // values for the WHERE clause
                    null,                                   // don't group the rows
                    null,                                   // don't filter by row groups
                    "LastUpdatedTime DESC"                  // sort order
            );

            while (cursor.moveToNext()) {

                // A fresh model per row, filled from the same columns as the single-record reader
                // plus SerialNumber.
                PrinterTonerLevelsModel printerTonerLevelsModel = new PrinterTonerLevelsModel();
                printerTonerLevelsModel.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("SerialNumber")));
                printerTonerLevelsModel.setModel(cursor.getString(cursor.getColumnIndexOrThrow("Model")));
                printerTonerLevelsModel.setCyanLevel(cursor.getString(cursor.getColumnIndexOrThrow("CyanLevel")));
                printerTonerLevelsModel.setCyanLow(cursor.getString(cursor.getColumnIndexOrThrow("CyanLow")));
                printerTonerLevelsModel.setMagentaLevel(cursor.getString(cursor.getColumnIndexOrThrow("MagentaLevel")));
                printerTonerLevelsModel.setMagentaLow(cursor.getString(cursor.getColumnIndexOrThrow("MagentaLow")));
                printerTonerLevelsModel.setYellowLevel(cursor.getString(cursor.getColumnIndexOrThrow("YellowLevel")));
                printerTonerLevelsModel.setYellowLow(cursor.getString(cursor.getColumnIndexOrThrow("YellowLow")));
                printerTonerLevelsModel.setBlackLevel(cursor.getString(cursor.getColumnIndexOrThrow("BlackLevel")));
                printerTonerLevelsModel.setBlackLow(cursor.getString(cursor.getColumnIndexOrThrow("BlackLow")));
                printerTonerLevelsModel.setLastUpdatedTime(cursor.getString(cursor.getColumnIndexOrThrow("LastUpdatedTime")));
                printerTonerLevelsModel.setLowTonerCount(cursor.getString(cursor.getColumnIndexOrThrow("LowTonerCount")));
                printerTonerLevelsModel.setCyanAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("CyanAsinAvailable")));
                printerTonerLevelsModel.setMagentaAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("MagentaAsinAvailable")));
                printerTonerLevelsModel.setYellowAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("YellowAsinAvailable")));
                printerTonerLevelsModel.setBlackAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("BlackAsinAvailable")));
                printerTonerLevelsModel.setIPAddress(cursor.getString(cursor.getColumnIndexOrThrow("IPAddress")));
                printerTonerLevelsModel.setTricolorLevel(cursor.getString(cursor.getColumnIndexOrThrow("TricolorLevel")));
                printerTonerLevelsModel.setTricolorAsinAvailable(cursor.getString(cursor.getColumnIndexOrThrow("TricolorAsinAvailable")));
                printerTonerLevelsModel.setTricolorLow(cursor.getString(cursor.getColumnIndexOrThrow("TricolorLow")));
                printerTonerLevelsModel.setColorType(cursor.getString(cursor.getColumnIndexOrThrow("ColorType")));

                retArray.add(printerTonerLevelsModel);
            }

        }
        catch (Exception e){
            // Any failure, including a missing column, ends the loop; rows already added are still
            // returned, so the list can be partial.
            e.getStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Never null: an empty table or an early failure gives an empty list.
        return retArray;
    }
}
