/*
 * Keeps the linked-account state in PrefUtils in step with DataManager, the stored purchase folder
 * and Mixpanel properties. Linking saves the profile and moves the "anonymous" purchase folder to
 * one named by the customer id. Unlinking resets the profile to placeholders and moves the given
 * folder back to "anonymous". Each action writes preferences first, then moves files, then
 * refreshes Mixpanel properties if the is_mixpanel_enabled resource is true.
 */
package com.telbeza.constellation.util;

import android.content.Context;
import android.net.Uri;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.analytics.AnalyticsManager;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;

import java.io.File;

public class SkyscapeAccountUtils {

    public static final String SML_APP_PACKAGE_NAME = "com.telbeza.android.ui";
    private static String AUTHORITY = SML_APP_PACKAGE_NAME + ".skyscapeaccountinfo";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "data");
    public static final String _ID = "_id";
    public static final String CUSTOMER_ID = "customerid";
    public static final String USER_NAME = "username";
    private static String[] projection = {_ID, CUSTOMER_ID, USER_NAME};
    public static final String SKILLS_HUB_PACKAGE = "com.telbeza.skillshub";
    public static final String BUZZ_PACKAGE = "com.telbeza.buzz";
    public static final String FLASH_DRIVE_PACKAGE = "com.telbeza.flashdrive";
    public static final String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final int SKILLS_HUB_VERSION_CODE = 0;
    public static final int SML_APP_VERSION_CODE = 202003;
    public static final int FLASH_DRIVE_VERSION_CODE = 0;


    /**
     * Reloads the stored id and name when linked, or forces both to "anonymous" when not. It then
     * writes that pair to DataManager and back to preferences, so both hold the same values.
     */
    public static void setSkyscapeAccountLinkingInfo(Context context) {
        String username = "anonymous";
        String customerId = "anonymous";
        if (PrefUtils.isSkyscapeAccountLinked()) {
            username = PrefUtils.getSkyscapeUserName();
            customerId = PrefUtils.getSkyscapeCustomerId();
        }
        DataManager.addOrUpdateCustomerInfo(customerId, username);
        PrefUtils.setSkyscapeUserName(username);
        PrefUtils.setSkyscapeCustomerId(customerId);

        if (context.getResources().getBoolean(R.bool.is_mixpanel_enabled))
            AnalyticsManager.getInstance(context).setMixpanelBasicProperties();
    }

    public static void accountUnlinkAction(String oldPath) {
        Context context = ConstellationApplication.getAppContext();
        PrefUtils.markSkyscapeAccountLinkStatus(false);
        PrefUtils.setSkyscapeCustomerId("anonymous");
        PrefUtils.setSkyscapeUserName("anonymous");
        PrefUtils.setSkyscapePassword("");
        PrefUtils.setSkyscapeProfession("");
        PrefUtils.setSkyscapeSpecialty("");
        PrefUtils.setSkyscapeFirstName("");
        PrefUtils.setSkyscapeLastName("");

        // Runs after the preferences are reset, so a failed move still leaves the account marked
        // unlinked.
        moveContentsToAnotherFolder(oldPath, "anonymous");

        if (context.getResources().getBoolean(R.bool.is_mixpanel_enabled))
            AnalyticsManager.getInstance(context).setMixpanelBasicProperties();
    }

    public static void accountLinkAction(String username, String password, String customerId, String profession, String speciality, String firstName, String lastName) {
        Context context = ConstellationApplication.getAppContext();
        PrefUtils.markSkyscapeAccountLinkStatus(true);
        PrefUtils.setSkyscapeCustomerId(customerId);
        PrefUtils.setSkyscapeUserName(username);
        PrefUtils.setSkyscapePassword(password);
        PrefUtils.setSkyscapeProfession(profession);
        PrefUtils.setSkyscapeSpecialty(speciality);
        PrefUtils.setSkyscapeFirstName(firstName);
        PrefUtils.setSkyscapeLastName(lastName);

        // Moves the folder named "anonymous" to a sibling named after customerId, e.g.
        // .../anonymous to .../12345.
        moveContentsToAnotherFolder("anonymous", customerId);

        if (context.getResources().getBoolean(R.bool.is_mixpanel_enabled))
            AnalyticsManager.getInstance(context).setMixpanelBasicProperties();
    }

    /**
     * Both arguments are folder names: oldPath is resolved through TitleSchemaHelper, and the
     * destination is a sibling of that directory named newPath. Nothing happens if the resolved
     * path is not an existing directory, and exceptions are printed and swallowed.
     */
    private static void moveContentsToAnotherFolder(String oldPath, String newPath) {
        oldPath = TitleSchemaHelper.getTitleStorePurchasePath(ConstellationApplication.getAppContext(), oldPath);
        try {
            File oldFile = new File(oldPath);
            if (oldFile.isDirectory()) {
                File dest = new File(oldFile.getParent() + File.separator + newPath);
                // A single rename is tried first. When it returns false, for example because the
                // destination exists, the trees are merged file by file.
                if (!oldFile.renameTo(dest)) {
                    mergeInto(oldFile, dest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges recursively. A file moves only if dest has no entry of that name, otherwise the dest
     * copy is kept and src stays. delete() removes only empty directories, so one still holding
     * skipped files is left behind.
     */
    private static void mergeInto(File src, File dest) {
        if (src.isDirectory()) {
            dest.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    mergeInto(child, new File(dest, child.getName()));
                }
            }
            src.delete();
        } else if (!dest.exists()) {
            src.renameTo(dest);
        }
    }

}
