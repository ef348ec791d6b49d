/*
 * Key names for printer and paper settings plus a page margin; classes that implement the
 * interface use these names unqualified.
 */
package com.pi.core;

public interface CSAlveVioConstants {
 String PRINTERNAMEKEY = "PrinterName"; 
 String PRINTERIPKEY = "PrinterIP"; 
 String PRINTERDEVICEIDKEY = "PrinterDeviceId"; 
 /**
  * The key text differs from the constant name, so code reading this setting should go through the
  * constant.
  */
 String ISDUPLEXKEY = "Dupex"; 
 String ISDISCOVERDKEY = "PrinterIsDiscoverd"; 
 String PRINTERSIZEKEY = "PrinterPaperSize"; 
 String PRINTERTYPEKEY = "PrinterType";
 String PAPERCOLORKEY = "PaperColor";
 String PAPERSIZEKEY = "PaperSize";
 String PAPERSIZEKEY_JPG = "PaperSizeJPG";
 
 int PAGE_MARGIN = 40;
 
}
