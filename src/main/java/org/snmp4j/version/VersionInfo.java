/*
 * Holds version constants for the library; getVersion returns VERSION, and the private constructor
 * prevents creating instances.
 */
package org.snmp4j.version;

public class VersionInfo {

	public static final int MAJOR = 2;
    public static final int MINOR = 5;
    public static final int UPDATE = 8;
    public static final String PATCH = "";
    public static final String VERSION = "2.5.8";

    public static String getVersion() {
        return VERSION;
    }

    private VersionInfo() {
    }

}
