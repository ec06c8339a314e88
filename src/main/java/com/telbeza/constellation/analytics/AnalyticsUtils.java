/*
 * Holds the property, event and value names the app sends to its analytics tools. It also converts
 * a string map into the JSONObject form that the Mixpanel client takes for events, super
 * properties and people profiles. The Mixpanel keys are split into people-profile keys and
 * super-property keys, and super properties are sent along with later tracked events.
 */
package com.telbeza.constellation.analytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only constants and one static helper, and nothing here keeps state between calls.
 */
public class AnalyticsUtils {

    //region MIXPANEL KEYS
    public static final String KEY_PEOPLEPROPERTY_CUSTOMERID = "customerID";
    /**
     * The dollar-prefixed names are Mixpanel's reserved profile properties, so values under them
     * fill the standard email and name fields of a profile instead of custom ones.
     */
    public static final String KEY_PEOPLEPROPERTY_EMAIL = "$email";
    public static final String KEY_PEOPLEPROPERTY_FIRSTNAME = "$first_name";
    public static final String KEY_PEOPLEPROPERTY_LASTNAME = "$last_name";
    public static final String KEY_PEOPLEPROPERTY_PROFESSION = "profession";
    public static final String KEY_PEOPLEPROPERTY_SPECIALTY = "specialty";
    public static final String KEY_PEOPLEPROPERTY_NAME = "$name";
    public static final String KEY_PEOPLEPROPERTY_APPVERSION = "appVersionAndroid";
    public static final String KEY_PEOPLEPROPERTY_PRODUCTKEY = "productKey";
    public static final String KEY_PEOPLEPROPERTY_SECURE_ANDROID_ID = "secureAndroidID";
    public static final String KEY_PEOPLEPROPERTY_USERTYPE = "userType";
    public static final String KEY_PEOPLEPROPERTY_GALAXY_USER = "galaxyUser";
    public static final String KEY_PEOPLEPROPERTY_PURCHASED_PRODUCTS = "purchasedProducts";
    public static final String KEY_PEOPLEPROPERTY_VIEWED_LOCKED_TOPICS = "viewedLockedTopics";
    public static final String KEY_PEOPLEPROPERTY_VIEWED_UNLOCKED_TOPICS = "viewedUnlockedTopics";
    public static final String KEY_PEOPLEPROPERTY_SKYSCAPE_APPS = "skyscapeApps";
    public static final String KEY_PEOPLEPROPERTY_ACC_CREATION_DATE = "accCreated";


    /**
     * Shares the string productKey with the people-property key, and the customer key below
     * matches its people counterpart. Only the email key differs: plain email here against $email
     * on profiles.
     */
    public static final String KEY_SUPERPROPERTY_PRODUCTKEY = "productKey";
    public static final String KEY_SUPERPROPERTY_CUSTOMERID = "customerID";
    public static final String KEY_SUPERPROPERTY_EMAIL = "email";
    //endregion

    //region KOCHAVA KEYS AND VALUES
    public static final String LAUNCH_APPLICATION = "Launched Application";
    public static final String SEARCH = "SEARCH";
    public static final String VIEWED_TOPIC = "Viewed Topic";
    public static final String PURCHASE_SUCCESSFUL = "Purchase Successful";
    public static final String LINKED_SKYSCAPE_ACCOUNT = "Linked Skyscape Account";
    public static final String UNLINKED_SKYSCAPE_ACCOUNT = "Unlinked Skyscape Account";
    /**
     * Same text as LAUNCH_APPLICATION, so either constant names the same event.
     */
    public static final String KOCHAVA_EVENT_LAUNCHED_APPLICATION = "Launched Application";
    public static final String KOCHAVA_EVENT_CLICKED_REDEEM_VOUCHER = "Clicked Redeem Voucher";
    public static final String KOCHAVA_EVENT_VOUCHER_REDEEM_SUCCESS = "Voucher Redeem Success";
    /**
     * Several names in this region are spelled differently from similar ones elsewhere, such as
     * Viewed DBTopic here against Viewed Topic above, so a receiver counts them as distinct names.
     */
    public static final String KOCHAVA_EVENT_VIEWED_TOPIC = "Viewed DBTopic";
    public static final String KOCHAVA_PROPERTY_KEY_GROUP_NAME = "Group Name";
    public static final String KOCHAVA_PROPERTY_KEY_PRODUCT_KEY = "Product Key";
    public static final String KOCHAVA_PROPERTY_KEY_CUSTOMER_ID = "DBCustomer ID";
    public static final String KOCHAVA_PROPERTY_KEY_EMAIL = "Email";
    public static final String KOCHAVA_PROPERTY_KEY_TOPIC_NAME = "DBTopic Name";
    public static final String KOCHAVA_PROPERTY_KEY_TOPIC_TYPE = "DBTopic Type";
    //endregion


    //region transaction values
    public static final String KEY_PURCHASED_PRODUCT = "Purchased Product";
    public static final String KEY_TOPIC_NAME = "Topic Name";
    public static final String KEY_TOPIC_TYPE = "Topic Type";
    public static final String KEY_SEARCH_TERM = "Search Term";
    //endregion

    //region events and values
    public static final String CLICKED_PURCHASE = "Clicked Purchase";
    public static final String CLICKED_RESTORE = "Clicked Restore";
    public static final String KEY_TITLE = "Title";

    public static final String OPENED_PURCHASE_SCREEN = "Opened Purchase Screen";
    public static final String OPENED_TITLE_INFO = "Opened Title Info Screen";
    public static final String OPENED_GALAXY_SCREEN = "Opened Galaxy Screen";
    public static final String LAUNCHED_GALAXY_APP = "Launched Galaxy App";
    public static final String KEY_GALAXY_APP = "Galaxy App";
    public static final String VAL_FLASHDRIVE = "FlashDrive";
    /**
     * The three user-type values are lowercase snake case, unlike the title-case screen and source
     * values around them, and must be matched exactly as written.
     */
    public static final String VAL_USER_TYPE_FREE = "free";
    public static final String VAL_USER_TYPE_PURCHASE_ATTEMPT = "purchase_attempted";
    public static final String VAL_USER_TYPE_PURCHASED = "purchased";
    public static final String VAL_PURCHASE_SCREEN = "Purchase Screen";
    public static final String VAL_BUNDLE_INFO = "Bundle Info";
    public static final String VAL_SML = "SML";
    public static final String VAL_SKILLSHUB = "SkillsHub";
    public static final String VAL_HOME = "Home";
    public static final String VAL_LOCKED_TOPIC = "Locked Topic";
    public static final String VAL_UNLOCKED_TOPIC = "Unlocked Topic";
    public static final String VAL_SMART_SEARCH = "Smart Search";
    public static final String KEY_SOURCE = "Source";
    //endregion
    public static final String advertisingId = "advertising_id";
    public static final String advertisingIdEvent = "advertising_id_event";

    /**
     * Copies every entry of the map into a new JSONObject under the same keys, so {customerID=42,
     * productKey=abc} yields {"customerID":"42","productKey":"abc"}. An empty map yields {}.
     */
    public static JSONObject createPropertiesForMixpanel(Map<String, String> propertiesMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null value makes JSONObject.put remove that key, so a missing preference leaves
            // the property out instead of sending null.
            for (Map.Entry<String, String> entry : propertiesMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


}
