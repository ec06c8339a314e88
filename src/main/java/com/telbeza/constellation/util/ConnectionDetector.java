/*
 * Tells whether a network is up, whether that network is Wi-Fi, and whether a server really
 * answers. The two synchronous checks read the active NetworkInfo from the application context's
 * ConnectivityManager. The async task runs isConnected first and opens an HTTP connection only
 * when that passes, so with no network it answers false without trying. Its answer reaches the
 * caller through InternetAccessCheck on the main thread, between showing and dismissing the shared
 * DialogUtils progress dialog when showDialog is set.
 */
package com.telbeza.constellation.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state checks on the application context.
 */
public class ConnectionDetector {

    /**
     * Reached to tell whether the internet is really there: the backup server, which is what the
     * access checks are made for.
     */
    private static final String ACCESS_CHECK_URL = "https://backup.example/";

    /**
     * Receives the result of IsConnectedToInternet. hasAccess is false when no network is up, or
     * when connecting or reading the response throws an IOException.
     */
    public interface InternetAccessCheck {
        void hasInternetAccess(boolean hasAccess);
    }

    /**
     * Goes through the application context rather than an activity, so the checks need no
     * activity; returns null when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ConstellationApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so the check answers false instead of
        // throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedToWifi() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // True only for a connected network of TYPE_WIFI; a connected mobile network gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks off the main thread that a server answers, then reports to the callback on the main
     * thread. With showDialog a progress dialog is shown meanwhile.
     */
    public static class IsConnectedToInternet extends AsyncTask<Void, Void, Boolean> {

        private final Activity activity;
        private final InternetAccessCheck internetAccessCheck;
        private final boolean showDialog;

        public IsConnectedToInternet(Activity activity, InternetAccessCheck internetAccessCheck, boolean showDialog) {
            this.activity = activity;
            this.internetAccessCheck = internetAccessCheck;
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                // DialogUtils keeps one static progress dialog, which onPostExecute later
                // dismisses by passing show false.
                DialogUtils.showDialogProgress(activity, activity.getString(R.string.message_wait), true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Without a network the round trip is skipped.
            if (!isConnected()) {
                return false;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ACCESS_CHECK_URL).openConnection();
                // Each timeout is 5000 ms, so a silent server fails the check after at most about
                // 5 s to connect plus 5 s to read.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Any response code counts as access, even an error status. Only an IOException,
                // timeouts included, gives false; the code is read just to make the request
                // happen.
                connection.getResponseCode();
                connection.disconnect();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasAccess) {
            if (showDialog) {
                // With show false DialogUtils only dismisses, so the empty message is never
                // displayed.
                DialogUtils.showDialogProgress(activity, "", false);
            }
            // Called after the progress dialog is dismissed.
            internetAccessCheck.hasInternetAccess(hasAccess);
        }
    }
}
