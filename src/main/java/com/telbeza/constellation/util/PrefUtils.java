/*
 * Reads and writes single app settings in the default SharedPreferences file of the application
 * context, with one static getter and setter per key. Every method fetches that preferences object
 * anew, and each setter commits its own edit with apply(), which updates the in-memory values at
 * once and writes to disk in the background, so a read right after a write sees the new value.
 * Lists and the current download entity are stored as Gson JSON strings and decoded again on each
 * read. The class itself holds no state: all of it lives in the one preferences file, which the
 * named accessors share with the generic key accessors near the end.
 */
package com.telbeza.constellation.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.data.models.DownloadEntity;

import java.util.ArrayList;

public class PrefUtils {

    /**
     * Key names under which values are stored. Renaming one leaves the value saved under the old
     * name unread, so existing installs would fall back to the getter's default. A few keys
     * ("FCMTokenId", "notificationEnabled", "User_Type") are written as literals inside their
     * methods instead of as constants here.
     */
    private static final String APPLICATION_LAUNCHED_FIRST_TIME = "application_launched_first_time";
    private static final String DELETE_MY_ACCOUNT_SELECTED = "delete_my_account_selected";
    private static final String DELETE_MY_ACCOUNT_TIME = "delete_my_account_time";
    private static final String PREF_SKYSCAPE_USERNAME = "pref_skyscape_username";
    private static final String PREF_SKYSCAPE_CUSTOMERID = "pref_skyscape_customerid";
    private static final String PREF_DEVICE_ID = "pref_device_id";
    private static final String PREF_EULA_SHOWN = "pref_eula_shown";
    private static final String PREF_SKYSCAPE_PROFESSION = "pref_skyscape_profession";
    private static final String PREF_SKYSCAPE_SPECIALTY = "pref_skyscape_specialty";
    private static final String PREF_SKYSCAPE_FIRSTNAME = "pref_skyscape_firstname";
    private static final String PREF_SKYSCAPE_LASTNAME = "pref_skyscape_lastname";
    private static final String PREF_SKYSCAPE_PASSWORD = "pref_skyscape_password";
    private static final String PREF_SKYSCAPE_ACCOUNT_LINK = "pref_skyscape_account_link";
    private static final String PREF_FIRST_LAUNCH = "pref_first_launch";
    private static final String PREF_CATALOG_UPDATE_DATETIME = "pref_catalog_update_datetime";
    private static final String PREF_PRODUCT_NAME = "pref_product_name";
    private static final String PREF_TOPIC_WEBVIEW_FONT_SIZE = "pref_topic_webview_font_size";
    private static final String PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH = "pref_do_not_show_custom_voucher_splash";
    private static final String PREF_PURCHASE_CONTENT_TAP_COUNT = "pref_purchase_content_tap_count";
    private static final String PREF_REARRANGE_LIST = "pref_rearrange_list";
    private static final String PREF_DOWNLOAD_LIST = "pref_download_list";
    private static final String PREF_CURRENT_DOWNLOADENTITY = "pref_current_downloadentity";
    private static final String PREF_MIXPANEL_ALIAS_SET = "pref_mixpanel_alias_set";
    private static final String PREF_TOPICS_VIEWED_COUNT = "pref_topics_viewed_count";
    private static final String PREF_ADDVERTISING_ID = "pref_addvertising_id";


    ///////////////////////////////////////////////////////////////////////////
    // Push Notification
    ///////////////////////////////////////////////////////////////////////////

    public static void setFCMTokenId(String token) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString("FCMTokenId", token).apply();
    }

    /**
     * Returns null until setFCMTokenId has stored a token; the literal key must match the setter's
     * exactly.
     */
    public static String getFCMTokenID() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString("FCMTokenId", null);
    }

    public static void setNotificationEnabledStatus(boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean("notificationEnabled", status).apply();
    }

    /**
     * Defaults to false, so notifications count as disabled until
     * setNotificationEnabledStatus(true) has run.
     */
    public static boolean isNotificationEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean("notificationEnabled", false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // User Type - Paid or Free
    ///////////////////////////////////////////////////////////////////////////
    public static String getUserType() {
        // Falls back to "free_user" when no type was ever stored; any other string is returned as
        // stored, with no check against a fixed set of values.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString("User_Type", "free_user");
    }

    public static void setUserType(String userType) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString("User_Type", userType).apply();
    }

    /**
     * Defaults to false, and the only writer is setApplicationLaunchedFirstTime, which writes
     * true. Once marked, it stays true until the preferences are cleared. This key is separate
     * from PREF_FIRST_LAUNCH, read by isFirstLaunch, which has the opposite default.
     */
    public static boolean alreadyLaunched() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(APPLICATION_LAUNCHED_FIRST_TIME, false);
    }

    public static void setApplicationLaunchedFirstTime() {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(APPLICATION_LAUNCHED_FIRST_TIME, true).apply();
    }

    public static String getSkyscapeCustomerId() {
        // Defaults to "anonymous", the same placeholder SkyscapeAccountUtils writes on unlink, so
        // an install that was never linked and one that was unlinked read the same value.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_CUSTOMERID, "anonymous");
    }

    public static void setSkyscapeCustomerId(String id) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_CUSTOMERID, id).apply();
    }

    public static String getSkyscapeUserName() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_USERNAME, "anonymous");
    }

    public static void setSkyscapeUserName(String userName) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_USERNAME, userName).apply();
    }

    /**
     * False until set. The matching time is kept under its own key and is not touched by these two
     * methods.
     */
    public static boolean getDeleteMyAccountSelected() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getBoolean(DELETE_MY_ACCOUNT_SELECTED, false);
    }

    public static void setDeleteMyAccountSelected(boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .edit().putBoolean(DELETE_MY_ACCOUNT_SELECTED, status).apply();
    }

    /**
     * The title name itself is the key, so it shares one namespace with every other key in the
     * file. Returns 0 for a title never counted, and getInt throws ClassCastException if that name
     * already holds a non-int value.
     */
    public static int getQueriousAttempts(String titleName) {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .getInt(titleName, 0);
    }

    /**
     * Stores the count as given; incrementing is up to the caller, e.g. read 2 with
     * getQueriousAttempts and write 3.
     */
    public static void setQueriousAttemps(String titleName, int count) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .edit().putInt(titleName, count).apply();
    }

    public static boolean isQueriousLaunchedForProduct(String titleName) {
        // The key is the title name plus "_launched", e.g. "Atlas" becomes "Atlas_launched", which
        // keeps it apart from the attempts count stored under the bare name.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .getBoolean(titleName + "_launched", false);
    }

    public static void launchedQueriousForProduct(String titleName, boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .edit().putBoolean(titleName + "_launched", status).apply();
    }

    public static long getDeleteMyAccountTime() {
        // Returns 0L when no time was stored. The value is kept exactly as passed to
        // setDeleteMyAccountTime, so its unit is the caller's.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .getLong(DELETE_MY_ACCOUNT_TIME, 0L);
    }

    public static void setDeleteMyAccountTime(long time) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .edit().putLong(DELETE_MY_ACCOUNT_TIME, time).apply();
    }

    public static String getSkyscapeProfession() {
        // Profile strings default to "" rather than null. accountUnlinkAction in
        // SkyscapeAccountUtils writes "" back to these same keys, so reset and never-set profiles
        // look alike.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_PROFESSION, "");
    }

    public static void setSkyscapeProfession(String profession) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_PROFESSION, profession).apply();
    }

    public static String getSkyscapeSpecialty() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_SPECIALTY, "");
    }

    public static void setSkyscapeSpecialty(String specialty) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_SPECIALTY, specialty).apply();
    }

    public static String getSkyscapeFirstName() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_FIRSTNAME, "");
    }

    public static void setSkyscapeFirstName(String name) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_FIRSTNAME, name).apply();
    }

    public static String getSkyscapeLastName() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_LASTNAME, "");
    }

    public static void setSkyscapeLastName(String name) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_LASTNAME, name).apply();
    }

    public static String getSkyscapePassword() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_SKYSCAPE_PASSWORD, "");
    }

    public static void setSkyscapePassword(String password) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_SKYSCAPE_PASSWORD, password).apply();
    }

    /**
     * The boxed result comes from a primitive getBoolean, so it is never null; it stays false
     * until markSkyscapeAccountLinkStatus(true) runs.
     */
    public static Boolean isSkyscapeAccountLinked() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, false);
    }

    /**
     * A null status throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void markSkyscapeAccountLinkStatus(Boolean status) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(PREF_SKYSCAPE_ACCOUNT_LINK, status).apply();
    }

    /**
     * Returns null until saveDeviceId has run, which lets callers tell that no id is stored yet.
     */
    public static String getSavedDeviceId() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_DEVICE_ID, null);
    }

    public static void saveDeviceId(String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_DEVICE_ID, deviceId).apply();
    }

    public static String getCatalogLastUpdated() {
        // Defaults to the string "0", not null, so a caller always gets a string when no catalog
        // update time was saved.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_CATALOG_UPDATE_DATETIME, "0");
    }

    public static void setCatalogLastUpdated(String updateTime) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_CATALOG_UPDATE_DATETIME, updateTime).apply();
    }

    public static String getProductName() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_PRODUCT_NAME, "anonymous");
    }

    public static void setProductName(String productName) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_PRODUCT_NAME, productName).apply();
    }

    public static int getTopicWebViewFontSize() {
        // Returns 0 when no size was saved. The stored int is not range-checked, so callers decide
        // what 0 or any other value means.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getInt(PREF_TOPIC_WEBVIEW_FONT_SIZE, 0);
    }

    public static void setTopicWebViewFontSize(int size) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putInt(PREF_TOPIC_WEBVIEW_FONT_SIZE, size).apply();
    }

    /**
     * False by default, so the splash counts as allowed until this is set to true.
     */
    public static Boolean getDoNotShowCustomVoucherSplashPreference() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH, false);
    }

    public static void setDoNotShowCustomVoucherSplashPreference(Boolean showAgain) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(PREF_DO_NOT_SHOW_CUSTOM_VOUCHER_SPLASH, showAgain).apply();
    }

    /**
     * Only stores and returns the number; counting up is the caller's job, e.g. read 4 and write
     * 5.
     */
    public static int getPurchaseContentTapCountPreference() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getInt(PREF_PURCHASE_CONTENT_TAP_COUNT, 0);
    }

    public static void setPurchaseContentTapCountPreference(int count) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putInt(PREF_PURCHASE_CONTENT_TAP_COUNT, count).apply();
    }

    public static ArrayList<String> getRearrangedTitleList() {
        String titleListStringArray = PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_REARRANGE_LIST, null);
        // Gson returns null both for a missing key (null input) and for a stored "null" (from
        // saving a null list), so callers must handle null. The anonymous TypeToken subclass keeps
        // the generic type, so elements decode as String.
        return new Gson().fromJson(titleListStringArray, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void setRearrangedTitleList(ArrayList<String> rearrangeTitleProductKeyList) {
        // Serialises the whole list to one JSON array string, e.g. ["a","b"], replacing the
        // previous value; a null list is stored as "null".
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_REARRANGE_LIST, new Gson().toJson(rearrangeTitleProductKeyList)).apply();

    }

    /**
     * Backed by the PREF_EULA_SHOWN key; false until markEulaAccepted(true) is stored.
     */
    public static Boolean isEulaAccepted() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(PREF_EULA_SHOWN, false);
    }

    public static void markEulaAccepted(Boolean markIt) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(PREF_EULA_SHOWN, markIt).apply();

    }

    /**
     * Defaults to true, unlike alreadyLaunched, so a fresh install reads true here until
     * markFirstLaunch(false) runs.
     */
    public static Boolean isFirstLaunch() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public static void markFirstLaunch(Boolean markIt) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(PREF_FIRST_LAUNCH, markIt).apply();
    }

    public static ArrayList<String> getDownloadList() {
        String downloadListStringArray = PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(PREF_DOWNLOAD_LIST, null);
        // Uses the same JSON scheme as the rearranged list, under its own key. It returns null
        // when nothing was saved, and otherwise a new ArrayList on every call, so edits to the
        // returned list are not kept until setDownloadList is called.
        return new Gson().fromJson(downloadListStringArray, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void setDownloadList(ArrayList<String> titleProductKeyList) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_DOWNLOAD_LIST, new Gson().toJson(titleProductKeyList)).apply();

    }

    /**
     * Decodes the JSON written by setCurrentDownloadEntity into a new DownloadEntity; the result
     * is null when the key is absent, including after removeCurrentDownloadEntity.
     */
    public static DownloadEntity getCurrentDownloadEntity() {
        String downloadEntityJson = PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext())
                .getString(PREF_CURRENT_DOWNLOADENTITY, null);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(downloadEntityJson, DownloadEntity.class);
    }

    /**
     * Gson with default settings serialises the entity's non-static, non-transient fields. A null
     * entity is stored as "null", which reads back as null.
     */
    public static void setCurrentDownloadEntity(DownloadEntity downloadEntity) {
        Gson gson = new GsonBuilder().create();
        String downloadEntityString = gson.toJson(downloadEntity);
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(PREF_CURRENT_DOWNLOADENTITY, downloadEntityString).apply();
    }

    /**
     * Deletes the key rather than storing an empty value, so getCurrentDownloadEntity returns null
     * afterwards.
     */
    public static void removeCurrentDownloadEntity() {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                remove(PREF_CURRENT_DOWNLOADENTITY).apply();
    }


    /**
     * False until markMixpanelAliasSet(true) is stored.
     */
    public static Boolean isMixpanelAliasSet() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(PREF_MIXPANEL_ALIAS_SET, false);
    }

    public static void markMixpanelAliasSet(Boolean markIt) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(PREF_MIXPANEL_ALIAS_SET, markIt).apply();

    }

    /**
     * The generic accessors take any key, so they can read or overwrite entries that the named
     * methods above also use. A missing key yields null here.
     */
    public static String getStringPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getString(key, null);
    }

    public static void saveStringPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putString(key, value).apply();
    }

    /**
     * A missing key yields false, and getBoolean throws ClassCastException if the key holds a
     * non-boolean value.
     */
    public static boolean getBooleanPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getBoolean(key, false);
    }

    public static void saveBooleanPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().
                putBoolean(key, value).apply();
    }

    /**
     * Returns 0 until saveTopicsViewedCount stores a count; callers keep the running total.
     */
    public static int getTopicsViewedCount() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).
                getInt(PREF_TOPICS_VIEWED_COUNT, 0);
    }

    public static void saveTopicsViewedCount(int topicsViewedCount) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putInt(PREF_TOPICS_VIEWED_COUNT, topicsViewedCount).apply();
    }

    public static String getAddvertisingId() {
        // Returns null until storeAddvertisingID has saved an id.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getString(PREF_ADDVERTISING_ID, null);
    }

    public static void storeAddvertisingID(String advertisingID) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putString(PREF_ADDVERTISING_ID, advertisingID).apply();
    }

}
