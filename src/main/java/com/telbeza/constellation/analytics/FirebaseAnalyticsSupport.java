/*
 * Gives lazily created, cached access to the Firebase Analytics client and holds the event and
 * parameter names used when logging to it. Event names are capitalised words joined by
 * underscores. Parameter names are mostly camelCase or snake case, and all of them stay within the
 * 40-character limit Firebase Analytics places on names.
 */
package com.telbeza.constellation.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsSupport {

    /**
     * Package-private and filled on first request. It stays null until getFirebaseAnalytics runs,
     * so code in the package that reads it directly must call that method first.
     */
    static FirebaseAnalytics firebaseAnalytics;

    /**
     * The context is used only on the first call. Later calls return the cached client whatever
     * context they pass.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    /**
     * These parameter keys are plain strings, so the spelling written here, such as soucrce below,
     * is exactly the key that appears in the logged data.
     */
    public static final String DATE = "date";
    public static final String VOUCHER_CODE = "voucherCode";
    public static final String USER_EMAIL = "email";
    public static final String APP_LAUNCHED_DATE = "app_launched_date";
    public static final String TOPIC_NAME = "topicName";
    public static final String SEARCHED = "searched";
    public static final String SOUCRCE = "soucrce";


    /* Families */
    public static final String LAUNCHED_APPLICATION_EVENT = "Launched_Application";
    /**
     * The event names in this block use underscores where the Mixpanel names in AnalyticsUtils use
     * spaces, such as Launched_Application here against Launched Application there, because
     * Firebase event names allow only letters, digits and underscores.
     */
    public static final String ACCEPTED_LICENSE_TERMS_EVENT = "Accepted_License_Terms";
    public static final String USER_TYPE_EVENT = "User_Type";
    public static final String ACCESSED_STORE = "Accessed_Store";
    public static final String SMART_SEARCH_ACCESSED = "Smart_Search_Accessed";
    public static final String CHOSE_TO_PURCHASE = "Chose_To_Purchase";
    public static final String PURCHASED_SUCCESSFULLY = "Purchased_Successfully";
    public static final String USED_HISTORY = "Used_History";
    public static final String USED_BOOKMARK = "Used_Bookmark";
    public static final String BOOKMARKED_PAGE = "Bookmarked_Page";
    public static final String ADDED_RESOURCES = "Added_Resources";
    public static final String REMOVED_RESOURCE = "Removed_Resource";
    public static final String DISABLE_NOTIFICATION = "Disable_Notification";
    public static final String OPENED_LOGIN_SCREEN = "Opened_Login_Screen";
    public static final String OPENED_REGISTER_SCREEN = "Opened_Register_Screen";
    public static final String OPENED_MEDBEATS = "Opened_Medbeats";
    public static final String OPENED_MENU = "Opened_Menu";
    public static final String VOUCHER_REDEEM_CLICKED = "Voucher_Redeem_Clicked";
    public static final String VOUCHER_REDEEM_SUCCESSED = "Voucher_Reedemed";
    public static final String OPENED_CLOUD_MESSAGE = "Opened_Cloud_Message";
    public static final String OPENED_INAPP_MESSAGE = "Opened_Inapp_Message";
    public static final String VIEWED_LICENSE_EVENT = "Viewed_License";
    public static final String ACCESSED_PRODUCT_DETAILS = "Accessed_Product_Details";
    public static final String OPENED_QUERIOUS_AI_SCREEN_EVENT = "Opened_Querious_AI_Screen";
    public static final String VIEWED_TOPIC = "Viewed_Topic";
    public static final String REGISTERED_AS_NEW_USER = "Registered_As_New_User";
    public static final String LOGGGED_IN_USER = "Logged_In_User";
    /*Content*/

    public static final String USER_TYPE_PARAM = "userType";
    public static final String USER_TYPE_SERIAL_NUMBER_HOLDER = "serial_number_holder";
    public static final String USER_TYPE_VOUCHER_HOLDER = "voucher_holder";
    public static final String USER_TYPE_FREE_USER = "free_user";
    public static final String USER_TYPE_SUBSCRIBED_USER = "subscribed_user";
    public static final String ELASTIC_MENU_OPTION_SELECTED = "elastic_menu_option_selected";
    public static final String MENU_OPTION = "menuOption";
    public static final String FCM_TOKEN_ID = "FCMTokenId";
    public static final String NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String ACCEPTED_LICENSE_TERMS_DATE = "accepted_license_terms_date";
    /**
     * At 39 characters this is the longest name here, one under the 40-character cap.
     */
    public static final String ACCESSED_PRD_DETAILS_PRODUCT_IDENTIFIER = "accessed_prd_details_product_identifier";
    public static final String PURCHASED_PRODUCT_TRANSACTION_ID = "productTransactionId";
    public static final String PURCHASED_PRODUCT_IDENTIFIER = "productIdentifier";
    public static final String PURCHASED_PRODUCT_TRANSACTION_DATE = "productTransactionDate";
    public static final String CHOSE_TO_PURCHASE_PRODUCT_ID = "productId";
    public static final String CHOSE_TO_PURCHASE_PRODUCT_NAME = "productName";
    public static final String ACCESSED_PRODUCT_DETAILS_PRODUCT_NAME = "accessed_product_details_product_name";
    public static final String ACCESSED_PRODUCT_DETAILS_PRODUCTID = "accessed_product_details_productId";
    public static final String SIGNED_STATUS = "signedStatus";
    public static final String ADDED_RESOURCES_NAME = "addedResourcesName";
    public static final String REMOVED_RESOURCE_NAME = "removed_resource_name";
    public static final String ACCESSED_FROM = "accessedFrom";


}
