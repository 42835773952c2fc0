package com.mf.mpos.pub;

/**
 * Card reader choices coded 1 to 7; each combined code is the OR of its parts, e.g. MAG_RFID 5 = 1
 * | 4.
 */
public enum CommEnum$OPENCARDTYPE
{
    MAGCARD(0x01),IC(0x02),COMBINED(0x03),RFID(0x04),MAG_RFID(0x05),IC_RFID(0x06),MAG_IC_RFID(0x07);
    
    private int m_type;
    
    private CommEnum$OPENCARDTYPE(int type)
    {
    	m_type = type;
    }
    
    public byte toByte()
    {
    	return (byte) m_type;
    }
}
