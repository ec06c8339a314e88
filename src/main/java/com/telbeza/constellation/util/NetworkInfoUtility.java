/*
 * Checks connectivity in two ways. An instance method records whether Wi‑Fi and mobile data are
 * connected, then confirms reachability by pinging a fixed host once. A static shortcut defers to
 * ConnectionDetector instead. The Wi‑Fi and mobile flags are per-instance state set by
 * isNetWorkAvailableNow and read back through the getters.
 */
package com.telbeza.constellation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.IOException;
import java.util.Calendar;

public class NetworkInfoUtility {

    private boolean isWifiEnable = false;
    private boolean isMobileNetworkAvailable = false;

    /**
     * True only if Wi‑Fi or mobile data is connected and the ping succeeds. Both flags are stored
     * before the ping runs, so the getters reflect the last call even when the ping fails.
     */
    public boolean isNetWorkAvailableNow(Context context) {

        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connectManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        setIsWifiEnable(isWifiConnected);
        NetworkInfo networkInfo = connectManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobileDataConnected = networkInfo != null && networkInfo.isConnected();
        setIsMobileNetworkAvailable(isMobileDataConnected);

        // isOnline runs only when a link is up, since the || is evaluated first and && then
        // short-circuits.
        return (isWifiEnable() || isMobileNetworkAvailable()) && isOnline();
    }

    /**
     * Runs one ping and returns true only on exit code 0. It blocks until the process exits, so it
     * should not run on the main thread. An I/O failure or an interrupt returns false, and an
     * interrupt restores the thread's interrupt flag.
     */
    public  boolean isOnline() {
        long startTime = Calendar.getInstance().getTimeInMillis();
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            // The process streams are closed and the process destroyed on every path, and the
            // elapsed time is logged even when the ping fails.
            if (ipProcess != null) {
                FileUtils.closeQuietly(ipProcess.getOutputStream());
                FileUtils.closeQuietly(ipProcess.getInputStream());
                FileUtils.closeQuietly(ipProcess.getErrorStream());
                ipProcess.destroy();
            }
            long endTime = Calendar.getInstance().getTimeInMillis();
            Log.i("NetWork check Time", (endTime-startTime)+"");

        }

        return false;
    }

    /**
     * Static path that needs no instance, sets no flags and does not ping.
     */
    public static boolean isConnectedToInternet() {
        return  ConnectionDetector.isConnected();
    }

    public boolean isMobileNetworkAvailable() {
        return isMobileNetworkAvailable;
    }

    public boolean isWifiEnable() {
        return isWifiEnable;
    }

    public void setIsMobileNetworkAvailable(boolean isMobileNetworkAvailable) {
        this.isMobileNetworkAvailable = isMobileNetworkAvailable;
    }

    public void setIsWifiEnable(boolean isWifiEnable) {
        this.isWifiEnable = isWifiEnable;
    }
}
