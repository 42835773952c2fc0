/*
 * A single DOUBLE type whose toByte gives byte 2, narrowed from the int by a cast.
 */
package com.mf.mpos.pub;

public enum CommEnum$KEKTYPE
{
	DOUBLE(2);

	private final byte value;

	private CommEnum$KEKTYPE(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
