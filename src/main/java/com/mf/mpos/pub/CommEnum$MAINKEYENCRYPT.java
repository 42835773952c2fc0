/*
 * A single PLAIN mode whose toByte gives byte 0 through a narrowing cast.
 */
package com.mf.mpos.pub;

public enum CommEnum$MAINKEYENCRYPT
{
	PLAIN(0);

	private final byte value;

	private CommEnum$MAINKEYENCRYPT(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
