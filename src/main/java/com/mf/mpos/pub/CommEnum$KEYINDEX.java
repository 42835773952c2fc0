/*
 * A single INDEX0 whose toByte gives byte 0, which here equals its ordinal.
 */
package com.mf.mpos.pub;

public enum CommEnum$KEYINDEX
{
	INDEX0(0);

	private final byte value;

	private CommEnum$KEYINDEX(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
