package com.melrelix.easyfinder.payment.base;

public enum ResponseCode
{	
	RESULT_OK, 
	RESULT_USER_CANCELED, 
	RESULT_SERVICE_UNAVAILABLE, 
	RESULT_BILLING_UNAVAILABLE, 
	RESULT_ITEM_UNAVAILABLE, 
	RESULT_DEVELOPER_ERROR, 
	RESULT_ERROR;

    public static ResponseCode fromIndex(int i)
    {
        ResponseCode codes[] = values();
        if(i < 0 || i >= codes.length)
            return RESULT_ERROR;
        else
            return codes[i];
    }
    
}//end  ResponseCode
