/*
 * Broadcast action names passed between components, covering registration, discovery, receipts,
 * products, subscriptions and notifications under the GCP prefix. Receivers match the full string
 * exactly, as CSSubscriptionScreen does for SUBSCRIPTION_UPDATE.
 */
package com.pi.content;

public class CSIntent {
	
	public static final String BASE_REGISTRATION_START = "BASE REGISTRATION START";

	/**
	 * The leading space is part of the action string, as it is in MAIN_REGISTER_APP, so refer to
	 * the constant rather than retyping the text.
	 */
	public static final String BASE_REGISTRATIONFB_OR_GOOGLE_END = " MAIN BASE REGISTRATION END";
	public static final String BASE_REGISTRATION_END = "BASE REGISTRATION END";
	
	
	public static final String MAIN_REGISTER_APP = " MAIN REGISTER APP";
	
	public static final String REGISTER_APP = "REGISTER APP";
	
	public static final String DISCOVERY_START = "DISCOVERY START";
	public static final String DISCOVERY_UPDATE = "DISCOVERY UPDATE";
	public static final String DISCOVERY_END = "DISCOVERY END";

	public static final String CS_SEND_TRANSACTION_RECEIPT = "SEND TRANSACTION RECEIPT";
	
	public static final String INAPPPRODUCT_UPDATE = "INAPPPRODUCT UPDATE";
	
	public static final String LOAD_SUBSCRIPTIONS = "LOAD SUBSCRIPTIONS";
	
	public static final String SUBSCRIPTION_UPDATE = "SUBSCRIPTION UPDATE";
	
	
	
	/** 
	 * GCP notifications
	 */
	
	public static final String CS_GCP_START = "GCP START";
	public static final String CS_GCP_END = "GCP END";
	
	/**
	 * Each of the next three request actions is paired with an _UPDATE name whose text ends in
	 * RETURN.
	 */
	public static final String CS_GCP_INIT_STATE = "GCP INITITIALIZE STATE";
	public static final String CS_GCP_INIT_STATE_UPDATE = "GCP INITITIALIZE STATE RETURN";
	
	public static final String CS_GCP_REGISTER_DEVICE = "GCP REGISTER DEVICE";
	public static final String CS_GCP_REGISTER_DEVICE_UPDATE = "GCP REGISTER DEVICE RETURN";
	public static final String CS_GCP_UNREGISTER_DEVICE = "GCP UNREGISTER DEVICE";
	public static final String CS_GCP_UNREGISTER_DEVICE_UPDATE = "GCP UNREGISTER DEVICE RETURN";
		
	public static final String CS_GCP_DOWNLOAD_UPDATE = "GCP DOWNLOAD UPDATE";
	
	public static final String CS_GCP_PRINT_UPDATE = "GCP PRINT UPDATE";

}
