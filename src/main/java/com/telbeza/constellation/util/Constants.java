/*
 * Holds the app's shared fixed values: string keys and labels, integer request codes, link
 * prefixes, timing values, and status and type codes for quizzes, questions, downloads, purchases
 * and content. Every member is static, and all but the three EXTRA_BUZZ strings are final
 * compile-time constants. The compiler therefore copies those values into each class that reads
 * them, so changing one means recompiling its users. DatabaseUtils reads NOTDOWNLOADED and FREE
 * from here when it writes title rows.
 */
package com.telbeza.constellation.util;

/**
 * Only static members are declared, so callers read values as Constants.NAME and never need an
 * instance.
 */
public class Constants {


    /**
     * Both index file names end in .json, and MAIN_INDEX_FILE contains a space, which stays part
     * of the name wherever it is joined into a path.
     */
    public static final String DEFAULT_INDEX_FILE = "toc.json";
    public static final String MAIN_INDEX_FILE = "Main Index.json";

    /**
     * APP_NAME holds the string minisml.db exactly as written, including its .db ending.
     */
    public static final String APP_NAME = "minisml.db";

    public static final String KEY_PRODUCT_KEY = "product_key";

    public static final String KEY_REGISTER_ACTION = "key_register_action";

    /**
     * The request-code ints in this class take values from 1 to 10, so a new code should be
     * checked against the others before it is added.
     */
    public static final int LOGIN_REQUEST_CODE = 7;
    public static final int READ_PHONE_STATE_REQUEST_CODE_SERIAL_NUMBER = 10;

    public static final String VALUE_LOGIN = "login";

    public static final String VALUE_SKIP_REGISTER = "skip_register";
    public static final String VALUE_SUCCESS_REGISTER = "success_register";

    /**
     * Some of these key strings repeat across groups: QuestionDateTime and NotesDateAndTime both
     * hold dateTime, and Questions and quizQuestionsArray both hold questions, so either name
     * yields the same key.
     */
    public static final String  Questions   = "questions";
    public static final String  QuestionId  = "questionId";
    public static final String  QuestionStatus = "status";
    public static final String  QuestionAnswer = "answer";
    public static final String  QuestionNotes = "notes";
    public static final String  QuestionDateTime = "dateTime";
    public static final String  QuestionIsBookmarked = "isBookmarked";

    public static final String  NotesId = "notesId";
    public static final String  NotesText = "notesText";
    public static final String  NotesDateAndTime = "dateTime";

    public static final String  TimeStamp = "dateTimeStamp";

    public static final String  Edition = "edition";
    public static final String  ProductKey = "productKey";

    public static final String  CustomerID = "customerId";
    public static final String  DeviceID = "deviceId";
    public static final String  GroupID = "groupId";
    public static final String  OS = "OS";


    public static final String  InAppProductId = "inAppProductId";
    public static final String  CATALOG_PRODUCT_INDEX = "catalog_product_index";

    public static final String  Quizes = "quizes";

    /**
     * The values of quizSelectedquizTime and quizAvailablequizTime keep a lower-case quiz inside
     * the key, so they must be matched character for character.
     */
    public static final String  quizID = "quizId";
    public static final String  quizSelectedSection = "selectedSection";
    public static final String  quizCorrectQuestions = "correctQuestions";
    public static final String  quizIncorrectQuestions = "incorrectQuestions";
    public static final String  quizSkippedQuestions = "skippedQuestions";
    public static final String  quizUnattemptedQuestions = "unattemptedQuestions";
    public static final String  quizCorrectMAQuestions = "correctMAQuestions";
    public static final String  quizQuestionsArray = "questions";
    public static final String  quizIsTimedMode = "isTimedMode";
    public static final String  quizIsExamMode = "isExamMode";
    public static final String  quizIsQuizMode = "isQuizMode";
    public static final String  quizSelectedquizTime = "selectedquizTime";
    public static final String  quizAvailablequizTime = "availablequizTime";

    public static final String  quizTitle  = "title";
    public static final String  quizIsCompleted  = "isCompleted";
    public static final String  quizCreatedTime  = "createdTime";
    public static final String  quizCompletedTime   = "completedTime";

    public static final String DATA = "data";
    public static final String ANCHOR = "anchor";
    public static final String LINK = "link";






    public static final String QUESTION_INDEX = "question_index";
    /**
     * QUIZ_IN_PROGRESS is 0, the same number as UNATTEMPTED, while the completion status
     * INPROGRESS further down is 4, so the two in-progress constants are not interchangeable.
     */
    public static final int QUIZ_IN_PROGRESS = 0;
    public static final String SHOW_GRADE = "Show Grade";


    public static final String TARGET_ID = "target_id";
    public static final String DEVICE_TYPE_PHONE ="Phone";
    public static final String DEVICE_TYPE_TABLET ="Tablet";

    /**
     * These values are display-style text with spaces rather than snake_case keys, and TOPIC_NAME
     * holds DBTopic Name, which differs from its own name.
     */
    public static final String BOOKMARK_NOTES_TITLE = "Add Your Notes";
    public static final String TITLE_NAME = "Title Name";
    public static final String TOPIC_NAME = "DBTopic Name";
    public static final String PRODUCT_ID = "Product Id";
    public static final int SELECT_INDEX_REQUEST_CODE = 5;
    public static final String SELECTED_INDEX = "selected_index";
    public static final String INDEX_LIST = "index_list";
    public static final String INDEX_ITEM = "Index Item";
    public static final String INDEX_POSITION = "Index Position";
    public static final String FROM_FRAGMENT = "From Fragment";
    public static final String INDEX_LIST_MAP = "index_list_map";
    public static final String INDEX_LIST_DISPLAY_NAME = "Index List";
    public static final String QUESTION_LIST = "Question List";
    public static final String INDEX_ROW_VIEW = "Index Row View";
    public static final String QUESTION_MODE = "Question Mode";
    public static final String QUIZ_EXAM_MODE = "Exam Mode";
    public static final String QA_SESSION = "QA Session";
    public static final String QUIZ_TIMED_MODE = "Timed Mode";
    public static final String INTERNAL_QUIZ_MODE = "Internal Quiz Mode";

    /**
     * From here the key values switch to lower snake_case, except TOPIC_TITLE, whose value mixes
     * in camelCase as topic_displayName.
     */
    public static final String IS_BOTTOM_TOOLBAR_ENABLE = "is_bottom_toolbar_enable";
    public static final String SHOW_CAROUSEL = "show_carousel";
    public static final String SHOW_DO_NOT_SHOW_TEXT = "show_do_not_show_text";
    public static final String WEB_VIEW_URL = "web_view_url";
    public static final String IS_CLOSE_ENABLE = "is_close_enable";
    public static final String WEB_VIEW_AUTO_HIDE_DURATION = "web_view_auto_hide_duration";
    public static final String IS_HTML_DATA = "is_html_data";
    public static final String WEB_VIEW_DATA = "web_view_data";
    public static final String TOPIC_TITLE = "topic_displayName";
    public static final String TOPIC_NOTES = "topic_notes";
    public static final String SECTION_TITLE = "section_text";
    public static final String SECTION_NOTES = "section_notes";
    public static final String KEY_ARGS_HIERARCHICAL_LIST = "hierarchicallist";

    public static String EXTRA_BUZZ_MESSAGE = "buzz_message";
    public static String EXTRA_BUZZ_SOURCE = "source";
    public static String EXTRA_BUZZ_IS_TUTOR = "isTutor" ;

    public static final String TOPIC_URL = "topic_url";
    public static final String INTERVAL_VOUCHER_SPLASH = "splash_duration";
    public static final String KEY_REDEEM_TITLE = "redeem_title";


    /**
     * New title rows written by DatabaseUtils.insertTitles always start with NOTDOWNLOADED, and
     * later status changes are made elsewhere.
     */
    public static final int NOTDOWNLOADED = 0;
    public static final int DOWNLOADED = 1;
    public static final int EXTRACTING = 3;


    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_DELETED = "action_deleted";
    public static final String ACTION_RESTORE = "restore";


    /**
     * The purchase states are declared out of numeric order: NOT_PURCHASED is 0, PURCHASED is 1
     * and PURCHASE_AVAILABLE is 2.
     */
    public static final int NOT_PURCHASED = 0;
    public static final int PURCHASE_AVAILABLE = 2;
    public static final int PURCHASED = 1;

    /**
     * DatabaseUtils writes FREE when a manifest title's free flag is yes, and for other new titles
     * it writes the literal 1, which equals SAMPLE.
     */
    public static final int FREE = 0;
    public static final int SAMPLE = 1;
    public static final int FULL = 2;

    /**
     * The constant QUIZ_MODE.
     */
    public static final int NORMAL_STUDY = 1;
    /**
     * Mode values run from 1 to 4, so 0 matches no mode.
     */
    public static final int NORMAL_EXAM = 2;
    public static final int TIMED_STUDY = 3;
    public static final int TIMED_EXAM = 4;


    /**
     * The constant QUESTION_TYPE.
     */
    public static final int QUESTION_TYPE_SINGLE_OPTION = 1;
    /**
     * Types are numbered 1 to 7 without gaps, so 0 is not a question type.
     */
    public static final int QUESTION_TYPE_MULTIPLE_OPTION = 2;
    public static final int QUESTION_TYPE_REORDER = 3;
    public static final int QUESTION_TYPE_TRUE_FALSE = 4;
    public static final int QUESTION_TYPE_FILL_BLANK = 5;
    public static final int QUESTION_TYPE_MATCH_COLUMNS = 6;
    public static final int QUESTION_TYPE_MATCH_COLUMNS_MULTIPLE_CHOICE = 7;

    /**
     * ADD and REMOVE are the two values 0 and 1.
     */
    public static final int ADD = 0;
    public static final int REMOVE = 1;

    /**
     * Status of each question in quiz session
     */
    public static final int UNATTEMPTED = 0;
    /**
     * All eight values from 0 to 7 are distinct, and the TEMPORARY_ values 5 to 7 are kept apart
     * from the final outcomes 1 to 4.
     */
    public static final int ATTEMPTED_CORRECT_ANSWER = 1;
    public static final int ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT = 2;
    public static final int ATTEMPTED_WRONG_ANSWER = 3;
    public static final int SKIPPED = 4;
    public static final int TEMPORARY_CORRECT_ANSWER = 5;
    public static final int TEMPORARY_WRONG_ANSWER = 6;
    public static final int TEMPORARY_SKIPPED_ANSWER = 7;

    /**
     * Status of each quiz completed
     */
    public static final int INTERRUPTED = 2;
    public static final int GRADED = 2;
    public static final int COMPLETED = 1;
    public static final int INPROGRESS = 4;

    public static final int NORMAL = 5;

    /**
     * Fragment Type
     */
    public static final int STUDY_FRAGMENT = 1;
    /**
     * Fragment type values run from 1 to 6 and are all distinct.
     */
    public static final int BOOKMARK_FRAGMENT = 2;
    public static final int STATS_FRAGMENT = 3;
    public static final int QUESTION_FRAGMENT = 4;
    public static final int QUESTIONOFDAY_FRAGMENT = 5;
    public static final int DASHBOARD_FRAGMENT = 6;

    /**
     * CurrentOS is lower-case android, while the OS key above is upper case; ANDROID_PLATFORM_CODE
     * further down gives the number 3.
     */
    public static final String CurrentOS = "android";

    /**
     * Setting Request Codes
     */
    public static final int REGISTER_REQUEST_CODE = 6;


    public static final int READ_CONTACT_CODE = 5;


    /**
     * These four codes take the values 1 to 4 in declaration order.
     */
    public static final int ACCOUNT_LINK_REQUEST_CODE = 1;
    public static final int IN_APP_PURCHASE_REQUEST_CODE = 2;
    public static final int READ_PHONE_STATE_REQUEST_CODE_PURCHASE = 3;
    public static final int READ_PHONE_STATE_REQUEST_CODE_RESTORE = 4;

    public static final String ACCOUNT_LINK_ACTION = "account_link_action";
    public static final String INAPP_PURCHASE_ACTION = "inapp_purchase_action";
    public static final String KEY_CONTACT_ACTION = "contact_support_action";


    /**
     * The two notes sources are 1 and 2, and the key that carries the choice is
     * isAskAnExpertNotesOrBookmarkNotes, whose value is isAskAnExpertOrBookmark.
     */
    public static final int NOTES_FROM_BOOKMARK = 2;
    public static final int NOTES_FROM_ASK_AN_EXPERT = 1;

    public static final String isAskAnExpertNotesOrBookmarkNotes = "isAskAnExpertOrBookmark";
    public static final String UNLINK = "unlink";

    public static final String NOTES_ACTION = "notes_action";
    public static final String NOTES_FROM = "notes_from";
    public static final String NOTES_TITLE = "notes_title";
    public static final String NOTES_CATEGORY = "notes_category";

    /**
     * The key values are lower snake_case, except KEY_VOUCHER_CODE and
     * KEY_VOUCHER_REDEEM_ATTEMPTED, which use camelCase.
     */
    public static final String KEY_SEND_FEEDBACK = "send_feedback";
    public static final String KEY_REPORT_ISSUE = "report_issue";
    public static final String KEY_VIEW_SAMPLE_TOPICS = "view_sample_topics";
    public static final String KEY_FROM_LOGIN = "from_login";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_VOUCHER_CODE = "voucherCode";
    public static final String KEY_VOUCHER_REDEEM_ATTEMPTED = "isVoucherRedeemAttempted";
    public static final String KEY_RECEIPT_DATA = "receipt_data";
    public static final String KEY_INAPP_PRODUCT_ID = "inapp_product_id";
    public static final String KEY_SHOW_SEARCH = "show_search";
    public static final String KEY_UNIVERSAL_SEARCH = "universal_search";

    public static final String SPLASH_IMAGE = "splash_image";

    public static final String APPCODE_VALUE = "MSML";
    /**
     * Purchase types run from 0 to 3. ANDROID_PLATFORM_CODE shares the number 3 with
     * PURCHASE_TYPE_SUBSCRIPTION, but it belongs to a separate group.
     */
    public static final int PURCHASE_TYPE_INAPP_PURCHASE = 0;
    public static final int PURCHASE_TYPE_SERIAL_NO_PURCHASE = 1;
    public static final int PURCHASE_TYPE_VOUCHER_BASED_PURCHASE = 2;
    public static final int PURCHASE_TYPE_SUBSCRIPTION = 3;
    public static final int ANDROID_PLATFORM_CODE = 3;

    public static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 8;
    public static final int NOTES_REQUEST_CODE = 9;
    /**
     * The scheme-like prefixes end with a colon, while PROTOCOL_WWW, PROTOCOL_HTML_LINK and
     * PROTOCOL_HTM_LINK do not. Also, any string that contains html also contains htm.
     */
    public static final String PROTOCOL_HTTP = "http:";
    public static final String PROTOCOL_HTTPS = "https:";
    public static final String PROTOCOL_WWW = "www";
    public static final String PROTOCOL_ARTINART = "artinart:";
    public static final String PROTOCOL_HTML_LINK = "html";
    public static final String PROTOCOL_HTM_LINK = "htm";
    public static final String PROTOCOL_NOTES = "notes:";
    public static final String PROTOCOL_POPUP = "popup:";
    public static final String PROTOCOL_VOICE_NOTES = "voice_notes:";
    public static final String PROTOCOL_ITMS = "itms:";
    /**
     * IMG_TAG holds only the start of the tag, with no attributes and no closing bracket.
     */
    public static final String IMG_TAG = "<img";

    /**
     * INTERVAL_INFO_PAGE and INTERVAL_TOPIC_SCREEN_POPUP are both 15000, which is fifteen times
     * INTERVAL_SPLASH at 1000, and the two toast intervals are 4000 each.
     */
    public static final int INTERVAL_INFO_PAGE = 15000;
    public static final int INTERVAL_SPLASH = 1000;
    public static final int INTERVAL_TOPIC_SCREEN_POPUP = 15000;
    public static final int INTERVAL_TOAST_DEVICE_ID = 4000;
    public static final int INTERVAL_TOAST_INAPP_PURCHASE = 4000;

    /**
     * Duration and Delay in milliseconds for playing a popup audio record
     */
    public static final int DELAY_POPUP_AUDIO_RECORD = 500;
    /**
     * At 3000 ms the recording lasts 3 s, which is six times DELAY_POPUP_AUDIO_RECORD.
     */
    public static final int DURATION_POPUP_AUDIO_RECORD = 3000;


    public static final int MAX_HISTORY_TABLE_COUNT = 1000;
}
