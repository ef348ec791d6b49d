package com.pi.sdk.print.common.constants;

/**
 * This class is for Specifying If the image to be printed is to be cached on the printer.
 */
public class CSCacheControl {

    /**
     * Do not cache this image.
     */
    public static final byte CSCACHECONTROLNONE    = 0;
    /**
     * Cache this image. Dump at the end of the page.
     * Print job.
     */
    public static final byte CSCACHECONTROLENDPAGE = 1;
    /**
     * Cache on the pages.
     */
    public static final byte CSCACHECONTROLENDJOB  = 2;
}
