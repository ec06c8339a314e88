/*
 * Builds and shows a centered in-app message dialog from a map of push-notification fields, and
 * runs the action tied to its primary button. showInAppNotificationData fills the dialog's image,
 * texts and buttons, picks one action type from the map and stores its target as an Intent extra.
 * Clicking the primary button goes through handleAction, which reads that extra back and hands it
 * to handleAppLink or handleExternalLink. handleAppLink launches an installed package when
 * isSkyscapeAppInstalled finds it, and otherwise opens the link as a URI; exceptions on these
 * launch paths are caught and dropped.
 */
package com.telbeza.constellation.notification

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telbeza.constellation.HomeActivity
import com.telbeza.constellation.R
import com.squareup.picasso.Picasso

class PerformInBackground {

    companion object {

        const val EXTRA_ACTION_TYPE = "actiontype"
        const val EXTRA_IN_APP_PRIMARY_BUTTON_ACTION = "InAppPrimaryButtonAction"
        const val EXTRA_ANDROIDCATALOG_TYPE = "androidcatalog"
        const val EXTRA_ANDROIDAPPLINK_TYPE = "androidapplink"
        /**
         * The same string serves as the action type value and as the extra key that holds its
         * link, and EXTRA_ANDROIDLINK_VALUE follows the same pattern.
         */
        const val EXTRA_ANDROIDAPPLINK_VALUE = EXTRA_ANDROIDAPPLINK_TYPE
        const val EXTRA_ANDROIDLINK_TYPE = "androidlink"
        const val EXTRA_ANDROIDLINK_VALUE = EXTRA_ANDROIDLINK_TYPE

        /**
         * Expects the layout to contain all five views looked up below, and a missing one throws
         * at its !! before anything is shown. Only fields present in the map are applied, so an
         * absent title, description or primary text leaves that view as the layout defines it.
         */
        fun showInAppNotificationData(
            inAppNotificationDataMap: Map<String, String>,
            context: HomeActivity,
            intent: Intent,
            isTablet: Boolean
        ) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.inapp_from_firebase_push_notification)
            val inAppNotificationImage = dialog.findViewById<ImageView>(R.id.inAppNotificationImage)!!
            var primaryButton: Button? = null
            var secondaryButton: Button? = null
            var description: TextView? = null
            var title: TextView? = null

            primaryButton = dialog.findViewById(R.id.primaryButton)!!
            secondaryButton = dialog.findViewById(R.id.secondaryButton)!!
            title = dialog.findViewById(R.id.inAppTitle)!!
            description = dialog.findViewById(R.id.inAppDescription)!!
            val isTableFlag: Boolean = context.resources.getBoolean(R.bool.isTablet)
            // The landscape URL is the default. When the isTablet resource is true the portrait
            // URL replaces it, even if that key is absent and the result is null.
            var inAppImage: String? = inAppNotificationDataMap["InAppImageLandscapeUrl"]
            if (isTableFlag) {
                inAppImage = inAppNotificationDataMap["InAppImagePortraitUrl"]
            }

            val inAppPrimaryButtonText: String? =
                inAppNotificationDataMap["InAppPrimaryButtonText"]
            val inAppSecondaryButtonText: String? = inAppNotificationDataMap["InAppSecondaryButtonText"]
            val inAppDescription: String? = inAppNotificationDataMap["InAppDescription"]
            val inAppTitle: String? = inAppNotificationDataMap["InAppTitle"]
            val inAppPrimaryButtonAction: String? = inAppNotificationDataMap["InAppPrimaryButtonAction"]


            // Only the first key found, in the order AndroidCatalog, AndroidAppLink, AndroidLink,
            // InAppPrimaryButtonAction, sets the action, and its value is copied into the intent
            // under a lowercase key. With none present, actionType stays empty and handleAction
            // matches no branch.
            var actionType = ""
            if (inAppNotificationDataMap["AndroidCatalog"] != null) {
                actionType = "AndroidCatalog"
                intent.putExtra("androidcatalog", inAppNotificationDataMap["AndroidCatalog"])
            } else if (inAppNotificationDataMap["AndroidAppLink"] != null) {
                actionType = "AndroidAppLink"
                intent.putExtra("androidapplink", inAppNotificationDataMap["AndroidAppLink"])
            } else if (inAppNotificationDataMap["AndroidLink"] != null) {
                actionType = "AndroidLink"
                intent.putExtra("androidlink", inAppNotificationDataMap["AndroidLink"])
            } else if (inAppNotificationDataMap["InAppPrimaryButtonAction"] != null) {
                actionType = "InAppPrimaryButtonAction"
                intent.putExtra(
                    "InAppPrimaryButtonAction",
                    inAppNotificationDataMap["InAppPrimaryButtonAction"]
                )
            }
            // Runs after the extras are set, so an androidapplink extra added above also gains an
            // actiontype extra. It changes the passed intent in place.
            parseFirebasePushNotification(intent)

            Picasso.get().load(inAppImage).into(inAppNotificationImage)
            if (inAppPrimaryButtonText != null) {
                primaryButton.text = inAppPrimaryButtonText
                primaryButton.visibility = View.VISIBLE
                primaryButton.setOnClickListener(View.OnClickListener {
                    handleAction(intent, actionType,
                        context)
                })
            }
            if (inAppSecondaryButtonText != null) {
                secondaryButton.text = inAppSecondaryButtonText
                secondaryButton.visibility = View.VISIBLE
                // Only a text equal to close, ignoring case, gets a dismiss listener here. Any
                // other secondary text shows a button with no click handler.
                if (inAppSecondaryButtonText.equals("close", ignoreCase = true)) {
                    secondaryButton.setOnClickListener { dialog.dismiss() }
                }
            } else {
                // Without secondary text the button still appears, labelled CLOSE and dismissing
                // the dialog.
                secondaryButton.text = "CLOSE"
                secondaryButton.visibility = View.VISIBLE
                secondaryButton.setOnClickListener { dialog.dismiss() }
            }
            if (inAppDescription != null) {
                description.text = inAppDescription
                description.visibility = View.VISIBLE
            }
            if (inAppTitle != null) {
                title.text = inAppTitle
                title.visibility = View.VISIBLE
            }
            val window: Window = dialog.window!!
            window.setGravity(Gravity.CENTER)
            dialog.show()
        }

        /**
         * actionType is compared ignoring case, so mixed-case values set above, such as
         * AndroidAppLink, match these lowercase names. The link is then read back from the extra
         * with the same name.
         */
        private fun handleAction(intent: Intent, actionType: String,
                                 context: HomeActivity
        ) {
            if (actionType.equals("androidapplink", ignoreCase = true)) {
                val applink = intent.getStringExtra("androidapplink")
                handleAppLink(applink, context)
            } else if (actionType.equals("androidlink", ignoreCase = true)) {
                val link = intent.getStringExtra("androidlink")
                handleExternalLink(link, context)
            } else if (actionType.equals("InAppPrimaryButtonAction", ignoreCase = true)) {
                val link = intent.getStringExtra("InAppPrimaryButtonAction")
                handleExternalLink(link, context)
            }
        }

        /**
         * Scans every extra key, and a key equal to AndroidApplink or AndroidLink in any case gets
         * its value rewritten under the lowercase key plus an actiontype extra naming it. Values
         * become strings through a template, so a null extra becomes the text null. Returns the
         * same intent, or null when the intent or its extras are null or any step throws.
         */
        private fun parseFirebasePushNotification(intent: Intent?): Intent? {
            if (intent == null || intent.extras == null) {
                return null
            }
            try {
                val bundle = intent.extras
                bundle!!.keySet()
                for (key in bundle.keySet()) {
                    val value = "${intent.extras!!.get(key)}"
                    if (key.equals("AndroidApplink", ignoreCase = true)) {
                        //Skyscape App Link Exists
                        intent.putExtra("actiontype", "androidapplink")
                        intent.putExtra("androidapplink", value)
                    } else if (key.equals("AndroidLink", ignoreCase = true)) {
                        intent.putExtra("actiontype", "androidlink")
                        intent.putExtra("androidlink", value)
                    }
                }
                return intent
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * The package name is everything after the first '='. For x?id=p.q it is p.q, and a link
         * with no '=' is taken whole because indexOf gives -1 and the substring starts at 0. An
         * empty name, as from a link ending in '=', or a package that is not installed sends the
         * whole link to handleExternalLink. Null input does nothing and any exception is dropped.
         */
        fun handleAppLink(applink: String?, context: HomeActivity) {
            if (applink != null) {
                try {
                    val packageName = applink.substring(applink.indexOf("=", 0) + 1)
                    if (packageName.isNotEmpty()) {
                        val isSkyscapeAppInstalled =
                            context.let { isSkyscapeAppInstalled(it, packageName) }
                        if (isSkyscapeAppInstalled) {
                            val launchIntent =
                                context.getPackageManager().getLaunchIntentForPackage(packageName)
                            context.startActivity(launchIntent)
                        } else {
                            handleExternalLink(applink, context)
                        }
                    } else {
                        handleExternalLink(applink, context)
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Opens the link with an ACTION_VIEW intent, and null or empty links do nothing. A failure
         * such as no app handling the URI is caught and ignored.
         */
        fun handleExternalLink(link: String?, context: HomeActivity) {
            if (link != null) {
                try {
                    if (link.length > 0) {
                        val uri = Uri.parse(link)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Installed means getPackageInfo finds the package, and NameNotFoundException maps to
         * false. A null packageName throws at the !! and is not caught here.
         */
        fun isSkyscapeAppInstalled(context: Context, packageName: String?): Boolean {
            val pm: PackageManager
            pm = context.getPackageManager()
            try {
                pm.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
            return true
        }
    }
}
