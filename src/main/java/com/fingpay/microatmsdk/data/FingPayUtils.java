/*
 * Holds the micro-ATM server endpoints and the mutable static state that the flow's steps share.
 * Every URL getter calls base() again, so a change to the system property takes effect on the next
 * call, and the built-in default applies when the property is absent. The static fields are plain
 * and unsynchronized, and nothing here resets them, so values persist for the process until they
 * are reassigned.
 */
package com.fingpay.microatmsdk.data;

import java.util.ArrayList;

import transaction.TransactionRequest;

/** The micro-ATM server's URLs (base from the fingpay.base.url setting) and the flow's shared state. */
public final class FingPayUtils {
    /** pending error message; "" when none */
    public static String errorMessage = "";
    /**
     * Merchant records shared across steps; null until assigned.
     */
    public static MerchantMasterData merchantMasterData;
    public static MerchantPermissionData merchantPermissionData;
    public static MicroAtmTransactionResponse transactionResponse;
    /**
     * Starts as an empty list rather than null, so callers can iterate or add without a null
     * check; every caller shares this one list instance.
     */
    public static ArrayList<TransactionInfoHistory> historyList = new ArrayList<>();
    public static TransactionRequest transactionRequest;
    public static IpekData ipekData;
    /** reader serial number */
    public static String readerSerialNumber;
    /**
     * Shared EMV set-up payload, the same type HistoryResponse-style envelopes wrap; null until
     * assigned.
     */
    public static EmvAidParamsRespModel emvAidParams;
    public static CardDetails cardDetails;
    public static String pinKsn;
    /** reader firmware version and label */
    public static String deviceFirmwareVersion, deviceSerialNumber;
    /** reader set-up stage reached: 1 EMV params, 2 AIDs, 3 EMV tags, 4 public keys */
    public static int setupStage;

    /**
     * Package-private. The default value ends with a slash and every path is appended without one,
     * so a property value also needs its trailing slash.
     */
    static String base() {
        return System.getProperty("fingpay.base.url", "https://payments.example/fpcardwebservice/api/");
    }

    public static String getLoginUrl() { return base() + "ma/merchant/login"; }
    public static String getFwVersionUrl() { return base() + "ma/device/fwversion"; }
    public static String getMposKeysUrl() { return base() + "ma/device/keys"; }
    public static String getMposAuthkeyUrl() { return base() + "ma/device/authkey"; }
    public static String getKeyVerUrl() { return base() + "ma/device/keyverify"; }
    public static String getMicroAtmEmvAidUrl() { return base() + "ma/device/emvaid"; }
    public static String getMicroAtmCwUrl() { return base() + "ma/cw"; }
    public static String getMicroAtmCdUrl() { return base() + "ma/cd"; }
    public static String getMicroAtmBiUrl() { return base() + "ma/bi"; }
    public static String getMicroAtmMsUrl() { return base() + "ma/ms"; }
    public static String getMicroAtmChangePinUrl() { return base() + "ma/changepin"; }
    public static String getMicroAtmCardActivationUrl() { return base() + "ma/cardactivation"; }
    public static String getMicroAtmPinResetUrl() { return base() + "ma/pinreset"; }
    public static String getMicroAtmStatusUrl() { return base() + "ma/statuscheck/internal/cw"; }

    /**
     * The arguments are joined in as given, with no URL encoding, so they must already be
     * query-safe; for example ("12", "01/01", "02/01") yields base +
     * "ma/history?merchantId=12&fromDate=01/01&toDate=02/01".
     */
    public static String getMicroAtmHistoryUrl(String merchantId, String from, String to) {
        return base() + "ma/history?merchantId=" + merchantId + "&fromDate=" + from + "&toDate=" + to;
    }
}
