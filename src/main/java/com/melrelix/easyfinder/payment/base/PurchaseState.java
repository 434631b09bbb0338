package com.melrelix.easyfinder.payment.base;

public enum PurchaseState{
	PURCHASED, CANCELED, REFUNDED;
		  
	public static PurchaseState fromIndex(int index){
	    PurchaseState[] arr = values();
	    if (index < 0 || index >= arr.length)
	      return CANCELED;
	      return arr[index];
	}
	  
}
