/*
 * Error response variant, where only Message can be reassigned after construction.
 */
package com.telbeza.constellation.data.models.snvouchermodels

data class SNVoucherErrorResponse(
    val ErrorCode: Int,
    var Message: String
) : SNVoucherResponse()
