package com.telbeza.constellation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.telbeza.constellation.ConstellationApplication;

import java.util.Locale;

/**
 * Small device and UI helpers shared by the screens.
 */
public class AppUtils {

    /**
     * The device's ANDROID_ID, kept in the preferences once read.
     */
    public static String getSecureAndroidId(Context context) {
        String deviceId = PrefUtils.getSavedDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            PrefUtils.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Tints the item's current icon with the colour resource.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable wrapped = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, color));
            item.setIcon(wrapped);
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL in the device's browser.
     */
    public static void openInExternalBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ConstellationApplication.getAppContext().startActivity(intent);
    }

    /**
     * The MIME type for the URL's file extension, or the any-type wildcard when none is known.
     */
    public static String mapToMime(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mime != null ? mime : "*/*";
    }

    /**
     * Hands the media URL to an app for its MIME type; the in-page player is not used, so its
     * progress bar and layout are hidden.
     */
    public static void openInExternalMediaApp(String url, AppCompatActivity activity, String mime, ProgressBar progressBar,
                                              ImageButton playPauseButton, SeekBar seekBar, LinearLayout mediaPlayerLayout) {
        progressBar.setVisibility(View.GONE);
        mediaPlayerLayout.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mime);
        activity.startActivity(intent);
    }

    /**
     * Free bytes in the app's storage, where titles are downloaded and unpacked.
     */
    public static long getFreeSpaceAvailable() {
        return ConstellationApplication.getAppContext().getFilesDir().getUsableSpace();
    }

    public static String getAppVersion() {
        Context context = ConstellationApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
