package com.melrelix.easyfinder.payment.base;

class BillingException extends Exception {

	protected BillingException(String message){
		super(message);
	}
	
}//end
