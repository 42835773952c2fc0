/*
 * Pairs each EMV transaction outcome with its one-byte code; toByte gives the code and toEnum maps
 * a code back.
 */
package com.mf.mpos.pub.result;

public enum EmvTransResult$EnumTransResult {
    SUCCESS((byte)0x01),
    FAIL((byte)0x02),
    CARD_LOCK((byte)0x03),
    APP_LOCK((byte)0x04);

    private byte value;

    EmvTransResult$EnumTransResult(byte value)
    {
        this.value = value;
    }

    public static EmvTransResult$EnumTransResult toEnum(byte value){
        // Any code other than 0x01 to 0x04, such as 0x00 or 0x05, comes back as SUCCESS because
        // the switch leaves this default in place.
        EmvTransResult$EnumTransResult result = SUCCESS;
        switch (value){
            case 0x01:
            {
                result = EmvTransResult$EnumTransResult.SUCCESS;
            }break;
            case 0x02:
            {
                result = EmvTransResult$EnumTransResult.FAIL;
            }break;
            case 0x03:
            {
                result = EmvTransResult$EnumTransResult.CARD_LOCK;
            }break;
            case 0x04:
            {
                result = EmvTransResult$EnumTransResult.APP_LOCK;
            }break;
        }
        return result;
    }
    public byte toByte(){
        return this.value;
    }
}
