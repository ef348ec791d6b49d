package com.pi.sdk.cloud.common;

import com.pi.core.CSSubscriptionInfo;

import java.util.Vector;

/**
 * Reply of the subscription calls. The error code stays 100 until the server answers, so a failed
 * call never replaces the stored subscriptions with an empty list.
 */
public class CSSubscriptionInfoResponse {
	private int _errorCode = 100;
	private Vector<CSSubscriptionInfo> _subscriptionInfoList = new Vector<CSSubscriptionInfo>();

	public int getErrorCode() {
		return _errorCode;
	}

	public void setErrorCode(int errorCode) {
		_errorCode = errorCode;
	}

	public void addSubscriptionInfo(CSSubscriptionInfo subscriptionInfo) {
		_subscriptionInfoList.addElement(subscriptionInfo);
	}

	public Vector<CSSubscriptionInfo> getSubscriptionInfoList() {
		return _subscriptionInfoList;
	}
}
