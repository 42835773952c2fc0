/*
 * Three key outcomes, OK, TIMEOUT and CANCEL, with no byte values, only the ordinals 0 to 2.
 */
package com.mf.mpos.pub;

public enum CommEnum$POSKEYTYPE
{
	OK, TIMEOUT, CANCEL
}
