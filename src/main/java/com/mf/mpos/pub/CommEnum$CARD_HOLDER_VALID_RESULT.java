/*
 * Outcomes of cardholder verification, each tied to a code from 0 to 3 that toByte returns as one
 * byte.
 */
package com.mf.mpos.pub;

public enum CommEnum$CARD_HOLDER_VALID_RESULT
{
    CANCEL(0),COMPLETE(1),ERROR(2),OFFLINE_AUTH(3);
	
    private int cardHolderResult;
	
    private CommEnum$CARD_HOLDER_VALID_RESULT(int result)
    {
    	this.cardHolderResult = result;
    }
    
    public byte toByte()
    {
    	return (byte) cardHolderResult;
    }
}
