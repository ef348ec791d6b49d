/*
 * Holds one cart entry as four strings that map one-to-one to CartTable's columns. Every field
 * starts as an empty string, so a fresh model fails addObject's empty-name check until setModel
 * receives a value. IsASINAvailable is text, and CartManager lists entries by the exact values
 * "true" and "false".
 */
package com.pi.app.cart;

public class CartModel
{
    private String model = "";
    private String deviceUniqueIdentifier = "";
    private String tonerColor = "";
    private String isASINAvailable = "";
    
    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getDeviceUniqueIdentifier()
    {
        return deviceUniqueIdentifier;
    }

    public void setDeviceUniqueIdentifier(String deviceUniqueIdentifier)
    {
        this.deviceUniqueIdentifier = deviceUniqueIdentifier;
    }

    public String getTonerColor()
    {
        return tonerColor;
    }

    public void setTonerColor(String tonerColor)
    {
        this.tonerColor = tonerColor;
    }

    public String getIsASINAvailable()
    {
        return isASINAvailable;
    }

    public void setIsASINAvailable(String isASINAvailable)
    {
        this.isASINAvailable = isASINAvailable;
    }
}
