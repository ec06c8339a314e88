/*
 * Shows the license agreement in a dialog that can't be cancelled and records the user's answer.
 * When the view is created it logs a view event. It then loads the agreement from a file in the
 * title manifest store, or, if that file is absent, starts downloadLicenseTask, which writes the
 * file on a background thread and loads it into the web view on the UI thread. Accepting stores
 * the choice through PrefUtils and opens HomeActivity; declining asks again and can end the
 * process. The dialog is resized to the display on each resume.
 */
package com.telbeza.constellation.ui.eula;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.DialogUtils;
import com.telbeza.constellation.util.NetworkInfoUtility;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class EndUserLicenseFragment extends DialogFragment {

    /**
     * Application context taken in onCreateView; used for analytics, the storage path and the
     * HomeActivity intent, and read by the background task.
     */
    private Context mContext;
    private CustomWebView wvLicenseBody;
    private Button btnAccept;
    private Button btnDecline;
    private ProgressBar loadingLicense;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume and normally has already set the instance; this only
        // fills it if it is still null.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        }
        // Runs on every resume so the size follows the current display, for example after
        // rotation.
        setupDialogDisplayMetrics();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; it must be requested here, before the dialog's content view is
        // set, since window features can't be requested after that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside don't dismiss the dialog, so the user has to use one of
        // the two buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_user_license, container, false);
        mContext = getActivity().getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("Viewed_License", bundle);
        wvLicenseBody = (CustomWebView) view.findViewById(R.id.license_body);
        btnAccept = (Button) view.findViewById(R.id.btn_accept);
        btnDecline = (Button) view.findViewById(R.id.btn_decline);
        loadingLicense = (ProgressBar) view.findViewById(R.id.loading_license);

        // Same path the download task writes to, so a file saved on an earlier launch is loaded
        // instead of fetched again.
        final String storagePath = TitleSchemaHelper.getTitleManifestStorePath(mContext)
                + File.separator + "lonestar_licenseagreement.htm";

        // Any existing file is loaded as it is, whatever its length; the length is only logged.
        if (FileUtils.checkIfExist(storagePath)) {
            Log.e("Strage", "EulaFragment :: loadUrl : " + storagePath + " " + new File(storagePath).length());
            wvLicenseBody.loadUrl(storagePath);
        } else {
            Log.e("Strage", "EulaFragment :: downloadLicenseTask().execute() : " + storagePath);
            new downloadLicenseTask().execute();
        }
        btnAccept.setOnClickListener(view1 -> {
            Bundle bundle1 = new Bundle();
            // The value is the default string form of the current Date, not a numeric timestamp.
            bundle1.putString("accepted_license_terms_date", String.valueOf(Calendar.getInstance().getTime()));
            firebaseAnalytics.logEvent("Accepted_License_Terms", bundle1);
            // The flag is stored before HomeActivity starts, so later launches can read it.
            PrefUtils.markEulaAccepted(true);
            Intent intent = new Intent(mContext, HomeActivity.class);
            startActivity(intent);
        });

        btnDecline.setOnClickListener(view12 -> {
            // Decline stores false at once, before the user answers the follow-up prompt.
            PrefUtils.markEulaAccepted(false);
            // "Yes" only closes the prompt and leaves the license dialog showing; "No" stores
            // false again and ends the process with System.exit.
            DialogUtils.getTwoButtonDialog(getActivity(), getResources().getString(R.string.app_name), "Please accept License Agreement.",
                    "Yes", (dialog, which) -> dialog.dismiss(),
                    "No", (dialogInterface, i) -> {
                        PrefUtils.markEulaAccepted(false);
                        System.exit(0);
                    }).show();
        });
        return view;
    }

    private void setupDialogDisplayMetrics() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Leaves 32 pixels on each side and 82 at top and bottom; on a 1080 by 1920 display the
        // dialog becomes 1016 by 1756 pixels.
        getDialog().getWindow().setLayout(width - (32 * 2), height - (82 * 2));
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Downloads the agreement off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread around doInBackground and show, then hide, the progress bar.
     */
    private class downloadLicenseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLicense.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String licensePath) {
            super.onPostExecute(licensePath);
            loadingLicense.setVisibility(View.GONE);
            Log.e("Strage", "EulaFragment :: downloadLicenseTask : onPostExecute() : " + new File(licensePath).length());
            // Loads whatever is at the returned path, since doInBackground returns it even when
            // the download threw.
            wvLicenseBody.loadUrl(licensePath);
            // Connectivity is checked only after loading, so the no-internet dialog appears over
            // the license.
            if (!NetworkInfoUtility.isConnectedToInternet()) {
                showNoInternetDialog();
            }
        }


        @Override
        protected String doInBackground(Void... voids) {

            String path = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator;
            File saveFile = new File(path + "lonestar_licenseagreement.htm");

            try {
                URL url = new URL("https://cdn.vendor.example/license_agreement/lonestar_licenseagreement.htm");


                URLConnection connection = url.openConnection();
                connection.connect();

                InputStream is = connection.getInputStream();
                int fileLength = connection.getContentLength();

                // download the file
                Log.e("Strage", "EulaFragment :: downloadLicenseTask : " + saveFile.getPath());
                // The stream below opens in append mode, so deleting and recreating the file first
                // makes the write start from an empty file.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                saveFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(path + "lonestar_licenseagreement.htm", true);

                byte[] buffer = new byte[1024];
                int len = 0, loadBytes = 0, previousPercent = 0;
                // Reading stops at the advertised content length or at end of stream, whichever
                // comes first.
                while (loadBytes < fileLength && len != -1) {
                    len = is.read(buffer);
                    if (len > -1) {
                        fos.write(buffer, 0, len);
                        loadBytes += len;
                        // Whole percent of the advertised length: 2048 of 4096 bytes gives 204800
                        // / 4096 = 50, and a line is logged only when the value grows.
                        int percent = (int) ((loadBytes * 100) / fileLength);
                        if (percent > previousPercent) {
                            previousPercent = percent;
                            Log.e("Strage", "EulaFragment :: downloadLicenseTask : percent : " + percent);
                        }
                    }
                }
                Log.e("Strage", "EulaFragment :: downloadLicenseTask : saveFile : " + saveFile.length());
                fos.flush();
                fos.close();
                is.close();
            } catch (Exception e) {
                Log.e("Strage", "EulaFragment :: downloadLicenseTask : catch : " + e.getMessage());
                e.printStackTrace();
            }
            // Returned whether or not an exception was caught, so the caller always gets the path.
            return saveFile.getPath();
        }
    }

    private void showNoInternetDialog() {

        String title = getResources().getString(R.string.shortName);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);
        builder1.setMessage("Please check your internet connection and launch app again!");
        builder1.setPositiveButton(
                "OK",
                (dialog, id) -> {
                    dialog.cancel();
                    // OK closes this alert and finishes the hosting activity as well.
                    getActivity().finish();
                });
        builder1.show();

    }


}
