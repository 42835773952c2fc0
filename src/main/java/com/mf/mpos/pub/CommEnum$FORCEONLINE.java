/*
 * A yes/no flag sent as the ASCII digit '0' (0x30) or '1' (0x31).
 */
package com.mf.mpos.pub;

public enum CommEnum$FORCEONLINE
{
    NO('0'),YES('1');
	
    private int m_force;
    
    private CommEnum$FORCEONLINE(int force)
    {
    	m_force = force;
    }
    
    public byte toByte()
    {
    	return (byte) m_force;
    }
}
