/*
 * Base activity for voucher screens that keeps voucher state in static fields shared by every
 * subclass, counts how many of its activities are started, and shows a voucher splash. The splash
 * is read from splash.json in the voucher's folder under the splash store path. If the image named
 * there exists, it launches VoucherSplashActivity with the image path and a duration in
 * milliseconds. Otherwise, unless the user turned the custom splash off, it shows an HTML dialog
 * built from the issuer name or the coupon details. voucherCode has to be set before any splash
 * lookup, since every path is built from it.
 */
package com.telbeza.constellation.voucher;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.constellation.repository.models.Catalog;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.splash.SplashPopUpFragment;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class VoucherActivity extends AppCompatActivity {
    /**
     * Holds the simple name of the runtime subclass, not of VoucherActivity.
     */
    private String TAG = this.getClass().getSimpleName();
    public static Catalog catalog;
    /**
     * These static fields live for the whole process and are shared across all VoucherActivity
     * subclasses, so values set by one screen are seen by the next.
     */
    protected static String voucherManifestFilePath;
    protected static String voucherZipFilePath;
    protected static String voucherCode;
    /**
     * Count of started voucher activities: each onStart adds one and each onStop takes one away.
     * When activity B starts before A stops, it goes 1, 2, then back to 1.
     */
    protected static int sessionDepth;
    protected static String purchaseType;
    protected static boolean firstLaunch;
    protected static String couponCode;
    protected static String discountPercentage;
    protected static String voucherIssuerName;
    protected static String skyscapeProductLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sessionDepth++;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the count from going below zero.
        if (sessionDepth > 0)
            sessionDepth--;
    }


    /**
     * Checks for <splash store>/<voucherCode>/splash.json; any exception during the check is
     * printed and reported as false.
     */
    private boolean isVoucherSplashFileExist() {
        boolean exists = false;
        String storePath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + "splash.json";
        try {
            File file = new File(storePath);
            exists = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * value names the entry in splash.json to use, such as "sp2" or "sp3". That entry needs
     * "duration" in seconds and "splash_1X", an image file name in the same voucher folder. Any
     * read or JSON error, including a missing key, is printed and no splash is shown.
     */
    private void setVoucherBasedSplashScreen(String value) {
        boolean isNoShowSplashPref = PrefUtils.getDoNotShowCustomVoucherSplashPreference();

        String splashJsonPath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + "splash.json";
        try {

            File file = new File(splashJsonPath);
            if (file.exists()) {
                JSONObject document = new JSONObject(FileUtils.readFile(getApplicationContext(),
                        splashJsonPath));
                JSONObject manifestObject = document.getJSONObject(value);
                // Seconds become milliseconds: a duration of 3 becomes 3000, the delay
                // VoucherSplashActivity waits before it finishes.
                Long duration = manifestObject.getLong("duration") * 1000;
                String splashName = manifestObject.getString("splash_1X");

                String splashFullPath = TitleSchemaHelper.getVoucherSplashStorePath(getApplicationContext()) + File.separator + voucherCode + File.separator + splashName;
                File splashFile = new File(splashFullPath);
                if (splashFile.exists()) {
                    displayVoucherSplashImage(duration, splashFullPath);
                } else {
                    // When the named image is missing, the HTML fallback runs only while the
                    // do-not-show preference is off.
                    if (!isNoShowSplashPref)
                        createAndDisplayCustomVoucherSplash(value);
                }
            } else {
                // A missing splash.json gets the same fallback, behind the same preference check.
                if (!isNoShowSplashPref)
                    createAndDisplayCustomVoucherSplash(value);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With CLEAR_TOP, if a VoucherSplashActivity is already in the task, the activities above it
     * are closed instead of another copy being stacked on top.
     */
    private void displayVoucherSplashImage(Long splashDuration, String fullPath) {
        Intent intent = new Intent(this, VoucherSplashActivity.class);
        intent.putExtra("splash_image", fullPath);
        intent.putExtra("splash_duration", splashDuration);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only "sp2" with a usable issuer name shows the issuer page, with an auto-hide value of 3.
     * Only "sp3" with the expiration check passing shows the coupon page, with 0. Any other case
     * shows nothing.
     */
    private void createAndDisplayCustomVoucherSplash(String value) {
        if (value.equals("sp2") && isDisplayHtmlSplashScreenOfIssuerName()) {
            initSplashFragment(getHtmlPageWithString(voucherIssuerName), 3);
        } else if (value.equals("sp3") && isDisplayHtmlSplashScreenAfterVoucherExpiration()) {
            initSplashFragment(getExpiredVoucherHtmlPageWithString(), 0);
        }
    }

    /**
     * A dialog already shown under the "splashDialog" tag is removed in the same transaction, so
     * at most one splash dialog is up. addToBackStack lets Back undo the transaction.
     */
    private void initSplashFragment(String placeholder, int duration) {
        Bundle bundle = new Bundle();
        bundle.putString("SplashData", placeholder);
        bundle.putInt("web_view_auto_hide_duration", duration);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("splashDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogFragment splashFragment = new SplashPopUpFragment();
        splashFragment.setArguments(bundle);
        splashFragment.show(ft, "splashDialog");
    }

    /**
     * Builds a centred "Compliments of" page, with data concatenated into the heading as is.
     */
    private String getHtmlPageWithString(String data) {
        String html =
                "<!doctype html>" +
                        "<html>" +
                        "<head>" +
                        "<style> " +
                        "body { font-family:Helvetica !important; font-size:0.7em !important;background-color:#F9FBFE }" +
                        "</style>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" " +
                        "</head>" +
                        " <body>" +
                        "<div style=\"text-align:center;color:#577684; position: fixed;" +
                        "top: 50%; left: 50%; transform: translate(-50%, -50%);\">" +
                        "<h1>Compliments of<br><br>" + data + "</h1>" +
                        "</div>" +
                        "</body>" +
                        "</html>";
        return html;
    }

    /**
     * Fills in couponCode, discountPercentage and skyscapeProductLink from the static fields; a
     * null field is written as the text "null".
     */
    private String getExpiredVoucherHtmlPageWithString() {
        String html =
                "<!doctype html>" +
                        "<html>" +
                        "<head>" +
                        " <style> " +
                        "body { font-family:Helvetica !important; font-size:%@ !important;background-color:#F9FBFE }" +
                        "</style>" +
                        " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" " +
                        "</head>" +
                        " <body>" +
                        " <div style=\"text-align:center;color:#577684; position: fixed;" +
                        "top: 50%; left: 50%; transform: translate(-50%, -50%);\">" +
                        " <h1>Your free trial has ended." +
                        " Please use the Coupon code \"" + couponCode + "\" and save \"" + discountPercentage + "%\" </h1>" +
                        "<a style=\"text-decoration: none;font-weight:bold;color:white;\"href=\"" + skyscapeProductLink + "\"> <div style=\"background-color: #d41944; padding: 15px 30px;text-align: center; display: block; margin:auto\">PURCHASE NOW</div></a>" +
                        " </div>" +
                        "</body>" +
                        "</html>";
        return html;
    }

    /**
     * False when the issuer name is null, the text "null", or empty.
     */
    private boolean isDisplayHtmlSplashScreenOfIssuerName() {
        if (voucherIssuerName == null || voucherIssuerName.equals("null")
                || voucherIssuerName.equals(""))
            return false;
        else
            return true;
    }

    /**
     * True when the coupon code or the discount is missing (null, the text "null", or empty);
     * false only when both hold a value.
     */
    private boolean isDisplayHtmlSplashScreenAfterVoucherExpiration() {
        if (couponCode == null || couponCode.equals("null")
                || couponCode.equals(""))
        {
            return true;
        }
        else if(discountPercentage == null || discountPercentage.equals("null")
                || discountPercentage.equals(""))
        {
            return true;
        }
        else
            return false;
    }

}
