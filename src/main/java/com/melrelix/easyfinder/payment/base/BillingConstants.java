package com.melrelix.easyfinder.payment.base;

public class BillingConstants {

    public static long noRequestId = -1L;
	
}//end BillingConstants
