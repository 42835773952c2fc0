/*
 * Result of a card read as a one-byte code: the kind of card found, or a cancel, timeout or error.
 */
package com.mf.mpos.pub;

public enum CommEnum$SWIPECARDTYPE
{
	USERCACEL((byte) 0x00), MAGCARD((byte) 0x01), ICCARD((byte) 0x02), RFID(
			(byte) 0x03), FORCEIC((byte) 0x04), TIMEOVER((byte) 0x05), CHECKERR(
			(byte) 0x06), LRC_ERR((byte) 0x0A), PARITY_ERR((byte) 0x0C);

	private byte value;

	private CommEnum$SWIPECARDTYPE(byte b)
	{
		value = b;
	}

	public byte toByte()
	{
		return value;
	}
	
	/**
	 * Gives English text for most values; LRC_ERR and PARITY_ERR have none of their own and fall
	 * through to name(), returning the constant name itself.
	 */
	public String toDisplayName()
	{
		if (this == USERCACEL)
		{
			return "User Cancel";
		}
		else if (this == MAGCARD)
		{
			return "Magnetic stripe cards";
		}
		else if (this == ICCARD)
		{
			return "IC Card";
		}
		else if (this == RFID)
		{
			return "RIID Card";
		}
		else if (this == FORCEIC)
		{
			return "Mandatory use of IC cards";
		}
		else if (this == TIMEOVER)
		{
			return "Timeout";
		}
		else if (this == CHECKERR)
		{
			return "Check error";
		}
		else
		{
			return name();
		}
	}
}
