package com.mf.mpos.pub;

public enum CommEnum$MACALG
{
    //UPAY encryption algorithm
	UCB(0),
    //X99
	X99(1),
    //EBC Algorithm
	EBC(2),
    /*
     * UPAY encryption algorithm
     */
	ENCRYPTION_MAC_UPAY(10), 
    /*
     * X99 encryption algorithm
     */
	ENCRYPTION_MAC_X99(11),
    /*
     * X919 encryption algorithm
     */
	ENCRYPTION_MAC_X919(12), 
    /*
     * XOR encryption algorithm
     */
	ENCRYPTION_MAC_XOR(13),
    /*
     * UPAY DUCKPT encryption algorithm
     */
	ENCRYPTION_MAC_UPAY_DUCKPT(110), 
    /*
     * X99 DUCKPT encryption algorithm
     */
	ENCRYPTION_MAC_X99_DUCKPT(111),
    /*
     * X919 DUCKPT encryption algorithm
     */
	ENCRYPTION_MAC_X919_DUCKPT(112), 
    /*
     * XOR DUCKPT encryption algorithm
     */
	ENCRYPTION_MAC_XOR_DUCKPT(113),
	
	;
	
    private int m_macAlg;

    private CommEnum$MACALG(int macAlg)
    {
    	m_macAlg = macAlg;
    }

    public byte toByte()
    {
    	return (byte) m_macAlg;
    }

}
