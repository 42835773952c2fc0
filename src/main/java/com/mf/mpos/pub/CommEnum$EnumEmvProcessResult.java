/*
 * Converts EMV processing outcomes to one-byte codes and back through toByte and toEnum.
 */
package com.mf.mpos.pub;

public enum CommEnum$EnumEmvProcessResult 
{
	OFFLINE_ACCEPT((byte)0x01),
	
	ONLINE((byte)0x02),
	
	REJECT((byte)0x03),
	
	FAIL((byte)0x04),
	
	UNKNOW((byte)0x99)
	;
	  
	private byte value;
    
    private CommEnum$EnumEmvProcessResult(byte b)
    {
    	value = b;
    }
    
    /**
     * Any byte other than 0x01 to 0x04 gives UNKNOW, never null. UNKNOW is stored as 0x99, which
     * is -103 as a signed byte, so toEnum(UNKNOW.toByte()) reaches the default branch and still
     * returns UNKNOW.
     */
    public static CommEnum$EnumEmvProcessResult toEnum(byte b)
    {
    	switch(b)
    	{
	    	case 0x01:
	    		return CommEnum$EnumEmvProcessResult.OFFLINE_ACCEPT;
	    	case 0x02:
	    		return CommEnum$EnumEmvProcessResult.ONLINE;
	    	case 0x03:
	    		return CommEnum$EnumEmvProcessResult.REJECT;
	    	case 0x04:
	    		return CommEnum$EnumEmvProcessResult.FAIL;
	    	default:
	    		return CommEnum$EnumEmvProcessResult.UNKNOW;	
    	}
    }
    
    public byte toByte()
    {
    	return value;
    }
}
