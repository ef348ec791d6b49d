/*
 * A checked exception that carries the server's error message when a product lookup fails.
 */
package com.pi.sdk.subscription;

public class NoProductsForServiceException extends Exception{
	private static final long serialVersionUID = 4904841926865516741L;

	public NoProductsForServiceException(String errorMessage){
		super(errorMessage);
	}
}
