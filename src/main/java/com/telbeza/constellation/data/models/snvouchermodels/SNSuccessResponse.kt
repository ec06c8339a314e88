/*
 * Success response variant holding a list of SNData records plus status fields.
 */
package com.telbeza.constellation.data.models.snvouchermodels

import java.util.ArrayList

data class SNSuccessResponse(
    val ErrorCode: Int,
    val Message: String,
    val RequestType: String,
    val Data: ArrayList<SNData>,
):SNVoucherResponse()
