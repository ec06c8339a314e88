/*
 * Answers the app's questions using the downloaded splash bundle in the customer's title store
 * folder and the saved invitation response. The profession queries call getProfessionJsonData,
 * which rereads and parses Professions.json on every call and returns null when the file is absent
 * or invalid. Each query then falls back to a fixed default when the file or a field is missing: a
 * built-in message, true, false, an empty array or the About page. All bundle paths are built by
 * getBuzzFilePath from getBuzzRootDirectory, so they follow whichever customer id PrefUtils
 * currently holds. The account status comes from the response stored by saveBuzzInvitationResponse
 * under a per-customer preference key.
 */
package com.telbeza.constellation.buzz;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzzHelper {

    /**
     * Subfolder under the root directory; every bundle path built by getBuzzFilePath passes
     * through it.
     */
    public static final String BUZZ_FOLDER_NAME = "BUZZ_Splash_SML";
    public static final String BUZZ_MAIN = "Buzz";
    public static final String BUZZ_TUTOR = "Tutor";
    public static final String BUZZ_TUTOR_LINK = "buzz://openchat?g=n&c=YOUR_TUTOR_CHAT_ID";

    public static final String BUZZ_SOURCE_HOME = "home";
    public static final String BUZZ_SOURCE_GALAXY = "galaxy";
    public static final String BUZZ_SOURCE_SUPPORT = "support";
    public static final String BUZZ_SUPPORT_DEEP_LINK = "buzz://openchat?g=n&c=YOUR_SUPPORT_CHAT_ID";

    static final String BUZZ_SCHEME_SUPPORT = "support";
    static final String BUZZ_SCHEME_NOT_NOW_BTN = "cancel";
    static final String BUZZ_SCHEME_LETS_GO_BTN = "continue";

    static final String BUZZ_SOURCE_PASSWORD_CREATION = "password creation";


    /**
     * Field names read from Professions.json: each per-profession object holds dataSource and
     * show, while the top level holds the message, country and notification keys.
     */
    private static final String BUZZ_PROFESSIONS_FIELD_DATA_SOURCE = "dataSource";
    private static final String BUZZ_PROFESSIONS_FIELD_MIN_CHAR_PSWD = "passwordMinimumCharLimitMessage";
    private static final String BUZZ_PROFESSIONS_FIELD_COUNTRY = "country_availability";
    private static final String BUZZ_PROFESSIONS_FIELD_COUNTRY_NOT_AVAILABLE = "country_not_availability";
    private static final String BUZZ_PROFESSIONS_FIELD_NOTIFICATION = "notification";
    private static final String BUZZ_PROFESSIONS_FIELD_SHOW_SPLASH = "show";
    /**
     * Value that, as the only element of professionToShow, enables notifications for every
     * profession.
     */
    private static final String BUZZ_PROFESSIONS_VALUE_ALL = "All";


    public static final String KEY_DONT_SHOW_BUZZ_SPLASH = "doNotShowBuzzSplashScreen";
    /**
     * Prefix joined with a customer id to form a per-customer preference key.
     */
    private static final String KEY_BUZZ_INVITATION_RESPONSE = "buzzInvitationResponse/";

    /**
     * Names must match the bundle's files exactly, spaces included, because paths are joined
     * verbatim.
     */
    private static final String BUZZ_PASSWORD_FILE = "Password.html";
    private static final String BUZZ_REGISTERED_FILE = "Registered.html";
    private static final String BUZZ_PRE_REGISTERED_FILE = "Not Registed.html";
    private static final String BUZZ_SUPPORT_EXISTING_USER_FILE = "ContactSupportExistingUser.html";
    private static final String BUZZ_SUPPORT_CREATED_USER_FILE = "ContactSupportCreatedUser.html";
    private static final String BUZZ_TUTOR_FILE = "Tutor.html";
    private static final String BUZZ_THANK_YOU_FILE = "Thankyou.html";
    private static final String BUZZ_PROFESSIONS_FILE = "Professions.json";
    private static final String BUZZ_NOTIFICATION_FILE = "Local Notification Message.html";

    /**
     * Keys inside the top-level notification object of Professions.json.
     */
    private static final String BUZZ_NOTIFICATIONS_FIELD_PROFESSIONS = "professionToShow";
    private static final String BUZZ_NOTIFICATIONS_FIELD_REPEATS = "repeats";
    private static final String BUZZ_NOTIFICATIONS_FIELD_SHOW = "show";
    private static final String BUZZ_NOTIFICATIONS_FIELD_ENTRIES = "entries";

    /**
     * Field names of each notification entry, also used as the keys of the WorkManager input data
     * shared by the scheduler and BuzzNotificationWorker.
     */
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_BODY = "body";
    public static final String KEY_NOTIFICATION_INTERVAL = "interval";
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_ID = "id";
    public static final String KEY_NOTIFICATION_IS_LAST = "isLast";

    private static final String KEY_BUZZ_NOTIFICATION = "buzzNotification/";

    /**
     * Tag put on every scheduled notification request so the requests can be queried and cancelled
     * as a group.
     */
    public static final String NOTIFICATION_WORK_TAG = "buzzNotificationWork";

    /**
     * Fallback texts returned when Professions.json or the matching field is unavailable.
     */
    private static final String MESSAGE_DEFAULT_BUZZ_NOT_AVAILABLE = "Buzz app is not available in your country.";
    private static final String MESSAGE_DEFAULT_BUZZ_PASSWORD = "The password rules have been updated for enhanced security. Please use a new password with at least 6 characters.";

    /**
     * Field names and values looked for in the saved invitation response by getBuzzAccountStatus.
     */
    private static final String KEY_RESULT = "result";
    private static final String KEY_CODE = "code";

    private static final String VALUE_SUCCESS = "success";
    private static final String VALUE_EXISTING = "existing";
    private static final String VALUE_CREATED = "created";

    /**
     * Page used whenever a requested bundle page is missing.
     */
    private static final String ABOUT_BUZZ_HTML = "About BUZZ.html";

    public static final String BUZZ_INVITE_API = "https://chat.example:2899/v1.0/invite";
    public static final String BUZZ_SEND_MESSAGE_API = "https://chat.example/v1.0/send";
    public static final String BUZZ_SEND_SUPPORT_EMAIL_API = "https://api.example/api/support/sendemail";

    public static final String BUZZ_REMOTE_ZIP = "https://s3.amazonaws.com/cdn.example/Buzz/BUZZ_Splash_SML.zip";
    public static final String BUZZ_REMOTE_MANIFEST = "https://s3.amazonaws.com/cdn.example/Buzz/BUZZ_Splash_SML.manifest";


    /**
     * NO_DATA covers no stored response, an unparsable one, a non-success result or an unknown
     * code.
     */
    public enum BuzzAccountStatus {
        NO_DATA, CREATED, EXISTING;
    }

    /**
     * Returns the passwordMinimumCharLimitMessage field, or the built-in text when the file is
     * missing or lacks that field.
     */
    public static String getPasswordMinCharLimitMessage(){
        String message = MESSAGE_DEFAULT_BUZZ_PASSWORD;
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
               message = professionData.getString(BUZZ_PROFESSIONS_FIELD_MIN_CHAR_PSWD);
            } catch (JSONException e) {
                // keep the default message
            }
        }
        return message;
    }

    /**
     * Returns the country_not_availability field, or the built-in text when the file or field is
     * missing.
     */
    public static String getBuzzNotAvailableMessage() {
        String message = MESSAGE_DEFAULT_BUZZ_NOT_AVAILABLE;
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                message = professionData.getString(BUZZ_PROFESSIONS_FIELD_COUNTRY_NOT_AVAILABLE);
            } catch (JSONException e) {
                // keep the default message
            }
        }
        return message;
    }

    /**
     * Returns false when Professions.json is missing or invalid. Returns true when the file loads
     * but the profession's object or its show flag is absent. Otherwise it returns that show flag.
     * For example, with {"Nurse":{"show":false}}, profession Nurse gives false and Doctor gives
     * true.
     */
    public static boolean checkIfShowBuzzSplash(String profession) {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                JSONObject professionJson = professionData.getJSONObject(profession);
                if (professionJson != null) {
                    return professionJson.getBoolean(BUZZ_PROFESSIONS_FIELD_SHOW_SPLASH);
                }
            } catch (JSONException e) {
                // profession not configured, show the splash by default
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the show flag inside the top-level notification object; any missing piece gives false.
     */
    public static boolean toShowLocalNotification() {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                JSONObject notificationData = professionData.getJSONObject(BUZZ_PROFESSIONS_FIELD_NOTIFICATION);
                return notificationData.getBoolean(BUZZ_PROFESSIONS_FIELD_SHOW_SPLASH);
            } catch (JSONException e) {
                // no notification settings
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * True when professionToShow is exactly ["All"] or contains an element equal to the
     * profession. For example, ["Nurse","Doctor"] with Doctor gives true. ["All","Nurse"] with
     * Doctor gives false, because the All shortcut applies only to a single-element array.
     */
    public static boolean toShowLocalNotification(String profession) {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                JSONObject notificationData = professionData.getJSONObject(BUZZ_PROFESSIONS_FIELD_NOTIFICATION);
                JSONArray professions = notificationData.getJSONArray(BUZZ_NOTIFICATIONS_FIELD_PROFESSIONS);
                if (professions.length() == 1 && professions.get(0).equals(BUZZ_PROFESSIONS_VALUE_ALL)) {
                    return true;
                } else {
                    boolean available = false;
                    for (int i = 0; i < professions.length(); i++) {
                        if (professions.get(i).equals(profession)) {
                            available = true;
                        }
                    }
                    return available;
                }
            } catch (JSONException e) {
                // no notification settings
            }
        }
        return false;
    }

    /**
     * Returns a new empty array when anything is missing, so callers can take length() and iterate
     * without a null check.
     */
    public static JSONArray getNotificationEntries() {
        JSONObject professionData = getProfessionJsonData();
        JSONArray entries = new JSONArray();
        if (professionData != null) {
            try {
                JSONObject notificationData = professionData.getJSONObject(BUZZ_PROFESSIONS_FIELD_NOTIFICATION);
                entries = notificationData.getJSONArray(BUZZ_NOTIFICATIONS_FIELD_ENTRIES);
            } catch (JSONException e) {
                // return the empty list
            }
        }
        return entries;
    }


    /**
     * Reads notification.repeats; a missing file or field gives false.
     */
    public static boolean toShowLocalNotificationInRepeats() {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                JSONObject notificationData = professionData.getJSONObject(BUZZ_PROFESSIONS_FIELD_NOTIFICATION);
                return notificationData.getBoolean(BUZZ_NOTIFICATIONS_FIELD_REPEATS);
            } catch (JSONException e) {
                // no notification settings
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Converts country_availability into a Java list with Gson and checks membership with equals,
     * so the match is exact and case-sensitive. A missing file or field gives false.
     */
    public static boolean isBuzzAvailableInCountry(String country) {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null) {
            try {
                JSONArray countries = professionData.getJSONArray(BUZZ_PROFESSIONS_FIELD_COUNTRY);
                Type listType = new TypeToken<List<String>>(){}.getType();
                List<String> availableList = new Gson().fromJson(String.valueOf(countries), listType);
                if (availableList.contains(country)) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses the file anew on each call with no caching, so changes on disk show on the next
     * query. Any read or parse exception yields null, which callers treat as no configuration.
     */
    private static JSONObject getProfessionJsonData() {
        if (new File(getBuzzFilePath(BUZZ_PROFESSIONS_FILE)).exists()) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(FileUtils.readFile(ConstellationApplication.getAppContext(), getBuzzFilePath(BUZZ_PROFESSIONS_FILE)));
                return jsonObject;
            } catch (Exception e) {
                // unreadable or invalid file
            }
        }
        return null;
    }

    /**
     * For example, id 42 gives buzzInvitationResponse/42.
     */
    public static String getKeyForBuzzInvitationResponse(String skyscapeUniqueId) {
        return KEY_BUZZ_INVITATION_RESPONSE + skyscapeUniqueId;
    }

    /**
     * For example, id 42 gives buzzNotification/42.
     */
    public static String getKeyForBuzzNotification(String skyscapeUniqueId) {
        return KEY_BUZZ_NOTIFICATION + skyscapeUniqueId;
    }

    public static BuzzAccountStatus getBuzzAccountStatus() {
        BuzzAccountStatus accountStatus = BuzzAccountStatus.NO_DATA;
        String BuzzInvitationResponse = getSavedBuzzInvitationResponse();
        // A null or empty stored response is NO_DATA without parsing.
        if (BuzzInvitationResponse == null || BuzzInvitationResponse.isEmpty()) {
            return accountStatus;
        } else {
            try {
                JSONObject reader = new JSONObject(BuzzInvitationResponse);
                if (reader.has(KEY_RESULT)) {
                    // Values are compared as strings, so only result "success" with code
                    // "existing" or "created" changes the status.
                    // {"result":"success","code":"created"} gives CREATED, while
                    // {"result":"success"} stays NO_DATA.
                    switch (reader.get(KEY_RESULT).toString()) {
                        case VALUE_SUCCESS:
                            if (reader.has(KEY_CODE)) {
                                switch (reader.get(KEY_CODE).toString()) {
                                    case VALUE_EXISTING:
                                        accountStatus = BuzzAccountStatus.EXISTING;
                                        break;
                                    case VALUE_CREATED:
                                        accountStatus = BuzzAccountStatus.CREATED;
                                        break;
                                }
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                // unparsable response is treated as no data
            }
        }
        return accountStatus;
    }

    /**
     * Uses the profession's dataSource file when it is named and exists on disk, otherwise About
     * BUZZ.html. For example, an existing dataSource Nurse.html gives
     * <root>/BUZZ_Splash_SML/Nurse.html. A missing profession object or dataSource field falls
     * back to the About page.
     */
    public static String getBuzzSplashBasedOnProfession(String profession) {
        JSONObject professionData = getProfessionJsonData();
        if (professionData != null){
            try {
                JSONObject professionJson = professionData.getJSONObject(profession);
                String dataSource = "";
                if (professionJson != null)
                    dataSource = professionJson.getString(BUZZ_PROFESSIONS_FIELD_DATA_SOURCE);
                if (dataSource != null && !dataSource.isEmpty() && FileUtils.checkIfExist(getBuzzFilePath(dataSource))) {
                    return getBuzzFilePath(dataSource);
                } else {
                    return getBuzzFilePath(ABOUT_BUZZ_HTML);
                }
            } catch (JSONException e) {
                // fall back to the default splash
            }
        }
        return getBuzzFilePath(ABOUT_BUZZ_HTML);
    }

    /**
     * For example, root /data/x and Professions.json give
     * /data/x/BUZZ_Splash_SML/Professions.json.
     */
    private static String getBuzzFilePath(String fileName) {
        return getBuzzRootDirectory() + File.separator + BUZZ_FOLDER_NAME + File.separator + fileName;
    }

    /**
     * Root comes from TitleSchemaHelper for the current customer id, so every bundle path changes
     * when that id changes.
     */
    public static String getBuzzRootDirectory() {
        return TitleSchemaHelper.getTitleStorePath(ConstellationApplication.getAppContext(), PrefUtils.getSkyscapeCustomerId(), true);
    }

    static String getBuzzPasswordFilePath() {
        return getBuzzFilePath(BUZZ_PASSWORD_FILE);
    }

    private static String getBuzzAlreadyRegisteredFilePath() {
        return getBuzzFilePath(BUZZ_REGISTERED_FILE);
    }


    private static String getBuzzNewlyRegisteredFilePath() {
        return getBuzzFilePath(BUZZ_PRE_REGISTERED_FILE);
    }

    public static String getSupportExistingUserFilePath(){
        return getBuzzFilePath(BUZZ_SUPPORT_EXISTING_USER_FILE);
    }

    public static String getSupportCreatedUserFilePath(){
        return getBuzzFilePath(BUZZ_SUPPORT_CREATED_USER_FILE);
    }

    /**
     * Falls back to the About page when Tutor.html is absent; the thank-you and notification pages
     * below follow the same rule.
     */
    public static String getBuzzTutorFilePath() {
        if (FileUtils.checkIfExist(getBuzzFilePath(BUZZ_TUTOR_FILE)))
            return getBuzzFilePath(BUZZ_TUTOR_FILE);
        else
            return getBuzzFilePath(ABOUT_BUZZ_HTML);
    }

    public static String getBuzzThankYouFilePath() {
        if (FileUtils.checkIfExist(getBuzzFilePath(BUZZ_THANK_YOU_FILE)))
            return getBuzzFilePath(BUZZ_THANK_YOU_FILE);
        else
            return getBuzzFilePath(ABOUT_BUZZ_HTML);
    }

    public static String getBuzzNotificationFilePath() {
        if (FileUtils.checkIfExist(getBuzzFilePath(BUZZ_NOTIFICATION_FILE)))
            return getBuzzFilePath(BUZZ_NOTIFICATION_FILE);
        else
            return getBuzzFilePath(ABOUT_BUZZ_HTML);
    }


    /**
     * Stores the raw response under the current customer's key for getBuzzAccountStatus to parse
     * later, so a response saved for one customer id is not seen under another.
     */
    public static void saveBuzzInvitationResponse(String response){
        PrefUtils.saveStringPreference(BuzzHelper.getKeyForBuzzInvitationResponse(PrefUtils.getSkyscapeCustomerId()), response);
    }

    private static String getSavedBuzzInvitationResponse(){
        return PrefUtils.getStringPreference(BuzzHelper.getKeyForBuzzInvitationResponse(PrefUtils.getSkyscapeCustomerId()));
    }

    /**
     * True when the saved response gives EXISTING or CREATED.
     */
    public static boolean buzzAccountExists() {
        return getBuzzAccountStatus().equals(BuzzAccountStatus.EXISTING)
                || getBuzzAccountStatus().equals(BuzzAccountStatus.CREATED);
    }

    /**
     * EXISTING selects Registered.html; CREATED and NO_DATA both select Not Registed.html.
     */
    public static String getBuzzRegisteredFilePath(){
        return getBuzzAccountStatus().equals(BuzzAccountStatus.EXISTING) ? getBuzzAlreadyRegisteredFilePath() : getBuzzNewlyRegisteredFilePath();
    }

}
