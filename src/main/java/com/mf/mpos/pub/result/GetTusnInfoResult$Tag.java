/*
 * Lists the tag numbers of a TUSN info reply; Max(255) is stored as the byte 0xFF, which reads as
 * -1 when signed.
 */
package com.mf.mpos.pub.result;

public enum GetTusnInfoResult$Tag
    {
        tusn(0x01),
        random(0x02),
        sndata(0x03),
        Max(255);

        byte tag;
        GetTusnInfoResult$Tag(int tag)
        {
            this.tag = (byte)tag;
        }

        public byte toByte()
        {
            return this.tag;
        }
    }
