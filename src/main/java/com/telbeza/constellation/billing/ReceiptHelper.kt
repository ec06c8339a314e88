/*
 * Stores purchase receipts as files under the title manifest store path and reads them back. Every
 * method builds paths of the form <store>/<userId>/Receipts[/<productKey>], so saveReceipt and
 * getReceiptData or checkIfReceiptAvailable must be given the same user and product key to see
 * each other's files. The lookups that list only the Receipts level parse every entry there as
 * receipt JSON, and the last entry listed wins. Errors are logged and turned into false, null or
 * an empty array rather than thrown.
 */
package com.telbeza.constellation.billing

import android.util.Log
import com.telbeza.constellation.ConstellationApplication
import com.telbeza.constellation.repository.utils.FileUtils
import com.telbeza.constellation.repository.utils.TitleSchemaHelper
import java.io.File
import java.io.FileWriter
import java.io.IOException
import org.json.JSONObject

class ReceiptHelper {

    companion object {
        /**
         * Writes receiptData to <store>/<userId>/Receipts/<productKey>/<inAppProductID>.txt; for
         * example, user "u1", key "k" and id "p" give .../u1/Receipts/k/p.txt. Any IOException is
         * logged and swallowed, so the caller cannot tell whether the write happened.
         */
        fun saveReceipt(userId: String, receiptData: String, inAppProductID: String, productKey: String) {
            val context = ConstellationApplication.getAppContext()
            var fOut: FileWriter? = null
            val receiptFilePath =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts" + File.separator + productKey + File.separator + inAppProductID + ".txt"
            val strFileDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId
            val strReceiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts"
            val strEditionDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts" + File.separator + productKey
            try {
                // Directories are created one level at a time with mkdir, which needs the parent
                // to exist, so the store path itself must already exist. The mkdir results are not
                // checked, and a failure only surfaces when opening the FileWriter throws.
                val fileDir = File(strFileDir)
                if (!fileDir.exists()) {
                    fileDir.mkdir()
                }
                val receiptsDir = File(strReceiptsDir)
                if (!receiptsDir.exists()) {
                    receiptsDir.mkdir()
                }
                val editionDir = File(strEditionDir)
                if (!editionDir.exists()) {
                    editionDir.mkdir()
                }
                // An existing receipt for the same product is deleted first, so the new data
                // replaces it rather than being appended.
                val bookmarkFile = File(receiptFilePath)
                if (bookmarkFile.exists()) {
                    bookmarkFile.delete()
                }
                fOut = FileWriter(receiptFilePath)
                fOut.write(receiptData)
                fOut.flush()
                fOut.close()
            } catch (e: IOException) {
                Log.e("TAG", "Error in Writing: " + e.localizedMessage)
            }

        }

        /**
         * Returns true when some entry in the productKey directory has a name exactly equal to
         * inAppProductId; names are compared whole, extension included. A missing directory gives
         * false, and a null listFiles result throws inside the try and also ends as false.
         */
        fun checkIfReceiptAvailable(userId: String, inAppProductId: String, productKey: String): Boolean {
            val context = ConstellationApplication.getAppContext()
            var reciptAvailable = false
            val receiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts" + File.separator + productKey
            try {
                val receiptDirectory = File(receiptsDir)

                if (receiptDirectory.exists() && receiptDirectory.isDirectory) {
                    val fileList = receiptDirectory.listFiles()
                    // The loop keeps going after a match; the flag only ever turns true.
                    for (file in fileList) {
                        if (file.name == inAppProductId) {
                            reciptAvailable = true
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("TAG", "Error in reading: " + e.localizedMessage)
            }
            return reciptAvailable
        }


        /**
         * Returns [productId, edition] from the receipts found directly under the Receipts
         * directory, or an empty array if that directory is missing or any entry fails to read or
         * parse. With an empty directory the result is [null, null].
         */
        fun getPurchaseDetailsFromReceipt(userId: String): Array<String?> {
            var productId: String?=null
            var edition: String?=null
            val context = ConstellationApplication.getAppContext()
            val receiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts"
            try {
                val receiptDirectory = File(receiptsDir)
                var receiptFilePath: String
                if (receiptDirectory.exists() && receiptDirectory.isDirectory) {
                    val fileList = receiptDirectory.listFiles()
                    if (fileList != null && fileList.isNotEmpty()) {
                        // Each entry overwrites the previous values, so with several entries the
                        // result comes from the last one in listFiles order, which is not
                        // guaranteed to be sorted.
                        for (file in fileList) {
                            receiptFilePath = file.absolutePath
                            val jsonObject = JSONObject(FileUtils.readFile(context,receiptFilePath))
                            productId = jsonObject.getString("productId")
                            // Edition is the text after the last dot: "a.b.ed16a" gives "ed16a",
                            // which is mapped below to "ed16". With no dot, lastIndexOf returns -1
                            // and the +1 makes the edition the whole id.
                            edition = productId!!.substring(productId.lastIndexOf(".")+1)
                            // Only the "ed16a" and "ed20a" suffixes are folded into their base
                            // edition; any other suffix passes through unchanged.
                            if(edition == "ed16a"){
                                edition = "ed16"
                            }
                            else if(edition == "ed20a"){
                                edition = "ed20"
                            }
                        }
                    }
                    return arrayOf(productId,edition)
                }
            } catch (e: Exception) {
                Log.e("TAG", "Error in reading: " + e.localizedMessage)
            }
            return emptyArray()
        }

        /**
         * Same scan as getPurchaseDetailsFromReceipt, but returns [orderId, purchaseTime] as
         * strings from the last entry read. A missing key throws JSONException, which is caught
         * and yields an empty array.
         */
        fun getTransactionDetailsFromReceipt(userId: String): Array<String?> {
            var strTransId : String? = null
            var strTransDate : String? = null
            val context = ConstellationApplication.getAppContext()
            val receiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts"
            try {
                val receiptDirectory = File(receiptsDir)
                var receiptFilePath: String
                if (receiptDirectory.exists() && receiptDirectory.isDirectory) {
                    val fileList = receiptDirectory.listFiles()
                    if (fileList != null && fileList.isNotEmpty()) {
                        for (file in fileList) {
                            receiptFilePath = file.absolutePath
                            val jsonObject = JSONObject(FileUtils.readFile(context, receiptFilePath))
                            strTransId = jsonObject.getString("orderId")
                            strTransDate = jsonObject.getString("purchaseTime")

                        }
                    }
                    return arrayOf(strTransId,strTransDate)
                }
            } catch (e: Exception) {
                Log.e("TAG", "Error in reading: " + e.localizedMessage)
            }
            return emptyArray()
        }

        /**
         * Returns just the edition, derived as in getPurchaseDetailsFromReceipt, or null when the
         * directory is missing or empty or any entry fails to parse.
         */
        fun getPurchasedEditionFromReceipt(userId: String): String? {
            var productId: String?=null
            val context = ConstellationApplication.getAppContext()
            val receiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts"
            try {
                val receiptDirectory = File(receiptsDir)
                var receiptFilePath: String
                if (receiptDirectory.exists() && receiptDirectory.isDirectory) {
                    val fileList = receiptDirectory.listFiles()
                    if (fileList != null && fileList.isNotEmpty()) {
                        for (file in fileList) {
                            receiptFilePath = file.absolutePath
                            val jsonObject = JSONObject(FileUtils.readFile(context, receiptFilePath))
                            productId = jsonObject.getString("productId")
                            productId = productId?.substring(productId.lastIndexOf(".")+1)
                            if(productId == "ed16a"){
                                productId = "ed16"
                            }
                            else if(productId == "ed20a"){
                                productId = "ed20"
                            }
                        }
                    }
                    return productId
                }
            } catch (e: Exception) {
                Log.e("TAG", "Error in reading: " + e.localizedMessage)
            }
            return null
        }

        /**
         * Returns the receipt JSON whose file name exactly equals InAppProductId in the productKey
         * directory. The text is re-serialised through JSONObject, so key order and spacing may
         * differ from the stored file. If no name matches, the !! throws and the caught exception
         * turns into null, as does a missing directory.
         */
        fun getReceiptData(userId: String, InAppProductId: String, productKey: String): String? {
            val context = ConstellationApplication.getAppContext()
            val receiptsDir =
                TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + userId + File.separator + "Receipts" + File.separator + productKey
            try {
                val receiptDirectory = File(receiptsDir)
                var receiptFilePath: String
                if (receiptDirectory.exists() && receiptDirectory.isDirectory) {
                    val fileList = receiptDirectory.listFiles()
                    var jsonObject: JSONObject? = null
                    for (file in fileList) {
                        if (file.name == InAppProductId) {
                            receiptFilePath = file.absolutePath
                            jsonObject = JSONObject(FileUtils.readFile(context, receiptFilePath))
                        }
                    }
                    return jsonObject!!.toString()
                }
            } catch (e: Exception) {
                Log.e("TAG", "Error in reading: " + e.localizedMessage)
            }
            return null
        }
    }

}
