/*
 * Runs one HTTP request off the main thread and reports the outcome to a ResponseListener. A GET
 * reads the whole body and succeeds only on HTTP 200 with a JSON object whose optional "status"
 * field is "success". POST and PUT send each argument string as its own JSON body and succeed only
 * if every one gets 200. HTTPS connections use the socket factory from SSLCATrustManager. The
 * listener gets isProcessing(true) before the request, then isProcessing(false) and onResponse
 * after it.
 */
package com.telbeza.constellation.backupmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.repository.utils.SSLCATrustManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class BackupManagerNetworkTask extends AsyncTask<String, Void, Boolean> {

    private ResponseListener responseListener;
    private RequestObject requestObject;
    /**
     * Starts as "" and stays "" on failures that set no message, such as a non-200 GET or a status
     * other than "success".
     */
    private String responseBody = "";

    /**
     * Called from onPreExecute and onPostExecute. The listener must be set before execute, or it
     * receives nothing.
     */
    interface ResponseListener {
        void isProcessing(boolean progress);

        void onResponse(boolean isSuccess, String response);
    }

    BackupManagerNetworkTask(RequestObject requestObject) {
        this.requestObject = requestObject;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("BackupManager::", "Network Task Running");
        if (responseListener != null) {
            responseListener.isProcessing(true);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            switch (requestObject.getRequestType()) {
                case RequestObject.GET:
                    URL url = new URL(requestObject.getUrl());
                    HttpURLConnection request = (HttpURLConnection) url.openConnection();
                    if (URLUtil.isHttpsUrl(requestObject.getUrl())) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) request;
                        httpsURLConnection.setSSLSocketFactory(SSLCATrustManager.getInstance(ConstellationApplication.getAppContext()).getSSLContext().getSocketFactory());
                    }
                    request.setConnectTimeout(30 * 1000);
                    request.setReadTimeout(30 * 1000);
                    request.setRequestMethod("GET");
                    StringBuilder temp = new StringBuilder();
                    int responseCode;
                    // getInputStream throws for error status codes, so those end in the generic
                    // catch instead of reaching the responseCode check below.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(request.getInputStream()))) {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Line breaks become single spaces: the lines "{" and "}" join to "{ }
                            // ", which still parses as JSON.
                            temp.append(line).append(" ");
                        }
                        responseCode = request.getResponseCode();
                    } finally {
                        request.disconnect();
                    }
                    // Other success codes, such as 204, fall through to the break and return false
                    // with an empty body.
                    if (responseCode == 200) {
                        String resposneString = temp.toString();
                        // A body that is not a JSON object throws JSONException, which is reported
                        // as "Something went wrong.".
                        JSONObject responseJson = new JSONObject(resposneString);
                        // A "status" field, when present, must report success
                        if (responseJson.has("status")) {
                            String status = responseJson.getString("status");
                            if (status != null && status.equals("success")) {
                                responseBody = resposneString;
                            } else {
                                return false;
                            }
                        } else {
                            responseBody = resposneString;
                        }
                        return true;
                    }
                    break;
                case RequestObject.POST:
                case RequestObject.PUT:
                    // With no strings, nothing is sent and the loop is skipped, so the call counts
                    // as a success.
                    for (String data : strings) {
                        URL url2 = new URL(requestObject.getUrl());
                        HttpURLConnection request2 = (HttpURLConnection) url2.openConnection();
                        if (URLUtil.isHttpsUrl(requestObject.getUrl())) {
                            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) request2;
                            httpsURLConnection.setSSLSocketFactory(SSLCATrustManager.getInstance(ConstellationApplication.getAppContext()).getSSLContext().getSocketFactory());
                        }
                        request2.setConnectTimeout(30 * 1000);
                        request2.setReadTimeout(30 * 1000);
                        // Content-Length is the UTF-8 byte count, not the character count: "é" is
                        // one char but two bytes.
                        byte[] out = data.getBytes(StandardCharsets.UTF_8);
                        request2.setRequestMethod(requestObject.getRequestType() == RequestObject.POST ? "POST" : "PUT");
                        request2.setRequestProperty("Content-Type", "application/json");
                        request2.setRequestProperty("Content-Length", String.valueOf(out.length));
                        request2.setDoOutput(true);
                        int responseCode2;
                        try {
                            try (OutputStream outputStream = request2.getOutputStream()) {
                                outputStream.write(out);
                                outputStream.flush();
                            }
                            responseCode2 = request2.getResponseCode();
                        } finally {
                            request2.disconnect();
                        }
                        // The first non-200 answer ends the loop, and the bodies already sent stay
                        // sent.
                        if (responseCode2 == 200) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                    return true;
                default:
                    break;

            }
        } catch (SSLHandshakeException sslHandshakeException) {
            // A failed TLS handshake gets its own message. Every other exception, including JSON
            // and I/O errors, gets the generic message below.
            responseBody = "Connection Timed Out. Please try again";
            Log.e(TAG,sslHandshakeException.toString());
        }catch (Exception exception) {
            responseBody = "Something went wrong.";
            Log.e(TAG,exception.toString());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        Log.i("BackupManager::", "Network Task Finished");
        Log.i(TAG,responseBody);
        // isProcessing(false) runs before onResponse, so dialogs close before the result is
        // handled.
        if (responseListener != null) {
            responseListener.isProcessing(false);
            responseListener.onResponse(bool, responseBody);
        }
    }

    void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    private static final String TAG = "BackupManagerNetworkTask";
}
