/*
 * Decides whether voucher or serial-number access has expired, drives the voucher redeem flow and
 * manages a per-title purchase information file. Each response check applies only to a successful
 * response of its own request type and defers to date helpers that compare the server's expiry
 * text with the current time. initVoucherRedeem sends anonymous users to login with the title
 * attached and others to the code entry dialog, whose submit hands the code to HomeActivity. The
 * purchase file helpers derive one path from the title's product key, so lookup, save and delete
 * agree.
 */
package com.telbeza.constellation.voucher

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.telbeza.constellation.ConstellationApplication
import com.telbeza.constellation.HomeActivity
import com.telbeza.constellation.R
import com.telbeza.constellation.data.models.snvouchermodels.SNSuccessResponse
import com.telbeza.constellation.data.models.snvouchermodels.VoucherSuccessResponse
import com.telbeza.constellation.repository.models.Title
import com.telbeza.constellation.repository.utils.TitleSchemaHelper
import com.telbeza.constellation.ui.BaseFragment
import com.telbeza.constellation.ui.account.LoginFragment
import com.telbeza.constellation.util.DialogUtils
import com.telbeza.constellation.util.PrefUtils
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SerialNumberVoucherUtils {
    /**
     * Returns true only for a successful VOUCHER_BASED response whose full-content expiry has
     * passed or whose status is INACTIVE in any case. Other error codes, other request types and
     * any thrown exception give false.
     */
    fun isVoucherExpired(voucherResponse: VoucherSuccessResponse): Boolean {
        try {
            val errorCode = voucherResponse.ErrorCode
            val requestType = voucherResponse.RequestType

            if (errorCode == SerialNumberVoucherResponseCode.SUCCESS.value &&
                requestType == SerialNumberVoucherRequestType.VOUCHER_BASED.value) {

                val data = voucherResponse.Data
                val voucherStatus = data.VoucherStatus
                val fullContentExpirationDate = data.FullContentExpirationDate

                return isVoucherContentExpired(fullContentExpirationDate) ||
                        voucherStatus.equals("INACTIVE", ignoreCase = true)
            }
        } catch (_: Exception) { }
        return false
    }

    /**
     * Only the first entry of Data is checked. An empty list throws and is caught, giving false,
     * as do unsuccessful or non-SERIAL_NUMBER_BASED responses.
     */
    fun isSNExpired(snSuccessResponse: SNSuccessResponse): Boolean {
        try {
            val errorCode = snSuccessResponse.ErrorCode
            val requestType = snSuccessResponse.RequestType

            if (errorCode == SerialNumberVoucherResponseCode.SUCCESS.value &&
                requestType == SerialNumberVoucherRequestType.SERIAL_NUMBER_BASED.value) {

                val data = snSuccessResponse.Data
                val snExpireDate = data[0].SNExpireDate

                if (isSerialNumberBasedContentExpired(snExpireDate)) {
                   return true
                }
            }
        } catch (_: Exception) { }
        return false
    }

    /**
     * Any date that fails both patterns is caught at the end and counts as not expired.
     */
    fun isSerialNumberBasedContentExpired(expireDate: String): Boolean {
        try {
            var dateFormat: SimpleDateFormat
            // T becomes a space and Z is dropped, so yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd
            // HH:mm:ss, read in the device's default time zone.
            var dateString = expireDate.replace("T", " ").replace("Z", "")
            var expirationDate: Date
            try {
                dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // parse(String) need not consume the whole text, so this pattern also accepts
                // trailing milliseconds and ignores them. The .SSS fallback runs only when this
                // parse throws.
                expirationDate = dateFormat.parse(dateString)
            } catch (e: Exception) {
                dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
                expirationDate = dateFormat.parse(dateString)
            }
            // Formatting now and parsing it back with the same pattern truncates the current time
            // to that precision and zone, so both sides compare alike. Only a strictly later
            // current time counts as expired.
            val currentDate = dateFormat.parse(dateFormat.format(Date()))
            if (currentDate!!.compareTo(expirationDate) > 0) {
                return true
            }
        } catch (_: Exception) { }
        return false
    }

    /**
     * A customer id of anonymous gets a sign-in prompt. Continuing opens LoginFragment with
     * isVoucherRedeemAttempted true and the title under redeem_title. Other users go straight to
     * the code dialog.
     */
    fun initVoucherRedeem(context: Context,
                          fragment: BaseFragment, title: Title ) {
        if (PrefUtils.getSkyscapeCustomerId() == "anonymous") {
            val dialogTitle =
                context.resources.getString(R.string.shortName)
            val message =
                context.resources.getString(R.string.msg_sign_in)
            val b1 = context.resources.getString(R.string.label_continue)
            val b2 = context.resources.getString(R.string.label_cancel)
            val dialog = DialogUtils.getTwoButtonDialog(context, dialogTitle, message,
                b1, DialogInterface.OnClickListener { _, _ ->
                    val isVoucherRedeemAttempted = true
                    val bundle = Bundle()
                    bundle.putBoolean("isVoucherRedeemAttempted", isVoucherRedeemAttempted)
                    bundle.putParcelable("redeem_title", title)
                    val loginfrag = LoginFragment()
                    loginfrag.arguments = bundle
                    fragment.launchLoginFragment(
                        loginfrag,
                        true
                    )
                }, b2, null)
            dialog.show()
        } else {
            showVoucherRedeemDialog(context, title )
        }
    }

    /**
     * context must be a HomeActivity, since it is cast for the inflater and for the submit
     * callback. Submit forwards the typed text, possibly empty, to
     * checkAvailableSNVouchersForTitle.
     */
    fun showVoucherRedeemDialog(context: Context, title: Title) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title.titleName)
        builder.setMessage("")
        val inflater = (context as HomeActivity).layoutInflater
        val dialogLayout = inflater.inflate(R.layout.popup_voucher_code, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.edtVoucherCode)
        builder.setView(dialogLayout)
        builder.setPositiveButton(
            context.getResources().getString(R.string.label_submit),
            DialogInterface.OnClickListener { _, _ ->
                val enteredSNVoucher = editText.text.toString()
                (context as HomeActivity).checkAvailableSNVouchersForTitle(
                    title, enteredSNVoucher, true)
            })
        builder.setNegativeButton(
            context.getResources().getString(R.string.label_cancel), null)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Check Voucher Content is Expired or Not
     */
    fun isVoucherContentExpired(expireDate: String): Boolean {
        try {
            var dateFormat: SimpleDateFormat
            var expirationDate: Date
            var dateString = expireDate.replace("T", " ").replace("Z", "")
            try {
                // The millisecond pattern is tried first here, the reverse of
                // isSerialNumberBasedContentExpired. Text without milliseconds falls back to the
                // seconds pattern, which then also sets the precision of the current time.
                dateFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS",
                    Locale.getDefault()
                )
                expirationDate = dateFormat.parse(dateString)
            } catch (e: Exception) {
                dateFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                )
                expirationDate = dateFormat.parse(dateString)
            }
            val currentDate =
                dateFormat.parse(dateFormat.format(Date()))
            // If Current date is greater than expirationDate
            if (currentDate!!.compareTo(expirationDate) > 0) {
                return true
            }
        } catch (e: Exception) {
            // Failing both patterns lands here, and the method reports not expired.
            e.printStackTrace()
        }
        return false
    }

    /**
     * To get a file path to be stored for title which stores information
     * related to purchase
     */
    fun getPurchaseInfoFileForTitle(context: Context, title: Title): String {
        // For productKey ABC this is the manifest store path, a separator, then
        // ABC_purchase_information.json.
        val purchaseInfoFile: String = TitleSchemaHelper.getTitleManifestStorePath(context) +
                File.separator + title.productKey + "_purchase_information.json"
        return purchaseInfoFile
    }

    /**
     * To save purchase information in a file
     */
    fun savePurchaseInfoInFile(context: Context, title: Title, purchaseInfo: String) {
        try {
            // The path comes from the application context, not the context argument. Deleting and
            // recreating the file leaves only the new purchaseInfo text, and any exception is
            // swallowed.
            val purchaseInfoFileForTitle = getPurchaseInfoFileForTitle(
                ConstellationApplication.getAppContext(), title
            )
            val purchaseInfoFile = File(purchaseInfoFileForTitle)
            // If file already exists on the path, delete it
            if (purchaseInfoFile.exists()) {
                purchaseInfoFile.delete()
            }
            purchaseInfoFile.createNewFile()
            val fileWriter = FileWriter(
                purchaseInfoFile
            )
            fileWriter.write(purchaseInfo)
            fileWriter.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes the purchase information file for a title if it is
     * present
     */
    fun deletePurchaseInfoFileForTitle(context: Context, currentTitle: Title) {
        // Uses the same path as savePurchaseInfoInFile. Nothing here catches exceptions, and the
        // result of delete is not checked.
        val purchaseInfoFileForTitle = getPurchaseInfoFileForTitle(
            context, currentTitle
        )
        val purchaseInfoFile = File(purchaseInfoFileForTitle)
        if (purchaseInfoFile.exists()) { //If file already exists at the path
            // delete it
            purchaseInfoFile.delete()
        }
    }
}
