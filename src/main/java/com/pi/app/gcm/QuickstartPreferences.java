/*
 * Defines two public string constants for token-sent and registration-complete keys.
 */
package com.pi.app.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
