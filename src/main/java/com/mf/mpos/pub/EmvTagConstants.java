package com.mf.mpos.pub;

public abstract class EmvTagConstants {

    // Application Cryptogram Tag, 9F 26, Length 8, Source ICC
    public static final byte[] applicationCryptogramTag = new byte[]{(byte) 0x9F, 0x26};

    // Application Interchange Profile Tag, 82, Length 2, Source ICC
    public static final byte[] applicationInterchangeProfileTag = new byte[]{(byte) 0x82};

    // Application Transaction Counter Tag, 9F 36, Length 2, Source ICC
    public static final byte[] applicationTransactionCounterTag = new byte[]{(byte) 0x9F, 0x36};

    // Application Usage Control Tag, 9F 07, Length 2, Source ICC
    public static final byte[] usageControlTag = new byte[]{(byte) 0x9F, 0x07};

    // Cryptogram Information Data Tag, 9F 27, Length 1, Source ICC
    public static final byte[] cryptogramInformationDataTag = new byte[]{(byte) 0x9F, 0x27};

    // DF Name Tag, 84, Length 5-16, Source ICC
    public static final byte[] dfNameTag = new byte[]{(byte) 0x84};

    // Issuer Application Data tag, 9F 10, Length up to 32, Source ICC
    public static final byte[] issuerApplicationDataTag = new byte[]{(byte) 0x9F, 0x10};

    // Amount Authorized Tag, 9F 02, Length 6, Source Terminal
    public static final byte[] amountAuthorizedTag = new byte[]{(byte) 0x9F, 0x02};

    // Amount Other Tag, 9F 03, Length 6, Source Terminal
    public static final byte[] amountOtherTag = new byte[]{(byte) 0x9F, 0x03};

    // Terminal AID Tag, 9F 06, Length 5-16, Source Terminal
    public static final byte[] terminalAidTag = new byte[]{(byte) 0x9F, 0x06};

    // Application Version tag, 9F 09, Length 2, Source Terminal
    public static final byte[] applicationVersionTag = new byte[]{(byte) 0x9F, 0x09};

    // CVM Result Tag, 9F 34, Length 3, Source Terminal
    public static final byte[] cvmResultsTag = new byte[]{(byte) 0x9F, 0x34};

    // IFD Serial Number Tag, 9F 1E, Length 8, Source Terminal
    public static final byte[] ifdSerialNumberTag = new byte[]{(byte) 0x9F, 0x1E};

    // Terminal Capabilities Tag, 9F 33, Length 3, Source Terminal
    public static final byte[] terminalCapabilitiesTag = new byte[]{(byte) 0x9F, 0x33};

    // Terminal Country Code Tag, 9F 1A, Length 2, Source Terminal
    public static final byte[] terminalCountryCodeTag = new byte[]{(byte) 0x9F, 0x1A};

    // Terminal Type Tag, 9F 35, Length 1, Source Terminal
    public static final byte[] terminalTypeTag = new byte[]{(byte) 0x9F, 0x35};

    // Terminal Verification Results Tag, 95, Length 5, Source Terminal
    public static final byte[] terminalVerificationResultsTag = new byte[]{(byte) 0x95};

    // Transaction Currency Code Tag, 5F 2A, Length 2, Source Terminal
    public static final byte[] transactionCurrencyCodeTag = new byte[]{(byte) 0x5F, 0x2A};

    // Transaction Date Tag, 9A, Length 3, Source Terminal
    public static final byte[] transactionDateTag = new byte[]{(byte) 0x9A};

    // Transaction Sequence Counter Tag, 9F 41, Length 4, Source Terminal
    public static final byte[] transactionSequenceCounterTag = new byte[]{(byte) 0x9F, 0x41};

    // Transaction Type Tag, 9C, Length 1, Source Terminal
    public static final byte[] transactionTypeTag = new byte[]{(byte) 0x9C};

    // Unpredictable Number Tag, 9F 37, Length 4, Source Terminal
    public static final byte[] unpredictableNumberTag = new byte[]{(byte) 0x9F, 0x37};

    // Issuer to card raw script, DF31, variable length, Source Issuer
    public static final byte[] issuerScriptTag = new byte[]{(byte) 0xDF, 0x31};

    //Card product tag
    public static final byte[] cardProductTag = new byte[]{(byte)0x9F, 0x63};

}
