package com.pi.sdk.print.common.constants;

/**
 * This class defines All the Supported Image Formats.
 */
public class CSImageTypes {
    /**
     * JPEG Image format
     */
    public static final byte CSJPEG = 0x01;
    /**
     * Bitmap Image format
     */
    public static final byte CSBMP  = 0x02;
    /**
     * Gif Image format
     */
    public static final byte CSGIF  = 0x03;
    /**
     * Tiff Image format
     */
    public static final byte CSTIFF = 0x04;
    /**
     * Png Image format
     */
    public static final byte CSPNG = 0x05;

}
