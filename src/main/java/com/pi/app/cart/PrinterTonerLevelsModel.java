/*
 * Holds one printer's toner record as plain strings, one field per column of the
 * PrinterTonerLevels table; PrinterTonerLevelsManager writes the table from the getters and fills
 * models back through the setters. Levels, low flags, counts and the update time are all kept as
 * text with no parsing or checks. Each field starts as an empty string, so a record the manager
 * could not find reads as blanks rather than nulls. Being Serializable, an instance can be written
 * and restored with Java serialization.
 */
package com.pi.app.cart;

import java.io.Serializable;

public class PrinterTonerLevelsModel implements Serializable{

    /**
     * Each field defaults to an empty string; a setter stores whatever it is given, null included,
     * with no trimming or validation.
     */
    private String serialNumber = "";
    private String model = "";
    private String cyanLevel = "";
    private String cyanLow = "";
    private String magentaLevel = "";
    private String magentaLow = "";
    private String yellowLevel = "";
    private String yellowLow = "";
    private String blackLevel = "";
    private String blackLow = "";
    /**
     * Stored as text; the manager's list query sorts on this column descending, so its format
     * decides the list order.
     */
    private String lastUpdatedTime = "";
    /**
     * A count kept as a string; nothing here keeps it consistent with the individual low flags.
     */
    private String lowTonerCount = "";
    private String cyanAsinAvailable = "";
    private String magentaAsinAvailable = "";
    private String yellowAsinAvailable = "";
    private String blackAsinAvailable = "";
    /**
     * Backs getIPAddress and setIPAddress and is written to the IPAddress column; the accessor
     * names are capitalised differently from the field.
     */
    private String ipAddress = "";
    private String tricolorLevel = "";
    private String tricolorAsinAvailable = "";
    private String tricolorLow = "";
    private String colorType = "";


    /**
     * No-argument constructor used by the manager, which builds empty models and fills them field
     * by field.
     */
    public PrinterTonerLevelsModel() {
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCyanLevel() {
        return cyanLevel;
    }

    public void setCyanLevel(String cyanLevel) {
        this.cyanLevel = cyanLevel;
    }

    public String getCyanLow() {
        return cyanLow;
    }

    public void setCyanLow(String cyanLow) {
        this.cyanLow = cyanLow;
    }

    public String getMagentaLevel() {
        return magentaLevel;
    }

    public void setMagentaLevel(String magentaLevel) {
        this.magentaLevel = magentaLevel;
    }

    public String getMagentaLow() {
        return magentaLow;
    }

    public void setMagentaLow(String magentaLow) {
        this.magentaLow = magentaLow;
    }

    public String getYellowLevel() {
        return yellowLevel;
    }

    public void setYellowLevel(String yellowLevel) {
        this.yellowLevel = yellowLevel;
    }

    public String getYellowLow() {
        return yellowLow;
    }

    public void setYellowLow(String yellowLow) {
        this.yellowLow = yellowLow;
    }

    public String getBlackLevel() {
        return blackLevel;
    }

    public void setBlackLevel(String blackLevel) {
        this.blackLevel = blackLevel;
    }

    public String getBlackLow() {
        return blackLow;
    }

    public void setBlackLow(String blackLow) {
        this.blackLow = blackLow;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getLowTonerCount() {
        return lowTonerCount;
    }

    public void setLowTonerCount(String lowTonerCount) {
        this.lowTonerCount = lowTonerCount;
    }

    public String getCyanAsinAvailable() {
        return cyanAsinAvailable;
    }

    public void setCyanAsinAvailable(String cyanAsinAvailable) {
        this.cyanAsinAvailable = cyanAsinAvailable;
    }

    public String getMagentaAsinAvailable() {
        return magentaAsinAvailable;
    }

    public void setMagentaAsinAvailable(String magentaAsinAvailable) {
        this.magentaAsinAvailable = magentaAsinAvailable;
    }

    public String getYellowAsinAvailable() {
        return yellowAsinAvailable;
    }

    public void setYellowAsinAvailable(String yellowAsinAvailable) {
        this.yellowAsinAvailable = yellowAsinAvailable;
    }

    public String getBlackAsinAvailable() {
        return blackAsinAvailable;
    }

    public void setBlackAsinAvailable(String blackAsinAvailable) {
        this.blackAsinAvailable = blackAsinAvailable;
    }

    public String getIPAddress(){
        return ipAddress;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Tricolor fields follow the same level, low and availability pattern as the four single
     * colours and are persisted the same way.
     */
    public String getTricolorLevel() {
        return tricolorLevel;
    }

    public void setTricolorLevel(String tricolorLevel) {
        this.tricolorLevel = tricolorLevel;
    }

    public String getTricolorAsinAvailable() {
        return tricolorAsinAvailable;
    }

    public void setTricolorAsinAvailable(String tricolorAsinAvailable) {
        this.tricolorAsinAvailable = tricolorAsinAvailable;
    }

    public String getTricolorLow() {
        return tricolorLow;
    }

    public void setTricolorLow(String tricolorLow) {
        this.tricolorLow = tricolorLow;
    }

    /**
     * colorType is stored and returned unchanged; no code here relates it to which level fields
     * are filled.
     */
    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }
}
