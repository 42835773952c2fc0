/*
 * A single ADD action; toByte gives 1, not its ordinal 0.
 */
package com.mf.mpos.pub;

public enum CommEnum$ICAIDACTION
{
	ADD(1);

	private final byte value;

	private CommEnum$ICAIDACTION(int value)
	{
		this.value = (byte) value;
	}

	public byte toByte()
	{
		return value;
	}
}
