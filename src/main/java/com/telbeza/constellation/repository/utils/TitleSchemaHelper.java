/*
 * Names the folders, files and JSON keys of locally stored content, and builds paths under the
 * app's internal files directory. Every path method starts from getTitleManifestStorePath and
 * appends segments with File.separator, so moving that root moves titles, catalog, splash data and
 * notes together. Purchased titles live in a folder named by program ID, while non-purchased
 * content shares the folder named by STORAGE_LOC_FREE_CONTENT. createNotesStorePath must build the
 * three-level notes folder before files are written to it.
 */
package com.telbeza.constellation.repository.utils;

import android.content.Context;

import java.io.File;

public class TitleSchemaHelper {

    public static final String OUTER_LOCATION_NOTES = "Constellation";
    public static final String INNER_LOCATION_NOTES = "Notes";
    public static final String PROTOCOL_WEB = "http";
    public static final String LOCATION_JSON = "meta";
    /**
     * Differs from LOCATION_Images only by case, so the two name separate folders on a
     * case-sensitive file system.
     */
    public static final String LOCATION_images = "images";
    public static final String LOCATION_Images = "Images";
    public static final String LOCATION_RECEIPTS = "Receipts";
    public static final String LOCATION_CONTENTS = "content";
    public static final String LOCATION_HTML = "HTML";
    public static final String LOCATION_CATALOG = "catalog";
    public static final String LOCATION_LOGO = "logo";
    public static final String LOCATION_VOUCHER_SPLASH = "splash";

    public static final String ZIP_FILE_EXTENSION       = ".zip";
    public static final String MANIFEST_FILE_EXTENSION  = ".manifest";
    public static final String JSON_EXTENSION           = ".json";
    public static final String INDEX_LIST_FILE          = "indexlist.json";
    public static final String STUDY_CONTENTS_FILE      = "toc.json";
    public static final String USER_INFO_FILE           = "modules.json";
    public static final String CATALOG_CONTENTS_FILE    = "catalog.json";
    public static final String CATALOG_IMAGE_ZIP_MANIFEST_FILE  = "Lonestar_catalog_images";
    public static final String LICENSE_AGREEMENT_FILE   = "lonestar_licenseagreement.htm";
    public static final String NOTES_EXTENSION          = ".txt";
    public static final String VOICE_NOTES_EXTENSION    = ".m4a";

    // Display names for custom indices
    public static final String FAVORITES_DISPLAY_NAME       = "Favorites";
    public static final String NOTES_DISPLAY_NAME           = "Notes";
    public static final String FAVORITES_NOTES_DISPLAY_NAME = "Favorites & Notes";
    public static final String VOICE_NOTES_DISPLAY_NAME     = "Voice Notes";
    public static final String HISTORY_DISPLAY_NAME         = "Recent Topics History";

    public final static String INDEX_TYPE_HIERARCHICAL = "hierarchical";
    public final static String INDEX_TYPE_FLAT = "flat";

    public final static String VOUCHER_SPLASH_JSON_KEY_LAUNCH  = "sp1";
    public final static String VOUCHER_ACTIVE_SPLASH_JSON_KEY_RESUME  = "sp2";
    public final static String VOUCHER_INACTIVE_SPLASH_JSON_KEY_RESUME  = "sp3";
    public final static String VOUCHER_SPLASH_IMAGE_RESOLUTION_KEY = "splash_1X";
    public final static String VOUCHER_SPLASH_IMAGE_DURATION_KEY = "duration";

    public static final String QUESTIONS_FILE = "questions.json";

    public static final String LOCATION_FILE = "file://";

    public static final String CUSTOMER_INFO_FILE           = "userData.json";
    public static final String PURCHASE_INFO_FILE           = "purchase_information";
    public static final String POSTER_IMAGE     = "PosterImage.png";
    public static final String SPLASH_JSON_FILE = "splash.json";
    public static final String RESOURCES_FILE = "resources.json";
    public static final String TOPIC_LIST_JSON = "tlist.json";
    public static final String SUFFIX_JSON = "json";
    /**
     * Has the same value as FREE_CONTENT_TAG, but the two are separate fields and can change
     * independently.
     */
    public static final String STORAGE_LOC_FREE_CONTENT = "sample";
    public static final String FREE_CONTENT_TAG = "sample";
    public static final String FILTERS_FILE = "filter.json";
    public static final String TARGETS_FILE = "targets.json";


    /*
     * Takes the product ID and returns the path to where the product is stored.
     * For purchased users it includes the product ID as a directory, otherwise the free content location.
     */
    public static String getTitleStorePath(Context context, String programId, boolean purchasedUser) {

        // With a files directory of /files and programId P1, a purchased user gets /files/P1,
        // while any other user gets /files/sample whatever the programId.
        return purchasedUser ? (TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + programId)
                : (TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + STORAGE_LOC_FREE_CONTENT);
    }
    public static String getTitleStorePurchasePath(Context context, String programId) {

        return TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + programId;
    }
    /**
     * Both branches check the same path getTitleStorePath would build for the given flag, and
     * report only whether something, file or directory, exists there.
     */
    public static boolean checkTitleExistInLocal(Context context, String programId, boolean purchasedUser) {

        if(purchasedUser){
            return FileUtils.checkIfExist(getTitleStorePurchasePath(context, programId));
        }else {
            return FileUtils.checkIfExist(getTitleStorePath(context, programId, purchasedUser));
        }
    }

    /*
     * Returns the path to where the manifest files should be stored.
     * Does not include the product ID as a directory.
     */
    public static String getTitleManifestStorePath(Context context) {
        // getFilesDir is the app's private internal storage, so paths built from it need no
        // storage permission.
        return context.getFilesDir().toString();
    }

    public static String getCatalogStorePath(Context context) {
        return TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + LOCATION_CATALOG;
    }


    public static String getVoucherSplashStorePath(Context context) {
        return TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + LOCATION_VOUCHER_SPLASH;
    }

    /**
     * For key abc this gives <files>/Constellation/abc/Notes, the same path createNotesStorePath
     * creates.
     */
    public static String getNotesStorePath(Context context, String key) {
        return TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES + File.separator + key + File.separator + INNER_LOCATION_NOTES;
    }
    /**
     * Creates the three levels one at a time with mkdir, which makes only the last segment, so
     * each parent must exist before its child.
     */
    public static void createNotesStorePath(Context context, String key) {
        //Create Notes Path
        String path = TitleSchemaHelper.getTitleManifestStorePath(context) + File.separator + OUTER_LOCATION_NOTES;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        //Create key Path
        path += File.separator + key;
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        //Create INNER_LOCATION_NOTES Path
        path += File.separator + INNER_LOCATION_NOTES;
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

}
