/*
 * Integer result codes; the expiry checks in SerialNumberVoucherUtils proceed only on SUCCESS (0).
 */
package com.telbeza.constellation.voucher

enum class SerialNumberVoucherResponseCode (val value: Int) {
    SUCCESS(0),
    REQUEST_TYPE_INVALID(1),
    CAMPAIGN_NOT_STARTED(2),
    INVALID_VOUCHER_CODE(3),
    PRODUCT_NOT_ASSIGNED(4),
    CAMPAIGN_ENDED(5),
    UNHANDLED_EXCEPTION(100)
}
