/*
 * Sealed base for voucher responses, letting a when over its subclasses be exhaustive.
 */
package com.telbeza.constellation.data.models.snvouchermodels

sealed class SNVoucherResponse {

}
