/*
 * Four link kinds known only by ordinal: BLUETOOTH 0, BLE 1, AUDIO 2, HID 3; none carries a byte
 * value.
 */
package com.mf.mpos.pub;

public enum CommEnum$CONNECTMODE
{
	BLUETOOTH, BLE, AUDIO, HID
}
