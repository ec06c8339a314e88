/*
 * String codes for the request types, compared against RequestType in responses.
 */
package com.telbeza.constellation.voucher

enum class SerialNumberVoucherRequestType(val value: String) {
    SERIAL_NUMBER_BASED("1"),
    VOUCHER_BASED("2"),
    SERIALNUMBER_VOUCHER_BASED("3")
}
