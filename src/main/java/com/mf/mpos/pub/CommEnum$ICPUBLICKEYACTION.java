/*
 * A single ADD action whose toByte gives 1, independent of its ordinal 0.
 */
package com.mf.mpos.pub;

public enum CommEnum$ICPUBLICKEYACTION
{
	ADD(1);

	private final byte value;

	private CommEnum$ICPUBLICKEYACTION(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
