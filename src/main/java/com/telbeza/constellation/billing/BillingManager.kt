/*
 * Connects the app to Google Play Billing through one shared object and keeps the store's
 * purchases and product details in a shared BillingModel. startConnection must run first: it
 * stores the model and listener, builds the client and, once setup succeeds, calls
 * updatePurchaseDetails. updatePurchaseDetails starts several independent async queries that fill
 * billingModel.purchases and billingModel.productDetails and report through onQueryCallback.
 * purchase reads productDetails to launch the store flow, and restore reads purchases. Both end in
 * verifyPurchase, which runs ReceiptVerification and acknowledges a verified, purchased,
 * unacknowledged purchase.
 */
package com.telbeza.constellation.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telbeza.constellation.ConstellationApplication
import com.telbeza.constellation.util.TitleUtils

/**
 * Holds one client, model and listener for the whole process, so every caller shares the same
 * state and a later startConnection replaces it for everyone.
 */
object BillingManager {
    private const val TAG = "BillingManager"
    /**
     * Stays null until startConnection builds it, so the client calls written with ?. before that
     * quietly do nothing.
     */
    var billingClient: BillingClient? = null
    /**
     * Every method here dereferences this with !!, so calling any of them before startConnection
     * throws a NullPointerException.
     */
    var billingModel: BillingModel? = null
    var billingQueryListener: BillingQueryListener? = null

    /**
     * Copies each entry into billingModel.jsonData, overwriting values whose keys already exist
     * and leaving other keys untouched.
     */
    fun setJsonData(jsonData: HashMap<String, String>) {
        for ((key, value) in jsonData) {
            billingModel!!.jsonData[key] = value
        }
    }

    /**
     * Each call builds a new client. Both lambdas below capture the billingQueryListener parameter
     * rather than the field, so they keep reporting to the listener passed in this call.
     */
    fun startConnection(billingModel: BillingModel, billingQueryListener: BillingQueryListener) {
        this.billingModel = billingModel
        this.billingQueryListener = billingQueryListener
        Log.i(TAG, "Build Billing Client")
        billingClient = BillingClient.newBuilder(ConstellationApplication.getAppContext())
            .setListener { billingResult: BillingResult, list: List<Purchase>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Purchase Successful")
                    // Looks up the purchase for the product id stored in singleSku by purchase(),
                    // reading the field at callback time. If none is found, verifyPurchase reports
                    // a failure.
                    verifyPurchase(
                        BillingHelper.getPurchase(
                            BillingManager.billingModel!!.singleSku ?: "",
                            list ?: emptyList()
                        )
                    )
                    // Refreshes purchases and product details after a purchase. Those queries are
                    // async, so the "Purchase Successful" callback below normally arrives before
                    // their results.
                    updatePurchaseDetails()
                    billingQueryListener.onSetupCallback(
                        true,
                        "Purchase Successful",
                        BillingClient.BillingResponseCode.OK
                    )
                } else {
                    Log.i(TAG, "Purchase Failure")
                    billingQueryListener.onSetupCallback(
                        false,
                        "Failed to connect to Google Play Services",
                        BillingClient.BillingResponseCode.ERROR
                    )
                }
            }
            .enablePendingPurchases()
            .build()
        Log.i(TAG, "Start Billing Client Connection")
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On success the detail queries are started before the setup callback fires. Their
                // onQueryCallback results arrive later, in no fixed order.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing Client Connection Successful")
                    updatePurchaseDetails()
                    billingQueryListener.onSetupCallback(
                        true,
                        "Setup Successful",
                        BillingClient.BillingResponseCode.OK
                    )
                } else {
                    Log.i(TAG, "Billing Client Connection Failure")
                    billingQueryListener.onSetupCallback(
                        false,
                        "Failed to connect to Google Play Services",
                        BillingClient.BillingResponseCode.ERROR
                    )
                }
            }

            // Only logs. Nothing here reconnects, so later client calls run against a disconnected
            // client until startConnection is called again.
            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Billing Client Disconnected")
            }
        })
    }

    /**
     * Product details come from billingModel.productDetails, which updatePurchaseDetails fills.
     * Without them (no store, or that query not finished) the listener is told it failed.
     */
    fun purchase(context: Activity, inAppProductId: String) {
        // Recorded so the purchase listener in startConnection can find the matching Purchase when
        // the flow returns.
        billingModel!!.singleSku = inAppProductId
        Log.i(TAG, "Launch Purchase Flow" + inAppProductId + "  <> " + billingModel!!.productDetails)
        val productDetails =
            BillingHelper.getTitleSpecificProductDetails(inAppProductId, billingModel!!.productDetails)
        val productDetailsParams: ProductDetailsParams? = if ((productDetails != null)) {
            // An in-app product has no subscription offers, so the safe calls yield null and the
            // token becomes an empty string. For a subscription, the first offer's token is used.
            val badInternetPlanId =
                if (productDetails.subscriptionOfferDetails?.get(0)?.offerToken.isNullOrEmpty()) "" else productDetails.subscriptionOfferDetails?.get(0)?.offerToken
            ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(badInternetPlanId!!)
                .build()
        } else {
            // Reports a failure with an empty message and returns without launching any flow.
            billingQueryListener!!.onSetupCallback(false, "", BillingClient.BillingResponseCode.ERROR)
            return
        }
        val productDetailsParamsList = listOf(productDetailsParams)
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The outcome arrives asynchronously in the purchase listener set in startConnection, not
        // here.
        billingClient?.launchBillingFlow(context, billingFlowParams)
    }

    /**
     * Only finds purchases already cached in billingModel.purchases by updatePurchaseDetails. With
     * no match, the listener gets a setup failure instead of a verification callback.
     */
    fun restore(inAppProductId: String) {
        billingModel!!.singleSku = inAppProductId
        verifyPurchase(
            BillingHelper.getPurchase(
                inAppProductId,
                billingModel!!.purchases
            )
        )
    }

    /**
     * For a null purchase, onSetupCallback reports an error and no verification runs. Otherwise
     * the listener gets onVerificationCallback twice: first with beforeVerification true, then
     * with the result.
     */
    private fun verifyPurchase(purchase: Purchase?) {
        if (purchase == null) {
            billingQueryListener!!.onSetupCallback(false, "", BillingClient.BillingResponseCode.ERROR)
            return
        }
        val receiptVerification = ReceiptVerification(
            billingModel!!,
            object : ReceiptVerification.ExecuteListener {
                override fun onPreExecute() {
                    billingQueryListener!!.onVerificationCallback(
                        true,
                        false,
                        "",
                        billingModel!!
                    )
                }

                override fun onPostExecute(
                    verified: Boolean,
                    message: String
                ) {
                    billingQueryListener!!.onVerificationCallback(
                        false,
                        verified,
                        message,
                        billingModel!!
                    )
                    // A purchase is acknowledged only when all three hold: state PURCHASED,
                    // verified true and not yet acknowledged. A pending or unverified purchase is
                    // left unacknowledged.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && verified) {
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            // The acknowledgement callback does nothing with its result, and
                            // nothing is sent to the listener.
                            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult: BillingResult -> }
                        }
                    }
                }
            })
        // Hands the purchase to ReceiptVerification, whose ExecuteListener methods above carry its
        // progress and result back.
        receiptVerification.execute(purchase)
    }

    /**
     * Every query below is async with its own callback, so their writes to billingModel and their
     * listener calls interleave in whatever order the store answers.
     */
    fun updatePurchaseDetails() {
        val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()

        val queryInAppPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        // Replaces the cached purchases with the in-app ones when the list is non-empty. No
        // listener call is made here.
        billingClient
            ?.queryPurchasesAsync(queryInAppPurchasesParams) { billingResult: BillingResult, purchases: List<Purchase> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.size > 0) {
                    billingModel!!.purchases.clear()
                    billingModel!!.purchases.addAll(purchases)
                }
            }
        val tempList = TitleUtils.getSkuList(BillingClient.ProductType.INAPP)
        val skuDetailsList: List<String> =
            BillingHelper.getProductDetailList(tempList, BillingClient.ProductType.INAPP)
        // The capacity of 10 is only the initial size, and the list grows for longer id lists.
        val productList: MutableList<QueryProductDetailsParams.Product> =
            skuDetailsList.mapTo(
                ArrayList(
                    10
                )
            ) {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            }
        queryProductDetailsParamsBuilder.setProductList(productList)
        // Runs the same in-app purchase query a second time, but this one reports. OK with zero
        // purchases counts as failure: isSuccess false, "Cannot connect to Google Play Services",
        // code ERROR.
        billingClient
            ?.queryPurchasesAsync(queryInAppPurchasesParams) { billingResult: BillingResult, skuDetailsList1: List<Purchase> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList1.size > 0) {
                    billingModel!!.purchases.clear()
                    billingModel!!.purchases.addAll(skuDetailsList1)
                    billingQueryListener!!.onQueryCallback(
                        true,
                        billingModel!!,
                        "Success",
                        BillingClient.ProductType.INAPP,
                        BillingClient.BillingResponseCode.OK
                    )
                } else {
                    billingQueryListener!!.onQueryCallback(
                        false,
                        billingModel!!,
                        "Cannot connect to Google Play Services",
                        "",
                        BillingClient.BillingResponseCode.ERROR
                    )
                }
            }

        // Subscription purchases also clear and replace billingModel.purchases when non-empty, so
        // the list ends up holding whichever non-empty result arrived last, in-app or
        // subscription.
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient
            ?.queryPurchasesAsync(queryPurchasesParams) { billingResult: BillingResult, purchases: List<Purchase> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.size > 0) {
                    billingModel!!.purchases.clear()
                    billingModel!!.purchases.addAll(purchases)
                }
            }
        // Queries details for the in-app ids. The OK branch clears productDetails before adding,
        // so subscription details appended earlier by the SUBS query are dropped if that callback
        // ran first.
        billingClient
            ?.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build()) { billingResult: BillingResult, skuDetailsList12: List<ProductDetails> ->
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.OK :: " + billingResult.debugMessage
                        )
                        billingModel!!.productDetails.clear()
                        billingModel!!.productDetails.addAll(skuDetailsList12)
                        // Blocks the callback's thread for 1000 ms before notifying. Every branch
                        // of this when does the same before or after logging.
                        Thread.sleep(1000)
                        billingQueryListener!!.onQueryCallback(
                            true,
                            billingModel!!,
                            "Success",
                            BillingClient.ProductType.INAPP,
                            BillingClient.BillingResponseCode.OK
                        )
                    }

                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.USER_CANCELED :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false, billingModel!!, "User canceled the purchase", "",
                            BillingClient.BillingResponseCode.USER_CANCELED
                        )
                    }

                    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false, billingModel!!, "Network connection is down", "",
                            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                        )
                    }

                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.BILLING_UNAVAILABLE :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false,
                            billingModel!!,
                            "The Google Play Billing is not supported for the type requested",
                            "",
                            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        )
                    }

                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.ITEM_UNAVAILABLE :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false, billingModel!!, "Requested product is not available for purchase",
                            "", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
                        )
                    }

                    // This branch only logs, and the listener gets no onQueryCallback. A response
                    // code not listed in this when (none has an else) also produces no callback.
                    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                        Thread.sleep(1000)
                        Log.e(
                            TAG,
                            "DEVELOPER_ERROR: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys."
                        )
                    }

                    BillingClient.BillingResponseCode.ERROR -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.ERROR :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false,
                            billingModel!!,
                            "Fatal error during the API action",
                            "",
                            BillingClient.BillingResponseCode.ERROR
                        )
                    }

                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false,
                            billingModel!!,
                            "Failure to purchase since item is already owned",
                            "",
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                        )
                    }

                    BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                        Thread.sleep(1000)
                        Log.i(
                            TAG,
                            "BillingClient.BillingResponseCode.ITEM_NOT_OWNED :: " + billingResult.debugMessage
                        )
                        billingQueryListener!!.onQueryCallback(
                            false,
                            billingModel!!,
                            "Failure to consume since item is not owned",
                            "",
                            BillingClient.BillingResponseCode.ITEM_NOT_OWNED
                        )
                    }
                }
            }

        // Subscription details are queried only when at least one subscription id results, so with
        // none there is no SUBS onQueryCallback.
        val tempSubList = TitleUtils.getSkuList(BillingClient.ProductType.SUBS)
        val skuDetailsSubList: List<String> =
            BillingHelper.getProductDetailList(tempSubList, BillingClient.ProductType.SUBS)
        if (skuDetailsSubList.isNotEmpty()) {
            val productSubsList: MutableList<QueryProductDetailsParams.Product> =
                skuDetailsSubList.mapTo(
                    ArrayList(
                        10
                    )
                ) {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                }
            val queryProductDetailsParamsSubsBuilder = QueryProductDetailsParams.newBuilder()
            queryProductDetailsParamsSubsBuilder.setProductList(productSubsList)
            billingClient
                ?.queryProductDetailsAsync(queryProductDetailsParamsSubsBuilder.build()) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Appends without clearing, so these entries survive only if the in-app
                        // details callback has already cleared and refilled the list.
                        billingModel!!.productDetails.addAll(productDetailsList)
                        billingQueryListener!!.onQueryCallback(
                            true, billingModel!!, "Success",
                            BillingClient.ProductType.SUBS, BillingClient.BillingResponseCode.OK
                        )
                    } else {
                        billingQueryListener!!.onQueryCallback(
                            false, billingModel!!, "Cannot connect to Google Play Services",
                            "", BillingClient.BillingResponseCode.ERROR
                        )
                    }
                }
        }
    }

    /**
     * Implemented by the caller of startConnection. purchaseType is INAPP or SUBS on success and
     * an empty string on failure. billingResponseCode carries a BillingClient.BillingResponseCode
     * value.
     */
    interface BillingQueryListener {
        fun onSetupCallback(isSuccess: Boolean, message: String, billingResponseCode: Int)
        fun onQueryCallback(
            isSuccess: Boolean, billingModel: BillingModel, message: String,
            purchaseType: String, billingResponseCode: Int
        )

        fun onVerificationCallback(
            beforeVerification: Boolean, isVerified: Boolean, errorMessage: String,
            billingModel: BillingModel
        )
    }
}
