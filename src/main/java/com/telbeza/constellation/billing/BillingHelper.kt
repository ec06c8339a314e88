/*
 * Helpers for Google Play Billing and Play services, kept in a companion object so they are called
 * without an instance. They filter product ids by type, find the product details or purchase that
 * matches a given product id, and check whether Play services are usable. Each function works only
 * on its arguments and keeps no state between calls.
 */
package com.telbeza.constellation.billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight

class BillingHelper {


    companion object {

        // Returns the product ids of the given type: subscription ids contain "subscription",
        // all other ids are in-app products.

        fun getProductDetailList(skuList: List<String>, type: String): List<String> {

            // Any type other than INAPP or SUBS returns an empty list; for example, ["coins",
            // "gold_subscription"] with INAPP gives ["coins"].
            val inAppList = ArrayList<String>()
            if (type == BillingClient.ProductType.INAPP) {
                for (sku in skuList) {
                    if (!sku.contains("subscription"))
                        inAppList.add(sku)
                }
            } else if (type == BillingClient.ProductType.SUBS) {
                for (sku in skuList) {
                    if (sku.contains("subscription"))
                        inAppList.add(sku)
                }
            }
            return inAppList
        }

        fun getTitleSpecificProductDetails(currentEditionInAppProductID: String, productDetails: List<ProductDetails>): ProductDetails? {

            for (details in productDetails) {
                try {
                    // The first entry whose id matches is returned, and null is returned when none
                    // match or the list is empty.
                    if (currentEditionInAppProductID.equals(details.productId)) {
                        return details;
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        fun getPurchase(inAppProductKey: String, purchases: List<Purchase>): Purchase? {
            for (purchase in purchases) {
                // Only the first product id of each purchase is compared, so a purchase whose
                // match sits later in its products list is not found.
                if (purchase.products[0].equals(inAppProductKey)) {
                    return purchase;
                }
            }
            return null;
        }

        fun checkGooglePlayServices(context: Context): Boolean {
            val apiInstance = GoogleApiAvailabilityLight.getInstance()
            // Returns true for SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED and false for every
            // other status, including SERVICE_MISSING.
            val result = apiInstance.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS)
                return true;
            else if (result == ConnectionResult.SERVICE_MISSING)
                return false;
            else return result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }

    }


}
