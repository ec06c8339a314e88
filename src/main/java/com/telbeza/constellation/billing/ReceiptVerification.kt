/*
 * Sends one Play purchase to a receipt server for verification on a background thread and reports
 * the outcome to an ExecuteListener. onPreExecute notifies the listener on the main thread,
 * doInBackground builds a JSON body from the purchase and the shared BillingModel and posts it,
 * and onPostExecute turns the HTTP result into a user message. The isVerified field carries the
 * success flag from the background step to onPostExecute. Only the first purchase passed to
 * execute is used.
 */
package com.telbeza.constellation.billing

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.telbeza.constellation.ConstellationApplication
import com.telbeza.constellation.R
import com.telbeza.constellation.util.NetworkInfoUtility
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class ReceiptVerification : AsyncTask<Purchase, Void?, String> {
    private val executeListener: ExecuteListener

    /**
     * The callbacks are invoked from onPreExecute and onPostExecute, which AsyncTask runs on the
     * main thread.
     */
    interface ExecuteListener {
        fun onPreExecute()
        fun onPostExecute(verified: Boolean, message: String)
    }

    private val billingModel: BillingModel
    private var isVerified = false

    constructor(billingModel: BillingModel, executeListener: ExecuteListener) {
        this.executeListener = executeListener
        this.billingModel = billingModel
    }


    /**
     * The body holds the purchase's original JSON Base64-encoded with flag 0 (the default, so line
     * breaks may appear), the device and customer ids from the model, fixed OS and production
     * flags, and then every jsonData entry. Because jsonData is applied last, a key such as "OS"
     * there replaces the fixed value. If a put throws, the partly built object is still serialised
     * and returned.
     */
    private fun getRequestJSON(purchase: Purchase): ByteArray {
        val jsondata = JSONObject()
        try {
            val base64Receipt =
                Base64.encodeToString(purchase.originalJson.toByteArray(Charset.forName("utf-8")), 0)
            jsondata.put("DeviceCode", billingModel.deviceCode)
            jsondata.put("ReceiptData", base64Receipt)
            jsondata.put("OS", "and")
            jsondata.put("IsProduction", "true")
            jsondata.put("CustomerID", billingModel.customerId)

            if (!billingModel.jsonData.isEmpty()) {
                for (name in billingModel.jsonData.entries) {
                    jsondata.put(name.key, name.value)
                }
            }
            return jsondata.toString().toByteArray(Charset.forName("UTF-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return jsondata.toString().toByteArray()
    }

    override fun onPreExecute() {
        executeListener.onPreExecute()
        super.onPreExecute()
    }

    override fun doInBackground(vararg purchases: Purchase): String? {
        var responseString: String?
        isVerified = try {
            val postData = getRequestJSON(purchases[0])
            val url = URL("https://receipts.example/api/receipt")
            val httpConnection = url.openConnection() as HttpURLConnection
            httpConnection.requestMethod = "POST"
            httpConnection.setRequestProperty("Content-Type", "application/json")
            httpConnection.setRequestProperty("Content-Length", postData.size.toString())
            // Only the connect phase has a 10 second limit; no read timeout is set here.
            httpConnection.connectTimeout = 10000
            httpConnection.doOutput = true
            val outputStream = httpConnection.outputStream
            outputStream.write(postData)
            outputStream.flush()
            outputStream.close()
            if (httpConnection.responseCode == 200) {
                responseString =
                    BufferedReader(InputStreamReader(httpConnection.inputStream)).readText()
                true
            } else {
                responseString =
                    BufferedReader(InputStreamReader(httpConnection.errorStream)).readText()
                false
            }
        } catch (e: SocketTimeoutException) {
            responseString = ""
            // Toasts have to be shown from the main thread
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    ConstellationApplication.getAppContext(),
                    "Connection Timed Out. Please Check Internet Connection", Toast.LENGTH_LONG
                )
                    .show()
            }
            false
        } catch (e: IOException) {
            e.printStackTrace()
            responseString = ""
            false
        }
        return responseString
    }

    /**
     * Message priority: the success text when verified; otherwise the connect-to-internet text if
     * offline, then the server's "message" field if the body is non-empty JSON containing it, else
     * the generic verification error. Example: a 400 reply {"message":"Invalid receipt"} while
     * online gives onPostExecute(false, "Invalid receipt").
     */
    override fun onPostExecute(responseString: String) {
        val message: String?
        if (isVerified) {
            message = ConstellationApplication.getAppContext().resources
                .getString(R.string.msg_purchase_success)
        } else {
            message = if (!NetworkInfoUtility.isConnectedToInternet()) {
                ConstellationApplication.getAppContext().resources
                    .getString(R.string.message_connect_internet)
            } else if (responseString.isNotEmpty() && JSONObject(responseString).has("message")) {
                JSONObject(responseString).getString("message")
            } else if (!NetworkInfoUtility.isConnectedToInternet()) {
                ConstellationApplication.getAppContext().resources
                    .getString(R.string.message_connect_internet)
            } else {
                ConstellationApplication.getAppContext().resources
                    .getString(R.string.msg_receipt_verify_err)
            }
        }
        executeListener.onPostExecute(isVerified, message!!)
    }
}
