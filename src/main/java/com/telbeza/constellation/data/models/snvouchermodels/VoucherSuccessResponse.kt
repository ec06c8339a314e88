/*
 * Success response variant carrying a single VoucherData, unlike SNSuccessResponse's list.
 */
package com.telbeza.constellation.data.models.snvouchermodels

data class VoucherSuccessResponse(
    val ErrorCode: Int,
    val Message: String,
    val RequestType: String,
    val Data: VoucherData,
):SNVoucherResponse()
