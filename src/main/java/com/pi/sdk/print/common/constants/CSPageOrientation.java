package com.pi.sdk.print.common.constants;

/**
 * This class defines all the Orientation of Paper.
 */
public final class CSPageOrientation {
    /**
     * Portrait Orientation.
     */
    public static final byte CSPORTRAIT       = 0;
    /**
     * LandScape Orientation.
     */
    public static final byte CSLANDSCAPE      = 1;
    /**
     * Number of Orientations.
     */
    public static final byte CSNUMORIENTATIONS= 2;

}
