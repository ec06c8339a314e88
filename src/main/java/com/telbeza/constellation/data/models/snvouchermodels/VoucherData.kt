/*
 * Holds one voucher's details as plain fields, and getPurchasedEdition derives the edition from
 * the last dot-separated segment of AppProductId.
 */
package com.telbeza.constellation.data.models.snvouchermodels

data class VoucherData(
        val VoucherId: Int,
        val VoucherCode: String,
        val ProductKey: String,
        val CampaignStartDate: String,
        val CampaignEndDate: String,
        val VoucherType: String,
        val AppProductKey: String,
        val AppProductId: String,
        val VoucherZipFilePath: String,
        val VoucherStatus: String,
        val FullContentStartDate: String,
        val FullContentExpirationDate: String,
        val VoucherManifestFilePath: String,
        val Issuer: String
){
    /**
    get Purchased Edition from AppProductId
     **/
    fun getPurchasedEdition():String{
        // With no dot, lastIndexOf gives -1, so substring(0) returns the whole id; for example,
        // "a.b.pro" yields "pro".
        val indexOfLastDot = AppProductId.lastIndexOf(".")
        return AppProductId.substring(indexOfLastDot + 1)
    }
}
