/*
 * A single TDK type whose toByte gives byte 0 through a narrowing cast.
 */
package com.mf.mpos.pub;

public enum CommEnum$MAINKEYTYPE
{
	TDK(0);

	private final byte value;

	private CommEnum$MAINKEYTYPE(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
