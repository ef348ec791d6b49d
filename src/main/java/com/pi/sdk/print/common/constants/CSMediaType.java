package com.pi.sdk.print.common.constants;

/**
 * This class defines all the Default Image Sizes.
 */
public class CSMediaType {
    /**
     * Letter Page Size.
     */
    public static final byte CSLETTER            =  0;
    /**
     * A4 Page Size.
     */
    public static final byte CSA4                =  1;
    /**
     * 4X6 Page Size.
     */
    public static final byte CSPHOTO4X6          =  2;
    /**
     * 5X7 Page Size.
     */
    public static final byte CSPHOTO5X7          =  3;
    /**
     * Legal Page Size.
     */
    public static final byte CSLEGAL             =  4;
    /**
     * Legder Page Size.
     */
    public static final byte CSLEDGER            =  5;
    /**
     * Executive Page Size
     */
    public static final byte CSEXECUTIVE         =  6;
    /**
     * A3 Page Size.
     */
    public static final byte CSA3                =  7;
    /**
     * Use Envelope B5.
     */
    public static final byte CSUSENVELOPEB5      =  8;
    /**
     * Use Envelope C5.
     */
    public static final byte CSUSENVELOPEC5      =  9;
    /**
     * Use Envelope DL.
     */
    public static final byte CSUSENVELOPEDL      = 10;
    /**
     * Use Envelope Monarch.
     */
    public static final byte CSUSENVELOPEMONARCH = 11;
    /**
     * Use Envelope Com10.
     */
    public static final byte CSUSENVELOPECOM10   = 12;
    /**
     * Number of Page Sizes.
     */
    public static final byte CSNUMPAGESIZES      = 13;

}
