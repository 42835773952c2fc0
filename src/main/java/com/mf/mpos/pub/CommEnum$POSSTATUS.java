/*
 * One constant, WORKKEYLOAD, at ordinal 0, with no attached value.
 */
package com.mf.mpos.pub;

public enum CommEnum$POSSTATUS
{
	WORKKEYLOAD
}
