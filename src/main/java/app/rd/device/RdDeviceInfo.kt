/*
 * Holds rdsVer, rdsId and srno, plus a status and code that stay mutable after construction.
 */
package app.rd.device

data class RdDeviceInfo(val rdsVer: String, val rdsId: String, val srno: String){
    /**
     * Starts as "Not Ready" with code "111" until a caller overwrites them.
     */
    var status = "Not Ready"
    var code = "111"
}
