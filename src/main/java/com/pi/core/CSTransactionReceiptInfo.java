/*
 * Holds one transaction receipt string; being Serializable lets a Vector of these travel as an
 * Intent extra to CSSubscriptionService.
 */
package com.pi.core;

import java.io.Serializable;

public class CSTransactionReceiptInfo  implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String _transactionReceipt;
		
	
	public void setTransactionReceipt(String transactionReceipt)
	{
		this._transactionReceipt = transactionReceipt;
	}
	
	
	public  String getTransactionReceipt()
	{
      return 	this._transactionReceipt;
	}

		
}
