package com.mf.mpos.pub;

public enum CommEnum$EnumCardHolderAuthentication
{
	/*
	 * Terminal did Online PIN Authentication
	 */
	ONLINE_PIN_AUTH((byte) 0x01),

	/*
	 * Terminal did Offline PIN Authentication
	 */
	OFFLINE_PIN_AUTH((byte) 0x02),

	/*
	 * Terminal did Credential Authentication
	 */
	CREDENTIAL_AUTH((byte) 0x03),
	
	/*
	 * Terminal did IC fallback
	 */
	IC_FALL_BACK((byte) 0x04);
	
	private byte value;

	private CommEnum$EnumCardHolderAuthentication(byte b)
	{
		value = b;
	}

	public static CommEnum$EnumCardHolderAuthentication toEnum(byte b)
	{
		switch (b)
		{
		case 0x01:
			return CommEnum$EnumCardHolderAuthentication.ONLINE_PIN_AUTH;
		case 0x02:
			return CommEnum$EnumCardHolderAuthentication.OFFLINE_PIN_AUTH;
		case 0x03:
			return CommEnum$EnumCardHolderAuthentication.CREDENTIAL_AUTH;
		case 0x04:
			return CommEnum$EnumCardHolderAuthentication.IC_FALL_BACK;
		default:
			return null;
		}
	}

	public byte toByte()
	{
		return value;
	}
}
