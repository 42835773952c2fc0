/*
 * Where a bitmap is saved: RAM as 0, ROM as 1.
 */
package com.mf.mpos.pub;

public enum CommEnum$POS_SAVE_BITMAP_TYPE
{
	RAM(0),
	ROM(1),;
	private int type;
	private CommEnum$POS_SAVE_BITMAP_TYPE(int i)
	{
		type = i;
	}
	
	public int toInt()
	{
		return type;
	}
}
