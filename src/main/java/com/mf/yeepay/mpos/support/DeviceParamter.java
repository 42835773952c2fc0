/*
 * Twenty-four device parameter keys, known only by name and ordinal, from DeviceParamTrmnlNo at 0
 * to DeviceParamPosSN at 23; inserting a constant mid-list shifts every later ordinal.
 */
package com.mf.yeepay.mpos.support;

public enum DeviceParamter {
   DeviceParamTrmnlNo, DeviceParamMerchNo, DeviceParamBatchNo, DeviceParamFlowNo, DeviceParamSignFlag,
   DeviceParamSettleFlag, DeviceParamParamterVersion, DeviceParamParamterTaskId, DeviceParamSoftVersion,
   DeviceParamSoftTaskId, DeviceParamMerchNm, DeviceParamDebitTotalAmount, DeviceParamDebitTotalCount,
   DeviceParamCreditTotalAmount, DeviceParamCreditTotalCount, DeviceParamSignedDate, DeviceParamLastOrderPrintStatus,
   DeviceParamMerchCode, DeviceParamPosYear, DeviceParamUpadteUrl, DeviceParamPosDate, DeviceParamUnconfirmRecord,
   DeviceParamTmsFlag, DeviceParamPosSN
}
