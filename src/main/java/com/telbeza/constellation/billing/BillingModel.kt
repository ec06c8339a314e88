/*
 * Shared billing state: product details, purchases, and the device, customer and extra fields sent
 * with receipt verification requests.
 */
package com.telbeza.constellation.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class BillingModel {

    /**
     * List for products
     */
    val productDetails = ArrayList<ProductDetails>()

    /**
     * List for purchases
     */
    val purchases = ArrayList<Purchase>()

    val jsonData = HashMap<String, String>()
    var deviceCode: String? = null
    var customerId: String? = null
    var singleSku: String? = null
}
