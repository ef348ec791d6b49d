package com.pi.sdk.print.common.constants;

/**
 * This class defines the Commands need to be send to the Printer
 * for Printer processing.
 */
public class CSPrintCommands {

    /**
     * Special command when returning from CSPrinter.startJob when the job
     * fails and no subsequent calls to CSPrinter.startPage, CSPrinter.endPage,
     * and CSPrinter.endJob are allowed.
     */
    public static final byte CSPRINTCOMMANDNONE        = -1;

    /**
     * Initialize the Printer.
     */
    public static final byte CSPRINTCOMMANDINITPRINTER = 0;
    /**
     * Start a new Job. This can require a menu/dialog and command.
     */
    public static final byte CSPRINTCOMMANDSTARTJOB    = 1;
    /**
     * Start the next page of the file. This requires sending one or more
     * print commands and finalizing the page.
     */
    public static final byte CSPRINTCOMMANDSTARTPAGE   = 2;
    /**
     * Do one small incremental piece of work to draw the contents of the file.
     */
    public static final byte CSPRINTCOMMANDDRAW        = 3;
    /**
     * End the current page of the file. This requires sending one or more
     * print commands and finalizing the page.
     */
    public static final byte CSPRINTCOMMANDENDPAGE     = 4;
    /**
     * End the current Job. This requires sending one or more
     * print commands and finalizing the Job.
     */
    public static final byte CSPRINTCOMMANDENDJOB      = 5;
    
    /**
     * This Command used to close the Print file descriptor
     */
    public static final byte CSPRINTCOMMANDCLOSEPRINTER =6;
    
}
