/*
 * Result of checking whether an action may run. status holds ACTION_VALID or ACTION_NOT_VALID, and
 * detailedStatus holds one of the NOT_VALID_ reasons. The defaults are valid with reason 0.
 */
package com.pi.core;

import java.io.Serializable;

public class CSActionValidityInfo implements Serializable {
	
	public static final int NOT_VALID_LIMITED_USE = 1;
	public static final int NOT_VALID_SUBSCRIPTION_EXPIRED = 2;
	public static final int NOT_VALID_NOT_SUPPORTED = 3;
	
	public static final int ACTION_VALID = 0;
	public static final int ACTION_NOT_VALID = 1;
	
	public int status = ACTION_VALID;
	public int detailedStatus = 0;
	public CSSubscriptionInfo subscriptionInfo = null;
	private static final long serialVersionUID = 1L;

}
